/*
 * A LinearLayout that shows one saved work. It reads that work's image path by id from the share
 * database, decodes it, and places a share button, scaled to the screen width, directly below the
 * image. The image view is also stored in ImgUtil.workShareImg under the same id. Tapping the
 * button opens the Umeng share panel for the decoded bitmap, with a progress dialog shown from the
 * start of sharing until completion.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Calridex.Util.ImgUtil;
import com.Calridex.app.Db.DBSceneShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class WorkList extends LinearLayout {
    private Context context;
    private ImageView imgBtn;
    private Point screenWh;
    private Activity activity;
    private String id;
    private UMSocialService mController;

    private Bitmap bmp;
    private SocializeListeners.SnsPostListener snsPostListener;
    private ProgressDialog progressDialog;

    /**
     * Views and the database use the application context; the activity is kept for the share panel
     * and progress dialog. The id must match a row in the share table, since InitHeadPanel reads
     * the first row without checking that it exists.
     */
    public WorkList(Context context, Activity activity, String id) {
        super(context);
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.id = id;
        screenWh = ImgUtil.getScreen(activity);
        InitHeadPanel();
    }

    private void InitHeadPanel(){
        // 按id从分享数据库读取作品图片路径
        DBSceneShare dbSceneShare = new DBSceneShare(context);
        Cursor sceneCursor = dbSceneShare.select(id);
        sceneCursor.moveToFirst();
        String src = sceneCursor.getString(sceneCursor.getColumnIndex("src"));
        bmp = BitmapFactory.decodeFile(src);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ImageView img = new ImageView(context);
        img.setImageBitmap(bmp);
        relativeLayout.addView(img);
        // The image height offsets the button and sizes the layout. decodeFile returns null when
        // the file cannot be read, and then the button stands alone.
        int height = bmp == null ? 0 : bmp.getHeight();
        // 分享按钮放在作品图片下方
        imgBtn = new ImageView(context);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getResources().getAssets()
                    .open("share_icon.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Scales the share icon to the screen width; for example, a 1080-pixel screen and a
        // 540-pixel icon give 2.0.
        float scale = (float)screenWh.x / bitmap.getWidth();
        bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, scale);
        imgBtn.setImageBitmap(bitmap);
        // Both views sit at the top left of the RelativeLayout, so shifting the button down by the
        // image height places it just below the image.
        imgBtn.setTranslationY(height);
        relativeLayout.addView(imgBtn);
        imgBtn.setOnClickListener(new ShareClick());
        // The layout height is the scaled icon height plus the image height; a 200-pixel button
        // under an 800-pixel image gives 1000.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bitmap.getHeight() + height);
        relativeLayout.setLayoutParams(rlp);
        dbSceneShare.close();
        addView(relativeLayout);
        if(!ImgUtil.workShareImg.containsKey(id))
            ImgUtil.workShareImg.remove(id);
        // put replaces any image view stored earlier under the same id.
        ImgUtil.workShareImg.put(id, img);
    }

    /**
     * Created with the view, so it handles messages on that thread; any message dismisses the
     * progress dialog if one is showing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Each click gets the share service for the "com.umeng.share" descriptor, sets a blank text
     * and the work bitmap as content, registers a new listener, removes Renren and Douban from the
     * platforms, and opens the panel.
     */
    class ShareClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            mController = UMServiceFactory.getUMSocialService(
                    "com.umeng.share", RequestType.SOCIAL);
            // 设置分享内容
            mController.setShareContent(
                    " ");
            mController.setShareImage(new UMImage(activity, bmp));

            // 监听分享完成
            snsPostListener = new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                    // The dialog opens when sharing starts; onComplete leads to the handler
                    // message that dismisses it.
                    progressDialog = ProgressDialog.show(activity, "Loading...",
                            "", true);
                }

                @Override
                public void onComplete(SHARE_MEDIA shareMedia, int status,
                                       SocializeEntity entity) {

                    new Thread() {
                        public void run() {
                            // The posted runnable runs on the handler's thread, waits there about
                            // 300 ms and then sends the message that dismisses the dialog.
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        sleep(300);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        }
                    }.start();
                }
            };
            mController.registerListener(snsPostListener);
            // 去除不支持的平台
            mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                    SHARE_MEDIA.DOUBAN);
            mController.openShare(activity, false);
        }
    }
}
