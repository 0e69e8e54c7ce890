/*
 * Passes each Volley JSON reply for the lead role to a LeadRoleTask on a new thread, with the
 * context and handler it was built with. It does not check the reply for an error key here.
 */
package com.Calridex.Util;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONObject;

class LeadRoleListener implements Response.Listener<JSONObject> {
    private final Context context;
    private final Handler handler;

    LeadRoleListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        new Thread(new LeadRoleTask(this, context, jsonObject, handler)).start();
    }
}
