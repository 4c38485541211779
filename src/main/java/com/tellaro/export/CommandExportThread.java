package com.tellaro.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellaro.net.json.JsonPostTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a shell command, writes its output (standard output, then error output) to
 * bstats/cmd_&lt;deviceId&gt;_&lt;time&gt;.txt on the external storage, dismisses the progress dialog and
 * posts the output with the device id and time as JSON to the app's service (path
 * "/sendCommandOutput").
 */
public class CommandExportThread extends Thread {
	private static final String TAG = CommandExportThread.class.getSimpleName();
	private static final int TIMEOUT = 30000;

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
			output = readStream(process.getInputStream()) + readStream(process.getErrorStream());
			process.waitFor();
			writeFile(outputFile, output);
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
			body.put("deviceId", deviceId);
			body.put("appPackage", context.getPackageName());
			body.put("time", time);
			body.put("command", cmd);
			body.put("fileName", outputFile.getName());
			body.put("content", output);
			String response = new JsonPostTask(context, JsonPostTask.getServiceUrl(context) + "/sendCommandOutput",
					TIMEOUT, body).postJson();
			Log.d(TAG, "response: " + response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		Reader reader = new InputStreamReader(is, "UTF-8");
		try {
			char[] buffer = new char[4096];
			for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
				sb.append(buffer, 0, n);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	static String readFile(File file) throws IOException {
		return readStream(new FileInputStream(file));
	}

	static void writeFile(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}
