package com.Calridex.Util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Calridex.app.activity.AddFriendActivity;
import com.Calridex.app.item.AddFriendItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one page of the friend list. Each friend is recorded in mapSina, then the server is
 * asked which of those ids already have accounts, and the matches move into mapOur. Both maps come
 * from the caller (Resource.getFriend passes new ones for every page), so a result holds only the
 * friends of this page.
 */
class FriendsResponseListener implements Response.Listener<JSONObject> {
	
	private final Handler handler;
	private final Message msg;
	private final Map params;
	private final Map mapSina;
	private final String type;
	private final RequestQueue mQueue;
	private final Map mapOur;
	
	FriendsResponseListener(Handler handler, Message msg, Map params, Map mapSina, String type, RequestQueue mQueue, Map mapOur) {
		this.handler = handler;
		this.msg = msg;
		this.params = params;
		this.mapSina = mapSina; 
		this.type = type;
		this.mQueue = mQueue;
		this.mapOur = mapOur;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		if (response == null||response.has("error")) {
			handler.sendEmptyMessage(Tools.NO_DATA);
			return;
		}
		JSONArray jsonids = new JSONArray();
		try {
			int next_cursor = response.getInt("next_cursor");
			if (next_cursor == 0) {
				// On the last page next_cursor is 0, so arg1 points past this page's users and
				// the next pull gets an empty page (no more); params must hold the cursor as a
				// numeric String, or the cast or parse throws.
				msg.arg1 = Integer.parseInt((String) params.get("cursor")) + response.getJSONArray("users").length();
			} else {
				msg.arg1 = response.getInt("next_cursor");
			}
			
			JSONArray jsonarr = response.getJSONArray("users");
			if (jsonarr.length() <= 0) {
				handler.sendEmptyMessage(Tools.NO_DATA);
				return;
			}
			
			for (int i=0; i<jsonarr.length(); i++) {
				JSONObject friend = jsonarr.getJSONObject(i);
				String id = friend.getString("id");
				jsonids.put(id);
				
				AddFriendItem item = new AddFriendItem();
				item.setAvatar(friend.getString("avatar_large"));
				// Only "m" maps to "1"; any other gender value becomes "0".
				item.setGender(friend.getString("gender").equals("m") ? "1" : "0");
				item.setNick(friend.getString("name"));
				item.setOpenID(id);
				mapSina.put(id, item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Tools.NO_DATA);
			return;
		}
		// The ids go out as one URL-encoded JSON array, e.g. ["1","2"].
		String url = "http://api.example/isusers?openids=" + Uri.encode(jsonids.toString()) + "&type=" + Uri.encode(type);
		JsonObjectRequest isUsersRequest = NetworkTools.getJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response == null || response.has("error") || response.equals("")) {
					handler.sendEmptyMessage(Tools.NO_DATA);
					return;
				}
				try {
					JSONArray usersJSONArr = response.getJSONArray("users");
					for (int i = 0; i < usersJSONArr.length(); i ++) {
						JSONObject ourFriendsJSONObj = usersJSONArr.getJSONObject(i);
						// The lookup relies on the server echoing openid exactly as it was sent in
						// the query.
						AddFriendItem item = (AddFriendItem) mapSina.get(ourFriendsJSONObj.getString("openid"));
						item.setAvatar(ourFriendsJSONObj.getString("avatar"));
						item.setUserID(ourFriendsJSONObj.getString("_id"));
						mapOur.put(ourFriendsJSONObj.getString("openid"), item);
						// Removing after copying keeps each friend in exactly one of the two lists
						// built below.
						mapSina.remove(ourFriendsJSONObj.getString("openid"));
					}
					Bundle bundle = new Bundle();
					SerializableUtil hasPhotoHolder = new SerializableUtil();  
			        SerializableUtil noPhotoHolder = new SerializableUtil();
					List friendsHasPhoto = new ArrayList<AddFriendItem>();
					for (Object value : mapOur.values()) {
						friendsHasPhoto.add(value);
					}
					List friendsNoPhoto = new ArrayList<AddFriendItem>();
					for (Object value : mapSina.values()) {
						friendsNoPhoto.add(value);
					}
					hasPhotoHolder.setList(friendsHasPhoto);
					noPhotoHolder.setList(friendsNoPhoto);
					bundle.putSerializable("friendsHasPhoto", hasPhotoHolder);
					bundle.putSerializable("friendsNoPhoto", noPhotoHolder);
					msg.setData(bundle);
					msg.what = AddFriendActivity.SUCCESS;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(Tools.NO_DATA);
			}
		});
		mQueue.add(isUsersRequest);
	}

}
