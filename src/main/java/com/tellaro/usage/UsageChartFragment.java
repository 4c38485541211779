/*
 * Shows per-date usage averages for a chosen time window as a list, with range controls, date
 * labels and two action buttons. The outer range (rangeStart/rangeEnd) and the visible window
 * (viewStart/viewEnd) are static fields inherited from UsageFragmentBase, so every instance shares
 * them. Fragment arguments, the seek bar and the date-picker dialog all rewrite these fields and
 * then call loadUsage. loadUsage builds UsageData on a background thread, and the UI-thread
 * callback then fills the list and the labels. Tapping a row switches the pager to page 3 with
 * that date's week.
 */
package com.tellaro.usage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.Util.SwipeListener;
import com.tellaro.chart.UsageData;
import com.tellaro.chart2.ItemListAdapter;
import com.tellaro.chart2.ListItem;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class UsageChartFragment extends UsageFragmentBase implements android.view.View.OnClickListener {

	 private static final String TAG = UsageChartFragment.class.getName();
	 
     /**
      * LOG records errors from the date dialog listener, and TAG tags the android Log line written
      * after a load.
      */
     private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UsageChartFragment.class);

	/**
	 * Each loadUsage call replaces this reference, so onDestroy can only cancel the most recent
	 * task.
	 */
	private AsyncTask loadTask;
	
	/**
	 * Assigned only on the UI thread in showResult, then read by populateChart and by the row
	 * click handler.
	 */
	private UsageData usageData;

	private ArrayList<ListItem> chartItems;

	private ListView chartList;

	private View rootView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.usagebarchartlist, container, false);
		databaseManager = DatabaseManager.getInstance();
		
		 Bundle args = this.getArguments();

	        if (args != null) {

	            // The arguments are used only if all four keys are present; otherwise the shared
	            // static values from an earlier screen or from initDefaultRange stay in effect.
	            if (args.containsKey("startFrom") && args.containsKey("endTo") && args.containsKey("fromDate") && args.containsKey("toDate")) {
	            	rangeStart = args.getLong("startFrom");
	            	rangeEnd = args.getLong("endTo");
	            	viewStart = args.getLong("fromDate");
	            	viewEnd = args.getLong("toDate");
	            }
	           
	        }

		
		// Views are bound before the title listeners, the seek bar setup and the first load use
		// them.
		bindViews(rootView);
		
		loadAdView(rootView);
		
		title0View.setOnClickListener(this);
		title1View.setOnClickListener(this);
		title2View.setOnClickListener(this);
		title3View.setOnClickListener(this);
		
		setupRangeSeekBar(rootView,this,rangeStart,rangeEnd, viewStart, viewEnd, rangeListener);
		// Runs after binding and seek bar setup because the task's onPreExecute immediately uses
		// headerProgressLayout and rangeSeekBar.
		loadUsage();
		bindActionButtons(rootView);
		applyFullScreenLayout(rootView);
		
		return rootView;
	};
	
	
	
	/**
	 * Moving either thumb changes only the visible window, in milliseconds, and leaves
	 * rangeStart/rangeEnd untouched; every change event starts a new load.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
			viewStart = minValue;
			viewEnd = maxValue;
			UsageChartFragment.this.loadUsage();

		}

	};
	
	
	
    @Override
    public void onResume() {
            super.onResume();
        

    }
	    

	   @Override
	    public void onPause() {
	        super.onPause();

	    }

	   @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Only a running task is cancelled; a cancelled AsyncTask gets onCancelled instead of
	        // onPostExecute, so showResult will not touch the destroyed views.
	        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
	            loadTask.cancel(true);
	        }
	    }
	
	   
	   private void loadUsage() {
	    	loadTask = new LoadUsageTask();
	    	// loadData does not read the Context passed here and calls getActivity() itself.
	    	loadTask.execute(new Context[]{getActivity()});
	    	
	    	 // Hides the activity's indeterminate progress right away; the task shows its own
	    	 // header progress instead.
	    	 getActivity().setProgressBarIndeterminateVisibility(false);
	    }
	
	  
	   
	   /**
	    * The String result carries no data; the built UsageData travels through the loaded field
	    * from the background thread to showResult.
	    */
	   private class LoadUsageTask extends AsyncTask< Context, Void, String > {

		   // this load's data; showResult hands it to usageData on the UI thread
		   private UsageData loaded;

	        protected String loadData(Context ...context) {
		            // This constructor is the only step run off the UI thread, and it reads
		            // viewStart/viewEnd as they are at that moment.
		            loaded = new UsageData(getActivity(), new DateTime(viewStart) , new DateTime(viewEnd));
	        	
	            return "abc";
	        }
	        

	  
	        protected void showResult( String result ) {
	            super.onPostExecute(result);
	            usageData = loaded;
	            // If any step throws, for example after the fragment has detached, the trace is
	            // printed and the remaining steps are skipped, so the header progress stays
	            // visible and the seek bar stays disabled.
	            try {
	            	populateChart();
	            updateDateLabels();
	            clearEmptyState();
	            
	            getActivity().setProgressBarIndeterminateVisibility(false);
	            headerProgressLayout.setVisibility(View.GONE);
	            rangeSeekBar.setEnabled(true);
	            Log.d(TAG, ".setProgressBarIndeterminateVisibility(false)");
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        }

	        @Override
	        protected String doInBackground( Context... context ) {
	            return loadData(context);
	        }


	        @Override
	        protected void onCancelled() {
	            super.onCancelled();
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            showResult(result);
	        }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            
	        	
	            // Stays visible with the seek bar disabled until showResult hides it and
	            // re-enables the bar.
	            headerProgressLayout.setVisibility(View.VISIBLE);
	            rangeSeekBar.setEnabled(false);
	        
	        }
	        
	    }
	   
	   
	   private void clearEmptyState() {
		  
		   
	   }


	   
	   private void updateDateLabels() {
			
			// title0/title2 show the start and end dates, title1/title3 show their weekdays; the
			// formats come from string resources and the text is upper-cased.
			topTitleView.setText(getActivity().getString(R.string.a_past_days_usage));
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dd_MMM));
			String dateString = sdf.format(new DateTime(viewStart).toDate());
			title0View.setText(dateString.toUpperCase());

			dateString = sdf.format(new DateTime(viewEnd).toDate());
			title2View.setText(dateString.toUpperCase());
			sdf = new SimpleDateFormat(getString(R.string.EEE));
			dateString = sdf.format(new DateTime(viewStart).toDate());
			title1View.setText(dateString.toUpperCase());
			dateString = sdf.format(new DateTime(viewEnd).toDate());
			title3View.setText(dateString.toUpperCase());

		}

	   
		@Override
		public void bindActionButtons(View root) {
			super.bindActionButtons(root);
			// Button A exports CSV and button B toggles the airplane-mode preference.
			actionButtonA.setIcon(R.drawable.w75_csv);
			actionButtonB.setIcon(R.drawable.w75_airplane);
			actionButtonA.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(android.view.View v) {
					String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
								Settings.Secure.ANDROID_ID); 

					ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.pa_export_to_csv) ,getString(R.string.a_pd_export_in_progess));
					// The export thread gets the progress dialog, the device's ANDROID_ID and both
					// the outer range and the visible window.
					new CsvExportThread(UsageChartFragment.this, pd, android_id, rangeStart, rangeEnd, viewStart, viewEnd).start();
					
				}

		
			});
			
			actionButtonB.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(android.view.View v) {
					boolean ignoreAirplaneMode = PreferenceStore.getBoolean(getActivity(), "ignoreonairplanemode");
					 // Stores the inverted flag; the toast reports the new value, so a flag that
					 // was false becomes true and shows ignore_airplane.
					 PreferenceStore.setValue(getActivity(), "ignoreonairplanemode", Boolean.valueOf(!ignoreAirplaneMode));
					 // Reloads so that the list is rebuilt after the setting changes.
					 loadUsage(); 
					 String toastMessage = !ignoreAirplaneMode ? getActivity().getString(R.string.ignore_airplane) : getActivity().getString(R.string.consider_airplane);
					 Toast.makeText(getActivity(), toastMessage , Toast.LENGTH_SHORT).show();
						
				}
			});

		};

		
		public void populateChart() {
			
		
			final ItemListAdapter adapter; 
			
			chartList = (ListView) rootView.findViewById(R.id.chartList);
			
			chartItems = new ArrayList<ListItem>();
			
			// Builds one row per date; index i must line up between getDates() and getAverages().
			for (int i = 0; i < usageData.getDates().size(); i++) {
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.EE_dd_MM));
				// The value text is always the average followed by " %". The icon is the min icon
				// if the value equals the minimum, else the max icon if it equals the maximum,
				// else 0. For averages [40, 55, 70], row 0 gets min, row 2 gets max and row 1 gets
				// none; if all values are equal, every row gets the min icon.
				chartItems.add(new ListItem(sdf.format(usageData.getDates().get(i).toDate()), usageData.getAverages().get(i).doubleValue() != Double.MAX_VALUE ? ""+usageData.getAverages().get(i)+" %" : ""+usageData.getAverages().get(i)+" %" , usageData.getAverages().get(i).doubleValue() == BStatsUtility.minimum(usageData.getAverages()) ? iconHelper.getMinIcon() : (usageData.getAverages().get(i).doubleValue() == BStatsUtility.maximum(usageData.getAverages()) ? iconHelper.getMaxIcon() : 0), true));
			}
			
			adapter = new ItemListAdapter(getActivity(), R.layout.row_revision, chartItems);
			
			chartList.setAdapter(adapter);
			chartList.setOnTouchListener(new SwipeListener(UsageChartFragment.this));
			
			chartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, android.view.View v, int position,
						long id) {
					// Rows map one-to-one onto dates, so the position indexes the date list
					// directly.
					DateTime start = usageData.getDates().get(position);
					
					Bundle args = new Bundle();
					
			        // Monday and Sunday of the tapped date's week keep its time of day.
			        args.putLong("startFrom", start.withDayOfWeek(DateTimeConstants.MONDAY).getMillis());
			        args.putLong("endTo", start.withDayOfWeek(DateTimeConstants.SUNDAY).getMillis());
	                // toDate carries the tapped instant itself.
	                args.putLong("toDate", start.getMillis());
	                
					// switch to the detail page and hand over the selected week
					ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
			          ChartPagerAdapter pagerAdapter = (ChartPagerAdapter) pager.getAdapter();
			          // The pager moves to page index 3 before the week arguments are handed to
			          // its adapter.
			          pager.setCurrentItem(3);
			          pagerAdapter.updateArgs(args);
				}
				
			});
			
			ImageView ivEmpty = (ImageView) rootView.findViewById(R.id.ivEmpty);
			ivEmpty.setImageResource(iconHelper.getEmptyIcon());
			// The blink starts whether or not the icon is shown; the icon replaces the list only
			// when there are no dates.
			ivEmpty.startAnimation(blinkAnimation);
			if (usageData.getDates().size() == 0) {
				ivEmpty.setVisibility(View.VISIBLE);
				chartList.setVisibility(View.GONE);
			} else {
				ivEmpty.setVisibility(View.GONE);
				chartList.setVisibility(View.VISIBLE);				
			}
			
		}

		
		@Override
		public void onClick(android.view.View v) {
			// All four title views open the same picker.
			switch (v.getId()) {

			case R.id.tvTitle0:
			case R.id.tvTitle1:
			case R.id.tvTitle2:
			case R.id.tvTitle3:
			
				//display the current date
				final DateTimeReminderDialog reminder = new DateTimeReminderDialog(getActivity());

				
				// The picker starts at the start of the visible window.
				DateTime dt = new DateTime(viewStart);
				//set it to the date time picker
				reminder.setDateTime(dt);
				// Both buttons share dialogListener; Cancel leaves everything as it is.
				reminder.setButton(DialogInterface.BUTTON_POSITIVE, "Save",dialogListener);
				reminder.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",dialogListener);
				reminder.show();

				break;
			}
		}
		
		
		private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int what) {
	            	 
	            	 try {
	                 // The class check guards the cast to DateTimeReminderDialog.
	                 if (dialog.getClass()== DateTimeReminderDialog.class) {
	             
	                	 // Without pro, either button only shows the toast, because this check
	                	 // runs before the button switch.
	                	 if (!LicenseActivity.isPro(getActivity()))
	                    	Toast.makeText(getActivity(), getString(R.string.sa_this_is_a_pro_feature) , Toast.LENGTH_SHORT).show();
	                    else { 
	                 switch (what) {
	 				case DialogInterface.BUTTON_POSITIVE:

	 						DateTime myDate = ((DateTimeReminderDialog)dialog).getDateTime();
	 						

	 						DateTime min = new DateTime(databaseManager.getFirstDateMeasure());
	 					    DateTime max = new DateTime(databaseManager.getLastDateMeasure());
	 								
	 					    // Day 1 is Monday and day 7 is Sunday, and both keep the picked time
	 					    // of day.
	 					    DateTime selStart = myDate.withDayOfWeek(1);
	 					    DateTime selEnd   = myDate.withDayOfWeek(7);
	 					    // A week is rejected only when it lies wholly before the first
	 					    // measurement or wholly after the last one. If data runs from
	 					    // Wednesday to Friday of the picked week, neither test holds, and the
	 					    // clamp below narrows the range to Wednesday through Friday.
	 					    if ((selStart.isBefore(min) && selEnd.isBefore(min)) || (selStart.isAfter(max) && selEnd.isAfter(max))) {
	 					    	Toast.makeText(getActivity(), getString(R.string.ucca_no_data_for_this_week) , Toast.LENGTH_LONG).show();
	 						} else {
	 					    
	 					// clamp the selected week to the measured data range
	 					if (selStart.isBefore(min)) selStart = min;
	 					if (selEnd.isAfter(max)) selEnd = max;
	 					
	 						rangeStart = selStart.getMillis();
	 						rangeEnd = selEnd.getMillis();
	 				
	 						// The visible window becomes a single day, from the picked date's
	 						// midnight to the next midnight.
	 						viewStart = myDate.withTimeAtStartOfDay().getMillis();
	 						viewEnd =   myDate.withTimeAtStartOfDay().plusDays(1).getMillis();
	 				
	 						// The seek bar is rebuilt with the new bounds before the reload reads
	 						// them.
	 						setupRangeSeekBar(rootView,UsageChartFragment.this,rangeStart,rangeEnd, viewStart, viewEnd, rangeListener);
	 						
	 						loadUsage();
	  
	 					    }
	 				    
	 						break;
	 				case DialogInterface.BUTTON_NEGATIVE:
	 					
	 					
	 					break;
	 				}  
	              
	                	 }
	                 
	             	}
					} catch (Exception e) {
						LOG.error(">", e);
						e.printStackTrace();
					}}
	        };
	
		
	
		
	
}
