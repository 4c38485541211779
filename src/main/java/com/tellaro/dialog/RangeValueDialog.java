/*
 * Edits a numeric preference kept between minValue and maxValue through a text field with minus
 * and plus buttons. onCreateDialog fills the field with initialValue and wires four things: the
 * steppers, a focus listener, and the two buttons. Leaving the field with a bad entry restores the
 * stored preference. The positive button saves the text only when it parses and lies in range;
 * otherwise it shows the range in a toast. parse turns the field text into a number or NaN, and
 * every check goes through it.
 */
package com.tellaro.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellaro.R;
import com.tellaro.Util.ThemeManager;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;

@SuppressLint("ValidFragment")
public class RangeValueDialog extends DialogFragment {

	private String[] labels;
	private String initialValue;
	private String preferenceKey;
	private String[] values;
	private DatabaseManager database;
	private ThemeManager theme;
	private String title;
	/**
	 * Both bounds are inclusive: 0 and 100 are accepted, 100.5 is not.
	 */
	private Double minValue = 0.0;
	private Double maxValue = 100.0;
	/**
	 * No constructor sets this, so the bundle sent to the handler stays empty.
	 */
	private String threadMessage;
	private Handler resultHandler;

	public RangeValueDialog() {

	}

	public RangeValueDialog(String title, String[] labels,
	        String initialValue, String preferenceKey, Handler resultHandler,
	        ThemeManager theme) {
		this.title = title;
		this.labels = labels;
		this.values = labels;
		this.initialValue = initialValue;
		this.preferenceKey = preferenceKey;
		this.resultHandler = resultHandler;
		this.theme = theme;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recreated by the system (a rotation) with the empty constructor: without the caller's
		// setting and handler there is nothing to show, so it closes
		if (preferenceKey == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		database = DatabaseManager.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.customnotificationspopup, null);
		final EditText valueField = (EditText) dialogview.findViewById(R.id.etFontSize);

		final ImageView dec = (ImageView) dialogview.findViewById(R.id.ivDec);
		dec.setImageResource(R.drawable.w75_minus);

		final ImageView inc = (ImageView) dialogview.findViewById(R.id.ivInc);
		inc.setImageResource(R.drawable.w75_plus);

		builder.setTitle(title).setView(dialogview)

		.setPositiveButton(R.string.pa_positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The text is stored as typed, so "12.50" is saved as "12.50", not "12.5".
				String saved = valueField.getText().toString();

				Message msg = new Message();
				Bundle data = new Bundle();
				if (threadMessage != null) {
					data.putString("classofthread", RangeValueDialog.class.getName());
					data.putString("messagefromthread", threadMessage);
				}

				// The handler is told before the value is checked, so it hears of rejected entries
				// too.
				if (resultHandler != null) {
					msg.setData(data);
					resultHandler.sendMessage(msg);
				}

				Double entered = parse(valueField);
				// NaN is tested first because every comparison with NaN is false. Text such as
				// "abc" shows the toast "0.0 - 100.0" and saves nothing.
				if (entered.isNaN() || entered < minValue || entered > maxValue) {
					Toast.makeText(
					        getActivity().getApplicationContext(),
					        String.valueOf(minValue) + " - "
					                + String.valueOf(maxValue), Toast.LENGTH_LONG).show();
				} else {

					PreferenceStore.setValue(getActivity().getApplicationContext(), preferenceKey, saved);
				}
				RangeValueDialog.this.dismiss();
			}
		}).setNegativeButton(getString(R.string.pa_cancel_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		valueField.setText(initialValue);

		valueField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// This runs on both gaining and losing focus; Double.parseDouble throws if the
				// stored string is not a number.
				Double oldVal = Double.parseDouble(PreferenceStore.getString(getActivity().getApplicationContext(), preferenceKey));

				// restore the stored value when leaving the field with an out-of-range entry or no number
				if (!hasFocus) {
					Double entered = parse(valueField);
					if (entered.isNaN() || entered < minValue || entered > maxValue) {
						// The restored text comes from Double.toString, so a stored "12" comes
						// back as "12.0".
						valueField.setText(oldVal.toString());
					}
				}

			}
		});

		dec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Double val = parse(valueField);

				// Text that is empty or not a number parses to NaN, which fails the comparison, so
				// the button does nothing; "5" becomes "4.0".
				if (val > minValue) {

					val -= 1;
					valueField.setText(val.toString());
				}

			}
		});

		inc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Double val = parse(valueField);

				// "99" becomes "100.0"; at "100" the button does nothing.
				if (val < maxValue) {

					val++;

					valueField.setText(val.toString());
				}

			}
		});

		return builder.create();
	}

	/** The field's number, or NaN when it is empty or holds no number. */
	private static Double parse(EditText field) {
		try {
			return Double.parseDouble(field.getText().toString());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = getDialog().getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		int width,
		height;
		// The size is read as in the other dialogs, but only the gravity is applied below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
		} else {
			try {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
				height = size.y;

			} catch (NoSuchMethodError no) {
				width = display.getWidth();
				height = display.getHeight();
			}
		}

		window.setGravity(Gravity.CENTER);
	}
}
