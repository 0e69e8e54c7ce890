/*
 * Receives a Volley JSON reply for comments. A reply with an "error" key sends empty message 0 to
 * the handler. Any other reply is parsed on a new thread by a CommentsParseTask.
 */
package com.Calridex.Util;

import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

class CommentsListener implements Response.Listener<JSONObject> {
    private final Handler handler;

    CommentsListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if (jsonObject.has("error")) {
            handler.sendEmptyMessage(0);
        } else
            new Thread(new CommentsParseTask(this, jsonObject, handler)).start();
    }
}
