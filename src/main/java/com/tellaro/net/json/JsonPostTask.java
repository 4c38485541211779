package com.tellaro.net.json;

import android.content.Context;
import android.os.AsyncTask;

import com.tellaro.net.http.SslHttpClient;
import com.tellaro.prefs2.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class JsonPostTask extends AsyncTask<String, Void, Object> {

	/**
	 * Address of the app's web service; each request appends its own path.
	 */
	public static final String DEFAULT_SERVICE_URL = "https://service.example/WSTellaro/rest/tellaroServices";

	/**
	 * The pref "serviceurl" when set (e.g. a local server for tests), else DEFAULT_SERVICE_URL.
	 * 
	 * @param context
	 * @return the service address (each request appends "/" and its path)
	 */
	public static String getServiceUrl(Context context) {
		String url = PreferenceStore.getString(context, "serviceurl");
		if (url == null || url.equals("")) {
			return DEFAULT_SERVICE_URL;
		}
		return url;
	}

	protected Context context;
	protected String url;
	protected int timeout;
	protected JSONObject body;

	public JsonPostTask(Context context, String url, int timeout, JSONObject body) {
		super();
		this.context = context;
		this.url = url;
		this.timeout = timeout;
		this.body = body;
	}

	protected JSONObject result;

	/**
	 * Posts the JSON body to the server and parses a non-empty response
	 * into result. Cancels the task if there is no body.
	 * 
	 * @param params
	 * @return the response text, or an empty string
	 */
	public String postJson(String... params) {

		// "" is returned when there is no body, no entity, or any exception. In those cases result
		// keeps its previous value.
		String resultString = "";
		try {

			// Make sure there is a JSONObject
			if (body != null) {
				SslHttpClient httpClient = new SslHttpClient(context, timeout);

				HttpPost httpRequest = new HttpPost(url);

				StringEntity requestEntity = new StringEntity(body.toString());

				requestEntity.setContentType("application/json;charset=UTF-8");
				requestEntity.setContentEncoding(new BasicHeader(
						HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));

				httpRequest.setEntity(requestEntity);

				// Execute request
				HttpResponse response = httpClient.execute(httpRequest);

				// Handle Response, JSON and GZIP
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					InputStream is = httpEntity.getContent();

					Header contentEncoding = response
							.getFirstHeader("Content-Encoding");
					// The header is matched case-insensitively. Without it the body is read as
					// plain text.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip")) {
						is = new GZIPInputStream(is);
					}

					resultString = readStream(is);
					is.close();

					// An empty response body leaves result unchanged.
					if (!resultString.equals("")) {
						this.result = new JSONObject(resultString);
					}

				}
			} else {
				// No request is sent. Because the task is cancelled, onCancelled runs instead of
				// onPostExecute.
				this.cancel(true);
			}
		} catch (JSONException e) {

			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultString;

	}

	public String readStream(InputStream is) {

		StringBuilder sb = new StringBuilder();

		// No charset is given, so the platform default is used to decode the response.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		try {

			// readLine drops line terminators, so lines are joined with nothing between them. JSON
			// parsing does not rely on newlines between tokens.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {

				sb.append(line);

			}

		} catch (Exception e) {
			// On a read error, the text read so far is returned.
			e.printStackTrace();
		}

		return sb.toString();
	}

	@Override
	protected Object doInBackground(String... params) {
		return postJson(params);
	}
}
