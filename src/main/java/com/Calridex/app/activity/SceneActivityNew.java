/*
 * Shows a package's scene with a background picture, its elements, the chosen people and
 * expressions, a caption and a comment count, and lets the user share a screenshot of it. onCreate
 * reads the intent extras and calls init, which makes fresh maps and then runs initView and
 * initData in that order. initData builds the role strip on the UI thread. A worker thread then
 * does the database reads and bitmap decoding and passes each bitmap to HandlerView by message, so
 * all view changes happen on the UI thread; the background message also lays out the elements, the
 * body and the people. The receiveImg map gathers the ImageViews whose bitmaps onDestroy recycles,
 * and status records whether the strip is open, which the slide animations and the screenshot crop
 * both read.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.AnimationLis;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneElement;
import com.Calridex.app.Db.DBSceneShare;
import com.Calridex.app.Intef.RecycleIntef;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControl;
import com.Calridex.app.ShareBtnClick;
import com.Calridex.app.ShareDescriptionActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements RecycleIntef through receiveImg(), which onDestroy calls before the screen is torn
 * down.
 */
public class SceneActivityNew extends Activity implements RecycleIntef {

    private ImageView leadingrole, showImg, imgBg;

    private TextView tvCommentCount;
    private LinearLayout hiddenLin;

    private LinearLayout mainLayout;
    private RelativeLayout panelLayout;
    private RelativeLayout relativeLayout;
    private RelativeLayout rLayoutComment;
    /**
     * Read by initPeople as four entries: lead role, its expression, costar role, its expression.
     * An empty role string skips that role. The list is also passed on unchanged to the screens
     * opened from here.
     */
    private ArrayList<String> roleExpression;
    private Button imgBtn;
    /**
     * Ratio of screen width to scene image width. InitScene overwrites the intent value from the
     * decoded image, e.g. 1080 / 720 = 1.5, and the element, body and expression placement calls
     * then use it.
     */
    private float scenescale;
    /**
     * 人物和表情容器
     */
    private HashMap<String, ImageView> receiveImg;
    /**
     * 分享编辑界面图片
     */
    private RelativeLayout shareEditIconImg;
    /**
     * Set to empty by init; initPeople puts it in place of description only when it is not empty.
     */
    public String editDescription;
    private String packageId, packageSid, description, selectRoleId;
    private ImageView hideImg;
    private TextView tvHide;

    private final int INITDATA = 0;
    /**
     * 0 while the role strip is hidden, 1 while it is shown. RoleImgClick chooses open or close
     * from it, and getSceenbmp moves its crop down by one more head height when it is 1.
     */
    private int status = 0;
    private TextView editText;

    /**
     * Filled on the worker thread with this package's changeable elements, keyed role + "_" + pid
     * with the sid as value (role 2 and pid 301 give key "2_301"), then passed to
     * ImgUtil.InitElements.
     */
    private HashMap<String, String> changePort;
    /**
     * Passed to InitElements, ReplaceBody and ReplaceExpression. Because init replaces these maps,
     * every call for the current scene gets the same map objects.
     */
    private HashMap<String, ImageView> roleImgs;
    private HashMap<String, ImageView> expressionImgs;
    RelativeLayout scenerel;

    private ImageView share_EditImg;
    private ImageView transparentsImg;

    /**
     * HANDLER_* values are message what codes for handlerView; FROM_* values are request codes for
     * onActivityResult. HANDLER_IMG_BACKGROUND and FROM_SCENE_EDIT both equal 1, and this does not
     * clash because they are read in separate switches.
     */
    private static final int HANDLER_IMG_BACKGROUND = 1;
    private static final int FROM_SCENE_EDIT = 1;
    private static final int FROM_TEXT_EDIT = 2;
    private static final int FROM_COMMENTS_ACTIVITY = 3;
    private static final int HANDLER_HIDE_LINE = 2;
    private static final int HANDLER_LEADING_ROLE = 0;
    private static final int HANDLER_SUPPORTING_RULE_IMG_VISIBLE = 3;
    private static final int HANDLER_ERROR = -1;

    /**
     * Comments Bundle from the last reply with a nonzero count. While it is null, the comments
     * screen opens without commentData.
     */
    private Bundle bundleComments;

    private RequestQueue mQueue;
    private SocializeListeners.SnsPostListener snsPostListener;
    /**
     * Set by the share button just before Share is called; snsPostListener.onStart writes this
     * same bitmap to disk.
     */
    private Bitmap ScreenBmp;
    private String roleId;
    /**
     * Created with the activity, so the Handler binds to the UI thread's looper. Worker code
     * reaches the views only through this handler.
     */
    private HandlerView handlerView = new HandlerView(this);
    /**
     * Takes the reply of getCommentsByPackage by the fields it carries (arg1 the count, the
     * Bundle with "data_comment"), since its what is 0, which handlerView reads as
     * HANDLER_LEADING_ROLE.
     */
    private Handler handlerComments = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A count of 0 leaves both the count text and bundleComments as they were.
            if (msg.arg1 != 0) {
                tvCommentCount.setText(String.valueOf(msg.arg1));
                bundleComments = msg.getData();
            }
            // The loading dialog closes on every reply, including one with no comments.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    private ProgressDialog progressDialog;

    /**
     * Children of the role strip, built by InitHiddenLinNew. HANDLER_HIDE_LINE copies all of them
     * into hiddenLin.
     */
    private List<View> viewList = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Queue owned by this screen; onDestroy cancels the requests in it that are tagged with
        // this activity.
        mQueue = Volley.newRequestQueue(this);
        Intent intt = getIntent();
        roleExpression = intt.getStringArrayListExtra("roleExpression");
        packageId = intt.getStringExtra("packageId");
        packageSid = intt.getStringExtra("packageSid");
        scenescale = intt.getFloatExtra("scenescale", 0.0f);
        description = intt.getStringExtra("description");
        selectRoleId = intt.getStringExtra("selectRoleId");
        init();
    }

    /**
     * Runs at creation and again after a scene edit result. Views come before data because
     * initData's strip and messages use hiddenLin, editText and imgBg as found by initView.
     */
    private void init() {
        roleImgs = new HashMap<String, ImageView>();
        expressionImgs = new HashMap<String, ImageView>();
        editDescription = "";
        status = 0;
        changePort = new HashMap<String, String>();
        // Created before initView because initView puts imgBg into it.
        receiveImg = new HashMap<String, ImageView>();
        // The role strip is built again from the stored roles.
        viewList.clear();
        initView();
        initData();
    }

    /**
     * Called from the background message, after InitElements and ReplaceBody. It places each
     * role's expression through ImgUtil.ReplaceExpression using the current scenescale and
     * selectRoleId.
     */
    private void initPeople() {
        Context context = getApplicationContext();
        // A null list skips both roles. A non-null list needs at least four entries, or the get
        // calls throw.
        if (roleExpression != null) {
            String leadRole = roleExpression.get(0);
            String costarRole = roleExpression.get(2);
            if (!"".equals(leadRole)) {
                ImgUtil.ReplaceExpression(context, expressionImgs,
                        scenescale, packageId, leadRole, selectRoleId,
                        roleExpression.get(1), receiveImg);
            }
            if (!"".equals(costarRole)) {
                ImgUtil.ReplaceExpression(context, expressionImgs,
                        scenescale, packageId, costarRole, selectRoleId,
                        roleExpression.get(3), receiveImg);
            }
        }
        try {
            if (!"".equals(editDescription)) {
                description = editDescription;
            }
            editText.setText(description);

            // Registered so that receiveImg() in onDestroy recycles their bitmaps too.
            receiveImg.put("share_EditImg", share_EditImg);
            receiveImg.put("transparentsImg", transparentsImg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. The strip is built here synchronously; the worker thread then does
     * the scene reads and decoding and sends the comments request last.
     */
    private void initData() {
        // The dialog is dismissed only by handlerComments and the HANDLER_ERROR case of
        // handlerView.
        progressDialog = ProgressDialog.show(this, "Loading...", "", true);
        initShareListener();
        InitHiddenLinNew();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DBSceneElement dbSceneElement = new DBSceneElement(
                        getApplicationContext());
                // Rows with a matching packageId and changeable "1". Each row gives one role_pid
                // key, and a later row with the same key overwrites the earlier sid.
                Cursor changePortCursor = dbSceneElement.select(new String[] {
                        "packageId", "changeable" }, new String[] {
                        packageId, "1" });
                changePortCursor.moveToFirst();
                while (!changePortCursor.isAfterLast()) {
                    String role = changePortCursor.getString(changePortCursor
                            .getColumnIndex("role"));
                    String pid = changePortCursor.getString(changePortCursor
                            .getColumnIndex("pid"));
                    String sid = changePortCursor.getString(changePortCursor
                            .getColumnIndex("sid"));
                    changePort.put(role + "_" + pid, sid);
                    changePortCursor.moveToNext();
                }
                changePortCursor.close();
                dbSceneElement.close();

                DBFaceDetail dbFaceDetail = new DBFaceDetail(
                        getApplicationContext());
                // A missing or empty role falls back to the lead id. It is set before
                // InitMainPanel posts the background message, so the handler's ReplaceBody reads
                // the filled value.
                if (selectRoleId == null || "".equals(selectRoleId)) {
                    selectRoleId = String.valueOf(dbFaceDetail.getLeadId());
                }
                dbFaceDetail.close();

                // An OutOfMemoryError while decoding ends the screen through HANDLER_ERROR. The
                // comments request below is still sent after that.
                try {
                    InitMainPanel();
                } catch (OutOfMemoryError e) {
                    handlerView.sendEmptyMessage(HANDLER_ERROR);
                }
                // Sent after the scene messages are posted. Its reply goes to handlerComments,
                // which closes the loading dialog.
                Resource.getCommentsByPackage(mQueue, packageId, null,
                        handlerComments);
            }
        }).start();
    }


    /**
     * Builds one thumbnail per stored face row, each scaled to the strip height; tapping one swaps
     * the scene body to that role through replaceRoleImg.
     */
    private void InitHiddenLinNew() {
        DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
        Cursor faceDetailCursor = dbFaceDetail.select(null, null);
        faceDetailCursor.moveToFirst();
        // Integer steps in this order: a 1920 px screen gives 1920*66/960 = 132, *3/2 = 198 px; an
        // 800 px screen gives 55, then 82.
        int linHeigh = WebUtil.screenWH.y * 66 / 960 * 3 / 2;
        while (!faceDetailCursor.isAfterLast()) {
            String ImgUrl = faceDetailCursor.getString(faceDetailCursor
                    .getColumnIndex("imgname"));
            String roleID = faceDetailCursor.getString(faceDetailCursor
                    .getColumnIndex("roleId"));
            Bitmap imgBmp = BitmapFactory.decodeFile(ImgUrl);
            imgBmp = ImgUtil.toRect(imgBmp);
            // Scales the square face to the strip height, e.g. 198 / 400 = 0.495 for a 400 px
            // image.
            float scale = (float) linHeigh / imgBmp.getHeight();
            imgBmp = ImgUtil.ImageViewZoomBitmap(getApplicationContext(),
                    imgBmp, scale);
            ImageView imageView = new ImageView(getApplicationContext());
            System.out.println("imgBmp");
            imageView.setImageBitmap(imgBmp);
            imageView.setOnClickListener(new replaceRoleImg(roleID));
            // Keyed by image path so onDestroy recycles the thumbnail. Two rows with the same path
            // leave only the later view in the map.
            receiveImg.put(ImgUrl, imageView);
            // Overwritten on every row, so after the loop it holds the name from the last row.
            WebUtil.costarName = dbFaceDetail.getDescriptName(roleID)[1];
            imageView.setPadding(0, 0, 10, 0);
            viewList.add(imageView);
            System.out.println("imgBmp next");
            // Posted once per row. The messages run after this method returns on the UI thread, so
            // each one rebuilds the strip from the full list.
            handlerView.sendEmptyMessage(HANDLER_HIDE_LINE);
            faceDetailCursor.moveToNext();
        }
        // With exactly one stored face, a white label is added to the strip, and a tap on the
        // strip opens RoleCreateViewControl with the current scene extras.
        if (faceDetailCursor.getCount() == 1) {
            TextView createNewRole = new TextView(getApplicationContext());
            createNewRole.setText("创建新角色");
            createNewRole.setTextSize(14);
            createNewRole.setTextColor(Color.WHITE);
            createNewRole.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textLay = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            createNewRole.setLayoutParams(textLay);
            viewList.add(createNewRole);
            handlerView.sendEmptyMessage(HANDLER_HIDE_LINE);
            hiddenLin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("packageId", packageId);
                    intent.putExtra("packageSid", packageSid);
                    intent.putExtra("scenescale", scenescale);
                    intent.putExtra("description", description);
                    intent.putStringArrayListExtra("roleExpression",
                            roleExpression);
                    intent.setClass(SceneActivityNew.this,
                            RoleCreateViewControl.class);
                    startActivity(intent);
                }
            });
        }
        faceDetailCursor.close();
        dbFaceDetail.close();
    }

    /**
     * Runs on the worker thread. It decodes the lead face and posts it, shows the strip button
     * when the package has two body elements, then loads the scene background.
     */
    private void InitMainPanel() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        DBSceneElement dbSceneElement = new DBSceneElement(
                getApplicationContext());
        // This package's rows with pid 301. A count of exactly 2 is what makes showImg and tvHide
        // appear.
        Cursor bodyCursor = dbSceneElement.select(new String[] {
                "packageId", "pid" }, new String[] { packageId,
                String.valueOf(301) });

        DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
        Cursor leadCursor = dbFaceDetail.select(new String[] { "islead" },
                new String[] { "1" });
        // Only the first row marked islead is read.
        leadCursor.moveToFirst();
        String leadimgSrc = leadCursor.getString(leadCursor
                .getColumnIndex("imgname"));
        Bitmap leadingroleBmp = BitmapFactory.decodeFile(leadimgSrc);
        leadingroleBmp = ImgUtil.toRect(leadingroleBmp);
        // Aims at a height of 100 px: a 400 px face gives a scale of 0.25.
        float scale = (float) 100 / leadingroleBmp.getHeight();
        leadingroleBmp = ImgUtil.ImageViewZoomBitmap(getApplicationContext(),
                leadingroleBmp, scale);
        Message msg = new Message();
        msg.what = HANDLER_LEADING_ROLE;
        Bundle data = new Bundle();
        data.putParcelable("bitmap", leadingroleBmp);
        msg.setData(data);
        handlerView.sendMessage(msg);
        if (bodyCursor.getCount() == 2) {
            handlerView
                    .sendEmptyMessage(HANDLER_SUPPORTING_RULE_IMG_VISIBLE);
        }
        leadCursor.close();
        dbFaceDetail.close();
        bodyCursor.close();
        // Called last, so the background message is queued after the lead role message.
        InitScene();
    }

    /**
     * Also sets the shared WebUtil.TITLE_HEIGH, which initView uses for the strip's Y offset and
     * getSceenbmp uses for its crop. It is screen height / 13, e.g. 1920 / 13 = 147.
     */
    private void InitTitle() {
        Tools.setTitle(this, this.getResources().getString(R.string.share));
        WebUtil.TITLE_HEIGH = WebUtil.screenWH.y / 13;
    }

    /**
     * Builds the listener that the share button passes to ShareBtnClick. Its start callback saves
     * the screenshot and records the share.
     */
    public void initShareListener() {
        snsPostListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

                DBSceneShare dbSceneShare = new DBSceneShare(
                        getApplicationContext());

                Date date = new Date();
                long time = date.getTime();
                // Files go to a ShareScreen folder under Constant.IMAGE_CREATEPATH, named by the
                // current time in milliseconds; the folder is created when absent.
                String mkdirstr = Constant.IMAGE_CREATEPATH + "ShareScreen";
                File mkdirFile = new File(mkdirstr);
                if (!mkdirFile.exists())
                    mkdirFile.mkdirs();
                String fileName = mkdirstr + "/" + time + ".png";
                File file = new File(fileName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // Writes ScreenBmp as set by the share button. PNG is lossless, so the quality
                    // value of 100 has no effect.
                    ScreenBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The row is inserted only once the file is written.
                    dbSceneShare.insert(packageId, fileName, editText.getText()
                            .toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Closed whether the write succeeded or not, and the analytics event is sent in
                // both cases.
                dbSceneShare.close();
                MobclickAgent.onEvent(getApplicationContext(), "分享");
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int code, SocializeEntity entity) {

            }
        };
    }

    private void initView() {
        InitTitle();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        panelLayout = (RelativeLayout) findViewById(R.id.panelLayout);
        Point screen = WebUtil.screenWH;
        // 1920 px high gives 1920*77/960 = 154, *3/2 = 231 px; the same value is titleHead in
        // getSceenbmp.
        int headBackHeigh = screen.y * 77 / 960 * 3 / 2;
        panelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headBackHeigh));
        leadingrole = (ImageView) findViewById(R.id.imgeView_leadingrole);
        showImg = (ImageView) findViewById(R.id.imageView_showImg);
        // Taps on showImg open or close the role strip according to status.
        showImg.setOnClickListener(new RoleImgClick());
        tvHide = (TextView) findViewById(R.id.textView1);
        editText = (TextView) findViewById(R.id.editText_textView);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        // Registered so the background bitmap set by HANDLER_IMG_BACKGROUND is recycled in
        // onDestroy.
        receiveImg.put("imgBg", imgBg);
        rLayoutComment = (RelativeLayout) findViewById(R.id.rLayoutComment);
        RelativeLayout.LayoutParams marginComment = (RelativeLayout.LayoutParams) rLayoutComment
                .getLayoutParams();
        // 105/1280 of screen height, e.g. 1920*105/1280 = 157 px after integer division; imgBtn
        // gets the same height.
        marginComment.height = WebUtil.screenWH.y * 105 / 1280;
        rLayoutComment.setLayoutParams(marginComment);
        rLayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Bundle from the last comment reply is passed on only once it exists; both
                // branches use request code FROM_COMMENTS_ACTIVITY, so the count comes back in
                // onActivityResult.
                if (bundleComments != null) {
                    startActivityForResult(
                            new Intent()
                                    .setClass(SceneActivityNew.this,
                                            CommentsActivity.class)
                                    .putExtra("commentData", bundleComments)
                                    .putExtra("packageid", packageId),
                            FROM_COMMENTS_ACTIVITY);
                    SceneActivityNew.this.overridePendingTransition(
                            R.anim.push_up_in, R.anim.push_up_out);
                } else {

                    startActivityForResult(
                            new Intent()
                                    .setClass(SceneActivityNew.this,
                                            CommentsActivity.class).putExtra(
                                    "packageid", packageId),
                            FROM_COMMENTS_ACTIVITY);
                    SceneActivityNew.this.overridePendingTransition(
                            R.anim.push_up_in, R.anim.push_up_out);
                }
            }
        });
        rLayoutComment.setVisibility(View.VISIBLE);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
        imgBtn = (Button) findViewById(R.id.imgBtn);
        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) imgBtn
                .getLayoutParams();
        margin.height = WebUtil.screenWH.y * 105 / 1280;
        imgBtn.setLayoutParams(margin);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay edit icons are hidden just around the capture, so they are left out
                // of the shared picture, and are shown again after Share returns.
                if (transparentsImg != null)
                    transparentsImg.setVisibility(View.INVISIBLE);
                if (share_EditImg != null)
                    share_EditImg.setVisibility(View.INVISIBLE);
                if (shareEditIconImg != null)
                    shareEditIconImg.setVisibility(View.INVISIBLE);
                ScreenBmp = getSceenbmp();
                ShareBtnClick.getInstance().setActivity(SceneActivityNew.this)
                        .setSnsPostListener(snsPostListener)
                        .Share(description, ScreenBmp);
                if (share_EditImg != null)
                    share_EditImg.setVisibility(View.VISIBLE);
                if (transparentsImg != null)
                    transparentsImg.setVisibility(View.VISIBLE);
                if (shareEditIconImg != null)
                    shareEditIconImg.setVisibility(View.VISIBLE);
            }
        });

        hiddenLin = (LinearLayout) findViewById(R.id.layout_hiddenLin);
        int linHeigh = WebUtil.screenWH.y * 66 / 960 * 3 / 2;
        System.out.println(WebUtil.screenWH);
        hiddenLin.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, linHeigh));
        // Starts a full screen width to the right, out of sight until RoleImgClick slides it in;
        // TITLE_HEIGH puts it below the title.
        hiddenLin.setTranslationX(WebUtil.screenWH.x);
        hiddenLin.setTranslationY(WebUtil.TITLE_HEIGH);

        scenerel = (RelativeLayout) findViewById(R.id.scenerel);
        shareEditIconImg = (RelativeLayout) findViewById(R.id.shareEditIconImg);
        shareEditIconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the intent that started this screen and adds the current text and scene
                // extras to it.
                Intent intent = getIntent();
                intent.putExtra("description", editText.getText().toString());
                intent.putStringArrayListExtra("roleExpression", roleExpression);
                intent.putExtra("packageId", packageId);
                intent.putExtra("packageSid", packageSid);
                intent.putExtra("scenescale", scenescale);
                // Handed back with the edited text, which sets the count again.
                intent.putExtra("count", Integer.parseInt(tvCommentCount.getText().toString()));
                intent.setClass(SceneActivityNew.this,
                        ShareDescriptionActivity.class);
                startActivityForResult(intent, FROM_TEXT_EDIT);
            }
        });
        share_EditImg = (ImageView) findViewById(R.id.share_EditImg);
        transparentsImg = (ImageView) findViewById(R.id.transparentsImg);
    }

    /**
     * Runs on the worker thread. A non-empty packageSid loads that scene image; an empty one falls
     * back to the bundled nowifi.png asset.
     */
    private RelativeLayout InitScene() {
        Context context = getApplicationContext();
        Point screenWH = WebUtil.screenWH;
        System.out.println("InitScene  567");
        Bitmap bmp;
        if (!"".equals(packageSid)) {
            bmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(packageSid));
            // Fits the image to the screen width, e.g. 1080 / 720 = 1.5. The new scenescale is
            // then used for every later placement.
            scenescale = screenWH.x * 1.0f / bmp.getWidth();
            bmp = ImgUtil.ImageViewZoomBitmap(context, bmp, scenescale);
            Message msg = new Message();
            msg.what = HANDLER_IMG_BACKGROUND;
            Bundle data = new Bundle();
            data.putParcelable("bitmap", bmp);
            msg.setData(data);
            // The handler sizes scenerel from this bitmap, then places the elements and people.
            handlerView.sendMessage(msg);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeStream(getAssets().open(
                        "nowifi.png"), null, options);
                scenescale = screenWH.x * 1.0f / bmp.getWidth();
                bmp = ImgUtil.ImageViewZoomBitmap(context, bmp, scenescale);
                // As above: the UI thread shows it and then puts in the elements and people.
                Message msg = new Message();
                msg.what = HANDLER_IMG_BACKGROUND;
                msg.getData().putParcelable("bitmap", bmp);
                handlerView.sendMessage(msg);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return relativeLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 leaves the screen as it is.
        if (resultCode == 1) {
            return;
        }
        switch (requestCode) {
            case FROM_TEXT_EDIT:
                // Falls through on purpose, so a text edit also updates the count.
                description = data.getStringExtra("description");

                editText.setText(description);
                // the comment count is refreshed as well
            case FROM_COMMENTS_ACTIVITY:
                tvCommentCount.setText(String.valueOf(data.getIntExtra("count",
                        0)));
                break;

            // A scene edit replaces every intent value and reruns init, which makes fresh maps and
            // loads views and data again.
            case FROM_SCENE_EDIT:
                roleExpression = data.getStringArrayListExtra("roleExpression");
                packageId = data.getStringExtra("packageId");
                packageSid = data.getStringExtra("packageSid");
                scenescale = data.getFloatExtra("scenescale", 0.0f);
                description = data.getStringExtra("description");
                selectRoleId = data.getStringExtra("selectRoleId");
                init();
                break;

            default:
                break;
        }
    }

    /**
     * Closes the strip: mainLayout slides up by the strip's measured height and the strip slides
     * right by a screen width, both over 500 ms. status returns to 0 before the animations start.
     */
    private void hiddenLinNew(View v) {
        status = 0;
        int linHeigh = hiddenLin.getHeight();
        TranslateAnimation maintranslateAnimation = new TranslateAnimation(0f,
                0f, 0f, -linHeigh);
        maintranslateAnimation.setDuration(500);
        maintranslateAnimation.setAnimationListener(new AnimationLis(
                mainLayout, 0f, true));
        mainLayout.setAnimation(maintranslateAnimation);
        mainLayout.startAnimation(maintranslateAnimation);
        TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(0f,
                WebUtil.screenWH.x, 0f, 0f);
        hiddentranslateAnimation.setDuration(500);
        hiddentranslateAnimation.setAnimationListener(new AnimationLis(
                hiddenLin, WebUtil.screenWH.x, false));
        hiddenLin.setAnimation(hiddentranslateAnimation);
        hiddenLin.startAnimation(hiddentranslateAnimation);
        ((ImageView) v).setImageResource(R.drawable.share_add);
    }

    /**
     * Same close as hiddenLinNew, but the height comes from the screen formula instead of the
     * measured view, and the add icon is set on roleImgView; v is not read.
     */
    private void hiddenLin(View v, ImageView roleImgView) {
        status = 0;
        int linHeigh = WebUtil.screenWH.y * 66 / 960 * 3 / 2;
        TranslateAnimation maintranslateAnimation = new TranslateAnimation(0f,
                0f, 0f, -linHeigh);
        maintranslateAnimation.setDuration(500);
        maintranslateAnimation.setAnimationListener(new AnimationLis(
                mainLayout, 0f, true));
        mainLayout.setAnimation(maintranslateAnimation);
        mainLayout.startAnimation(maintranslateAnimation);
        TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(0f,
                WebUtil.screenWH.x, 0f, 0f);
        hiddentranslateAnimation.setDuration(500);
        hiddentranslateAnimation.setAnimationListener(new AnimationLis(
                hiddenLin, WebUtil.screenWH.x, false));
        hiddenLin.setAnimation(hiddentranslateAnimation);
        hiddenLin.startAnimation(hiddentranslateAnimation);
        roleImgView.setImageResource(R.drawable.share_add);
    }

    /**
     * Opens the strip from status 0 and closes it from status 1, so each tap alternates.
     */
    class RoleImgClick implements View.OnClickListener {
        private int linHeigh;

        @Override
        public void onClick(View v) {
            if (status == 0) {
                status = 1;
                // Measured at tap time, after layout; mainLayout moves down by this amount.
                linHeigh = hiddenLin.getHeight();
                TranslateAnimation maintranslateAnimation = new TranslateAnimation(
                        0f, 0f, 0f, linHeigh);
                maintranslateAnimation.setDuration(500);
                maintranslateAnimation.setAnimationListener(new AnimationLis(
                        mainLayout, linHeigh, true));
                mainLayout.setAnimation(maintranslateAnimation);
                mainLayout.startAnimation(maintranslateAnimation);
                TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(
                        0f, -WebUtil.screenWH.x, 0f, 0f);
                hiddentranslateAnimation.setDuration(500);
                hiddentranslateAnimation.setAnimationListener(new AnimationLis(
                        hiddenLin, 0f, false));
                hiddenLin.setAnimation(hiddentranslateAnimation);
                hiddenLin.startAnimation(hiddentranslateAnimation);
                ((ImageView) v).setImageResource(R.drawable.delete);
            } else if (status == 1) {
                hiddenLinNew(v);
            }
        }
    }

    /**
     * One per thumbnail, holding that row's roleId.
     */
    class replaceRoleImg implements View.OnClickListener {
        private String id;

        replaceRoleImg(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            selectRoleId = id;
            // Closes the strip and resets the icon on showImg.
            hiddenLin(hideImg, showImg);
            // Swaps the body in roleImgs to the chosen role at the current scenescale.
            ImgUtil.ReplaceBody(getApplicationContext(), packageId, id,
                    roleImgs, scenescale);
        }
    }

    /**
     * Closes the strip and puts the add icon on the image view given to the constructor.
     */
    class DeleteClick implements View.OnClickListener {
        private ImageView roleImgView;

        public DeleteClick(ImageView imageView) {
            this.roleImgView = imageView;
        }

        @Override
        public void onClick(View v) {
            hiddenLin(v, roleImgView);
        }
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Crops the window capture to the scene area. The top is title height + status bar + head
     * height, plus one more head height while the strip is open.
     */
    private Bitmap getSceenbmp() {

        View view = getWindow().getDecorView();
        Bitmap bitmap = ImgUtil.convertViewToBitmap(view);
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusHeigh = rect.top;
        int titleHead = WebUtil.screenWH.y * 77 / 960 * 3 / 2;
        int topX = 0;

        // E.g. 147 + 63 + 231 = 441 px with the strip closed and 672 px with it open. The crop's
        // width is the screen width and its height is imgBg's height.
        Bitmap bmp = Bitmap.createBitmap(bitmap, topX,
                status == 0 ? WebUtil.TITLE_HEIGH + statusHeigh + titleHead
                        : WebUtil.TITLE_HEIGH + statusHeigh + titleHead
                        + titleHead,
                WebUtil.screenWH.x, imgBg.getHeight());
        // The full-window capture is recycled once the crop is cut.
        ImgUtil.recycleBmp(bitmap);
        return bmp;
    }

    /**
     * Only the text view changes; the description field that Share sends stays as it was.
     */
    public void setDescription(String description) {
        editText.setText(description);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are freed before the queued requests are cancelled and before the activity is
        // torn down.
        receiveImg();
        mQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void receiveImg() {
        // Recycles the bitmap of every registered view, then empties the map.
        Iterator<String> it = receiveImg.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            ImageView img = receiveImg.get(key);
            // The bitmap is detached from the view before it is recycled, so the view does not
            // draw a recycled bitmap. Views with no live bitmap are skipped without a gc request.
            if (img != null) {
                Bitmap bmp = ImgUtil.getBmpFromImg(img);
                if (bmp != null && !bmp.isRecycled()) {
                    img.setImageBitmap(null);
                    ImgUtil.recycleBmp(bmp);
                } else {
                    System.out.println("key = " + key);
                    System.out.println("continue");
                    continue;
                }

            }
            // A gc request is made for each entry handled, not once at the end.
            System.gc();
        }
        // Emptied so that a later call finds nothing to recycle.
        receiveImg.clear();

    }

    /**
     * keep a mActivity reference
     */
    static class HandlerView extends Handler {
        /**
         * A weak reference, so messages still queued do not keep a finished activity in memory.
         */
        WeakReference<SceneActivityNew> mActivity;

        public HandlerView(SceneActivityNew activity) {
            mActivity = new WeakReference<SceneActivityNew>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SceneActivityNew theActivity = mActivity.get();
            // A message can come after the screen is gone.
            if (theActivity == null)
                return;

            switch (msg.what) {
                // Shows an error toast, closes the loading dialog and finishes the screen.
                case HANDLER_ERROR:
                    Toast.makeText(theActivity,
                            "信息加载出错，请重试...", Toast.LENGTH_SHORT).show();
                    if (null != theActivity.progressDialog
                            && theActivity.progressDialog.isShowing()) {
                        theActivity.progressDialog.dismiss();
                    }
                    theActivity.finish();
                    break;
                case HANDLER_LEADING_ROLE:
                    System.out.println("HANDLER_LEADING_ROLE");
                    // Shows the lead face and registers its view for recycling in onDestroy.
                    theActivity.leadingrole.setImageBitmap((Bitmap) msg.getData()
                            .getParcelable("bitmap"));
                    theActivity.receiveImg.put("leadingrole",
                            theActivity.leadingrole);
                    break;
                case HANDLER_IMG_BACKGROUND:
                    System.out.println("HANDLER_IMG_BACKGROUND");
                    theActivity.imgBg.setImageBitmap((Bitmap) msg.getData().getParcelable("bitmap"));
                    // scenerel takes the bitmap's width, with 3/4 of it as height, e.g. 1080 wide
                    // gives 810 high.
                    theActivity.scenerel.setLayoutParams(new RelativeLayout.LayoutParams(
                            ((Bitmap) msg.getData().getParcelable("bitmap")).getWidth(),
                            ((Bitmap) msg.getData().getParcelable("bitmap")).getWidth() * 3 / 4));
                    // Lays out the scene elements in scenerel using changePort and the scene maps.
                    // ReplaceBody and initPeople run after it on the same maps.
                    ImgUtil.InitElements(theActivity, theActivity.scenerel,
                            theActivity.packageId, theActivity.scenescale,
                            theActivity.changePort, theActivity.roleImgs, theActivity.expressionImgs,
                            theActivity.receiveImg);
                    // Only a non-empty selectRoleId swaps the body; initData has already filled it
                    // from the lead id when it came in empty.
                    if (theActivity.selectRoleId != null
                            && !"".equals(theActivity.selectRoleId))
                        ImgUtil.ReplaceBody(theActivity, theActivity.packageId,
                                theActivity.selectRoleId,
                                theActivity.roleImgs,
                                theActivity.scenescale);
                    theActivity.initPeople();
                    break;
                case HANDLER_HIDE_LINE:
                    System.out.println("HANDLER_HIDE_LINE");
                    // Skipped for an empty list. Otherwise all old children are removed first, so
                    // repeated messages and a rerun of init do not add duplicates.
                    if (theActivity.viewList != null
                            && theActivity.viewList.size() > 0) {
                        theActivity.hiddenLin.removeAllViews();
                        for (int i = 0; i < theActivity.viewList.size(); i++) {
                            theActivity.hiddenLin.addView(
                                    theActivity.viewList.get(i));
                        }
                    }
                    break;
                case HANDLER_SUPPORTING_RULE_IMG_VISIBLE:
                    // The strip button and tvHide appear only for packages with two pid 301 rows.
                    theActivity.showImg.setVisibility(View.VISIBLE);
                    theActivity.tvHide.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
