/*
 * Waits five seconds on its own thread, then notifies the handler in one of two ways.
 */
package com.Calridex.Util;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadTask implements Runnable {
    final ImageLoadListener outer;
    private final ImageView view;
    private final int position;
    private final Object object;
    private final Handler handler;
    private final int handlerWhat;

    ImageLoadTask(ImageLoadListener outer, ImageView view, int position, Object object, Handler handler, int handlerWhat) {
        this.outer = outer;
        this.view = view;
        this.position = position;
        this.object = object;
        this.handler = handler;
        this.handlerWhat = handlerWhat;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short, and the notice is still sent.
            e.printStackTrace();
        }
        // List mode needs a view and a position other than -1. The message, with what 0, arg1 set
        // to the position and obj set to the payload, goes out only if the view's tag still equals
        // the position, so a reused view now showing another row gets nothing. The tag must be a
        // non-null Integer, or the cast or unboxing throws. In the other mode an empty message
        // with handlerWhat is sent, unless handlerWhat is -1.
        if (view != null && position != -1) {
            if ((Integer) view.getTag() == position) {
                Message msg = new Message();
                msg.arg1 = position;
                msg.obj = object;
                handler.sendMessage(msg);
            }
        } else if (handlerWhat != -1)
            handler.sendEmptyMessage(handlerWhat);
    }
}
