/*
 * A Qiniu upload callback. Progress reports are ignored, and a failure sends empty message 2. A
 * success moves the next step onto a new thread through UploadFinishTask, passing on every value
 * the callback was built with.
 */
package com.Calridex.Util;

import android.content.Context;
import android.os.Handler;

import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import java.util.List;

class UploadCallback extends CallBack {
    private final Handler handler;
    private final boolean forRole;
    private final Context context;
    private final String imgRoleName;
    private final List params;
    private final String addOrUpdateUrl;

    UploadCallback(Handler handler, boolean forRole, Context context, String imgRoleName, List params, String addOrUpdateUrl) {
        this.handler = handler;
        this.forRole = forRole;
        this.context = context;
        this.imgRoleName = imgRoleName;
        this.params = params;
        this.addOrUpdateUrl = addOrUpdateUrl;
    }

    @Override
    public void onProcess(long current, long total) {
    }

    @Override
    public void onSuccess(UploadCallRet ret) {
        // The UploadCallRet is not used, because the task only needs the fields stored when the
        // callback was built.
        new Thread(new UploadFinishTask(this, forRole, context, imgRoleName, params, addOrUpdateUrl, handler)).start();
    }

    @Override
    public void onFailure(CallRet ret) {
        handler.sendEmptyMessage(2);
    }
}
