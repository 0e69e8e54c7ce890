/* Stand-in for the Sina Weibo SDK's open API model (com.sina.weibo.sdk.openapi.models.ErrorInfo):
 * an error answer such as {"error":"...","error_code":21327}; a message that is not JSON is kept
 * whole as the error. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error;
	public String error_code;

	public static ErrorInfo parse(String jsonString) {
		ErrorInfo info = new ErrorInfo();
		info.error = jsonString;
		try {
			JSONObject json = new JSONObject(jsonString);
			info.error = json.optString("error");
			info.error_code = json.optString("error_code");
		} catch (JSONException e) {
			// not JSON: the whole message stays the error
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code;
	}
}
