package com.tellaro.export;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.Measure;
import com.tellaro.net.json.JsonPostTask;
import com.tellaro.prefs2.PreferenceStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device id and every recorded measure as JSON to the app's service (path
 * "/sendStats"). The pref "insending" is true while it runs. When a handler is given, it gets a
 * message with "messagefromthread" telling the outcome.
 */
public class StatsSendThread extends Thread {
	private static final String TAG = StatsSendThread.class.getSimpleName();
	private static final int TIMEOUT = 30000;

	private Context context;
	private Handler handler;
	private String deviceId;

	public StatsSendThread(Context context, Handler handler, String deviceId) {
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		String text = "Sending stats failed";
		PreferenceStore.setValue(context, "insending", true);
		try {
			JSONObject body = new JSONObject();
			body.put("deviceId", deviceId);
			body.put("appPackage", context.getPackageName());
			JSONArray measures = new JSONArray();
			List<Measure> all = DatabaseManager.getInstance().getAllMeasure();
			if (all != null) {
				for (Measure measure : all) {
					JSONObject row = new JSONObject();
					row.put("date", measure.getDate().getMillis());
					row.put("battery", measure.getBattery());
					row.put("charging", measure.isCharging());
					row.put("airplane", measure.isAirplane());
					row.put("cpu", measure.getCpu());
					row.put("app_number", measure.getApp_number());
					row.put("status", measure.getStatus());
					measures.put(row);
				}
			}
			body.put("measures", measures);

			String response = new JsonPostTask(context, JsonPostTask.getServiceUrl(context) + "/sendStats", TIMEOUT,
					body).postJson();
			if (!response.equals("")) {
				text = "Stats sent";
			}
			Log.d(TAG, "response: " + response);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			PreferenceStore.setValue(context, "insending", false);
		}

		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("messagefromthread", text);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
