package com.tellaro.usage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.GlobalClass;
import com.tellaro.Util.ThemeManager;
import com.tellaro.chart.ServiceStatsLoader;
import com.tellaro.datalayer.DatabaseManager;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * A base class for the usage statistics fragments.
 * <p>
 * Contains references to layout elements and methods to hide them. This way, stats 
 * fragments can be viewed independently.
 * <p>
 * In addition, it provides common functionality for all stats fragments (i.e. full-screen mode 
 * and loading of ads).
 */
public class BaseStatsFragment extends Fragment {
	/**
	 * Selects which chart library the subclasses draw with.
	 */
	protected enum ChartEngine {
		ACHARTENGINE, 
		MPANDROIDCHART
	};
	/**
	 * Private with no setter, so getChartEngine always returns MPANDROIDCHART.
	 */
	private ChartEngine chartEngine = ChartEngine.MPANDROIDCHART;
	
	private boolean fullScreen;
	
	// Layout elements (accessible by subclasses and to be hidden in full-screen view).
	protected View backgroundView, actionsMenuContainer, dividerView; 
	protected TextView topTitleView, legendView, title0View, title1View, title2View, title3View;
	protected ImageView zoomInButton, zoomOutButton;
	protected LinearLayout headerProgressLayout, bottomRoundedLayout;
	protected RelativeLayout topRoundedLayout;

    protected RangeSeekBar<Long> rangeSeekBar;
    /**
     * An animation of a blinking element.
     */
    protected AlphaAnimation blinkAnimation;

	
	/**
	 * No-op by default; subclasses that react to touches override it.
	 */
	public void handleTouch(MotionEvent event) {
		return;
	}

    /**
     * Must run after onCreate, because the zoom icons come from iconHelper, which is created
     * there.
     */
    protected void bindViews(View view) {
    	backgroundView 				= view.findViewById(R.id.llBackground);
        headerProgressLayout 		= (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);
        topRoundedLayout	 		= (RelativeLayout) view.findViewById(R.id.llroundedTop);
        bottomRoundedLayout	 		= (LinearLayout) view.findViewById(R.id.llroundedBottom);
        actionsMenuContainer 		= view.findViewById(R.id.floatincActionsMenu);
        rangeSeekBar 				= (RangeSeekBar<Long>) view.findViewById(R.id.llSeekbar);
        legendView					= (TextView) view.findViewById(R.id.tvLegend);
        
    	topTitleView				= (TextView) view.findViewById(R.id.tvTitleTop);
    	dividerView					= view.findViewById(R.id.vwDivider);
    	
        title0View 					= (TextView) view.findViewById(R.id.tvTitle0);
        title1View 					= (TextView) view.findViewById(R.id.tvTitle1);
        title2View 					= (TextView) view.findViewById(R.id.tvTitle2);
        title3View 					= (TextView) view.findViewById(R.id.tvTitle3);
        
        zoomInButton				= (ImageView)view.findViewById(R.id.ivZoomIn);
        // The zoom buttons are optional; layouts without them leave these fields null.
        if (zoomInButton != null) {
            zoomInButton.setImageResource(iconHelper.getPhoneIcon());
        }
        zoomOutButton				= (ImageView)view.findViewById(R.id.ivZoomOut);
        if (zoomOutButton != null) {
        	zoomOutButton.setImageResource(iconHelper.getLockIcon());
        }        
    }

	/**
	 * A helper method to set up the range seek bar.
	 */
	protected void setupRangeSeekBar(final View view, final Fragment fragment, final long selectedMinimum, final long maximum,
            final long selectedMaximum, final long selectedMin, final RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener) 
	{
        // The view must contain R.id.llSeekbar, otherwise the next line throws a
        // NullPointerException.
        rangeSeekBar = (RangeSeekBar<Long>) view.findViewById(R.id.llSeekbar);
        rangeSeekBar.setRangeValues(selectedMinimum, maximum);
        RangeSeekBar.OnRangeSeekBarChangeListener listener = null;
        // The caller's listener is attached only when LicenseActivity.b returns true; otherwise
        // every change snaps back.
        if (LicenseActivity.b(getActivity())) {
            rangeSeekBar.setOnRangeSeekBarChangeListener(onRangeSeekBarChangeListener);
        } else {
        	// Without a license the selection is reset on every change
        	listener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

				@Override
				public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
					// Restores the same selection that is applied below, so the bar always returns
					// to its starting state.
					rangeSeekBar.setSelectedMinValue(selectedMaximum);
					rangeSeekBar.setSelectedMaxValue(selectedMin);
					Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT).show(); 
				}
        		
        	};
        	rangeSeekBar.setOnRangeSeekBarChangeListener(listener);
        }
        // The selection is set after setRangeValues so the selected values fall within the range
        // set above.
        rangeSeekBar.setTextAboveThumbsColor(Color.TRANSPARENT);
        rangeSeekBar.setSelectedMinValue(selectedMaximum);
        rangeSeekBar.setSelectedMaxValue(selectedMin);
        // Returning false tells Android this view takes no drag-and-drop events, so it gets no
        // further ones for that drag.
        rangeSeekBar.setOnDragListener(new View.OnDragListener(){

			@Override
			public boolean onDrag(View v, DragEvent event) {
				event.getAction();
				return false;
			}
        	
        });

    }
	
	/**
	 * A flag indicating whether the chart should be displayed in full-screen mode.
	 */
	protected void setFullScreen(boolean fullScreen) {
		// Only stores the flag; applyFullScreenLayout reads it when the layout is applied.
		this.fullScreen = fullScreen;
	}
	
	protected boolean isFullScreen() {
		return fullScreen;
	}
	
	public ChartEngine getChartEngine() {
		return chartEngine;
	}	
	    
    /**
     * In fullscreen mode, let the background fill the screen and set the visibility of the 
     * layout elements accordingly.
     * 
     * @param view the base view to apply the layout to
     */
    protected void applyFullScreenLayout(View view) {
		// Does nothing outside full-screen mode, and never shows again any element it hid earlier.
		if (isFullScreen()) {
			if (backgroundView != null) {
				// These are RelativeLayout parameters, so backgroundView's parent must be a
				// RelativeLayout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 0);
				backgroundView.setLayoutParams(params);
			}
			if (topTitleView != null) {
				topTitleView.setVisibility(View.VISIBLE);
			}
			if (dividerView != null) {
				dividerView.setVisibility(View.VISIBLE);
			}
			if (actionsMenuContainer != null) {
				actionsMenuContainer.setVisibility(View.GONE);
			}
			if (rangeSeekBar != null) {
				rangeSeekBar.setVisibility(View.GONE);
			}
			if (zoomInButton != null) {
				// INVISIBLE keeps the zoom-in button's space in the layout; the other hidden
				// elements use GONE and give theirs up.
				zoomInButton.setVisibility(View.INVISIBLE);
			}
			if (zoomOutButton != null) {
				zoomOutButton.setVisibility(View.GONE);
			}			
		}
    }
    
    /**
     * Should be overridden by subclasses and contain code to update the data on the screen.
     */
    public void onLeftToRightSwipe() {
    }
    
   	/**
   	 * Loads the ad into the ad view unless a license is present.
   	 * 
   	 * @param view the root view of the fragment
   	 */
       protected void loadAdView(View view) {
   		// When this branch runs, the layout must contain R.id.adView, or loadAd throws a
   		// NullPointerException.
   		if (!LicenseActivity.b(getActivity())) {
   	        final AdView adView = (AdView) view.findViewById(R.id.adView);
   	        final AdRequest adReq = new AdRequest.Builder().build();    
   	        adView.loadAd(adReq);                    	
   		}
       } 
	
   	/**
   	 * Should be overridden by subclasses; does nothing by default.
   	 */
       public void onRightToLeftSwipe() {
   	}    
       
       /**
        * The floating action menu to be displayed.
        */
       protected FloatingActionsMenu actionsMenu;
       
       /**
        * The buttons of the floating action menu.
        */
       protected FloatingActionButton actionButtonA, actionButtonB, actionButtonC;	
       
       public void bindActionButtons(View view) {
       	actionsMenu 		= (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
       	actionButtonA 		= (FloatingActionButton) view.findViewById(R.id.actionA);
       	actionButtonB 		= (FloatingActionButton) view.findViewById(R.id.actionB);
       	actionButtonC 		= (FloatingActionButton) view.findViewById(R.id.actionC);
       }
       
       
       protected int zoomIndex = 0;
   	protected ServiceStatsLoader dataSource;  
   	protected View rootView;
   	/**
   	 * Static, so every instance shares it; each onCreate sets it again.
   	 */
   	public static DatabaseManager databaseManager;
   	protected GlobalClass globalState;
   	protected Typeface typeface;
   	protected ThemeManager iconHelper;

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Utility to get the theme's icons
		iconHelper = new ThemeManager(getActivity());
		
		// Blinking animation
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Fades from opaque to transparent in 1600 ms and back in reverse, so one full blink takes
        // 3200 ms and repeats forever.
        blinkAnimation.setDuration(1600);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
		
		// Database
        databaseManager = DatabaseManager.getInstance();		
        
        // Global references
        globalState = (GlobalClass) getActivity().getApplicationContext();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	     // Make sure, our ActionBar menu items are merged with these from the FragmentActivity
        setHasOptionsMenu(true);
	}

}
