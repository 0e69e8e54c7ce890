/*
 * A Volley listener for a friend's role data that does no parsing itself. For each reply it starts
 * one FriendDownloadTask on a new thread. It passes on the activity, handler, context and role
 * name it was built with, because the task needs them to download images and write the database
 * row.
 */
package com.Calridex.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

class FriendDownloadListener implements Response.Listener<JSONObject> {
    private final Activity activity;
    private final Handler handler;
    private final Context context;
    private final String roleName;

    FriendDownloadListener(Activity activity, Handler handler, Context context, String roleName) {
        this.activity = activity;
        this.handler = handler;
        this.context = context;
        this.roleName = roleName;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        new Thread(new FriendDownloadTask(this, jsonObject, activity, handler, context, roleName)).start();
    }
}
