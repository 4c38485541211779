/*
 * Configuration screen for the chart widgets: it lets the user pick background, label and graph
 * colors, background transparency, an interval and whether the settings label is hidden. onCreate
 * starts from the values in the launching intent's extras, finds the provider class registered for
 * the widget id and builds that type's interval buttons. pickColor and the seek bar callbacks keep
 * the color fields in step with the swatch views, with transparency held in the alpha of
 * backgroundColor. onClick parses the checked interval, hands everything to the matching
 * provider's updateWidget and returns RESULT_OK with the widget id.
 */
package com.tellaro.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.Activitiy.TellaroActivity;
import com.tellaro.R;
import com.tellaro.Util.ColorUtils;
import com.tellaro.Util.ThemeManager;
import com.tellaro.prefs2.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The screen is its own listener for the OK button and the opacity seek bar.
 */
public class WChartsConfigure extends TellaroActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = WChartsConfigure.class.getName();
    private static final Logger LOG = LoggerFactory.getLogger(WChartsConfigure.class);
    private LinearLayout labelColorLayout;

    private LinearLayout graphColorLayout;

	private Button okButton;

    private LinearLayout backgroundColorLayout;

    /**
     * Replaced in onCreate by the intent's widget id, or by INVALID_APPWIDGET_ID when the extra is
     * missing, which closes the screen.
     */
    private int widgetId = 0;

	private TextView backgroundColorView;
	private TextView labelColorView;
	private TextView graphColorView;
    private TextView backgroundColorDescView;
    private TextView labelColorDescView;
    private TextView graphColorDescView;
    private TextView intervalView;
    private RadioGroup intervalGroup;
    private CheckBox hideSettingsCheckBox;

	/**
	 * Starting values for when the launching intent carries no extras; the providers send their
	 * current values as extras, which replace these.
	 */
	private int backgroundColor = 0xFF444444;
	private int graphColor = ColorUtils.holoBlue;
	private int labelColor = 0xFFCCCCCC;
	private boolean hideSettings = false;
	/**
	 * 0xFFFFFFFF is -1 as an int, the sentinel that onCreate checks to mean no background color
	 * was passed. Otherwise it holds the seek bar progress, where 0 is opaque and 255 is fully
	 * transparent.
	 */
	private int opacity = 0xFFFFFFFF;
	private SeekBar opacitySeekBar;
    /**
     * Interval choices per widget type, shown as radio buttons whose text onClick parses back to
     * an int. The consumption and bar sets are labeled as days, the line and pie sets as hours.
     */
    private Integer[] consumptionIntervals = { 1, 2, 3, 7 };
    private Integer[] usageLineIntervals = { 1, 6, 12, 18, 24 };
    private Integer[] usageBarIntervals = { 1, 2, 3, 7};
    private Integer[] servicesPieIntervals = { 1, 6, 12, 18, 24};

    // Before API 11 ColorDrawable has no getColor(), so the color is read by drawing it to a 1x1 bitmap
    @SuppressWarnings("deprecation")
	private int colorOf(ColorDrawable drawable) {
        int color;
        // Both branches return the color with the drawable's alpha applied, so callers get
        // transparency along with the color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Bitmap bitmap=Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(bitmap);
            drawable.draw(canvas);
            color=bitmap.getPixel(0, 0);
        }
        else {
            color=drawable.getColor();
        }
        return color;
    }

    /**
     * Opens a color dialog for one swatch: 0 is the background, 1 the labels and 2 the graph; any
     * other value returns without a dialog. The dialog starts from the color the swatch shows now,
     * and OK repaints the swatch and stores the color read back from it into the matching field.
     */
    public void pickColor(int swatch) {
        int initialColor;
        AmbilWarnaDialog.OnAmbilWarnaListener onAmbilWarnaListener;
        switch (swatch) {
            case 0:
                ColorDrawable drawable = (ColorDrawable) backgroundColorView.getBackground();
                initialColor = (colorOf(drawable) == 0xFF444444) ? 0xFF444444 : colorOf(drawable);
                onAmbilWarnaListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        backgroundColorView.setBackgroundColor(color);
                        // setBackgroundColor puts in a new drawable, so the seek bar's
                        // transparency must be applied again here; progress 55 gives alpha |55 -
                        // 255| = 200.
                        backgroundColorView.getBackground().setAlpha(Math.abs(opacitySeekBar.getProgress() - 255));
                        ColorDrawable drawable = (ColorDrawable) backgroundColorView.getBackground();
                        // Reading the color back from the drawable keeps that alpha in
                        // backgroundColor, which onCreate later turns back into the seek bar
                        // position.
                        backgroundColor = colorOf(drawable);
                    }
                };
                break;
            case 1:
                ColorDrawable drawableLabel = (ColorDrawable) labelColorView.getBackground();
                initialColor = (colorOf(drawableLabel) == 0xFFCCCCCC) ? 0xFFCCCCCC : colorOf(drawableLabel);
                onAmbilWarnaListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // Label and graph colors take no transparency; the picked color is stored
                        // as the swatch shows it.
                        labelColorView.setBackgroundColor(color);
                        ColorDrawable drawableLabel = (ColorDrawable) labelColorView.getBackground();
                        labelColor = colorOf(drawableLabel);
                    }
                };
                break;
            case 2:
                initialColor = ColorUtils.holoBlue;
                ColorDrawable drawableGraph = (ColorDrawable) graphColorView.getBackground();
                initialColor = (colorOf(drawableGraph) == initialColor) ? initialColor : colorOf(drawableGraph);
                onAmbilWarnaListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        graphColorView.setBackgroundColor(color);
                        ColorDrawable drawableGraph = (ColorDrawable) graphColorView.getBackground();
                        graphColor = colorOf(drawableGraph);
                    }
                };
                break;
            default:
                return;
        }

        // Cancel leaves the swatch and the field unchanged; only onOk writes them.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, initialColor, onAmbilWarnaListener);
        dialog.show();
	}

    @Override
    public void onBackPressed() {
		// Finishing here leaves the RESULT_CANCELED set in onCreate, so the host does not keep the
		// widget.
		finish();
	}

	@Override
	public void onClick(View v) {
		// The provider class registered for this widget id decides which updateWidget runs; the
		// four class names differ, so at most one of the checks below matches.
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(WChartsConfigure.this);
        AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(widgetId);
        String widgetName = info.provider.getClassName();
        // Stays 0 when no button is checked. The button text is the plain number written in
        // onCreate, so parseInt reads it back, e.g. "7" gives 7.
        int selectedInterval = 0;
        RadioButton selectedButton = (RadioButton)intervalGroup.findViewById(intervalGroup.getCheckedRadioButtonId());
        if (selectedButton != null) {
            String intervalString = selectedButton.getText().toString();
            selectedInterval = Integer.parseInt(intervalString);
        }

        if (widgetName.equals(WConsumptionProvider.class.getName())){
            WConsumptionProvider consumptionProvider =  new WConsumptionProvider();
            // updateWidget saves these settings under keys ending in the widget id and draws the
            // widget at once, so the host shows it before this screen closes.
            consumptionProvider.updateWidget(WChartsConfigure.this, widgetManager, widgetId, backgroundColor, graphColor, labelColor, hideSettings, selectedInterval);
        }

        if (widgetName.equals(WUsageLineProvider.class.getName())){
            WUsageLineProvider usageLineProvider =  new WUsageLineProvider();
            usageLineProvider.updateWidget(WChartsConfigure.this, widgetManager, widgetId, backgroundColor, graphColor, labelColor, hideSettings, selectedInterval);
        }

        if (widgetName.equals(WUsageBarProvider.class.getName())){
            WUsageBarProvider usageBarProvider =  new WUsageBarProvider();
            usageBarProvider.updateWidget(WChartsConfigure.this, widgetManager, widgetId, backgroundColor, graphColor, labelColor, hideSettings, selectedInterval);
        }

        if (widgetName.equals(WServicesPieProvider.class.getName())){
            WServicesPieProvider servicesPieProvider =  new WServicesPieProvider();
            servicesPieProvider.updateWidget(WChartsConfigure.this, widgetManager, widgetId, backgroundColor, graphColor, labelColor, hideSettings, selectedInterval);
        }

        // RESULT_OK with the widget id tells the host to keep the widget.
        Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views inflated afterwards use
        // it.
        themeManager = new ThemeManager(this);
        setTheme(themeManager.getThemeId());
		super.onCreate(savedInstanceState);
		
		// Canceled until OK is pressed, so leaving in any other way makes the host drop a newly
		// placed widget.
		setResult(RESULT_CANCELED);
		setTitle(getString(R.string.widget_config_title));
		// Inflated now but attached only by the setContentView at the end of onCreate, after every
		// view is wired.
		rootView = (ViewGroup)getLayoutInflater().inflate(R.layout.wchartsconfigure, null);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing id extra becomes INVALID_APPWIDGET_ID, which the check near the end of
			// onCreate turns into finish.
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);

            if (extras.containsKey("widgetBackgroundColor")) {
                backgroundColor = extras.getInt("widgetBackgroundColor");
            }

            if (extras.containsKey("widgetGraphColor")) {
                graphColor = extras.getInt("widgetGraphColor");
            }

            if (extras.containsKey("widgetLabelsColor")) {
                labelColor = extras.getInt("widgetLabelsColor");
            }

            // The transparency travels as the alpha of the background color: alpha 200 gives
            // progress 55.
            if (extras.containsKey("widgetBackgroundColor")) {
                opacity = 255 - Color.alpha(backgroundColor);
            }

            if (extras.containsKey("widgetHideSettings")) {
                hideSettings = extras.getBoolean("widgetHideSettings");
            }
		}

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(WChartsConfigure.this);
        AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(widgetId);
        // No info for an invalid id: the invalid-id check below closes the screen.
        String widgetName = info == null ? "" : info.provider.getClassName();

		backgroundColorLayout = (LinearLayout) rootView.findViewById(R.id.llBackgroundColor);
		labelColorLayout = (LinearLayout) rootView.findViewById(R.id.llLabelColor);
		graphColorLayout = (LinearLayout) rootView.findViewById(R.id.llGraphColor);
		backgroundColorView = (TextView) rootView.findViewById(R.id.tvBackgroundColor);
		labelColorView = (TextView) rootView.findViewById(R.id.tvLabelColor);
		graphColorView = (TextView) rootView.findViewById(R.id.tvGraphColor);
        backgroundColorDescView = (TextView) rootView.findViewById(R.id.tvBackgroundColorDesc);
        labelColorDescView = (TextView) rootView.findViewById(R.id.tvLabelColorDesc);
        graphColorDescView = (TextView) rootView.findViewById(R.id.tvGraphColorDesc);
        intervalView = (TextView) rootView.findViewById(R.id.tvInterval);
        intervalGroup = (RadioGroup) rootView.findViewById(R.id.rgInterval);
        hideSettingsCheckBox = (CheckBox) rootView.findViewById(R.id.cbHideSettings);
        // The listener keeps hideSettings in step with the box, so onClick sends whatever is
        // ticked when OK is pressed.
        hideSettingsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSettings = isChecked;
            }
        });

        hideSettingsCheckBox.setChecked(hideSettings);
		
		// Opaque base, then the alpha, so a later setAlpha replaces the transparency instead of
		// stacking on it.
		backgroundColorView.setBackgroundColor(backgroundColor | 0xFF000000);
		backgroundColorView.getBackground().setAlpha(Color.alpha(backgroundColor));
        backgroundColorDescView.setText(getString(R.string.widget_background_color));
		// Label and graph swatches show their colors as passed, alpha included.
		labelColorView.setBackgroundColor(labelColor);
        labelColorDescView.setText(getString(R.string.widget_labels_color));
		graphColorView.setBackgroundColor(graphColor);
        graphColorDescView.setText(getString(R.string.widget_chart_color));

        // Reads the interval that updateWidget saved for this widget id; it is only matched
        // against the choices below.
        Integer interval = PreferenceStore.getInt(this, "widgetinterval" + widgetId);

        // Each widget type gets its own unit label and set of choices. The stored interval is
        // checked when it is among them, otherwise the first choice: a stored 12 is not in {1, 2,
        // 3, 7}, so 1 is checked here. indexOf compares the boxed Integers by value.
        if (widgetName.equals(WConsumptionProvider.class.getName())){
            intervalView.setText(getString(R.string.widget_interval_days));
            ArrayList<Integer> integersList = new ArrayList<Integer>(Arrays.asList(consumptionIntervals));
            int index = integersList.indexOf(interval);
            for (int i = 0; i < consumptionIntervals.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTextColor(themeManager.getTextColor());
                radioButton.setText("" + consumptionIntervals[i]);
                intervalGroup.addView(radioButton);
            }
            if (index != -1) {
                intervalGroup.check(intervalGroup.getChildAt(index).getId());
            } else {
                intervalGroup.check(intervalGroup.getChildAt(0).getId());
            }
        }

        // Same pattern with the hour choices; a stored 12 is found at index 2.
        if (widgetName.equals(WUsageLineProvider.class.getName())){
            intervalView.setText(getString(R.string.widget_interval_hours));
            ArrayList<Integer> integersList = new ArrayList<Integer>(Arrays.asList(usageLineIntervals));
            int index = integersList.indexOf(interval);
            for (int i = 0; i < usageLineIntervals.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTextColor(themeManager.getTextColor());
                radioButton.setText("" + usageLineIntervals[i]);
                intervalGroup.addView(radioButton);
            }
            if (index != -1) {
                intervalGroup.check(intervalGroup.getChildAt(index).getId());
            } else {
                intervalGroup.check(intervalGroup.getChildAt(0).getId());
            }
        }

        // Same pattern as the consumption widget, with the same day choices.
        if (widgetName.equals(WUsageBarProvider.class.getName())){
            intervalView.setText(getString(R.string.widget_interval_days));
            ArrayList<Integer> integersList = new ArrayList<Integer>(Arrays.asList(usageBarIntervals));
            int index = integersList.indexOf(interval);
            for (int i = 0; i < usageBarIntervals.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTextColor(themeManager.getTextColor());
                radioButton.setText("" + usageBarIntervals[i]);
                intervalGroup.addView(radioButton);
            }
            if (index != -1) {
                intervalGroup.check(intervalGroup.getChildAt(index).getId());
            } else {
                intervalGroup.check(intervalGroup.getChildAt(0).getId());
            }
        }

        // Same pattern as the line widget, with the same hour choices.
        if (widgetName.equals(WServicesPieProvider.class.getName())){
            intervalView.setText(getString(R.string.widget_interval_hours));
            ArrayList<Integer> integersList = new ArrayList<Integer>(Arrays.asList(servicesPieIntervals));
            int index = integersList.indexOf(interval);
            for (int i = 0; i < servicesPieIntervals.length; i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTextColor(themeManager.getTextColor());
                radioButton.setText("" + servicesPieIntervals[i]);
                intervalGroup.addView(radioButton);
            }
            if (index != -1) {
                intervalGroup.check(intervalGroup.getChildAt(index).getId());
            } else {
                intervalGroup.check(intervalGroup.getChildAt(0).getId());
            }
        }

        // Without a license only the first interval can be selected
        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Registered after the initial checks above, so restoring the stored interval is
                // not undone here. Afterwards, while unlicensed, any change is reset to the first
                // button, with a toast when checkedId is above 1.
                if (!LicenseActivity.isLicensed(getApplicationContext())) {
                    if (checkedId > 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT).show();
                    }
                    radioGroup.check(intervalGroup.getChildAt(0).getId());
                }
            }
        });

        // The pie widget's graph swatch is hidden, so its graphColor stays as passed in.
        if (widgetName.equals(WServicesPieProvider.class.getName())){
            graphColorLayout.setVisibility(View.GONE);
        }

		// Each swatch row opens pickColor with its own index.
		backgroundColorLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pickColor(0);
			}
		});

		labelColorLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pickColor(1);
			}
		});

		graphColorLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pickColor(2);
			}
		});

		opacitySeekBar = (SeekBar) rootView.findViewById(R.id.sbOpacity);
		
		// Skipped when no background color extra arrived, which leaves the seek bar at its layout
		// default.
		if (opacity != -1) {
			opacitySeekBar.setProgress(opacity);
		}

		// Attached after setting the progress, although only the end of a touch drag changes
		// anything.
		opacitySeekBar.setOnSeekBarChangeListener(this);
		
		okButton = (Button) rootView.findViewById(R.id.configOkButton);
		okButton.setOnClickListener(this);
		
		// finish only schedules closing; the rest of onCreate still runs and sets the content.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

        super.setContentView(rootView);
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Progress during a drag is ignored; the color changes only when the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// The seek bar holds the transparency, so the background alpha is its inverse
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 0 gives alpha 255 (opaque) and progress 255 gives alpha 0. backgroundColor is
		// read back so that onClick sends the color with this alpha.
		opacitySeekBar.setSecondaryProgress(seekBar.getProgress());
		opacity = opacitySeekBar.getProgress();
		backgroundColorView.getBackground().setAlpha(Math.abs(opacity - 255));
		backgroundColor = colorOf((ColorDrawable) backgroundColorView.getBackground());
	}
}
