/*
 * Sends GET requests to the mall server and turns the JSON answers into data objects. Each public
 * method builds a path and query, and request runs it on a new thread. There get fetches the body
 * and Gson parses it into the given type. The result or error message is then posted to the main
 * looper. The shared instance also stores the volatile flagConection switch, which the proxy
 * itself only keeps.
 */
package metropolis.packname.proxy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

import metropolis.packname.data.CategoryList;
import metropolis.packname.data.CinemaList;
import metropolis.packname.data.Device;
import metropolis.packname.data.EventsList;
import metropolis.packname.data.MarkAsRead;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Запросы к серверу ТРЦ (HTTP + JSON). Each request runs on its own thread and answers its
 * listener exactly once, on the main thread: responseOk with the parsed answer, or responseFail
 * on any error (no connection, timeout, bad status, bad JSON).
 */
public class ServerProxy {

	private static final String TAG = "ServerProxy";

	public static final String SERVER_URL = "http://127.0.0.1:18080/";

	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	private static ServerProxy instance;

	/**
	 * Whether the last exchange with the server worked. Starts true; callers set it.
	 */
	private volatile boolean flagConection = true;

	/**
	 * synchronized, so two threads asking for the first time still get a single instance.
	 */
	public static synchronized ServerProxy instance() {
		if (null == instance) {
			instance = new ServerProxy();
		}
		return instance;
	}

	public boolean isFlagConection() {
		return flagConection;
	}

	public void setFlagConection(boolean flagConection) {
		this.flagConection = flagConection;
	}

	/**
	 * Версии каталога и кинотеатра: keys "ts_catalog" and "ts_cinema".
	 */
	public void getVersions(ResponseListener<HashMap<String, String>> listener) {
		// The anonymous TypeToken subclass keeps the generic type HashMap<String, String> for
		// Gson, which a plain class literal would lose.
		request("versions", new TypeToken<HashMap<String, String>>() {}.getType(), listener);
	}

	/**
	 * Каталог: a null ts asks for every row, otherwise for the rows changed after ts.
	 */
	public void getCatalog(String ts, ResponseListener<CategoryList> listener) {
		// ts is URL-encoded, so "a b:c" becomes catalog?ts=a+b%3Ac.
		request("catalog" + (ts == null ? "" : "?ts=" + encode(ts)), CategoryList.class, listener);
	}

	public void getCinemaList(String ts, ResponseListener<CinemaList> listener) {
		request("cinema" + (ts == null ? "" : "?ts=" + encode(ts)), CinemaList.class, listener);
	}

	public void getDeviceId(ResponseListener<Device> listener) {
		request("device", Device.class, listener);
	}

	public void getEventList(String uid, ResponseListener<EventsList> listener) {
		request("events?uid=" + encode(uid), EventsList.class, listener);
	}

	public void setMarkAsRead(int[] ids, String uid, ResponseListener<MarkAsRead> listener) {
		String list = "";
		for (int i = 0; i < ids.length; i++) {
			// Joins the ids with commas, e.g. {3, 7, 12} gives "3,7,12"; an empty array sends an
			// empty ids value.
			list += (i > 0 ? "," : "") + ids[i];
		}
		request("mark_as_read?uid=" + encode(uid) + "&ids=" + list, MarkAsRead.class, listener);
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty parameter. Every Java platform supports UTF-8, so
			// the catch only satisfies the checked exception.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private <T> void request(final String path, final Type type, final ResponseListener<T> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				String error = null;
				try {
					// Gson returns null for an empty body, and that is reported as a failure
					// instead of a null success.
					result = new Gson().fromJson(get(path), type);
					if (result == null) {
						error = "Empty answer";
					}
				} catch (Exception e) {
					Log.e(TAG, path + ": " + e, e);
					error = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				final T answer = result;
				final String answerError = error;
				// Posting to the main looper lets listeners touch views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (answerError == null) {
							listener.responseOk(answer);
						} else {
							listener.responseFail(answerError);
						}
					}
				});
			}
		}).start();
	}

	private String get(String path) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(SERVER_URL + path));
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 becomes an IOException such as "404 Not Found", whose
			// message request passes to responseFail.
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException(statusLine.getStatusCode() + " " + statusLine.getReasonPhrase());
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs even when execute or reading the body throws, so the client's connections are
			// released on every path.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
