/*
 * Builds backend requests from the resource base URL plus either a query string (place lookups) or
 * a form body (notifications), and runs each one on a cached thread pool. The five fetch methods
 * go through fetchPlaces, which calls send with no body; postUserNotification calls send with an
 * encoded body. send turns each outcome into success or one of three error kinds. It posts the
 * callback through the Handler that setContext creates alongside the context and base URL.
 */
package com.jv.bobby.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jv.bobby.R;
import com.jv.bobby.preferences.BobbyPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the app's backend, whose base URL is the ConfigApiUrl resource. Requests run off the
 * main thread; their answers reach the callback on the main thread. setContext must run first.
 */
public class BobbyApi {

	private static final int ERROR_CONNECTION = -101;
	private static final int ERROR_EMPTY = -103;

	private static BobbyApi instance;
	private Context context;
	private String baseUrl;
	private Handler handler;
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Creates the single instance on first call; it keeps the context, base URL and handler stored
	 * by setContext, so every caller shares them.
	 */
	public static BobbyApi getInstance() {

		if (instance == null) {
			instance = new BobbyApi();
		}

		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
		// Paths are appended to this value directly, with no separator added between them.
		this.baseUrl = context.getResources().getString(R.string.ConfigApiUrl);
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void fetchBikes(double latitude, double longitude, float radius, ServiceCallback callback) {
		// The place kinds differ only in path segment and in the limit, which is read from
		// preferences at call time, so a changed limit applies to the next request.
		fetchPlaces("bikes", latitude, longitude, radius, BobbyPreferences.getInstance().getBikeLimit(), callback);
	}

	public void fetchParkings(double latitude, double longitude, float radius, ServiceCallback callback) {
		fetchPlaces("parkings", latitude, longitude, radius, BobbyPreferences.getInstance().getParkingLimit(), callback);
	}

	public void fetchBuses(double latitude, double longitude, float radius, ServiceCallback callback) {
		fetchPlaces("buses", latitude, longitude, radius, BobbyPreferences.getInstance().getBusLimit(), callback);
	}

	public void fetchTrams(double latitude, double longitude, float radius, ServiceCallback callback) {
		fetchPlaces("trams", latitude, longitude, radius, BobbyPreferences.getInstance().getTramLimit(), callback);
	}

	public void fetchMetros(double latitude, double longitude, float radius, ServiceCallback callback) {
		fetchPlaces("metros", latitude, longitude, radius, BobbyPreferences.getInstance().getMetroLimit(), callback);
	}

	/**
	 * Hands a mail to the backend, which sends it.
	 */
	public void postUserNotification(String from, String to, String object, String message, ServiceCallback callback) {
		// Each field goes through encode, so a null field is sent as an empty value and a & or =
		// inside a field cannot split the form.
		String body = "from=" + encode(from) + "&to=" + encode(to) + "&object=" + encode(object) + "&message=" + encode(message);
		send("notifications", body, callback);
	}

	private void fetchPlaces(String path, double latitude, double longitude, float radius, int limit, ServiceCallback callback) {
		// Numbers use Java's default formatting: latitude 44.87, longitude -0.7, radius 500f and
		// limit 3 give bikes?latitude=44.87&longitude=-0.7&radius=500.0&limit=3.
		send(path + "?latitude=" + latitude + "&longitude=" + longitude + "&radius=" + radius + "&limit=" + limit, null, callback);
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty string before encoding; the encoding is form style, so a space
			// becomes a plus sign.
			return URLEncoder.encode(value != null ? value : "", "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * A GET when body is null, else a form POST.
	 */
	private void send(final String path, final String body, final ServiceCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final ServiceRequest request = new ServiceRequest();
				request.context = context;
				ServiceError error = null;

				// Any exception in connecting, writing, reading or parsing becomes
				// ERROR_CONNECTION, whichever step raised it.
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (body != null) {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}

					// A status other than 200 becomes an error carrying that status; the body is
					// then not read, so request.result stays null.
					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						error = new ServiceError(status);
					}
					else {
						// nextValue yields whatever JSON value the body starts with, so the result
						// may be an array, an object or a plain value.
						request.result = new JSONTokener(read(connection.getInputStream())).nextValue();
						if (isEmpty(request.result)) {
							error = new ServiceError(ERROR_EMPTY);
						}
					}
					connection.disconnect();
				}
				catch (Exception e) {
					e.printStackTrace();
					error = new ServiceError(ERROR_CONNECTION);
				}

				// The callback runs on the main thread with the same request object either way; on
				// an empty-list failure it still holds the parsed result.
				final ServiceError finalError = error;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (finalError == null) {
							callback.success(request);
						}
						else {
							callback.failure(request, finalError);
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Collects all bytes before decoding, so a multibyte UTF-8 character split across two
		// 4096-byte reads still decodes whole.
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * An empty array, or an object whose arrays are all empty.
	 */
	private static boolean isEmpty(Object result) {
		// Examples: [] is empty; {"a":[],"b":[]} is empty; {} is empty too, since the loop finds
		// no key; {"a":[1]} and {"n":5} are not; any other value is not.
		if (result instanceof JSONArray) {
			return ((JSONArray) result).length() == 0;
		}
		if (result instanceof JSONObject) {
			JSONObject object = (JSONObject) result;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				Object value = object.opt(keys.next());
				if (!(value instanceof JSONArray) || ((JSONArray) value).length() > 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
