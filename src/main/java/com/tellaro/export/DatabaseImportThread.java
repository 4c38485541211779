/*
 * Replaces the app's BStats.db with a copy from external storage on a background thread. It closes
 * the shared DatabaseManager connection before the copy and reopens it afterwards. The source is
 * the file passed in, or bstats/BStats.db on external storage when none was given. The result goes
 * under "messagefromthread", and when the source exists the thread's class name also goes under
 * "classofthread". The progress dialog is dismissed through a handler bound to the constructing
 * thread's looper.
 */
package com.tellaro.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tellaro.R;
import com.tellaro.datalayer.DatabaseManager;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseImportThread extends Thread {
	private Handler resultHandler;
	private ProgressDialog progressDialog;
	private Context context;
	private File file;
	
	private static final Logger LOG = LoggerFactory.getLogger(DatabaseExportThread.class);
	private Handler dismissHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    progressDialog.dismiss();
		}		
	};
	
	public DatabaseImportThread(){
		
	}

	
	public DatabaseImportThread(Context context, 
			ProgressDialog progressDialog){
		this.context = context;
		this.progressDialog = progressDialog;
	}
	
	public DatabaseImportThread(Context context, Handler handler, ProgressDialog progressDialog, File file){
		this.context = context;
		this.resultHandler = handler;
		this.progressDialog = progressDialog;
		this.file = file;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		Bundle data = new Bundle();
		try {
			File sd = Environment.getExternalStorageDirectory();
			// This local variable shadows the field, and every later step uses it.
			File file = this.file == null ? new File(sd, "/bstats/BStats.db") : this.file;
			
			if(file.exists()){
				// Lets a result handler shared with other threads tell which thread sent the
				// message. It is set only when the source exists.
				data.putString("classofthread", this.getClass().getName());
				// the file is replaced with no connection open on it, and reopened below
				DatabaseManager.getInstance().closeDatabase();
				// Overwrites the live database file in place with the source's contents.
				org.apache.commons.io.FileUtils.copyFile(file, this.context.getDatabasePath("BStats.db"));
				
				data.putString("messagefromthread", this.context.getString(R.string.a_import_success));
			}else{
				data.putString("messagefromthread", this.context.getString(R.string.a_import_failed));
			}
			// The reopen runs only when the source was found. With no source the database was
			// never closed, so it is left alone.
			if (file.exists()) {
				DatabaseManager.getInstance().closeAndReopenDatabase(this.context);
			}
		}catch (IOException e) {
			// Reopens after a failed copy so the manager does not keep a closed connection.
			DatabaseManager.getInstance().closeAndReopenDatabase(this.context);
			LOG.error("BSTATS", e);
			data.putString("messagefromthread", this.context.getString(R.string.a_import_failed));
			e.printStackTrace();
		}
		

		if(this.resultHandler != null){

			msg.setData(data);
			resultHandler.sendMessage(msg);
		}
		
		if(this.progressDialog != null){

			dismissHandler.sendEmptyMessage(0);
		}
	}

}
