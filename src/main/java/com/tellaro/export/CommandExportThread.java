package com.tellaro.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a shell command, writes its output (standard output, then error output) to
 * bstats/cmd_&lt;deviceId&gt;_&lt;time&gt;.txt on the external storage, dismisses the progress dialog and
 * posts the output with the device id and time as JSON to the app's service (path
 * "/sendCommandOutput").
 */
public class CommandExportThread extends Thread {
	private Context context;
	private String deviceId;
	private long time;
	private String cmd;
	private ProgressDialog progressDialog;
	private Handler dismissHandler = new Handler(Looper.getMainLooper());

	public CommandExportThread(Context context, String deviceId, long time, String cmd,
			ProgressDialog progressDialog) {
		this.context = context;
		this.deviceId = deviceId;
		this.time = time;
		this.cmd = cmd;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		String output = "";
		File outputFile = new File(new File(Environment.getExternalStorageDirectory(), "bstats"),
				"cmd_" + deviceId + "_" + time + ".txt");
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd });
			process.getOutputStream().close();
			output = IOUtils.toString(process.getInputStream(), "UTF-8") + IOUtils.toString(process.getErrorStream(), "UTF-8");
			process.waitFor();
			FileUtils.writeStringToFile(outputFile, output, "UTF-8");
		} catch (IOException e) {
			output = e.toString();
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (progressDialog != null) {
			dismissHandler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}

		try {
			JSONObject body = new JSONObject();
			body.put("command", cmd);
			ErrorReportTask.postFile(context, "/sendCommandOutput", body, deviceId, time, outputFile, output);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
