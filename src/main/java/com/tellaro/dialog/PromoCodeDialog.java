/*
 * Asks for a promotional code and checks it with a remote service on a background AsyncTask.
 * onCreateDialog keeps the application context and the input field for the task, and the OK button
 * starts it. checkCode posts a JSON body with a device ID, the package name and the code, then
 * reads the "authorized" flag from the reply. showResult runs on the main thread after the task
 * ends or is cancelled. On success it marks the app licensed, records that a code was entered and
 * restarts the app; in every case it shows a toast.
 */
package com.tellaro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.tellaro.Activitiy.LicenseActivity;
import com.tellaro.Activitiy.PrefsStdActivity;
import com.tellaro.R;
import com.tellaro.Util.SslHttpClient;
import com.tellaro.prefs2.PreferenceStore;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeDialog extends DialogFragment {
	private static final String TAG = PromoCodeDialog.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(PromoCodeDialog.class);

	/**
	 * Set in onCreateDialog; the task keeps using it after the dialog has closed.
	 */
	private Context context;
	private EditText promoCodeInput;

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.dialog_promotional_code, null);

		builder.setTitle(getString(R.string.dialog_insert_promotional_code)).setView(dialogview)

		.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				new PromoCodeTask().execute(new String[0]);

			}

		});

		promoCodeInput = (EditText) dialogview.findViewById(R.id.etCode);

		return builder.create();
	}

	private class PromoCodeTask extends AsyncTask {

		/**
		 * Written by checkCode in the background and read by showResult afterwards; it stays false
		 * unless the reply says otherwise.
		 */
		private boolean authorized = false;

		protected String checkCode(String... params) {

			String result = "";

			try {
				JSONObject j = new JSONObject();

				try {
					String deviceId = Build.SERIAL;

					// fall back to the Android ID when no serial number is available
					if (deviceId == null || deviceId.toLowerCase().equals("unknown")) {
						deviceId = Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
					}

					if (deviceId != null) {
						j.put("macAddress", deviceId);
						j.put("appPackage", context.getPackageName());
						j.put("code", promoCodeInput.getText().toString());

						final SslHttpClient httpclient = new SslHttpClient(context);

						final HttpPost httppost = new HttpPost(
								"https://service.example/WSTellaro/rest/tellaroServices/checkPromotionalCode");

						// The body holds three keys: the device ID under "macAddress", the app's
						// package name and the typed code.
						final StringEntity se = new StringEntity(j.toString());

						se.setContentType("application/json;charset=UTF-8");
						se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
						httppost.setEntity(se);
						final HttpResponse response = httpclient.execute(httppost);

						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							InputStream instream = entity.getContent();
							final Header contentEncoding = response.getFirstHeader("Content-Encoding");
							// A gzip-encoded reply is decompressed before it is read as text.
							if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
								instream = new GZIPInputStream(instream);
							}

							result = LicenseActivity.convertStreamToString(instream);

							instream.close();

							// An empty body leaves authorized false. A body without a boolean
							// "authorized" throws JSONException, which is caught, so the code also
							// counts as invalid.
							if (!result.equals("")) {
								JSONObject json = new JSONObject(result);

								authorized = json.getBoolean("authorized");

								Log.d(TAG, "authorized: " + authorized);

							}
						}
					} else {
						// With no device ID, the request is skipped. The task ends through
						// onCancelled, whose showResult call shows the invalid-code toast because
						// authorized is still false.
						cancel(true);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void showResult(String result) {
			String text = "";

			if (authorized) {
				LicenseActivity.setLicensed(context, true);
				LicenseActivity.applyLicense(context);
				PreferenceStore.setValue(context, "promotionalcodeinserted", true);

				text = context.getString(R.string.toast_promotional_code_license_activated);
				// The app restarts before the toast is made and shown.
				PrefsStdActivity.restartApp(context);
			} else {
				text = context.getString(R.string.toast_promotional_code_invalid);
			}

			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

			toast.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return checkCode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		@Override
		protected void onCancelled() {
			showResult("");
		}
	}
}
