/* Stand-in for the Sina Weibo SDK's open API model (com.sina.weibo.sdk.openapi.models.User): only
 * the screen name is read by the app. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;

	/** The user in a users/show.json answer, or null if it is not a JSON object. */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.screen_name = json.optString("screen_name");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
