/*
 * Turns an HttpUtil status and body into the server's result code in commonParse, giving one
 * number for every kind of failure.
 */
package cn.talrolor.zefit2.mykronoz.service;

import android.content.Context;

import apps.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sport server's answers: a JSON object whose "result" is 0 when the request was done,
 * or the server's code for its refusal (such as 1 or 7784).
 */
public class HttpResDataService {
	private static final String TAG = "HttpResDataService";
	/** Returned for no answer, another HTTP status, or a body not in the server's format. */
	public static final int PARSE_FAILED = -1;

	public HttpResDataService(Context context) {
	}

	/** type names the request for the log ("5" is the unbind). */
	public int commonParse(int status, String body, String type) {
		// Any status but 200, HttpUtil.NO_ANSWER among them, or a missing body fails before
		// parsing.
		if (status != 200 || body == null) {
			Logger.w(TAG, "type " + type + ": status " + status);
			return PARSE_FAILED;
		}
		try {
			// {"result":0} gives 0; a body with no "result" entry, or one that is not JSON, throws
			// JSONException.
			int result = new JSONObject(body).getInt("result");
			Logger.d(TAG, "type " + type + ": result " + result);
			return result;
		} catch (JSONException e) {
			Logger.w(TAG, "type " + type + ": not the server's format: " + body);
			return PARSE_FAILED;
		}
	}
}
