package com.tellaro.export;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tellaro.net.json.JsonPostTask;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the exception log (&lt;cacheDir&gt;/bstats.log) to bstats/error_&lt;deviceId&gt;_&lt;time&gt;.log on
 * the external storage and posts it with the device id and time as JSON to the app's service
 * (path "/sendErrorReport"). Does nothing when no exception was logged yet.
 */
public class ErrorReportTask extends Thread {
	private static final String TAG = ErrorReportTask.class.getSimpleName();
	private static final int TIMEOUT = 30000;

	private Context context;
	private String deviceId;
	private long time;

	public ErrorReportTask(Context context, String deviceId, long time) {
		this.context = context;
		this.deviceId = deviceId;
		this.time = time;
	}

	@Override
	public void run() {
		File log = new File(context.getCacheDir(), "bstats.log");
		if (!log.exists()) {
			Log.d(TAG, "no exception log");
			return;
		}
		try {
			String content = FileUtils.readFileToString(log, "UTF-8");
			File report = new File(new File(Environment.getExternalStorageDirectory(), "bstats"),
					"error_" + deviceId + "_" + time + ".log");
			FileUtils.writeStringToFile(report, content, "UTF-8");

			postFile(context, "/sendErrorReport", new JSONObject(), deviceId, time, report, content);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the device id, package, time and the file's name and content to the body and posts it
	 * to the app's service at the given path.
	 */
	static void postFile(Context context, String path, JSONObject body, String deviceId, long time, File file,
			String content) throws JSONException {
		body.put("deviceId", deviceId);
		body.put("appPackage", context.getPackageName());
		body.put("time", time);
		body.put("fileName", file.getName());
		body.put("content", content);
		String response = new JsonPostTask(context, JsonPostTask.getServiceUrl(context) + path, TIMEOUT, body)
				.postJson();
		Log.d(TAG, path + " response: " + response);
	}
}
