/*
 * Sends one blocking request per httpReq call over HttpURLConnection and leaves the answer's body
 * in the public field httpResponseResult, returning only the status; callers read the field right
 * after the call, so one instance serves one request at a time.
 */
package apps.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests to the app's servers; call it off the main thread.
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * Milliseconds, used for connecting and for each read, so either step may wait up to 15
	 * seconds.
	 */
	private static final int TIMEOUT = 15 * 1000;
	/** What httpReq returns when no answer came. */
	public static final int NO_ANSWER = -1;

	/** The body of the last answer, or null when there was none. */
	public String httpResponseResult = null;

	public HttpUtil(Context context) {
	}

	/**
	 * Sends params ("a=1&b=2") as a form body for "post", in the query for "get", and returns the
	 * HTTP status, or NO_ANSWER.
	 */
	public int httpReq(String method, String url, String params) {
		httpResponseResult = null;
		boolean post = "post".equalsIgnoreCase(method);
		if (!post && params != null && params.length() > 0) {
			// params are appended as given, not encoded: url "a?x=1" with "y=2" becomes
			// "a?x=1&y=2", and "a" becomes "a?y=2".
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write((params == null ? "" : params).getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and up carry their body on the error stream, which can be null; then
			// the result stays null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				in.close();
				httpResponseResult = body.toString("UTF-8");
			}
			Logger.d(TAG, method + " " + url + " -> " + status);
			return status;
		} catch (IOException e) {
			Logger.w(TAG, method + " " + url + " got no answer: " + e);
			return NO_ANSWER;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
