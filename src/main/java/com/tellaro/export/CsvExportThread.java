/*
 * Background thread that writes CSV for the chart fragment that started it into a bstats folder on
 * external storage, then offers the file through a share chooser. run() calls exportCsv, which
 * clears old .csv files, picks a builder by the fragment's exact class and writes its text to a
 * time-stamped file. After that, run() posts to a handler to dismiss the progress dialog. The
 * handler is created along with the thread object, so the object must be built on a thread with a
 * looper for those messages to be handled there.
 */
package com.tellaro.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tellaro.Activitiy.BStatsActivity;
import com.tellaro.R;
import com.tellaro.chart.BatteryChartBuilder;
import com.tellaro.chart.DailyUsageChart;
import com.tellaro.chart.ServiceStatsLoader;
import com.tellaro.chart.UsageData;
import com.tellaro.usage.BaseStatsFragment;
import com.tellaro.usage.ConsumptionLineChartFragment;
import com.tellaro.usage.ConsumptionLineChartFragment2;
import com.tellaro.usage.PastDaysFragment;
import com.tellaro.usage.ServiceListFragment;
import com.tellaro.usage.ServicePieChartFragment;
import com.tellaro.usage.UsageChartFragment;
import com.tellaro.usage.UsageChartFragment2;
import com.tellaro.usage.UsageChartFragment3;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CsvExportThread extends Thread {
	private final String tag = "ExportToCSVThread";
	private final String separator = ",";
	private final String extension = ".csv";
	private File csvFile;
	/**
	 * Built without an explicit looper, this binds to the looper of the thread that constructs
	 * this object, so messages sent from run() are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	private String label;
	/**
	 * These ids reach only the ServiceStatsLoader branch, used for the service pie and list
	 * fragments.
	 */
	private long startId, endId; // param jika di panggil dari ServiceListFragment
	/**
	 * The daily usage chart branch reads only endMillis. The other branches read both values.
	 */
	private long startMillis, endMillis;
	private ProgressDialog progressDialog;
	private BaseStatsFragment fragment;
	private Context context;
	private BStatsActivity activity;
	
	public CsvExportThread(BaseStatsFragment fragment, ProgressDialog progressDialog, String label, long startId, long endId, long startMillis, long endMillis) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.progressDialog = progressDialog;
		this.label = label;
		this.startId = startId;
		this.endId = endId;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
	}

	/**
	 * Returns false only when no builder produced any text, after deleting the empty file. It
	 * returns true in every other case, including when storage is not writable and when writing
	 * throws an IOException.
	 */
	private boolean exportCsv() {
		File exportDir = Environment.getExternalStorageDirectory();
		if (exportDir.canWrite()) {
			// the folder is missing until the first export or backup
			new File(exportDir, "bstats").mkdirs();
			// This runs before the new file is created, so after an export the folder holds only
			// the file from that export.
			deleteOldCsvFiles();

			DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(context.getString(R.string.yyMMdd_HHmmss));
			// The name is ex__ plus the current time formatted with the resource pattern, plus
			// .csv. The double slash still places the file inside bstats.
			csvFile = new File(exportDir, "bstats//ex__" + DateTime.now().toString(dateTimeFormatter) + extension);
			try {
				FileWriter fileWriter = new FileWriter(csvFile, false);
				BufferedWriter out = new BufferedWriter(fileWriter);

				String csv = "";

				Log.d(tag, context.getClass().toString());
				if (this.fragment != null) {
					// The checks use exact class equality, not instanceof, so a subclass of one of
					// these fragments matches no branch and exports nothing.
					if (this.fragment.getClass().equals(ConsumptionLineChartFragment.class)) {
						csv = new BatteryChartBuilder(context, startMillis, endMillis).buildMeasuresCsv();
					}
					if (this.fragment.getClass().equals(ConsumptionLineChartFragment2.class)) {
						csv = new BatteryChartBuilder(context, startMillis, endMillis).buildAppsCsv();
					}
					if (this.fragment.getClass().equals(UsageChartFragment2.class) || this.fragment.getClass().equals(UsageChartFragment3.class)) {
						csv = new DailyUsageChart(context, new DateTime(endMillis), null).toCsv();
					}
					if (this.fragment.getClass().equals(PastDaysFragment.class) || this.fragment.getClass().equals(UsageChartFragment.class)) {
						csv = new UsageData(context, new DateTime(startMillis), new DateTime(endMillis)).toCsv();
					}
					if (this.fragment.getClass().equals(ServicePieChartFragment.class) || this.fragment.getClass().equals(ServiceListFragment.class)) {
						csv = new ServiceStatsLoader(context, this.startId, this.endId, this.startMillis, this.endMillis).toCsv();
					}
				}
				// Also reached when fragment is null or when no class matched.
				if(csv.equals("")) {
					out.close();
					if (csvFile.exists())
						csvFile.delete();
					return false;
				}
				out.write(csv);
				out.close();
				// Called on this background thread, so the chooser is started from it.
				shareCsvFile();
			} catch (final IOException e) {
				// a toast needs the main thread's looper
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
			}
		}
		return true;
	}

	private void deleteOldCsvFiles() {
		File exportDir = Environment.getExternalStorageDirectory();
		File exportFiles[] = new File(exportDir, "bstats/").listFiles();
		for (int i = 0; i < exportFiles.length; i++) {
			// Matching is on the name's ending only, so every .csv file in bstats is removed,
			// whatever created it.
			if (exportFiles[i].getName().endsWith(extension)) {
				exportFiles[i].delete();
			}
		}
	}

	private void shareCsvFile() {
		Uri csvUri = Uri.fromFile(csvFile);
		if (csvUri == null) {
			Toast.makeText(context, "Error creating csv file", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/csv");
			intent.putExtra(Intent.EXTRA_STREAM, csvUri);
			// The fragment's activity takes priority, and the activity field is consulted only
			// when fragment is null.
			Activity hostingActivity = this.activity != null ? this.activity : null;
			Activity parentActivity = this.fragment != null ? this.fragment.getActivity() : hostingActivity;
			
			parentActivity.startActivity(Intent.createChooser(intent,  "Share with"));
		}
	}

	@Override
	public void run() {
		// The dismiss message is sent whatever exportCsv returned.
		exportCsv();
		handler.sendEmptyMessage(0);
	}
}
