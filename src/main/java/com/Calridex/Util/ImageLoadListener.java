/*
 * Prints each JSON reply to standard output. If the reply has no error_code key, it starts an
 * ImageLoadTask on a new thread with the view, position, payload and message code it was built
 * with. A reply with error_code sends nothing to the handler.
 */
package com.Calridex.Util;

import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.Response;

import org.json.JSONObject;

class ImageLoadListener implements Response.Listener<JSONObject> {
    private final ImageView view;
    private final int position;
    private final Object object;
    private final Handler handler;
    private final int handlerWhat;

    ImageLoadListener(ImageView view, int position, Object object, Handler handler, int handlerWhat) {
        this.view = view;
        this.position = position;
        this.object = object;
        this.handler = handler;
        this.handlerWhat = handlerWhat;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        System.out.println(jsonObject);
        if (!jsonObject.has("error_code"))
            new Thread(new ImageLoadTask(this, view, position, object, handler, handlerWhat)).start();
    }
}
