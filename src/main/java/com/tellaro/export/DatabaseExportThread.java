/*
 * Copies the app's BStats.db database file to the bstats folder on external storage on a
 * background thread, then reports the result and closes the progress dialog through handlers.
 * run() puts a success or failure string under "messagefromthread" in a Bundle and sends it to the
 * result handler, if one was given. The dismiss handler binds to the constructing thread's looper,
 * so the thread must be built on a thread that has one.
 */
package com.tellaro.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tellaro.R;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseExportThread extends Thread {
	private Handler resultHandler;
	private ProgressDialog progressDialog;
	private Context context;
	private DateTime date;
	
	private static final Logger LOG = LoggerFactory.getLogger(DatabaseExportThread.class);
	/**
	 * This is used only when a progress dialog was supplied.
	 */
	private Handler dismissHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    progressDialog.dismiss();
		}		
	};
	
	public DatabaseExportThread(){
		
	}

	
	public DatabaseExportThread(Context context, 
			ProgressDialog progressDialog){
		this.context = context;
		this.progressDialog = progressDialog;
	}
	
	public DatabaseExportThread(Context context, Handler handler, ProgressDialog progressDialog){
		this.context = context;
		this.resultHandler = handler;
		this.progressDialog = progressDialog;
	}
	
	/**
	 * A date adds its millis to the copy's name, so exports made with different dates do not
	 * overwrite each other.
	 */
	public DatabaseExportThread(Context context, Handler handler, ProgressDialog progressDialog, DateTime date){
		this.context = context;
		this.resultHandler = handler;
		this.progressDialog = progressDialog;
		this.date = date;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		Bundle data = new Bundle();
		try {
			File dbFile = this.context.getDatabasePath("BStats.db");
			
			if(dbFile.exists()){

				// For example, a date at 1000 ms gives BStats.db_1000. With no date the copy is
				// named BStats.db and replaces any earlier export of that name.
				String datePart = date == null ? "" : "_" + date.getMillis();
				
						
						File exportDir = Environment.getExternalStorageDirectory();
						File file = new File(exportDir, "/bstats/BStats.db" + datePart);
	
						// Commons IO overwrites an existing target and creates the missing bstats
						// folder before copying.
						org.apache.commons.io.FileUtils.copyFile(dbFile, file);
						
						data.putString("messagefromthread", this.context.getString(R.string.a_export_success));
			}else{
				data.putString("messagefromthread", this.context.getString(R.string.a_export_failed));
			}
			
		}catch (IOException e) {
			LOG.error("BSTATS", e);
			data.putString("messagefromthread", this.context.getString(R.string.a_export_failed));
			e.printStackTrace();
		}
		

		// Without a result handler, the outcome is recorded in the Bundle but not delivered
		// anywhere.
		if(this.resultHandler != null){

			msg.setData(data);
			resultHandler.sendMessage(msg);
		}
		
		if(this.progressDialog != null){

			dismissHandler.sendEmptyMessage(0);
		}
	}

}
