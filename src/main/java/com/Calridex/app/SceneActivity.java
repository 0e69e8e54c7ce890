/*
 * Builds a share screen with a title bar, a role strip that slides in from the right, and a main
 * panel. The panel holds the lead role, a scene built from database rows, a caption, a comment
 * button and a share button. onCreate reads the scene extras from the intent and calls init, which
 * builds the title, then builds the rest on a worker thread; a message to handler then sets the
 * root layout as content and dismisses the progress dialog. Sharing and long-press saving both
 * crop a window screenshot through getSceenbmp, whose vertical offset depends on status, which the
 * slide animations flip. ImageViews holding decoded bitmaps go into receiveImg so onDestroy can
 * recycle them.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.FileUtil;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneElement;
import com.Calridex.app.Db.DBSceneShare;
import com.Calridex.app.Intef.RecycleIntef;
import com.Calridex.app.activity.CommentsActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fulfils RecycleIntef through receiveImg(), which frees the bitmaps of the views registered in
 * the receiveImg map.
 */
public class SceneActivity extends Activity implements RecycleIntef{
	/**
	 * The what of the message the worker thread sends when building is done; handler acts on it
	 * only while the progress dialog is still showing.
	 */
	private final int INITDATA = 0;
	private String roleId;
	// 分享界面主体布局
	private RelativeLayout relativeLayout;
	// 显示在中间的布局
	private LinearLayout mainLayout;
	private LinearLayout hiddenLin;
	private EditText edBubbleLeft;
	private EditText edBubbleRight;
	private EditText edCloudLeft;
	private EditText edCloudRight;
	private TextView editText;
	private ImageView hideImg;
	private ImageView showImg;
	// 主题背景图片
	private ImageView imgBg;
	// 透明图片
	private ImageView transparentsImg;
	// 对话框
	private ProgressDialog progressDialog;
	// 添加角色集合
	private ArrayList<String> roleExpression;
	// 选择的角色id
	private String selectRoleId;
	private String packageId;
	private String packageSid;
	private String description;
	/**
	 * Copied from the static WebUtil.costarName when the activity is constructed, so the value
	 * InitHiddenLin later writes back to WebUtil reaches only later instances. replaceRoleImg
	 * searches the caption for this text.
	 */
	private String costarName = WebUtil.costarName;
	private ImageView textBubbleLeft;
	private ImageView textBubbleRight;
	private ImageView textCloudLeft;
	private ImageView textCloudRight;
	/**
	 * Maps "role_pid" to sid for the package's changeable scene elements, e.g. role "2", pid
	 * "301", sid "15" gives "2_301" -> "15". It is filled on the worker thread before
	 * InitMainPanel hands it to ImgUtil.InitElements.
	 */
	private HashMap<String, String> changePort;
	/**
	 * Reset to "" by init; when non-empty, InitScene uses it as the caption in place of
	 * description.
	 */
	public String editDescription;
	// 按钮图片
	private ImageView imgBtn;
	private ImageView shareEditIconImg;
	/**
	 * Height of the width-scaled edit icon; with shareEditIconImgMoveY it sets the height of the
	 * screenshot crop in getSceenbmp.
	 */
	private int shareEditIconImgHeigh;
	private float shareEditIconImgMoveY;
	// 用来释放bitmap
	private HashMap<String, ImageView> roleImgs;
	/**
	 * Filled by ImgUtil.InitElements and read by ImgUtil.ReplaceExpression when a lead or costar
	 * expression is applied.
	 */
	private HashMap<String, ImageView> expressionImgs;
	// 接收ImageView，用于销毁图片
	private HashMap<String, ImageView> receiveImg;
	// 分享画面的Bitmap
	private Bitmap ScreenBmp;
	// 0为平常，1为按下
	private int status;;
	/**
	 * Values of status: BUTTON_ON while the role strip is hidden, BUTTON_PRESS while it is shown.
	 * getSceenbmp starts its crop one header height lower under BUTTON_PRESS.
	 */
	private static final int BUTTON_ON = 0;
	private static final int BUTTON_PRESS = 1;
	/**
	 * Request codes that onActivityResult dispatches on.
	 */
	private static final int FROM_SCENE_EDIT = 1;
	private static final int FROM_TEXT_EDIT = 2;
	private static final int FROM_COMMENTS_ACTIVITY = 3;
	// 场景缩放级别
	private float scenescale;
	//判断添加文字气泡的状态
	private int statustextBubbleLeft = 0;
	/**
	 * Each of the four bubble toggles is 0 (off) or 1 (on), flipped only by mClickForTextBubble.
	 */
	private int statustextBubbleRight = 0;
	private int statustextCloudLeft = 0;
	private int statustextCloudRight = 0;
	/**
	 * View ids that the RIGHT_OF rules in initTextbubble use to chain the bubble buttons left to
	 * right.
	 */
	private static final int TEXT_BUBBLE_LEFT_ID = 2;
	private static final int TEXT_BUBBLE_RIGHT_ID = 3;
	private static final int TEXT_CLOUD_LEFT_ID = 4;
	private static final int TEXT_CLOUD_RIGHT_ID = 5;
	/**
	 * Lets the share button's RIGHT_OF rule place it after the comment button.
	 */
	private static final int COMMENT_LAYOUT_ID = 1;
	private TextView tvCommentCount;
	/**
	 * One listener serves all four bubble buttons and tells them apart by comparing view
	 * references.
	 */
	private mClickForTextBubble clickForTextBubble = new mClickForTextBubble();
	
	/**
	 * Data of the last comment message; when set, it is handed to CommentsActivity as
	 * "commentData".
	 */
	private Bundle bundleComments;
	/**
	 * Created during construction on the main thread with no looper argument, so its messages run
	 * on that thread, where setContentView may be called.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int what = msg.what;
			// If handlerError has already dismissed the dialog, INITDATA is dropped and the
			// content view is never set.
			if(progressDialog != null && progressDialog.isShowing()){
				switch (what) {
				case INITDATA:
					setContentView(relativeLayout);
					break;
				default:
					break;
				}
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Sent when InitMainPanel runs out of memory. It is queued before the worker's INITDATA
	 * message, so the dialog is already dismissed when handler sees INITDATA.
	 */
	private Handler handlerError = new Handler(){
		public void handleMessage(Message msg){
			SceneActivity.this.finish();
			Toast.makeText(SceneActivity.this, "信息加载出错，请重试...", Toast.LENGTH_SHORT).show();
			if(progressDialog != null && progressDialog.isShowing()){
				
				progressDialog.dismiss();
			}
		}
	};
	
	/**
	 * For what 1, arg1 carries the comment count shown on the comment button and the data bundle
	 * is kept for CommentsActivity; the dialog is dismissed on any message.
	 */
	private Handler handlerComment = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				tvCommentCount.setText(String.valueOf(msg.arg1));
				bundleComments=msg.getData();
				break;
			}
			if(progressDialog != null && progressDialog.isShowing()){
				
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Volley queue; onDestroy cancels every request tagged with this activity.
	 */
	private RequestQueue mQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		Intent intt = getIntent();
		// 写入数据Array
		roleExpression = intt.getStringArrayListExtra("roleExpression");
		// 场景ID
		packageId = intt.getStringExtra("packageId");
		packageSid = intt.getStringExtra("packageSid");
		// 场景缩放比例
		scenescale = intt.getFloatExtra("scenescale", 0);
		// 滑稽文字
		description = intt.getStringExtra("description");
		// 选择的角色id
		selectRoleId = intt.getStringExtra("selectRoleId");
		// Created here rather than in init, so a second init call after a scene edit reuses the
		// same four EditTexts.
		edBubbleLeft = new EditText(this);
		edBubbleRight = new EditText(this);
		edCloudLeft = new EditText(this);
		edCloudRight = new EditText(this);
		init();
	}

	/**
	 * Called from onCreate and again after a FROM_SCENE_EDIT result. Each call creates fresh maps
	 * and a fresh root layout, builds the title at once and leaves the database-backed parts to a
	 * worker thread.
	 */
	private void init() {
		// 存放根角色
		roleImgs = new HashMap<String, ImageView>();
		expressionImgs = new HashMap<String, ImageView>();
		relativeLayout = new RelativeLayout(getApplicationContext());

		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		
		editDescription = "";
		status = BUTTON_ON;
		changePort = new HashMap<String, String>();
		// 接收ImageView，用于销毁图片
		receiveImg = new HashMap<String, ImageView>();
		// 初始化分享界面上方的分享编辑部分
		InitTitle(relativeLayout);
		// 加载分享界面信息
		progressDialog = ProgressDialog.show(this, "Loading...", "", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 加载基础数据
				InitData();

				// 查询场景表
				DBSceneElement dbSceneElement = new DBSceneElement(
						getApplicationContext());
				// Selects rows whose packageId equals packageId and whose changeable equals "1";
				// column names and values pair up by position.
				Cursor changePortCursor = dbSceneElement.select(new String[] {
						"packageId", "changeable" }, new String[] { packageId,
						"1" });
				// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds
				// nothing and changePort stays empty.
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
				// 获取默认角色id
				if (selectRoleId == null || "".equals(selectRoleId)) {
					selectRoleId = String.valueOf(dbFaceDetail.getLeadId());
				}
				dbFaceDetail.close();
				// 初始化隐藏列表
				InitHiddenLin();
				// Only OutOfMemoryError is caught here; the INITDATA message below is still sent,
				// and handler ignores it once handlerError has dismissed the dialog.
				try {
					// 初始化用户信息和文字
					InitMainPanel(relativeLayout);
				} catch (OutOfMemoryError e) {
					handlerError.sendEmptyMessage(0);
				}

				Message msg = new Message();
				msg.what = INITDATA;
				// 传送给handler上面的handleMessage()方法
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only creates the share listener. Its onStart saves ScreenBmp, which the share button sets
	 * just before sharing, and then records the share.
	 */
	public void InitData() {
		snsPostListener=new SocializeListeners.SnsPostListener()
		{     
		     @Override
		     public void onStart() {
		    	 DBSceneShare dbSceneShare = new DBSceneShare(getApplicationContext());
					//获取当前时间串
					Date date = new Date();
					long time = date.getTime();
					// The ShareScreen folder is created on first use, since FileOutputStream fails
					// when the parent folder is missing.
					String mkdirstr = Constant.IMAGE_CREATEPATH+"ShareScreen";
					File mkdirFile = new File(mkdirstr);
					if (!mkdirFile.exists()) {
						mkdirFile.mkdirs();
					}
					// Named by the current time in milliseconds, e.g. a time of 12345 gives
					// ShareScreen/12345.png.
					String fileName = mkdirstr + "/" + time + ".png";
					File file = new File(fileName);
					try {
						FileOutputStream fos = new FileOutputStream(file);
						// PNG is lossless, so the quality argument of 100 has no effect.
						ScreenBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
						// The row is inserted only once the file is written.
						dbSceneShare.insert(packageId, fileName, editText.getText().toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Runs whether or not the write succeeded, so the database helper is always
					// closed.
					dbSceneShare.close();
					// The analytics event is logged even when saving the image failed.
					MobclickAgent.onEvent(getApplicationContext(), "分享");}
		     @Override
		     public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {   
		    } 
		};
	}

	// 初始化标题
	private void InitTitle(RelativeLayout relativeLayout) {
		View view = getLayoutInflater().inflate(R.layout.title, null);
		Tools.setTitle(this, getResources().getString(R.string.share), view);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// TITLE_HEIGH is screen height / 14, e.g. 1280 / 14 = 91. InitHiddenLin and InitMainPanel
		// offset their layouts by it, so this must run before them.
		WebUtil.TITLE_HEIGH = WebUtil.screenWH.y / 14;
		relativeLayout.addView(view, layoutParams);
	}

	/**
	 * 初始化角色列表
	 */
	private void InitHiddenLin() {
		hiddenLin=new LinearLayout(getApplicationContext());
		hiddenLin.setOrientation(LinearLayout.HORIZONTAL);
		hiddenLin.setBackgroundColor(getResources().getColor(
				R.color.share_hiddenLin));
		// 集合控件高度
		int linHeigh = ((WebUtil.screenWH.y * 66 / 960) * 3 / 2);
		// 初始化图片的高度		
		System.out.println(WebUtil.screenWH);
		hiddenLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,linHeigh));
		DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
		Cursor faceDetailCursor = dbFaceDetail.select(null, null);
		faceDetailCursor.moveToFirst();
		while (!faceDetailCursor.isAfterLast()) {
			String ImgUrl = faceDetailCursor.getString(faceDetailCursor
					.getColumnIndex("imgname"));
			String roleID = faceDetailCursor.getString(faceDetailCursor
					.getColumnIndex("roleId"));
			// Each image is made rectangular by ImgUtil.toRect and scaled to the strip height,
			// e.g. a 264 px tall image gets scale 132 / 264 = 0.5.
			Bitmap imgBmp = BitmapFactory.decodeFile(ImgUrl);
			imgBmp=ImgUtil.toRect(imgBmp);
			float scale = (float) linHeigh / imgBmp.getHeight();
			imgBmp = ImgUtil.ImageViewZoomBitmap(getApplicationContext(), imgBmp, scale);
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setImageBitmap(imgBmp);
			imageView.setOnClickListener(new replaceRoleImg(roleID));
			// Keyed by image path; two rows with the same path leave only the last view in the
			// map.
			receiveImg.put(ImgUrl, imageView);
			// Set once per row, so after the loop it holds the second element of getDescriptName
			// for the last row.
			WebUtil.costarName = dbFaceDetail.getDescriptName(roleID)[1];
			imageView.setPadding(0, 0, 10, 0);
			hiddenLin.addView(imageView);
			faceDetailCursor.moveToNext();
		}

		// With exactly one role row, a "create new role" label fills the rest of the strip. A tap
		// anywhere on the strip opens RoleCreateViewControl with the current scene extras.
		if (faceDetailCursor.getCount() == 1) {
			TextView createNewRole = new TextView(getApplicationContext());
			createNewRole.setText("创建新角色");
			createNewRole.setTextSize(14f);
			createNewRole.setTextColor(Color.WHITE);
			createNewRole.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams textLay=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			createNewRole.setLayoutParams(textLay);
			hiddenLin.addView(createNewRole);
			hiddenLin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("packageId", packageId);
					intent.putExtra("packageSid", packageSid);
					intent.putExtra("scenescale", scenescale);
					intent.putExtra("description", description);
					intent.putStringArrayListExtra("roleExpression",
							roleExpression);
					intent.setClass(SceneActivity.this,
							RoleCreateViewControl.class);
					startActivity(intent);

				}
			});
		}
		faceDetailCursor.close();
		dbFaceDetail.close();
		//隐藏列表往右边移动
		hiddenLin.setTranslationX(WebUtil.screenWH.x);
		hiddenLin.setTranslationY(WebUtil.TITLE_HEIGH);
		// 添加集合到上方标题下面
		relativeLayout.addView(hiddenLin);
	}

	/**
	 * 初始化分享界面中部信息
	 * 
	 * @param relativeLayout
	 */
	private void InitMainPanel(RelativeLayout relativeLayout) {
		// RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888.
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = false; 
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		mainLayout = new LinearLayout(getApplicationContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		RelativeLayout panelLayout = new RelativeLayout(getApplicationContext());
		// 设置背景颜色
		panelLayout.setBackgroundColor(getResources().getColor(R.color.backgrount_roleList));
		// 计算宽高
		Point screen = WebUtil.screenWH;
		// For a screen height of 1280: 1280 * 77 / 960 = 102, then 102 * 3 / 2 = 153 px.
		int headBackHeigh = (screen.y * 77 / 960) * 3 / 2;
		// 设置高度
		panelLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, headBackHeigh));
		// 搜索身体部分
		DBSceneElement dbSceneElement = new DBSceneElement(
				getApplicationContext());
		// Rows of this package with pid 301; the add button stays visible only when there are
		// exactly two.
		Cursor bodyCursor = dbSceneElement.select(new String[] { "packageId",
				"pid" }, new String[] { packageId, String.valueOf(301) });
		// 搜索首选角色
		DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
		// Requires at least one face row with islead "1"; its imgname column holds the lead image
		// path.
		Cursor leadCursor = dbFaceDetail.select(new String[] { "islead" },
				new String[] { "1" });
		leadCursor.moveToFirst();
		String leadimgSrc = leadCursor.getString(leadCursor
				.getColumnIndex("imgname"));
		try {
			// 增加图片
			Bitmap roleBmp=BitmapFactory.decodeStream(getResources().getAssets().open("share_add.png"),null,options);
		    Bitmap leadingroleBmp = ImgUtil.toRect(BitmapFactory.decodeFile(leadimgSrc));
		    // Scales the lead image to the height of share_add.png, e.g. 120 px against 240 px
		    // gives 0.5.
		    float scale = roleBmp.getHeight() / (float) leadingroleBmp.getHeight();
			leadingroleBmp = ImgUtil.ImageViewZoomBitmap(getApplicationContext(),leadingroleBmp, scale);
			ImageView leadingrole = new ImageView(getApplicationContext());
			leadingrole.setImageBitmap(leadingroleBmp);
			// The lead sits left of centre with a 20 px gap, and the add button right of centre;
			// both are centred vertically. For a 720 px screen and a 120 px wide image, X = 360 -
			// 120 - 20 = 220.
			leadingrole.setTranslationX(screen.x / 2 - leadingroleBmp.getWidth() - 20);
			leadingrole.setTranslationY(headBackHeigh / 2 - leadingroleBmp.getHeight() / 2);
			panelLayout.addView(leadingrole);

			showImg = new ImageView(getApplicationContext());
			showImg.setImageBitmap(roleBmp);
			float moveScondX = screen.x / 2 + 20; 
			float moveScondY = headBackHeigh / 2 - roleBmp.getHeight()/ 2;
			showImg.setTranslationX(moveScondX);
			showImg.setTranslationY(moveScondY);
			// 删除图片
			Bitmap cancelBmp = BitmapFactory.decodeStream(getResources().getAssets().open("delete.png"),null,options);
			hideImg = new ImageView(getApplicationContext());
			hideImg.setImageBitmap(cancelBmp);
			// hideImg occupies the same spot as showImg; the two swap visibility when the strip
			// opens and closes.
			float moveCancelX = screen.x / 2 + 20;
			float moveCancelY = headBackHeigh / 2 - roleBmp.getHeight() / 2;
			hideImg.setTranslationX(moveCancelX );
			hideImg.setTranslationY(moveCancelY);
			hideImg.setVisibility(View.INVISIBLE);
			
			panelLayout.addView(showImg);
			panelLayout.addView(hideImg);
			hideImg.setVisibility(View.INVISIBLE);
			if (bodyCursor.getCount() != 2) {
				showImg.setVisibility(View.INVISIBLE);
			}
			receiveImg.put("leadingrole", leadingrole);
			receiveImg.put("showImg", showImg);
			receiveImg.put("hideImg", hideImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		leadCursor.close();
		dbFaceDetail.close();
		bodyCursor.close();

		// 要提前给Img赋值
		showImg.setOnClickListener(new RoleImgClick(hideImg));
		// The listeners are crossed: showImg opens the strip and reveals hideImg, and hideImg
		// closes it and reveals showImg.
		hideImg.setOnClickListener(new DeleteClick(showImg));

		mainLayout.addView(panelLayout);

		RelativeLayout sceneRel = InitScene();
		mainLayout.addView(sceneRel);
		mainLayout.setTranslationX(0);
		mainLayout.setTranslationY(WebUtil.TITLE_HEIGH);
		relativeLayout.addView(mainLayout);
	}

	/**
	 * 初始化场景
	 * 
	 * @return
	 */
	private RelativeLayout InitScene() {
		Context context = getApplicationContext();
		editText = new TextView(getApplicationContext());
		Point screenWH = WebUtil.screenWH;

		RelativeLayout relativeLayout = new RelativeLayout(
				getApplicationContext());
		relativeLayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		imgBg = new ImageView(context);
		imgBg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		receiveImg.put("imgBg", imgBg);
		Bitmap bmp = null;

		//添加评论按钮
		RelativeLayout rLayoutComment = new RelativeLayout(context);
		rLayoutComment.setBackgroundResource(R.drawable.comment);
		// A square whose side is screen height * 105 / 1280, e.g. 105 px at 1280 and 157 px at
		// 1920.
		RelativeLayout.LayoutParams marginComment = new RelativeLayout.LayoutParams(WebUtil.screenWH.y*105/1280, WebUtil.screenWH.y*105/1280);
		marginComment.setMargins(15, 0, 0, 0);
		marginComment.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rLayoutComment.setLayoutParams(marginComment);
		rLayoutComment.setId(COMMENT_LAYOUT_ID);
		rLayoutComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cached comment bundle goes along only once a comment message has supplied
				// one.
				if (bundleComments!=null) {
					startActivityForResult(new Intent().setClass(SceneActivity.this, CommentsActivity.class).putExtra("commentData", bundleComments).putExtra("packageid", packageId),FROM_COMMENTS_ACTIVITY);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}else {
					startActivityForResult(new Intent().setClass(SceneActivity.this, CommentsActivity.class).putExtra("packageid", packageId),FROM_COMMENTS_ACTIVITY);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
				
			}
		});
		
		tvCommentCount = new TextView(context);
		RelativeLayout.LayoutParams marginCount = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		marginCount.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		marginCount.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		marginCount.setMargins(0, 0, 0, 2);
		tvCommentCount.setTextColor(getResources().getColor(android.R.color.black));
		tvCommentCount.setLayoutParams(marginCount);
		tvCommentCount.setText("0");
		rLayoutComment.addView(tvCommentCount);
		rLayoutComment.setVisibility(View.GONE);
		
		Button imgBtn = new Button(context);
		imgBtn.setBackgroundColor(getResources().getColor(R.color.title_color));
		imgBtn.setText(getResources().getString(R.string.share));
		imgBtn.setTextColor(getResources().getColor(android.R.color.white));
		imgBtn.setTextSize(18f);
		RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, WebUtil.screenWH.y*105/1280);
		margin.setMargins(15, 0, 15, 0);
		margin.addRule(RelativeLayout.RIGHT_OF, COMMENT_LAYOUT_ID);
		imgBtn.setLayoutParams(margin);
		imgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit icon is hidden while the screenshot is taken, then shown again.
				if(shareEditIconImg != null){
					shareEditIconImg.setVisibility(View.INVISIBLE);
				}
				ScreenBmp = getSceenbmp();
				// ScreenBmp is set before Share so snsPostListener.onStart can write it to disk.
				ShareBtnClick.getInstance().setActivity(SceneActivity.this).setSnsPostListener(snsPostListener).Share(editText.getText().toString(),ScreenBmp);
				if(shareEditIconImg != null){
					shareEditIconImg.setVisibility(View.VISIBLE);
				}

			}
		});
		// 如果程序传给场景ID，加载场景信息；如果没有传过来
		if (!"".equals(packageSid)) {
			bmp = BitmapFactory.decodeFile(ImgUtil
					.getImageFile(packageSid));
			// 设置背景
			scenescale = (screenWH.x * 1.0f / bmp.getWidth());
			bmp = ImgUtil.ImageViewZoomBitmap(context, bmp, scenescale);
			imgBg.setImageBitmap(bmp);
			relativeLayout.addView(imgBg);

			RelativeLayout scenerel = new RelativeLayout(context);
			// The element layer is 3/4 as tall as it is wide, e.g. 720 x 540.
			scenerel.setLayoutParams(new RelativeLayout.LayoutParams(bmp
					.getWidth(), bmp.getWidth() * 3 / 4));
			ImgUtil.InitElements(context, scenerel, packageId, scenescale,
					changePort, roleImgs, expressionImgs, receiveImg);
			relativeLayout.addView(scenerel);

			if (selectRoleId != null && !"".equals(selectRoleId)) {
				ImgUtil.ReplaceBody(context, packageId, selectRoleId, roleImgs, scenescale);
			}

			// Needs at least four entries: index 0 lead role, 2 costar role, and 1 and 3 the
			// values passed with each. An empty role string skips that replacement.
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
				// 透明图层
				Bitmap transparentsBmp = null;
				// A transparent layer scaled like the scene lies on top of it and takes the long
				// press for saving the picture.
				transparentsBmp = BitmapFactory.decodeStream(getResources()
						.getAssets().open("none.png"));
				transparentsBmp = ImgUtil.ImageViewZoomBitmap(context,
						transparentsBmp, scenescale);
				transparentsImg = new ImageView(context);
				transparentsImg.setImageBitmap(transparentsBmp);
				transparentsImg
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								new AlertDialog.Builder(SceneActivity.this)
										.setTitle("保存图片到本地")
										.setMessage("是否保存当前图片到本地?")
										.setPositiveButton(
												getResources().getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Saved under SaveImage with the current
														// milliseconds as the file name; the toast reports
														// FileUtil.saveImage's result.
														ScreenBmp = getSceenbmp();
														if (FileUtil.saveImage(
																ScreenBmp,
																Constant.IMAGE_STORAGEPATH
																		+ "SaveImage/",
																System.currentTimeMillis()
																		+ "")) {
															Toast.makeText(
																	SceneActivity.this,
																	getResources().getString(R.string.image_save_success),
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															Toast.makeText(
																	SceneActivity.this,
																	getResources().getString(R.string.image_save_fail),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												})
										.setNegativeButton(
												getResources().getString(R.string.cancel), null).show();
								return true;
							}
						});
				relativeLayout.addView(transparentsImg);

				// 设置图片描述文字
				if (!"".equals(editDescription)) {
					description = editDescription;
				}
				editText.setText(description);
				editText.setTextColor(Color.BLACK);
				editText.setTextSize(14f);
				// This later call replaces the black set above, so text_color is what shows.
				editText.setTextColor(getResources().getColor(
						R.color.text_color));
				// 设置参数
				RelativeLayout.LayoutParams tvLay = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tvLay.addRule(RelativeLayout.CENTER_HORIZONTAL);
				editText.setLayoutParams(tvLay);
				// 20 dp on both sides, e.g. 40 px at density 2.
				int padding = Tools.dp2px(this, 20);
				editText.setPadding(padding, 0, padding, 0);
				// 在图片画上编辑字给图标
				
				Bitmap shareEditIconBmp = null;
				shareEditIconBmp = BitmapFactory.decodeStream(getResources()
						.getAssets().open("share_edit_icon.png"));
				// 设置背景
				float shareEditScale = screenWH.x * 1.0f / shareEditIconBmp.getWidth();
				shareEditIconBmp = ImgUtil.ImageViewZoomBitmap(context, shareEditIconBmp, shareEditScale);
				// 保存高度
				shareEditIconImgHeigh = shareEditIconBmp.getHeight();
				shareEditIconImg = new ImageView(context);
				shareEditIconImg.setImageBitmap(shareEditIconBmp);
				// Just below the scene: a 720 px wide scene is 540 px tall, so the icon sits at
				// 575.
				shareEditIconImgMoveY = (bmp.getWidth() * 3 / 4) + 35;
				shareEditIconImg
						.setTranslationY(shareEditIconImgMoveY);
				shareEditIconImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = getIntent();
						intent.putExtra("description", editText.getText()
								.toString());
						intent.putStringArrayListExtra("roleExpression",
								roleExpression);
						intent.putExtra("packageId", packageId);
						intent.putExtra("packageSid", packageSid);
						intent.putExtra("scenescale", scenescale);
						// Handed back with the edited text, which sets the count again.
						intent.putExtra("count", Integer.parseInt(tvCommentCount.getText().toString()));
						intent.setClass(SceneActivity.this,
						ShareDescriptionActivity.class);
						startActivityForResult(intent, FROM_TEXT_EDIT);
					}
				});
				// The caption shares the icon's Y offset, so the two overlap.
				editText.setTranslationY((bmp.getWidth() * 3 / 4) + 35);
				relativeLayout.addView(editText);
				relativeLayout.addView(shareEditIconImg);
				receiveImg.put("shareEditIconImg", shareEditIconImg);		
				receiveImg.put("transparentsImg", transparentsImg);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				// 没有场景ID时显示网络不可达图片
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inJustDecodeBounds = false; 
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeStream(getAssets()
						.open("nowifi.png"),null,options);
				// 设置背景
				scenescale = (screenWH.x * 1.0f / bmp.getWidth());
				bmp = ImgUtil.ImageViewZoomBitmap(context, bmp, scenescale);
				imgBg.setImageBitmap(bmp);
				relativeLayout.addView(imgBg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Both buttons sit 105 px below the scene's bottom, e.g. 540 + 105 = 645 on a 720 px
		// screen.
		imgBtn.setTranslationY((bmp.getWidth() * 3 / 4) + 105);
		rLayoutComment.setTranslationY((bmp.getWidth() * 3 / 4) + 105);
		relativeLayout.addView(rLayoutComment);
		relativeLayout.addView(imgBtn);
		return relativeLayout;
	}

	/**
	 * Sets up four hidden, draggable EditTexts and a row of four toggle buttons at the given Y,
	 * and registers the buttons for recycling. The toggles show and hide the matching EditText
	 * through mClickForTextBubble.
	 */
	private void initTextbubble(Context context, RelativeLayout relativeLayout,
			float TranslationY) {
		RelativeLayout.LayoutParams marginEdit1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		edBubbleLeft.setBackgroundResource(R.drawable.text_bubble_left);
		// The maximum width is 150 dp scaled by Tools.defaultProratedX.
		edBubbleLeft.setMaxWidth((int) (Tools.defaultProratedX * Tools.dp2px(
				context, 150)));
		edBubbleLeft.setLayoutParams(marginEdit1);
		edBubbleLeft.setVisibility(View.GONE);
		edBubbleLeft.setOnTouchListener(new mTouchForTextBubble());

		RelativeLayout.LayoutParams marginEdit2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		edBubbleRight.setBackgroundResource(R.drawable.text_bubble_right);
		edBubbleRight.setMaxWidth((int) (Tools.defaultProratedX * Tools
				.dp2px(context, 150)));
		edBubbleRight.setLayoutParams(marginEdit2);
		edBubbleRight.setVisibility(View.GONE);
		edBubbleRight.setOnTouchListener(new mTouchForTextBubble());

		RelativeLayout.LayoutParams marginEdit3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		edCloudLeft.setBackgroundResource(R.drawable.text_cloud_left);
		edCloudLeft.setMaxWidth((int) (Tools.defaultProratedX * Tools.dp2px(
				context, 150)));
		edCloudLeft.setLayoutParams(marginEdit3);
		edCloudLeft.setVisibility(View.GONE);
		edCloudLeft.setOnTouchListener(new mTouchForTextBubble());

		RelativeLayout.LayoutParams marginEdit4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		edCloudRight.setBackgroundResource(R.drawable.text_cloud_right);
		edCloudRight.setMaxWidth((int) (Tools.defaultProratedX * Tools.dp2px(
				context, 150)));
		edCloudRight.setLayoutParams(marginEdit4);
		edCloudRight.setVisibility(View.GONE);
		edCloudRight.setOnTouchListener(new mTouchForTextBubble());

		textBubbleLeft = new ImageView(context);
		textBubbleLeft.setImageBitmap(BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.text_bubble_left_on)));

		textBubbleRight = new ImageView(context);
		textBubbleRight.setImageBitmap(BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.text_bubble_right_on)));

		textCloudLeft = new ImageView(context);
		textCloudLeft.setImageBitmap(BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.text_cloud_left_on)));

		textCloudRight = new ImageView(context);
		textCloudRight.setImageBitmap(BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.text_cloud_right_on)));

		RelativeLayout.LayoutParams marginTextBubbleLeft = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each button keeps a 20 px left gap scaled by defaultProratedX.
		marginTextBubbleLeft.setMargins((int) (Tools.defaultProratedX * 20), 0,
				0, 0);
		marginTextBubbleLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textBubbleLeft.setLayoutParams(marginTextBubbleLeft);
		textBubbleLeft.setId(TEXT_BUBBLE_LEFT_ID);

		RelativeLayout.LayoutParams marginTextBubbleRight = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		marginTextBubbleRight.setMargins((int) (Tools.defaultProratedX * 20), 0,
				0, 0);
		marginTextBubbleRight.addRule(RelativeLayout.RIGHT_OF,
				TEXT_BUBBLE_LEFT_ID);
		textBubbleRight.setLayoutParams(marginTextBubbleRight);
		textBubbleRight.setId(TEXT_BUBBLE_RIGHT_ID);

		RelativeLayout.LayoutParams marginTextCloudLeft = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		marginTextCloudLeft.setMargins((int) (Tools.defaultProratedX * 20), 0,
				0, 0);
		marginTextCloudLeft.addRule(RelativeLayout.RIGHT_OF,
				TEXT_BUBBLE_RIGHT_ID);
		textCloudLeft.setLayoutParams(marginTextCloudLeft);
		textCloudLeft.setId(TEXT_CLOUD_LEFT_ID);

		RelativeLayout.LayoutParams marginTextCloudRight = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		marginTextCloudRight.setMargins((int) (Tools.defaultProratedX * 20), 0,
				0, 0);
		marginTextCloudRight.addRule(RelativeLayout.RIGHT_OF, TEXT_CLOUD_LEFT_ID);
		textCloudRight.setLayoutParams(marginTextCloudRight);

		textBubbleLeft.setTranslationY(TranslationY);
		textBubbleRight.setTranslationY(TranslationY);
		textCloudLeft.setTranslationY(TranslationY);
		textCloudRight.setTranslationY(TranslationY);
		
		textBubbleLeft.setOnClickListener(clickForTextBubble);
		textBubbleRight.setOnClickListener(clickForTextBubble);
		textCloudLeft.setOnClickListener(clickForTextBubble);
		textCloudRight.setOnClickListener(clickForTextBubble);

		relativeLayout.addView(textBubbleLeft);
		relativeLayout.addView(textBubbleRight);
		relativeLayout.addView(textCloudLeft);
		relativeLayout.addView(textCloudRight);
		relativeLayout.addView(edBubbleLeft);
		relativeLayout.addView(edBubbleRight);
		relativeLayout.addView(edCloudLeft);
		relativeLayout.addView(edCloudRight);

		receiveImg.put("textBubbleLeft", textBubbleLeft);
		receiveImg.put("textBubbleRight", textBubbleRight);
		receiveImg.put("textCloudLeft", textCloudLeft);
		receiveImg.put("textCloudRight", textCloudRight);
	}
	
	@Override
	// 获取从AddRole界面选择的角色信息
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 1){
			return;
		}
		switch (requestCode) {
		case FROM_SCENE_EDIT:
			roleExpression = data.getStringArrayListExtra("roleExpression");
			packageId = data.getStringExtra("packageId");
			packageSid = data.getStringExtra("packageSid");
			scenescale = data.getFloatExtra("scenescale", 0);
			description = data.getStringExtra("description");
			selectRoleId = data.getStringExtra("selectRoleId");
			init();
			break;
		case FROM_TEXT_EDIT:
				// 获取编辑界面的文字
				description = data.getStringExtra("description");
				editText.setText(description);
				// The count comes back under "count", the key used when the editor was started; it
				// defaults to 0.
				tvCommentCount.setText(String.valueOf(data.getIntExtra("count", 0)));
			break;
		case FROM_COMMENTS_ACTIVITY:
			tvCommentCount.setText(String.valueOf(data.getIntExtra("count", 0)));
			break;
		default:
			break;
		}
	}

	/**
	 * 列表隐藏动画
	 */
	private void hiddenLin(View v, ImageView roleImgView) {
		status = BUTTON_ON;
		int linHeigh = (WebUtil.screenWH.y * 66 / 960) * 3 / 2;
		TranslateAnimation maintranslateAnimation = new TranslateAnimation(0,
				0, 0, -linHeigh);
		maintranslateAnimation.setDuration(500);
		maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout,WebUtil.TITLE_HEIGH,true));
		mainLayout.setAnimation(maintranslateAnimation);
		mainLayout.startAnimation(maintranslateAnimation);

		TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(0,
				WebUtil.screenWH.x, 0, 0);
		hiddentranslateAnimation.setDuration(500);
		hiddentranslateAnimation.setAnimationListener(new AnimationLis(hiddenLin,WebUtil.screenWH.x,false));
		hiddenLin.setAnimation(hiddentranslateAnimation);
		hiddenLin.startAnimation(hiddentranslateAnimation);

		v.setVisibility(View.INVISIBLE);
		roleImgView.setVisibility(View.VISIBLE);
	}

	/**
	 * roleId changes only through setRoleId.
	 */
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Draws the decor view into a bitmap and crops the part below the status bar, the title and
	 * the header panel. With a 50 px status bar, TITLE_HEIGH 91 and header 153, the crop starts at
	 * 294, or 447 while the strip is open. Its height is the icon offset plus icon height, e.g.
	 * 575 + 60 = 635. createBitmap throws if the crop passes the captured bitmap's edge.
	 */
	private Bitmap getSceenbmp() {
		// 获取当前界面的截屏Bitmap
		View view = getWindow().getDecorView();
		// 背景图片
		Bitmap bitmap = ImgUtil.convertViewToBitmap(view);
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		int statusHeigh = rect.top;
		int titleHead = ((WebUtil.screenWH.y * 77 / 960) * 3 / 2);	
		int topX = 0;
		return Bitmap.createBitmap(bitmap, topX,status == BUTTON_ON ? WebUtil.TITLE_HEIGH + statusHeigh + titleHead : WebUtil.TITLE_HEIGH + statusHeigh + titleHead+titleHead, WebUtil.screenWH.x, (int)shareEditIconImgMoveY+shareEditIconImgHeigh);

	}
	
	public void setDescription(String description) {
		editText.setText(description);
	}
	
	/**
	 * Assigned by InitData on the worker thread; the share button passes it to ShareBtnClick.
	 */
	private SocializeListeners.SnsPostListener snsPostListener;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts and stops the analytics session together with the activity's visible lifetime.
		MobclickAgent.onResume(getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are recycled before super.onDestroy, and queued requests tagged with this
		// activity are cancelled.
		receiveImg();
		mQueue.cancelAll(SceneActivity.this);
		super.onDestroy();
	}

	@Override
	public void receiveImg() {
		Iterator<String> it = receiveImg.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			ImageView img = receiveImg.get(key);
			if (img != null) {
				// 通过ImageView获取bitmap
				Bitmap bmp = ImgUtil.getBmpFromImg(img);
				// 清空img
				img.setImageBitmap(null);
				// 回收bmp
				ImgUtil.recycleBmp(bmp);
			}
		}
		receiveImg.clear();
	}

	/**
	 * Opens the role strip: status becomes BUTTON_PRESS, mainLayout moves down by the strip
	 * height, and the strip slides left by one screen width to X 0, both over 500 ms. The button
	 * then hides itself and reveals the delete view.
	 */
	class RoleImgClick implements OnClickListener {
		private ImageView deleteView;
		private int linHeigh;

		public RoleImgClick(ImageView hideImg) {
			deleteView = hideImg;
		}

		@Override
		public void onClick(View v) {
			status = BUTTON_PRESS;
			linHeigh = ((WebUtil.screenWH.y * 66 / 960) * 3 / 2);
			// 显示列表
			TranslateAnimation maintranslateAnimation = new TranslateAnimation(0,
					0, 0, linHeigh);
			maintranslateAnimation.setDuration(500);
			maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout,WebUtil.TITLE_HEIGH+linHeigh,true));
			mainLayout.setAnimation(maintranslateAnimation);
			mainLayout.startAnimation(maintranslateAnimation);

			TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(0,-WebUtil.screenWH.x, 0, 0);
			hiddentranslateAnimation.setDuration(500);
			hiddentranslateAnimation.setAnimationListener(new AnimationLis(hiddenLin,0,false));
			hiddenLin.setAnimation(hiddentranslateAnimation);
			hiddenLin.startAnimation(hiddentranslateAnimation);

			v.setVisibility(View.INVISIBLE);
			deleteView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Closes the strip through hiddenLin, passing the tapped view to hide and the add button to
	 * reveal.
	 */
	class DeleteClick implements OnClickListener {
		private ImageView roleImgView;

		public DeleteClick(ImageView showImg) {
			roleImgView = showImg;
		}

		@Override
		public void onClick(View v) {
			// 列表隐藏
			hiddenLin(v, roleImgView);
		}

	}

	/**
	 * Switches to the tapped role: it closes the strip, swaps the body images, and renames the
	 * costar in the caption. costarName is then updated so the next switch finds the new name,
	 * e.g. "A waves" with costarName "A" and new name "B" becomes "B waves".
	 */
	class replaceRoleImg implements OnClickListener {

		private String id;

		replaceRoleImg(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			selectRoleId = id;
			// 列表隐藏
			hiddenLin(hideImg, showImg);
			// 添加新角色
			ImgUtil.ReplaceBody(getApplicationContext(),packageId, id, roleImgs,
					scenescale);
			DBFaceDetail dbFaceDetail = new DBFaceDetail(SceneActivity.this);
			// 获取描述文字&替换掉原有的字
			String str = editText.getText().toString();
			str = str.replace(costarName, dbFaceDetail.selectNameByID(id));
			costarName = dbFaceDetail.selectNameByID(id);
			editText.setText(str);
			dbFaceDetail.close();
		}
	}

	/**
	 * Drags a bubble. On down it records the start point and, only on the first touch ever, a
	 * shared origin. On move the view is placed at the raw position minus that origin, clamped to
	 * the screen width and 480 px high. On up a small movement counts as a tap and makes the view
	 * focusable for editing. Returning false lets the EditText handle the event too.
	 */
	class mTouchForTextBubble implements OnTouchListener {
		private int rangeDifferenceX ;
		private int rangeDifferenceY ;
		private int moveX;
		private int moveY;
		private int downX ;
		private int downY ;
		private int upX ;
		private int upY ;
		/**
		 * Tap tolerance in raw pixels for each axis.
		 */
		private int mDistance = 10;
		private int lastX;
		private int lastY;
		private long timeDown = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getRawX();//获取按下时的x轴坐标
				downY = (int) event.getRawY();//获取按下时的y轴坐标
				// 0.0f marks an unset origin, so the first down on any bubble fixes it for all of
				// them.
				if(bubbleDefaultY == 0.0f){
					// 默认的初始Y轴坐标
					bubbleDefaultY = event.getRawY();
				}	
				if(bubbleDefaultX == 0.0f){
					// 默认的初始x轴坐标
					bubbleDefaultX = event.getRawX();
				}	
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				System.out.println("lastX = " + lastX + "; lastY = " + lastY);	
				timeDown = System.currentTimeMillis();
				break;
				
			case MotionEvent.ACTION_UP:
				upX = (int) event.getRawX();
				upY = (int) event.getRawY();
				rangeDifferenceX = upX - downX;
				rangeDifferenceY = upY - downY;
				
				// Trace: dx 5, dy -8 is a tap; dx 5, dy 15 is not; any dx from -10 to 0 is a tap
				// whatever dy is.
				if (rangeDifferenceX > 0 && rangeDifferenceX <= mDistance) {
					if (rangeDifferenceY >= 0 && rangeDifferenceY <= mDistance) {
						v.setFocusable(true);
						v.setFocusableInTouchMode(true);
						Log.d("是否是点击事件：", "true");
					}else if (rangeDifferenceY <= 0 && rangeDifferenceY >= -mDistance) {
						v.setFocusable(true);
						v.setFocusableInTouchMode(true);
						Log.d("是否是点击事件：", "true");
					}else {
						v.setFocusable(false);
						v.setFocusableInTouchMode(false);
						Log.d("是否是点击事件：", "false");
					}
				}else if (rangeDifferenceX <= 0 && rangeDifferenceX >= -mDistance) {
					v.setFocusable(true);
					v.setFocusableInTouchMode(true);
					Log.d("是否是点击事件：", "true");
				}else {
					v.setFocusable(false);
					v.setFocusableInTouchMode(false);
					Log.d("是否是点击事件：", "false");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int top = v.getTop() + dy;
				int left = v.getLeft() + dx;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;
				
				if (top <= 0) {
				    top = 0;
				}	
				if (top >= (WebUtil.screenWH.y) - v.getHeight()) {
				   top = WebUtil.screenWH.y - v.getHeight();
				}
				if (left >= (WebUtil.screenWH.x) - v.getWidth()) {
				     left = WebUtil.screenWH.x - v.getWidth();
				}
				// With origin X 100 and raw X 250, moveX is 150. On a 720 px screen with a 200 px
				// view, raw X 700 would reach 600 + 200 > 720, so it clamps to 520.
				moveX = (int) (event.getRawX() - bubbleDefaultX);//获取x轴移动的坐标
				moveY = (int) (event.getRawY() - bubbleDefaultY);//获取y轴移动的坐标
				if (moveX < 0)
					moveX = 0;
				else if (moveX + v.getWidth() > WebUtil.screenWH.x)
					moveX = WebUtil.screenWH.x - v.getWidth();
				// The vertical bound is a fixed 480 px, not the screen height.
				if (moveY < 0)
					moveY = 0;
				else if (moveY + v.getHeight() > 480)
					moveY = 480 - v.getHeight();
		        v.setX(moveX);//设置imageView摆放到x轴移动的坐标
		        v.setY(moveY);//设置imageView摆放到y轴移动的坐标
				break;
			}
			return false;
		}
	}

	/**
	 * Toggles one bubble button: state 0 shows the pressed image and the matching EditText, then
	 * becomes 1. State 1 shows the normal image, hides the EditText and returns to 0. Each click
	 * decodes a fresh bitmap from the raw resource.
	 */
	class mClickForTextBubble implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == textBubbleLeft) {
				switch (statustextBubbleLeft) {
				case 0:
					statustextBubbleLeft = 1;
					textBubbleLeft
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_bubble_left_press)));
					edBubbleLeft.setVisibility(View.VISIBLE);
					break;
				case 1:
					statustextBubbleLeft = 0;
					textBubbleLeft
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_bubble_left_on)));
					edBubbleLeft.setVisibility(View.GONE);
					break;
				}
			} else if (v == textBubbleRight) {
				switch (statustextBubbleRight) {
				case 0:
					statustextBubbleRight = 1;
					textBubbleRight
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_bubble_right_press)));
					edBubbleRight.setVisibility(View.VISIBLE);
					break;
				case 1:
					statustextBubbleRight = 0;
					textBubbleRight
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_bubble_right_on)));
					edBubbleRight.setVisibility(View.GONE);
					break;
				}
			} else if (v == textCloudLeft) {
				switch (statustextCloudLeft) {
				case 0:
					statustextCloudLeft = 1;
					textCloudLeft
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_cloud_left_press)));
					edCloudLeft.setVisibility(View.VISIBLE);
					break;
				case 1:
					statustextCloudLeft = 0;
					textCloudLeft
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_cloud_left_on)));
					edCloudLeft.setVisibility(View.GONE);
					break;
				}
			} else if (v == textCloudRight) {
				switch (statustextCloudRight) {
				case 0:
					statustextCloudRight = 1;
					textCloudRight
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_cloud_right_press)));
					edCloudRight.setVisibility(View.VISIBLE);
					break;
				case 1:
					statustextCloudRight = 0;
					textCloudRight
					.setImageBitmap(BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.text_cloud_right_on)));
					edCloudRight.setVisibility(View.GONE);
					break;
				}
			}
		}
	}
	
	/**
	 * Drag origin shared by every mTouchForTextBubble instance; 0.0f means no touch has set it
	 * yet.
	 */
	private float bubbleDefaultY = 0.0f;
	private float bubbleDefaultX = 0.0f;
}
