/*
 * Shows a list of app install, removal and update events for the selected date span. LoadDataTask
 * fetches the events off the UI thread and populateList renders them. The inherited range seek
 * bar, and a date dialog opened from the title labels, both change the shared selection fields and
 * then call reloadData, which starts a new task. The task disables the seek bar and shows the
 * header progress while it loads, then fills the list and the labels. Tapping a row opens the
 * store page of its package, and the first action button exports the current range and selection
 * to CSV.
 */
package com.tellaro.usage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.R;
import com.tellaro.Util.DateTimeReminderDialog;
import com.tellaro.chart2.ItemListAdapter;
import com.tellaro.chart2.ListItem;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.export.CsvExportThread;
import com.tellaro.prefs2.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Seconds;

public class ConsumptionLineChartFragment2 extends DateRangeFragment implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String className = ConsumptionLineChartFragment2.class.getName();
	@SuppressWarnings("unused")
	private static final org.slf4j.Logger logger= org.slf4j.LoggerFactory.getLogger(ConsumptionLineChartFragment2.class);
	
	private View rootView;
	private List<Apps> apps;
	private LoadDataTask loadTask;
	private ListView chartList;
	/**
	 * Built anew by each populateList call; index i here matches index i of rowPackageNames, which
	 * the row click handler relies on.
	 */
	private ArrayList<ListItem> rows;
	// package name behind each row, in list order
	private ArrayList<String> rowPackageNames;
	
	/**
	 * Loads the events in doInBackground and publishes them in onPostExecute; the string result is
	 * only passed along and carries no data the fragment uses.
	 */
	protected class LoadDataTask extends AsyncTask  {		
        // this load's rows; applyResult hands them to apps on the UI thread
        private List<Apps> loaded;

        protected String loadApps(final Context... contexts) {
        	// Widens the query end by the stored Period minutes, so with Period 30 and a selection
        	// ending at 00:00, events up to 00:30 are included. The start is moved back to
        	// midnight of its day, so a selection starting at 14:20 queries from 00:00.
        	int minutesDelta=PreferenceStore.getInt(getActivity(), "Period");
        	DateTime queryEnd=new DateTime(selectionEnd).plusMinutes(minutesDelta);
        	loaded=DatabaseManager.getInstance().getAllAppsFromDateToDateOrderByDate(new DateTime(selectionStart).withTimeAtStartOfDay(), queryEnd, true);
            return "abc";
        }
        
        /**
         * Runs on the UI thread, which is why apps is replaced here rather than in the background;
         * populateList must follow that assignment because it reads apps. If any step throws, the
         * exception is printed and the later steps are skipped, leaving the progress layout shown
         * and the seek bar disabled.
         */
        protected void applyResult(final String result) {
            super.onPostExecute(result);
            apps=loaded;
            try {
            	populateList();
                updateDateLabels();
                onDataReady();
            	ConsumptionLineChartFragment2.this.getActivity().setProgressBarIndeterminateVisibility(false);
            	headerProgressLayout.setVisibility(View.GONE);
                rangeSeekBar.setEnabled(true);              
            }
            catch (Exception ex) { ex.printStackTrace(); }
        }
        
        @Override
		protected Object doInBackground(final Object[] params) {
			// The cast holds because reloadData passes a Context[] as the varargs array itself;
			// loadApps does not read it.
			return loadApps((Context[]) params);
		}
        @Override
     	protected void onCancelled() {
     		super.onCancelled();
     	}
        @Override
        protected void onPostExecute(final Object result) {
        	applyResult((String) result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();            
            rangeSeekBar.setEnabled(false);
            headerProgressLayout.setVisibility(View.VISIBLE);
        }		
    }
	
	/**
	 * Each change of the seek bar stores the new bounds in the shared static selection fields and
	 * starts another load at once, without waiting for a running one.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() 
	{
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
        	selectionStart=minValue;
        	selectionEnd=maxValue;
        	reloadData();
        }
    };
	
	/**
	 * Creates a fresh task on every call because an AsyncTask can be executed only once; loadTask
	 * then refers only to the newest task.
	 */
	private void reloadData()
	{	
		loadTask = new LoadDataTask();
        // execute() runs onPreExecute on this thread straight away, so rangeSeekBar and
        // headerProgressLayout must already exist.
        loadTask.execute(new Context[]{this.getActivity()});		     	 
        this.getActivity().setProgressBarIndeterminateVisibility(false);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Fills the four header labels: labels 0 and 2 get the day and month of the selection start
     * and end, and labels 1 and 3 get their weekday names. All labels are upper-cased, and the
     * patterns come from string resources.
     */
    private void updateDateLabels()
	{
		{			
			topTitleView.setText(getActivity().getString(R.string.ucca_variations));
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(getString(R.string.dd_MMM));        
	        String dateStr = df.format(new DateTime(selectionStart).toDate());
	        title0View.setText(dateStr.toUpperCase());
	        dateStr = df.format(new DateTime(selectionEnd).toDate());
	        title2View.setText(dateStr.toUpperCase());
	        
	        SimpleDateFormat dfDay=new java.text.SimpleDateFormat(getString(R.string.EEE));
	        dateStr = dfDay.format(new DateTime(selectionStart).toDate());
	        title1View.setText(dateStr.toUpperCase());
	        dateStr = dfDay.format(new DateTime(selectionEnd).toDate());
	        title3View.setText(dateStr.toUpperCase());
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.consumptionlinechartlist, container, false);
         
        databaseManager=DatabaseManager.getInstance();
        // The bundle overrides the shared range and selection only when all four keys are present.
        // With any key missing, the values left by initRange or by another fragment stay in use.
        // Because the fields are static, values set here also reach the other fragments built on
        // DateRangeFragment.
        Bundle args=this.getArguments();
        if (args!=null && args.containsKey("startFrom") && args.containsKey("endTo") && args.containsKey("fromDate") && args.containsKey("toDate"))
        {
        	rangeStart=args.getLong("startFrom");
        	rangeEnd=args.getLong("endTo");
        	
        	selectionStart=args.getLong("fromDate");
        	selectionEnd=args.getLong("toDate");
        }
        bindViews(rootView);
        bindViews(rootView);
		title0View.setOnClickListener(this);
		title1View.setOnClickListener(this);
		title2View.setOnClickListener(this);
		title3View.setOnClickListener(this);
        
        setupRangeSeekBar(rootView, this, rangeStart, rangeEnd, selectionStart, selectionEnd, rangeListener);                
        reloadData();
        
        bindActionButtons(rootView);
        applyFullScreenLayout(rootView);
        return rootView;
    }
       
    /**
     * Handles both buttons of the date dialog. For a licensed user, Save turns the chosen day into
     * a range covering its Monday-to-Sunday week and a one-day selection, then rebuilds the seek
     * bar and reloads; Cancel does nothing. Unlicensed users get a toast instead, and any
     * exception is logged and swallowed.
     */
    private DialogInterface.OnClickListener dialogListener=new DialogInterface.OnClickListener()
    {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try
			{
				if (dialog.getClass()==DateTimeReminderDialog.class)
				{
					if (LicenseActivity.isLicensed(ConsumptionLineChartFragment2.this.getActivity()))
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								DateTime dt=((DateTimeReminderDialog)dialog).getDateTime();
								DateTime firstDate=new DateTime(BaseStatsFragment.databaseManager.getFirstDateMeasure());
                                DateTime lastDate=new DateTime(BaseStatsFragment.databaseManager.getLastDateMeasure());
                                
                                // the chosen day's week, clipped to the measured data
        						DateTime chartstart=dt.withDayOfWeek(DateTimeConstants.MONDAY);
        						DateTime chartend=dt.withDayOfWeek(DateTimeConstants.SUNDAY);
        						boolean dataExists=true;
        						// The week counts as having no data only when it lies wholly
        						// before the first measurement or wholly after the last; a week
        						// that overlaps either end is kept and clipped below. With the
        						// first measurement on a Wednesday, a chosen Tuesday gives a range
        						// from that Wednesday to Sunday.
        						if (chartstart.isBefore(firstDate) && chartend.isBefore(firstDate) || chartstart.isAfter(lastDate) && chartend.isAfter(lastDate))
        						{
        							dataExists=false;                            
        							Toast.makeText(ConsumptionLineChartFragment2.this.getActivity(), getString(R.string.ucca_no_data_for_this_week), Toast.LENGTH_LONG).show();
        						}					
        						if (dataExists)
        						{
        							chartstart=chartstart.isBefore(firstDate) ? firstDate: chartstart;
	        						chartend=chartend.isAfter(lastDate) ? lastDate: chartend;
	        						
	        						rangeStart=chartstart.getMillis();
	        						rangeEnd=chartend.getMillis();
	        						// The selection runs from midnight of the chosen day to
	        						// midnight of the next day; a day picked at 15:40 still gives
	        						// 00:00 to 00:00.
	        						selectionStart=dt.withTimeAtStartOfDay().getMillis();
	        						selectionEnd=dt.withTimeAtStartOfDay().plusDays(1).getMillis();
	        						
	        						setupRangeSeekBar(rootView, ConsumptionLineChartFragment2.this, rangeStart, rangeEnd, selectionStart, selectionEnd, rangeListener);
	        						reloadData();
        						}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;					
						}					
					}
					else
					{						
						Toast.makeText(ConsumptionLineChartFragment2.this.getActivity(), getString(R.string.sa_this_is_a_pro_feature), Toast.LENGTH_SHORT).show();						
					}
				}
			}
			catch (Exception ex)
			{
				logger.error(">", ex);
				ex.printStackTrace();
			}
		}    	
    };
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Cancels, with interruption, only a task that is still running; after cancel, AsyncTask
    	// calls onCancelled instead of onPostExecute, so applyResult does not run for this
    	// fragment.
    	if (loadTask!=null && loadTask.getStatus()==AsyncTask.Status.RUNNING)
    	{
    		loadTask.cancel(true);
    	}
    }
    
    @Override
	public void bindActionButtons(View rootView)
	{
		super.bindActionButtons(rootView);
		actionButtonA.setIcon(R.drawable.w75_csv);
		actionButtonB.setVisibility(View.GONE);
		actionButtonA.setOnClickListener(new View.OnClickListener()
        {
    		@Override
        	public void onClick(View v)
    		{		
    			// The export thread receives the device's Android ID, the progress dialog and the
    			// current range and selection bounds; the thread is started and not kept.
    			final String deviceId = Settings.Secure.getString(
			              ConsumptionLineChartFragment2.this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
    			
    			ProgressDialog pd = 
    				ProgressDialog.show(ConsumptionLineChartFragment2.this.getActivity(), getString(R.string.pa_export_to_csv),
    						getString(R.string.a_pd_export_in_progess));
    			CsvExportThread thread = new CsvExportThread(ConsumptionLineChartFragment2.this, pd, deviceId, rangeStart, rangeEnd, selectionStart, selectionEnd);
    			thread.start();
    		}
		});
		actionButtonB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
			}
		});
	}
    
    /**
     * Turns apps into list rows, and each event gets an icon from its status: REMOVED, ADDED, or 0
     * for any other status. A removal directly followed by an event of the same package no more
     * than ten seconds later takes a single row, which shows the later event with the refresh
     * icon. For a removal at 12:00:00 and a re-add at 12:00:07, the row shows 12:00:07. The list
     * is shown when apps has entries; otherwise a blinking empty image is shown.
     */
    public void populateList()
    {
    	rows = new ArrayList<ListItem>();
    	rowPackageNames = new ArrayList<String>();
    	for (int i=0; i<apps.size(); i++)
    	{
    		Apps app=apps.get(i);
    		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(getString(R.string.dd_MMM));
	        java.text.SimpleDateFormat dfTime = new java.text.SimpleDateFormat(getString(R.string.HH_mm_ss));
	    	   int icon=0;
	    	   if (app.getStatus()==Apps.AppStatus.REMOVED.ordinal())
	    		   icon=iconHelper.getRemoveIcon();
	    	   if (app.getStatus()==Apps.AppStatus.ADDED.ordinal())
	    		   icon=iconHelper.getAddIcon();
	    	   
	    	   if (app.getStatus()==Apps.AppStatus.REMOVED.ordinal()
	    			   && i+1<apps.size())
	    	   {
	    		   Apps nextApp=apps.get(i+1);
	    		   if (nextApp.getPackageName().equals(app.getPackageName()))
	    		   {
	    			   Seconds seconds = Seconds.secondsBetween(app.getDate(), nextApp.getDate());
	    			   if (seconds.getSeconds()<=10)
	    			   {
	    				   // a removal followed within seconds by the same package is shown as one update
	    				   i++;
	    				   icon=iconHelper.getRefreshIcon();
	    				   app=nextApp;
	    			   }
	    		   }
	    	   }
	    		   
	    	   {
	    		   // The name falls back first to the stored app record for the package, then to
	    		   // the package name itself.
	    		   String title=app.getAppName();
	    		   if (title==null)
	    		   {
	    			   Apps packageApp=DatabaseManager.getInstance().getAppsFromPackageName(app.getPackageName());
	    			   title= packageApp!=null ? packageApp.getAppName() : null;
	    		   }
	    		   if (title==null)
	    			   title=app.getPackageName();
	    		   rows.add(new ListItem(title, 
		    			   df.format(app.getDate().toDate()) + " " + dfTime.format(app.getDate().toDate()), 
		    					   icon, true)
		    			      );	    		   
	    		   rowPackageNames.add(app.getPackageName());
	    	   }
    	}
    	
    	
    	
    	ItemListAdapter adapter = new ItemListAdapter(getActivity(),
	             R.layout.row_revision, rows);
	    
    	chartList = (ListView) rootView.findViewById(R.id.chartList);
	    chartList.setAdapter(adapter);
	    chartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@SuppressWarnings("rawtypes")
			@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    		// Builds a market details URI from the tapped row's package name; startActivity
	    		// throws if no app on the device handles that URI.
	    		Intent playIntent=new Intent(android.content.Intent.ACTION_VIEW);
	            playIntent.setData(Uri.parse("market://details?id=" + rowPackageNames.get(position))); 
	            startActivity(playIntent);	    		
	    	 }
	     });
	    
	    ImageView iv=(ImageView)rootView.findViewById(R.id.ivEmpty);
	    iv.setImageResource(iconHelper.getEmptyIcon());
    	iv.startAnimation(blinkAnimation);
	    if (apps.size()==0)
	    {
	    	iv.setVisibility(View.VISIBLE);
	    	chartList.setVisibility(View.GONE);
	    }
	    else
	    {
	    	iv.setVisibility(View.GONE);
	    	chartList.setVisibility(View.VISIBLE);
	    }
    }

	@Override
	public void handleTouch(MotionEvent sourceEvent) {
		
	}

	private void onDataReady()
	{
		
	}
	
	/**
	 * Any of the four header labels opens the date dialog, preset to the selection start; both of
	 * its buttons report to dialogListener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tvTitle0:
		case R.id.tvTitle1:
		case R.id.tvTitle2:
		case R.id.tvTitle3:	
			DateTimeReminderDialog dialog=new DateTimeReminderDialog(getActivity());
			dialog.setDateTime(new DateTime(selectionStart));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", dialogListener);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dialogListener);
			dialog.show();
			break;
		}
	}
}
