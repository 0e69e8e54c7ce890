/*
 * Saves a friend's role from a JSON reply as a new non-lead face row. It first downloads two
 * images into the "screen" folder under Constant.IMAGE_CREATEPATH, both named from one timestamp.
 * Only if both downloads succeed does it build a FaceDetail_Entity from the JSON and from the
 * default position table for the role's gender. Each part is stored as a PNG path under "src/",
 * named by a JSON value, followed by the three numbers for that position. On success it inserts
 * the row, saves "1" under friend_added in preferences and sends 1. A failed download or a
 * JSONException sends 0.
 */
package com.Calridex.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.FaceDetail_Entity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class FriendDownloadTask implements Runnable {
    private final FriendDownloadListener outer;
    private final JSONObject jsonObject;
    private final Activity activity;
    private final Handler handler;
    private final Context context;
    private final String roleName;

    FriendDownloadTask(FriendDownloadListener outer, JSONObject jsonObject, Activity activity, Handler handler, Context context, String roleName) {
        this.outer = outer;
        this.jsonObject = jsonObject;
        this.activity = activity;
        this.handler = handler;
        this.context = context;
        this.roleName = roleName;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonFriend = jsonObject;
            Date curDate = new Date();
            String imgPath = Constant.IMAGE_CREATEPATH + "screen";
            File imgfile = new File(imgPath);
            // mkdirs also creates any missing parent folders.
            if (!imgfile.exists()) {
                imgfile.mkdirs();
            }
            // The current time in milliseconds names the avatar file. For example, a time of
            // 123456 gives 123456 and, for the screenshot, screenshot_123456, so the two files
            // pair up.
            String ImgName = curDate.getTime() + "";
            String screenshotName = "screenshot_" + ImgName;
            // 先下载缩小的头像，再下载截图。
            if (WebUtil.downLoadImage(jsonFriend.getString("avatar") + "?imageMogr2/thumbnail/" + (500 * WebUtil.screenWH.x / 720) + "x", imgPath, ImgName)
                    && WebUtil.downLoadImage(jsonFriend.getString("userimg") + Tools.get7NImageSuffix(activity), imgPath, screenshotName)
                    ) {
                // Reached only when both downloads return true. The avatar URL asks for a width
                // scaled from 500 on a 720-wide screen: with screenWH.x = 1080 the integer math
                // gives 500*1080/720 = 750, so the suffix is ?imageMogr2/thumbnail/750x. Because
                // of &&, the screenshot is not fetched if the avatar download fails.
                DBFaceDetail detail = new DBFaceDetail(context);
                // Maps each position ID string to an array for this gender. The loop reads indexes
                // 0 to 2, so each array needs at least three entries.
                HashMap<String, String[]> pointHash = Tools.getDefaultHeat(context,jsonFriend.getString("gender"));
                FaceDetail_Entity entity = new FaceDetail_Entity();
                entity.setGender(jsonFriend.getString("gender"));
                entity.setName(roleName);
                // HashMap order is not fixed, but each handled ID sets its own field, so order has
                // no effect. IDs that are not handled are skipped. Every key must be a decimal
                // integer string. A NumberFormatException is not a JSONException, so it is not
                // caught here and no message is sent.
                Iterator iter = pointHash.keySet().iterator();
                while (iter.hasNext()) {
                    String posID = (String) iter.next();
                    String str[] = pointHash.get(posID);
                    // For example, the array {10, 20, 1} gives "10,20,1".
                    String imgpoint = str[0] + "," + str[1] + "," + str[2];
                    if (Integer.parseInt(posID) == 200) {
                        // For example, a face value of f1 stores IMAGE_CREATEPATH +
                        // "src/f1.png,10,20,1".
                        entity.setFace(Constant.IMAGE_CREATEPATH + "src/" + jsonFriend.getString("face") + ".png" + "," + imgpoint);
                    } else if (Integer.parseInt(posID) == 202) {
                        entity.setFrontHair(Constant.IMAGE_CREATEPATH + "src/" + jsonFriend.getString("fronthair") + ".png" + "," + imgpoint);
                    } else if (Integer.parseInt(posID) == 203) {
                        entity.setBehindHair(Constant.IMAGE_CREATEPATH + "src/" + jsonFriend.getString("backhair") + ".png" + "," + imgpoint);
                    }else if(Integer.parseInt(posID) == 205){
                        String ex = jsonFriend.getString("brow");
                        entity.setEyeBrown(Constant.IMAGE_CREATEPATH + "src/" + ex+ ".png" + "," + imgpoint);
                       } else if (Integer.parseInt(posID) == 204) {
                        String e = jsonFriend.getString("eye");
                        entity.setEye(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                       } else if (Integer.parseInt(posID) == 207) {
                        String e = jsonFriend.getString("nose");
                        entity.setNose(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    } else if (Integer.parseInt(posID) == 206) {
                        String e = jsonFriend.getString("mouth");
                        entity.setMouth(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    } else if (Integer.parseInt(posID) == 208) {
                        String e = jsonFriend.getString("facedetail");
                        entity.setExpression(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    }else if (Integer.parseInt(posID) == 209) {
                        String e = jsonFriend.getString("glass");
                        entity.setGlass(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    } else if (Integer.parseInt(posID) == 210) {
                        String e = jsonFriend.getString("headwear");
                        entity.setHeadWear(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    }else if(Integer.parseInt(posID) == 300){
                        // The body part is read from a flat "bodyall" key, while the lead role
                        // reads it from a nested body object.
                        String e = jsonFriend.getString("bodyall");
                        entity.setOverbody(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    }else if(Integer.parseInt(posID) == 313){
                        String e = jsonFriend.getString("userback");
                        entity.setUserBackground(Constant.IMAGE_CREATEPATH + "src/" + e + ".png" + "," + imgpoint);
                    }
                }

                // The skin colour always comes from the three Constant.FACECOLOR values, never
                // from the JSON.
                entity.setSkinColor(Constant.FACECOLOR[0] + "," + Constant.FACECOLOR[1] + "," + Constant.FACECOLOR[2]);

                // 0 marks a friend row, and LeadRoleTask stores the lead role with 1.
                entity.setIslead(0);
                // Both stored names add ".png" to the names that were passed to downLoadImage.
                entity.setImgName(imgPath + "/" + ImgName + ".png");
                entity.setScreenshot(imgPath + "/" + screenshotName + ".png");
                detail.insert(entity);
                // Saved only after insert returns, just before success message 1.
                Tools.saveToPeference(context, "friend_added", "1", roleName);
                handler.sendEmptyMessage(1);
            } else
                handler.sendEmptyMessage(0);
        } catch (JSONException e) {
            // A missing key anywhere, including inside the loop, ends up here and sends 0. Images
            // that were already downloaded stay in the folder.
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }
}
