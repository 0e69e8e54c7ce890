/*
 * Builds the entity's part fields the same way as the friend download, from the default position
 * table for the role's gender. The difference is that it updates the existing lead row in place
 * instead of inserting a new one. The new image is saved under the lead row's current file name,
 * and both image columns point to that one file. Every JSON value used for the parts is read
 * before any file work, so a missing part key fails before anything is downloaded.
 */
package com.Calridex.Util;

import android.content.Context;
import android.os.Handler;

import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.FaceDetail_Entity;
import com.Calridex.app.activity.LoginActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the stored lead role from the "role" object. It rebuilds the parts, downloads the
 * image, updates the lead row, clears the cached role info and sends 3. A JSONException sends 2,
 * as a failed request does.
 */
class LeadRoleTask implements Runnable {
    final LeadRoleListener outer;
    private final Context context;
    private final JSONObject jsonObject;
    private final Handler handler;

    LeadRoleTask(LeadRoleListener outer, Context context, JSONObject jsonObject, Handler handler) {
        this.outer = outer;
        this.context = context;
        this.jsonObject = jsonObject;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            DBFaceDetail detail = new DBFaceDetail(context);
            JSONObject jsonRole = jsonObject.getJSONObject("role");
            // Maps each position ID string to three values for the gender given in "role".
            HashMap<String, String[]> pointHash = Tools.getDefaultHeat(context,jsonRole.getString("gender"));
            FaceDetail_Entity entity = new FaceDetail_Entity();
            entity.setGender(jsonRole.getString("gender"));
            entity.setName(jsonRole.getString("name"));
            String str[];
            Iterator iter = pointHash.keySet().iterator();
            // Keys must be integer strings. IDs not handled below are ignored, and a part whose ID
            // is missing from the table stays unset on the entity.
            while (iter.hasNext()) {
                String posID = (String) iter.next();
                str = pointHash.get(posID);
                // For example, {5, 8, 0} with an eye value of e2 leads to IMAGE_CREATEPATH +
                // "src/e2.png,5,8,0".
                String imgpoint = str[0] + "," + str[1] + "," + str[2];
                if (Integer.parseInt(posID) == 200) {
                    entity.setFace(Constant.IMAGE_CREATEPATH + "src/" + jsonRole.getString("face") + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 202) {
                    entity.setFrontHair(Constant.IMAGE_CREATEPATH + "src/" + jsonRole.getString("fronthair") + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 203) {
                    entity.setBehindHair(Constant.IMAGE_CREATEPATH + "src/" + jsonRole.getString("backhair") + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 205) {
                    String ex = jsonRole.getString("brow");
                    entity.setEyeBrown(Constant.IMAGE_CREATEPATH + "src/" + ex + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 204) {
                    String e = jsonRole.getString("eye");
                    entity.setEye(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 207) {
                    String e = jsonRole.getString("nose");
                    entity.setNose(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 206) {
                    String e = jsonRole.getString("mouth");
                    entity.setMouth(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 208) {
                    String e = jsonRole.getString("facedetail");
                    entity.setExpression(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 209) {
                    String e = jsonRole.getString("glass");
                    entity.setGlass(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 210) {
                    String e = jsonRole.getString("headwear");
                    entity.setHeadWear(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 300) {
                    // Unlike the other parts, the body name is the "id" inside a nested "body"
                    // object. A role without "body" throws JSONException.
                    String e = jsonRole.getJSONObject("body").getString("id");
                    entity.setOverbody(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                } else if (Integer.parseInt(posID) == 313) {
                    String e = jsonRole.getString("userback");
                    entity.setUserBackground(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                }
            }
            entity.setSkinColor(Constant.FACECOLOR[0] + "," + Constant.FACECOLOR[1] + "," + Constant.FACECOLOR[2]);
            // 1 marks this row as the lead, and friend rows use 0.
            entity.setIslead(1);
            Date curDate = new Date();
            String imgPath = Constant.IMAGE_CREATEPATH + "screen";
            File imgfile = new File(imgPath);
            if (!imgfile.exists()) {
                imgfile.mkdirs();
            }
            // Reuses the base name of the current lead file, so the new image is written under the
            // same name rather than a new one.
            String fileName = detail.getLeadFileName();
            // Keeps the last path segment and cuts at the first dot: ".../screen/abc.png" gives
            // "abc".
            fileName = fileName.split("/")[fileName.split("/").length - 1].split("\\.")[0];
            String suffix = jsonRole.getString("src");
            // Keeps the last segment of src, so "a/b/c.png" gives "c.png". Tools.getUpt then turns
            // it into the string that is appended to src for the download.
            suffix = suffix.split("/")[suffix.split("/").length -1];
            suffix =  Tools.getUpt(suffix,"YOUR_UPT_SECRET");
            // Unlike the friend flow, the row update below runs whatever downLoadImage returns.
            WebUtil.downLoadImage(jsonRole.getString("src")+ suffix, imgPath,fileName);
            entity.setImgName(imgPath + "/" + fileName + ".png");
            // The Roles tab shows and saves the role picture from the screenshot column.
            entity.setScreenshot(imgPath + "/" + fileName + ".png");
            // The lead row's int id becomes the String key that update takes.
            detail.update(entity, detail.getLeadId() + "");
            // Saving null for lead_role_info runs only after the row update, just before
            // LOGIN_END.
            Tools.saveRoleForNetwork(context, "lead_role_info", null);
            handler.sendEmptyMessage(LoginActivity.LOGIN_END);
        } catch (JSONException e) {
            // Every JSONException comes from a read done before the update, so in this case the
            // lead row is not changed.
            e.printStackTrace();
            handler.sendEmptyMessage(LoginActivity.LOGIN_ERROR);
        }
    }
}
