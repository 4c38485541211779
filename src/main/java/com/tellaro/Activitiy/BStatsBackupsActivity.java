/*
 * Lists database backups found in the bstats folder on external storage, newest first, and lets
 * the user restore, share or delete each one. loadBackups scans the folder, keeps files whose
 * names contain BStats.db in any case, sorts them by modification time and builds one row per
 * file. backupFiles and the adapter rows are built in the same order, so a list position indexes
 * both. A tap asks before starting a DatabaseImportThread on that file, a long press shares it,
 * and the row icon asks before deleting it and then calls loadBackups again to rebuild the list.
 */
package com.tellaro.Activitiy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.tellaro.Util.ThemeManager;
import com.tellaro.export.DatabaseImportThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BStatsBackupsActivity extends TellaroActivity {
	
	/**
	 * Backup files in display order; rebuilt on every loadBackups call and read by position in the
	 * tap, long-press and delete handlers.
	 */
	private ArrayList<File> backupFiles;
	private TextView titleView;
	private ListView backupsList;
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	// The theme is set before super.onCreate and before the layout is inflated, so the
    	// inflated views use it.
    	themeManager = new ThemeManager(this);
    	setTheme(themeManager.getThemeId());
		super.onCreate(savedInstanceState);
		setTitle(this.getString(R.string.bka_title));
		 
		rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.backups, null);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle0);
		File sd = Environment.getExternalStorageDirectory();
		File backupFolder = new File(sd, "/bstats/");
		// The header shows the scanned folder path; loadBackups builds the same folder again
		// itself.
		titleView.setText(backupFolder.getAbsolutePath());
		backupsList = (ListView) rootView.findViewById(R.id.backupsList);
		
		loadBackups();
 
		super.setContentView(rootView);		
	}

	private void shareFile(File file) {
		Uri fileUri = Uri.fromFile(file);
		if (fileUri == null) {
            Toast.makeText(this, "Cannot find file!", Toast.LENGTH_LONG).show();
		} else {
			Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(shareIntent, "Share with"));		            
	   }
	}
	
	private void loadBackups() {
		try {
			ArrayList<AppRowItem> rows = new ArrayList<AppRowItem>();
			backupFiles = new ArrayList<File>();
						
			File sd = Environment.getExternalStorageDirectory();
			File backupFolder = new File(sd, "/bstats/");
			
			
		    // listFiles returns null when the folder does not exist or cannot be read; the loop
		    // then throws, and the outer catch ends the method with no adapter set.
		    File files[] = backupFolder.listFiles();
		    for (int i=0;i< files.length;i++) {
		    	// Case-insensitive substring match: for example bstats.db and BStats.db.bak are
		    	// kept, while notes.txt is skipped.
		    	if (files[i].getName().toLowerCase().indexOf("BStats.db".toLowerCase()) == -1) {
		    		continue;
		    	}
		    	backupFiles.add(files[i]);
		    }

		    DateTimeFormatter fmt = DateTimeFormat.forPattern(getString(R.string.EEEE_dd_MMMM_yyyy_HH_mm));
		    //Sort newest to oldest
		    Collections.sort(backupFiles, new Comparator() {
		    	// Comparing f2 to f1 reverses the natural order: with f1 modified at time 100 and
		    	// f2 at 200, the result is positive, so f1 sorts after f2.
		    	public int compareByModified(Object lhs, Object rhs) {
		    		File f1 = (File) lhs;
		    		File f2 = (File) rhs;
		    		
		            DateTime dt1 = new DateTime(f2.lastModified());
		            DateTime dt2 = new DateTime(f1.lastModified());
		            return (dt1.compareTo(dt2));
		    	}
		    	@Override
				public int compare(Object lhs, Object rhs) {
					return compareByModified( lhs,  rhs);
				}
		    });

		    // Each row takes the formatted modification time as title and the full path as
		    // subtitle, with the minus icon used for deletion.
		    for (File f : backupFiles ) {
				try {
		            DateTime dt = new DateTime(f.lastModified());
		            rows.add(new AppRowItem(dt.toString(fmt), f.getPath(), R.drawable.minus));
		            
				} catch(NumberFormatException nfe) {
					// A file whose row cannot be built is logged and skipped.
					nfe.printStackTrace();
					continue;
				}
		    }
			
			// A new adapter is set on every call, which replaces the rows shown after a delete.
			backupsList.setAdapter(new BackupAdapter(this, R.layout.varrow, rows));			
			backupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			    @Override
			    public void onItemClick(AdapterView<?> parent, 
			        final View view,
			        final int position,
			        final long id) {
			    	// Restoring overwrites the current database, so the import only starts after
			    	// the user confirms. It runs on its own thread and reports through
			    	// messageHandler.
			    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			        builder.setMessage(getString(R.string.a_pd_overwrite_database))
			               .setCancelable(false)
			               .setPositiveButton(getString(R.string.a_pd_overwrite_database_yes), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	   (new DatabaseImportThread(BStatsBackupsActivity.this, messageHandler, null, backupFiles.get(position))).start();
			                   }
			               })
			               .setNegativeButton(getString(R.string.a_pd_overwrite_database_no), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                        dialog.cancel();
			                   }
			               });
			        builder.create().show();
			    }
			});
			
			backupsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							
			    @Override
			    public boolean onItemLongClick(AdapterView<?> parent, 
			        final View view,
			        final int position,
			        final long id) {
					shareFile(backupFiles.get(position));
			    	// Returning true consumes the long press, so the tap listener does not also
			    	// fire.
			    	return true;
			    }
			});

		} catch(Exception exception){
			// Any failure while scanning or building the list is only logged, and the screen keeps
			// whatever adapter it already had.
			exception.printStackTrace();
		}
	}
	
	/**
	 * Binds AppRowItem rows to the varrow layout and wires each row icon to a delete confirmation.
	 */
	private class BackupAdapter extends ArrayAdapter<AppRowItem> {
		private ArrayList<AppRowItem> items;
		
		public BackupAdapter(Context context, int textViewResourceId, ArrayList<AppRowItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
		}
		
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // A recycled row view is reused; only a missing one is inflated.
	            if (v == null) {
	                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = inflater.inflate(R.layout.varrow, null);
	            }
	            final AppRowItem item = items.get(position);
	            if (item != null) {
                    TextView top = (TextView) v.findViewById(R.id.toptext);
                    TextView bottom = (TextView) v.findViewById(R.id.bottomtext);
	            	ImageView icon = (ImageView) v.findViewById(R.id.icon);
	            	
		            // The listener captures position, so the delete acts on the entry of
		            // backupFiles at that index.
		            icon.setOnClickListener(new View.OnClickListener() {		
		            	@Override
		    			public void onClick(View v) {
		        	    	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		        	    	builder.setMessage(getString(R.string.bka_backup_of)+item.getTitle()+"?")
		        	               .setCancelable(false)
		        	               .setPositiveButton(getString(R.string.a_delete_positive_btn), new DialogInterface.OnClickListener() {
		        	                   public void onClick(DialogInterface dialog, int id) {
		        						    File file = backupFiles.get(position);
		        						    if (file.exists()) {
		        							    // After deleting, loadBackups rescans the folder and
		        							    // resets the adapter, so the row disappears; if the
		        							    // file is already gone, nothing is reloaded.
		        							    file.delete();
		        							    loadBackups();
		        						    }
		        				    	   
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
