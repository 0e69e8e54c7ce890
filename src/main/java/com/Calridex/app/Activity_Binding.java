/*
 * Builds the third-party account binding screen entirely in code: a full-height white column with
 * a title bar image, a spacer, then one row per platform with an asset icon, a label and an on/off
 * switch. Row index i ties together shareTitle[i], imgTitle[i] and getShareType(i), so the three
 * must agree. Each switch starts from the social service's stored authorisation for its platform.
 * Toggling a switch starts OAuth login or removes the stored authorisation through mController,
 * which onCreate must obtain before the layout is built.
 */
package com.Calridex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.IOException;

/**
 * Activity_Binding is for binding. This bind is for 3rd party.
 */

public class Activity_Binding extends Activity{
    private Context context;
    private Activity activity;
    private Point screenWH;
    /**
     * Row labels in display order. Their count sets how many rows InitText makes, and each index
     * must line up with imgTitle and with the cases in getShareType.
     */
    private String[] shareTitle = new String[]{
        "微博", "人人", "QQ", "腾讯微博"
    };
    /**
     * Asset file names for the row icons, read by the same index as shareTitle. If this array were
     * shorter, InitText would throw ArrayIndexOutOfBoundsException on the first missing entry.
     */
    private String[] imgTitle = new String[]{
        "set_weibo.png", "set_renren.png", "qq.png", "tengxun.png"
    };
    private UMSocialService mController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
        // The controller has to exist before setContentView(Init()) runs, because building each
        // row reads isAuthorised from it. Swapping these lines would hit a null mController.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        setContentView(Init());
        mController.getConfig();

    }

    /*
     * Make the layout for the first use. This is the main layout
     */
    private LinearLayout Init(){
        // The Point comes from ImgUtil.getScreen, and its y value becomes the root column's
        // height.
        screenWH = ImgUtil.getScreen(activity);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenWH.y
        ));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);

        InitHead(linearLayout);
        InitPanel(linearLayout);
        return linearLayout;
    }

    public void InitHead(LinearLayout linearLayout){
        RelativeLayout head_layout = new RelativeLayout(context);
        // The bar height comes from WebUtil.TITLE_HEIGH, and the header image below spans the
        // bar's full width.
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, WebUtil.TITLE_HEIGH);
        head_layout.setLayoutParams(Params);
        head_layout.setBackgroundColor(getResources().getColor(R.color.title_color));
        ImageView iimgHead = new ImageView(context);
        iimgHead.setImageDrawable(getResources().getDrawable(R.drawable.disanfang));
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        head_layout.addView(iimgHead, headParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        head_layout.addView(leftLayout, titleParams);

        linearLayout.addView(head_layout);
    }

    private void InitPanel(LinearLayout linearLayout){
        // A 4-pixel white strip separates the title bar from the first row.
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 4));
        view.setBackgroundColor(Color.WHITE);
        linearLayout.addView(view);

        // Opening an asset can throw IOException, and here it is only logged. Rows added before
        // the failing one stay on screen, while the failing row and all later rows are skipped.
        try {
            InitText(linearLayout);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    private void InitText(LinearLayout linearLayout) throws IOException {
        for (int i = 0; i < shareTitle.length; i ++){
            RelativeLayout item_layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            ImageView iimgIndi = new ImageView(context);
            // The bitmap is decoded here because its width is also used below to shift the label.
            Bitmap bitmap = BitmapFactory.decodeStream(getResources().getAssets().open(imgTitle[i]));
            TextView textView = new TextView(context);
            Switch switcher = new Switch(context);
            View view = new View(context);

            iimgIndi.setImageBitmap(bitmap);

            RelativeLayout.LayoutParams swLays = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            //switcher
            swLays.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            swLays.addRule(RelativeLayout.CENTER_VERTICAL);

            switcher.setTextOn("ON");
            switcher.setTextOff("OFF");
            switcher.setLayoutParams(swLays);
            switcher.setPadding(0, 0, 20, 0);
            // The initial checked state is set before Oauther attaches the listener. That way,
            // restoring the stored state does not itself start a login or delete an authorisation.
            setCheckedFromAuth(i, switcher);
            Oauther(i, switcher);

            //title text
            textView.setText(shareTitle[i]);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(params);
            // RelativeLayout places children without position rules at the top-left, so the label
            // is moved right by the icon's width to clear it. With a 48-pixel icon, the text
            // starts at 48 pixels plus the 10-pixel left padding, which is 58 pixels in.
            textView.setTranslationX(bitmap.getWidth());
            textView.setPadding(10, 0, 0, 0);

            //items
            item_layout.addView(iimgIndi);
            item_layout.addView(textView);
            item_layout.addView(switcher);

            // A 1-pixel full-width divider goes under each row.
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1
            ));
            view.setBackgroundColor(Color.WHITE);

            linearLayout.addView(item_layout);
            linearLayout.addView(view);
        }
    }

    /**
     * The platform is resolved once per row and captured as a final local. Each switch's listener
     * therefore acts on its own row's platform.
     */
    private void Oauther(int i, Switch switcher){
        final SHARE_MEDIA shareType = getShareType(i);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                        // Turning the switch on calls doOauthVerify for this row's platform,
                        // passing the activity itself rather than the application context used for
                        // the views.
                        mController.doOauthVerify(Activity_Binding.this, shareType, new SocializeListeners.UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onError(SocializeException e, SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        });
                } else {
                    // Turning the switch off calls deleteOauth to drop the stored authorisation
                    // for the same platform.
                    mController.deleteOauth(Activity_Binding.this, shareType, new SocializeListeners.SocializeClientListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int i, SocializeEntity socializeEntity) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Reads isAuthorised for row i's platform and mirrors the result on the switch.
     */
    private void setCheckedFromAuth(int i, Switch switcher){
        SHARE_MEDIA shareType = getShareType(i);
        switcher.setChecked(mController.isAuthorised(shareType));
    }

    /**
     * Maps a row index to its platform: 0 to SINA, 1 to RENREN, 2 to QQ and 3 to TENCENT, matching
     * the label and icon order. An index with no case returns the QZONE default.
     */
    private SHARE_MEDIA getShareType(int i){
        SHARE_MEDIA shareType = SHARE_MEDIA.QZONE;
        switch (i){
            case 0: shareType = SHARE_MEDIA.SINA; break;
            case 1: shareType = SHARE_MEDIA.RENREN; break;
            case 2: shareType = SHARE_MEDIA.QQ; break;
            case 3: shareType = SHARE_MEDIA.TENCENT; break;
            case 4: shareType = SHARE_MEDIA.TENCENT; break;
            case 5: shareType = SHARE_MEDIA.YIXIN; break;
        }
        return shareType;
    }
}
