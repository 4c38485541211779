/*
 * Shows the packages stored as service exclusions and lets the user add more through an
 * ExclusionDialog or remove them one at a time. loadExclusions reads every exclusion from
 * DatabaseManager, labels each with its app name and sorts by package name. It then either binds
 * the rows or, when there are none, shows a single add entry. The dialog reports back through
 * refreshHandler, which reloads the list when the message names ExclusionDialog and shows a toast
 * for any attached text. appPackages comes from the starting intent and is passed unchanged to
 * each dialog.
 */
package com.tellaro.Activitiy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellaro.R;
import com.tellaro.Util.AppRowItem;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.Util.ThemeManager;
import com.tellaro.dialog.ExclusionDialog;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.ServicesExclusions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BStatsExclusionsActivity extends TellaroActivity {

	private ListView exclusionsList;
	private ArrayList<String> appPackages;
	/**
	 * Rows of the current list, rebuilt by loadExclusions and read by position when deleting.
	 */
	private ArrayList<AppRowItem> exclusionItems;

	/**
	 * Created on the main thread with no explicit Looper, so messages from the dialog are handled
	 * on that thread, where the list and toasts can be touched.
	 */
	private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	
        	// Both keys are checked independently, so one message can trigger both a reload and a
        	// toast.
        	if (bundle.containsKey("classofthread")) {
	        	if (bundle.getString("classofthread").equals(ExclusionDialog.class.getName())) {
	        		loadExclusions();
	        	}
        	}
        	
    		if (bundle.containsKey("messagefromthread")) {
		        Toast.makeText(getApplicationContext(), bundle.getString("messagefromthread"), Toast.LENGTH_LONG).show();

    		}
        };
    };
	
	@Override
	public void onBackPressed() {
		finish();        		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	themeManager = new ThemeManager(this);
    	setTheme(themeManager.getThemeId());
		super.onCreate(savedInstanceState);
		setTitle(this.getString(R.string.exa_title_desc));
		 
		rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.exclusions, null);		

		// Without the appPackages extra the field stays null and is passed as null to
		// ExclusionDialog.
		Bundle extras = getIntent().getExtras();		
		if (extras != null) {
			if (extras.containsKey("appPackages")) {
				appPackages = extras.getStringArrayList("appPackages");
			}
		}		

 
		exclusionsList = (ListView) rootView.findViewById(R.id.exclusionsList);
		loadExclusions();
		 
		// The floating buttons are set up before setContentView attaches rootView.
		setupFloatingActionButton(rootView);
		
		super.setContentView(rootView);		
	}
	
	private void loadExclusions() {
		exclusionItems = new ArrayList<AppRowItem>();
		
			for (ServicesExclusions exclusion : DatabaseManager.getInstance().getAllServicesExclusions()) {
				// The title is the app label and the subtitle the raw package name; the subtitle
				// is also the key used when deleting.
				exclusionItems.add(new AppRowItem(BStatsUtility.getAppLabel(getApplicationContext(), exclusion.getPkg_name()),
						exclusion.getPkg_name(), R.drawable.minus));	
			}
	
			// Sort by package name
			Collections.sort(exclusionItems, new Comparator() {
				// String.compareTo is case-sensitive, so com.B sorts before com.a because
				// uppercase letters come first.
				public int compareBySubtitle(AppRowItem lhs, AppRowItem rhs) {
			 		return lhs.getSubtitle().compareTo(rhs.getSubtitle());
			    }
				
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareBySubtitle((AppRowItem) lhs, (AppRowItem) rhs);
				}
			});
			
			// With no exclusions, the list shows one add row whose tap opens the same dialog as
			// floating button A.
			if (exclusionItems.size() == 0) {
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {						
						new ExclusionDialog(getApplicationContext(), getString(R.string.a_active_services), appPackages, refreshHandler).show(getFragmentManager(), "");
					}
				};	
				exclusionsList.setOnItemClickListener(listener );
				
				ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this,
				  android.R.layout.simple_list_item_1, android.R.id.text1, new String[] { getString(R.string.exa_add) });
				exclusionsList.setAdapter(adapter);					
				
			} else {
				// The adapter wraps exclusionItems directly, so the positions of its rows match
				// that list.
				exclusionsList.setAdapter(new ExclusionAdapter(this, R.layout.varrow, exclusionItems));
			}
		
	}

	

	
	
	/**
	 * Button A opens the add dialog; button B is hidden and its listener does nothing.
	 */
	@Override
	public void setupFloatingActionButton(View root){
		super.setupFloatingActionButton(root);
		
		//Button a Setup
	    actionButtonA.setIcon(R.drawable.w75_plus);
	    
	    //Button b Setup
	    actionButtonB.setVisibility(View.GONE);
	           
	    //Button a Listener
	    actionButtonA.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				new ExclusionDialog(getApplicationContext(), getString(R.string.a_active_services), appPackages, refreshHandler).show(getFragmentManager(), "");
	        }
	    });
	   //Button b Listener
	    actionButtonB.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        }
	    });

	}	
	
	
	private class ExclusionAdapter extends ArrayAdapter<AppRowItem> {
		private ArrayList<AppRowItem> items;
		
		public ExclusionAdapter(Context context, int textViewResourceId, ArrayList<AppRowItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
		}
		
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            if (v == null) {
	                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = inflater.inflate(R.layout.varrow, null);
	            }
	            final AppRowItem item = items.get(position);
	            if (item != null) {
                    TextView top = (TextView) v.findViewById(R.id.toptext);
                    TextView bottom = (TextView) v.findViewById(R.id.bottomtext);
	            	ImageView icon = (ImageView) v.findViewById(R.id.icon);
	            	
	            	// Each icon tap asks for confirmation before removing the exclusion for that
	            	// row's package.
	            	icon.setOnClickListener(new View.OnClickListener() {
	        	    	@Override
	        	    	public void onClick(final View v) {
	        		    	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	        		    	builder.setMessage("Remove from exclusions: "+ item.getTitle() + "?")
	        		    		   .setCancelable(false)
	        		    		   .setPositiveButton(getString(R.string.a_delete_positive_btn), new DialogInterface.OnClickListener() {
	        			               public void onClick(DialogInterface dialog, int id) {
	        			                   
	        			        		   // The row is looked up again by position, the exclusion
	        			        		   // is deleted by its package name, and the list is then
	        			        		   // reloaded from the database.
	        			        		   AppRowItem item = exclusionItems.get(position);
	        			        		   DatabaseManager.getInstance().deleteServicesExclusion(item.getSubtitle());
	        			        		   loadExclusions();
	        		    	    	   
	        			               }
	        		    		   })
	        		    		   .setNegativeButton(getString(R.string.a_delete_negative_btn), new DialogInterface.OnClickListener() {
	        			               public void onClick(DialogInterface dialog, int id) {
	        			                    dialog.cancel();
	        			               }
	        		    		   });
	        		    	builder.create().show();
	        	    	}
	            	});            	
            	
	                if (top != null) {
	                	top.setText(item.getTitle());  
	                }
	                // The icon image is only set when the bottom text view exists.
	                if (bottom != null) {
	                        bottom.setText(item.getSubtitle());
	                        if (icon != null) {
		                        	icon.setImageResource(item.getIconRes());	                        	
	                        }
	                }
	            }
	            return v;
	    }
	}
}
