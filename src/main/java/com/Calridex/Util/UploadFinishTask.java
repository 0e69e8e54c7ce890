/*
 * Chooses the step that follows a finished upload. With forRole set, it uploads the cached
 * FaceCache.png through Resource.updateTo7Niu, passing "hl-fzmh-avatar" and the role image name
 * with "Role" replaced by "Heat". Otherwise it calls Resource.addRole with the same URL, params
 * and handler.
 */
package com.Calridex.Util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.List;

class UploadFinishTask implements Runnable {
    private final UploadCallback outer;
    private final boolean forRole;
    private final Context context;
    private final String imgRoleName;
    private final List params;
    private final String addOrUpdateUrl;
    private final Handler handler;

    UploadFinishTask(UploadCallback outer, boolean forRole, Context context, String imgRoleName, List params, String addOrUpdateUrl, Handler handler) {
        this.outer = outer;
        this.forRole = forRole;
        this.context = context;
        this.imgRoleName = imgRoleName;
        this.params = params;
        this.addOrUpdateUrl = addOrUpdateUrl;
        this.handler = handler;
    }

    @Override
    public void run() {
        // replace changes every "Role" in the name, so "Role_1" becomes "Heat_1". imgRoleName must
        // not be null on this path, or replace throws.
        if (forRole)
            Resource.updateTo7Niu(context, "hl-fzmh-avatar", null, imgRoleName.replace("Role", "Heat"), new File(Constant.IMAGE_STORAGEPATH + "Cache/FaceCache.png"), false, params, addOrUpdateUrl, handler);
        else
            Resource.addRole(context, addOrUpdateUrl, params, handler);
    }
}
