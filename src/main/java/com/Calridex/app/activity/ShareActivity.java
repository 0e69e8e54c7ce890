package com.Calridex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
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
import com.Calridex.app.Db.DBSceneShare;
import com.Calridex.app.Intef.RecycleIntef;
import com.Calridex.app.R;
import com.Calridex.app.RoleCreateViewControl;
import com.Calridex.app.ShareBtnClick;
import com.Calridex.app.ShareDescriptionActivity;
import com.Calridex.app.View.PopMenu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageErrorListener;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageLoader.ImageNullListener;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements RecycleIntef through receiveImg(), which frees the bitmaps of every image view
 * registered in the receiveImg map.
 */
public class ShareActivity extends Activity implements RecycleIntef{

	/**
	 * Request codes for startActivityForResult; onActivityResult acts on FROM_SCENE_EDIT and
	 * FROM_TEXT_EDIT.
	 */
	private static final int FROM_SCENE_EDIT = 1;		// 配置场景
	private static final int FROM_TEXT_EDIT = 2;			// 编辑文本
	private static final int FROM_COMMENTS_ACTIVITY = 3;  // 看评论
	
	/**
	 * Sent by the worker thread when decoding the main panel runs out of memory; the handler shows
	 * a toast, closes the dialog and finishes the activity.
	 */
	private static final int HANDLER_ERROR = -1;
	
	/**
	 * Values of Message.what handled by HandlerView.handleMessage, each selecting one view update
	 * to run on the main thread.
	 */
	private static final int HANDLER_LEADING_ROLE = 0;
	private static final int HANDLER_IMG_BACKGROUND = 1;
	private static final int HANDLER_HIDE_LINE = 2;
	private static final int HANDLER_SUPPORTING_RULE_IMG_VISIBLE = 3;
	private static final int HANDLER_COMMENTS = 4;
	private static final int HANDLER_DESCRIPTION = 5;
	/**
	 * Handed to Resource.addDataForHomeRole together with handlerView, so these two codes are
	 * visible outside this class.
	 */
	public static final int HANDLER_INIT_ROLE = 6;
	public static final int HANDLER_EXCHANGE_ROLE = 7;
	
	/**
	 * Toggle state of each text-bubble button: BUTTON_ON (0) shows the "_on" icon with its editor
	 * hidden, and BUTTON_PRESS shows the "_press" icon with its editor visible.
	 */
	private static final int BUTTON_PRESS = 1;
	private static final int BUTTON_ON = 0;
	
	private LinearLayout mainLayout;
	private RelativeLayout panelLayout;
	private ImageView leadingrole,showImg,hideImg;
	private TextView leadingroleName;			// 头像   文字描述
	private TextView textShowImg,tvHide,editText;				// 配角
	private Button btnExchange;				// 交换配角按钮
	private TextView textExchange;
	private ImageView imgBg,editicon;
	private View parentView;
	private Button imgBtn;
	private String description,bgPath,rolePath;
	String packageID;
	private String roleId;
	/**
	 * Must be present in the intent, since getRoleUrl and addDataForHomeRole call equals on it;
	 * "1" and "2" are the values acted on.
	 */
	private String peopleCount;		// 分享类型
	
	
	private Bundle bundleComments;
	
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout hiddenLin;
	private RelativeLayout relativeLayout;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private RelativeLayout shareEditIconImg;
	private SnsPostListener snsPostListener;
	private ProgressDialog progressDialog;
	/**
	 * 0 while the face strip is hidden and 1 while it is shown; RoleImgClick flips it, and
	 * getSceenbmp adds the strip height to its crop top when it is 1.
	 */
	private int status=0;
	/**
	 * Created with the activity and holding it only weakly, so the worker thread and the request
	 * callbacks can post to it at any time.
	 */
	private HandlerView handlerView=new HandlerView(this);
	/**
	 * Image views whose bitmaps receiveImg() recycles; strip faces are keyed by their image file
	 * path and the fixed views by a name.
	 */
	private HashMap<String,ImageView> receiveImg;
	/**
	 * Filled on the worker thread and moved into hiddenLin on the main thread by
	 * HANDLER_HIDE_LINE; init clears it first so a rebuild does not append to the old list.
	 */
	private List<View> viewList=new ArrayList<View>();
	public String editDescription;
	
	/**
	 * Set by the share button just before the menu opens, and written to disk by
	 * snsPostListener.onStart.
	 */
	private Bitmap ScreenBmp;
	
	
	private EditText edBubbleLeft;
	private EditText edBubbleRight;
	private EditText edCloudLeft;
	private EditText edCloudRight;
	
	private ImageView textBubbleLeft;
	private ImageView textBubbleRight;
	private ImageView textCloudLeft;
	private ImageView textCloudRight;
	
	/**
	 * Every bubble starts hidden, matching the "_on" icons that initTextbubble loads.
	 */
	private int statustextBubbleLeft = BUTTON_ON;
	private int statustextBubbleRight = BUTTON_ON;
	private int statustextCloudLeft = BUTTON_ON;
	private int statustextCloudRight = BUTTON_ON;
	
	private	mClickForTextBubble clickForTextBubble = new mClickForTextBubble();
	/**
	 * Origin shared by all four bubbles: the first ACTION_DOWN on any bubble stores its raw
	 * coordinates here (0 counts as unset), and every drag places a bubble relative to that point.
	 */
	private float bubbleDefaultX,bubbleDefaultY = 0;
	/**
	 * Computed once when the field is initialised, from the screen width at a 640:480 ratio; a
	 * 720-pixel-wide screen gives 720*480/640 = 540, which is the lowest point a bubble may reach.
	 */
	private int bgHight = WebUtil.screenWH.x * 480 / 640;		// 得到背景图片显示的高度；
	/**
	 * Static, so every instance shares it; each onCreate sets it to the lead's whole name.
	 */
	private static String leadRoleName ;			// 主角名字
	/**
	 * The supporting role's name as it currently appears in description; replaceRoleImg and
	 * exchangeRoleImg search for it when rewriting the caption.
	 */
	private String supportRoleName;
	ImageView transparentsImg;
	ProgressBar progressBar;
	RelativeLayout scenerel;
	
	
	
	/**
	 * 获取套餐角色图片地址
	 */
	private String getRoleUrl()
	{
		// Puts packageID and the static role hashes from Tools into the picture name, lead before
		// support; a role count other than "1" or "2" leaves the result null.
		String rolePath = null;
		if(peopleCount.equals("1"))
		{
			rolePath = "http://img3.package.example/"+packageID+"_"+Tools.MD5Leader+".png";
		}else if(peopleCount.equals("2"))
		{
			rolePath = "http://img3.package.example/"+packageID+"_"+Tools.MD5Leader+"_"+Tools.MD5Support+".png";
		}
		
		return rolePath;
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
				
		// 初始化需要的部分
		mQueue = Volley.newRequestQueue(this);
		// All images on this screen go through this loader, so they share one in-memory cache.
		mImageLoader = new ImageLoader(mQueue, new com.Calridex.Util.BitmapCache());
		
		// Read here from the role preferences; the caption swaps look for these names in
		// description.
		leadRoleName =Tools.readStringPeference(this, "lead_role_info", "name");
		supportRoleName = Tools.readStringPeference(this, "support_role_info", "name");
		Intent intt=getIntent();
		packageID=intt.getStringExtra("packageID");
		description=intt.getStringExtra("description");
		bgPath=intt.getStringExtra("bitmapPathBg");			// 获取场景图片的URL
		rolePath=intt.getStringExtra("bitmapPath");			// 获取人物图片的URL
		peopleCount = intt.getStringExtra("type");
		progressBar = (ProgressBar)findViewById(R.id.progressBarLoading);
		parentView = findViewById(R.id.relativeLayout);
		
		// Runs last because the worker thread started by init reads packageID, peopleCount and the
		// other extras just read.
		init();
	}
	
	
	

	

	/**
	 * Also run again from onActivityResult after a scene edit, which rebuilds the whole screen
	 * with the new caption.
	 */
	private void init(){
		editDescription = "";				// 自定义描述为空
		status = 0;
		// Created before initView, because initView and initTextbubble put views into this map.
		receiveImg=new HashMap<String, ImageView>();
		viewList.clear();					// the role strip is built again
		initView();							// 分享界面视图加载
		initData();							// 加载分享界面数据
	}
	
	private void initData(){
		// Stays up until HandlerView handles its first message, which dismisses it whatever the
		// message is.
		progressDialog = ProgressDialog.show(this, "Loading...", "",true);
		initShareListener();				// 初始化分享监听事件
		// 隐藏配角部分表情
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The strip is built first, so HANDLER_HIDE_LINE is the first message posted and
				// the one that ends the loading dialog.
				InitHiddenLinNew();
				// Only an OutOfMemoryError from the main panel is turned into HANDLER_ERROR; other
				// exceptions thrown on this thread are not caught here.
				try{
					InitMainPanel();
				}catch(OutOfMemoryError e)
				{
					handlerView.sendEmptyMessage(HANDLER_ERROR);
				}
				
			}
		}).start();
		
	}
	
	// 初始化配角列表
	private void InitHiddenLinNew()
	{
		// Runs on the worker thread. Each database row becomes a rounded face scaled to the strip
		// height, with its name underneath. The views are only created here; they are added to
		// hiddenLin on the main thread.
		DBFaceDetail dbFaceDetail=new DBFaceDetail(getApplicationContext());
		Cursor FaceDetailCursor=dbFaceDetail.select(null, null);
		FaceDetailCursor.moveToFirst();
		TextView role=new TextView(getApplicationContext());
		role.setText(R.string.role);
		role.setTextColor(Color.WHITE);
		role.setTextSize(12);
		// On a 1280-pixel-tall screen this gives a left padding of 1280*10/960*3/2 = 19 and a top
		// padding of 1280*15/960*3/2 = 30, using integer division at each step.
		role.setPadding(WebUtil.screenWH.y*10/960*3/2, WebUtil.screenWH.y*15/960*3/2, 0, 0);
		viewList.add(role);
		Bitmap imgBmp;
		// Face height scaled from a 960-pixel base by 3/2; at 1280 pixels tall this is 1280*55/960
		// = 73, then 73*3/2 = 109.
		int linHeigh = WebUtil.screenWH.y*55/960*3/2;
		while (!FaceDetailCursor.isAfterLast()) {
			String ImgUrl=FaceDetailCursor.getString(FaceDetailCursor.getColumnIndex("imgname"));
			String roleID=FaceDetailCursor.getString(FaceDetailCursor.getColumnIndex("roleId"));
			String roleName=FaceDetailCursor.getString(FaceDetailCursor.getColumnIndex("name"));
			imgBmp=BitmapFactory.decodeFile(ImgUrl);
			imgBmp = ImgUtil.toRound(imgBmp);
			// Scales each face to linHeigh whatever its source size; a 200-pixel-high face gives
			// 109/200 = 0.545.
			float scale = (float)linHeigh / imgBmp.getHeight();
			imgBmp = ImgUtil.ImageViewZoomBitmap(getApplicationContext(), imgBmp, scale);
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
			llParams.setMargins(10, 0, 0, 0);
			layout.setLayoutParams(llParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			
			ImageView imageView=new ImageView(getApplicationContext());
			System.out.println("imgBmp");
			imageView.setImageBitmap(imgBmp);
			layout.addView(imageView);
			TextView textView = new TextView(getApplicationContext());
			// Names longer than five characters are cut to their first five followed by "...", so
			// a seven-character name shows five characters and the dots.
			if(roleName.length()>5)
			{
				roleName =  roleName.substring(0, 5)+"...";
			}
			textView.setText(roleName);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(10);
			textView.setGravity(Gravity.CENTER);
			layout.addView(textView);
			// Tapping a face makes that role the supporting role.
			imageView.setOnClickListener(new replaceRoleImg(roleID));
			// Keyed by file path, so two rows with the same image path leave only the later view
			// tracked for recycling.
			receiveImg.put(ImgUrl, imageView);
			// Overwritten on each row, so after the loop it holds element 1 of getDescriptName for
			// the last row read.
			WebUtil.costarName = dbFaceDetail.getDescriptName(roleID)[1];
			viewList.add(layout);
			System.out.println("imgBmp next");
			FaceDetailCursor.moveToNext();
		}
		
		
		// When the table holds exactly one row, a "create new role" label is appended and a tap
		// anywhere on the strip opens RoleCreateViewControl.
		if(FaceDetailCursor.getCount()==1){
			TextView textView = new TextView(getApplicationContext());
			textView.setText("创建新角色");
			textView.setTextSize(14);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(20, 0, 0, 0);
			LayoutParams textLay=new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(textLay);
			viewList.add(textView);
			hiddenLin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent().setClass(ShareActivity.this,RoleCreateViewControl.class));
				}
			});
		}
		// Posted before the cursor is closed; the handler only reads viewList, not the cursor.
		handlerView.sendEmptyMessage(HANDLER_HIDE_LINE);
		FaceDetailCursor.close();
		dbFaceDetail.close();
	}
	
	private void InitMainPanel()
	{

		Options options = new Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565; 
		
		DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
		// Takes the first row whose islead is "1"; such a row must exist, because getString on an
		// empty cursor throws, and only OutOfMemoryError is caught by the caller.
		Cursor cursorLead = dbFaceDetail.select(new String[]{"islead"},new String[]{"1"});
		cursorLead.moveToFirst();
		String leadimgSrc = cursorLead.getString(cursorLead.getColumnIndex("imgname"));
		Bitmap leadingroleBmp = BitmapFactory.decodeFile(leadimgSrc);
		leadingroleBmp = ImgUtil.toRound(leadingroleBmp);
		// Scales the avatar to 110 pixels per 1280 pixels of screen height, in float to avoid
		// integer truncation; a 1920-pixel screen and a 300-pixel face give 110*1920/(300*1280) =
		// 0.55, or 165 pixels high.
		float scale = 110.0F * WebUtil.screenWH.y / (leadingroleBmp.getHeight() * 1280);		// 以高度为基准
		leadingroleBmp = ImgUtil.ImageViewZoomBitmap(getApplicationContext(), leadingroleBmp, scale);
		Message msg = new Message();
		msg.what = HANDLER_LEADING_ROLE;
		Bundle data = new Bundle();
		// The scaled bitmap reaches the main thread inside the message bundle under the key
		// "bitmap".
		data.putParcelable("bitmap", leadingroleBmp);
		msg.setData(data);
		handlerView.sendMessage(msg);
		
		// Only a two-role package reveals the supporting-role and exchange controls.
		if(peopleCount.equals("2"))
		{
			handlerView.sendEmptyMessage(HANDLER_SUPPORTING_RULE_IMG_VISIBLE);
		}
		cursorLead.close();
		dbFaceDetail.close();
		// Called last from the worker thread; InitScene only posts messages.
		InitScene();
	}
	
	private void InitTitle()
	{
		Tools.setTitle(ShareActivity.this, getResources().getString(R.string.share));
		// One thirteenth of the screen height, for example 1280/13 = 98; the strip offset and the
		// share crop both depend on it.
		WebUtil.TITLE_HEIGH = WebUtil.screenWH.y/13;
	}
	
	
	public void initShareListener(){
		// onStart writes the current ScreenBmp as a PNG named by the millisecond time under
		// ShareScreen, then records packageID, the path and the description. ScreenBmp is set by
		// the share button before the menu opens.
		snsPostListener = new SnsPostListener() {
			
			@Override
			public void onStart() {
				DBSceneShare sceneShare=new DBSceneShare(getApplicationContext());
				Date date=new Date();
				// The millisecond time names the file, so repeated shares write separate files.
				long time= date.getTime();
				String mkdirstr=Constant.IMAGE_CREATEPATH+"ShareScreen";
				File mkdirFile=new File(mkdirstr);
				if (!mkdirFile.exists()) {
					mkdirFile.mkdirs();
				}
				String path=mkdirstr+"/"+time+".png";
				File file=new File(path);
				try {
					FileOutputStream fileOutputStream=new FileOutputStream(file);
					ScreenBmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					// The row is inserted only once the file is written.
					sceneShare.insert(packageID, path, editText.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closed whether or not the write succeeded; a failed write is only printed.
				sceneShare.close();
				// Logs an analytics event each time a share starts, even when saving the image
				// failed.
				MobclickAgent.onEvent(getApplicationContext(), "分享");
			}
			
			@Override
			public void onComplete(SHARE_MEDIA shareMedia, int code, SocializeEntity entity) {
			}
		};
	}
	
	private void initView() {
		
		// Runs first, because TITLE_HEIGH, which it sets, is used further down to place the strip.
		InitTitle();
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		panelLayout = (RelativeLayout) findViewById(R.id.panelLayout);
		Point screen = WebUtil.screenWH;
		// Header height from a 960-pixel base times 3/2: 1280*77/960 = 102, then 102*3/2 = 153,
		// the same value getSceenbmp skips.
		int headBackHeigh = screen.y*77/960*3/2;
		panelLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headBackHeigh));			// 顶部布局的高度
		leadingrole=(ImageView) findViewById(R.id.imgeView_leadingrole);
		leadingroleName=(TextView) findViewById(R.id.textView_leadingrole);
		showImg=(ImageView) findViewById(R.id.imageView_showImg);
		textShowImg = (TextView)findViewById(R.id.textView_showImg);
		btnExchange=(Button) findViewById(R.id.imageView_exchangeRole);
		btnExchange.setOnClickListener(new exchangeRoleImg());
		textExchange=(TextView) findViewById(R.id.textView_exchangeRole);
		showImg.setOnClickListener(new RoleImgClick());
		
		tvHide = (TextView) findViewById(R.id.textView1);
		editText=(TextView) findViewById(R.id.editText_textView);
		imgBg=(ImageView) findViewById(R.id.imgBg);
		// The background bitmap comes from the image loader and is freed with the others in
		// receiveImg().
		receiveImg.put("imgBg", imgBg);		// 进行图片资源的回收
		editicon=(ImageView)findViewById(R.id.imageView1);
		imgBtn=(Button)findViewById(R.id.imgBtn);
		RelativeLayout.LayoutParams margin=(RelativeLayout.LayoutParams) imgBtn.getLayoutParams();
		// The share button is 105 pixels high per 1280 pixels of screen height.
		margin.height=WebUtil.screenWH.y*105/1280;
		imgBtn.setLayoutParams(margin);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "1_2分享");
				// Hides the edit icon only while the synchronous capture is taken; it is shown
				// again once the menu is opened.
				editicon.setVisibility(View.GONE);	// 截图前将编辑标识按钮隐藏
				ScreenBmp = getSceenbmp();
				PopMenu popMenu = PopMenu.getInstance();
				// PopMenu is a single shared instance, given the cropped capture, the caption and
				// the package for this share.
				popMenu.initPopuWindows(ShareActivity.this,ShareActivity.this,parentView,ScreenBmp,description,packageID);
				popMenu.showMenu();
				editicon.setVisibility(View.VISIBLE);
			}
		});
		
	    horizontalScrollView=(HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
	    hiddenLin=(LinearLayout) findViewById(R.id.layout_hiddenLin);
	    // Strip height: 1280*72/960 = 96, then 96*3/2 = 144, the extra crop offset getSceenbmp
	    // adds while the strip is open.
	    int linHeigh = WebUtil.screenWH.y*72/960*3/2;
	    horizontalScrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,linHeigh));
	    // Puts the strip just below the title bar.
	    horizontalScrollView.setTranslationY(WebUtil.TITLE_HEIGH);			// 设置位置
	    scenerel=(RelativeLayout) findViewById(R.id.scenerel);
	    
	    shareEditIconImg=(RelativeLayout) findViewById(R.id.shareEditIconImg);
	    shareEditIconImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShareActivity.this, "1_2编辑文字");
				Intent intent = new Intent();
				// The editor starts from the caption on screen; its result comes back as
				// FROM_TEXT_EDIT.
				intent.putExtra("description", editText.getText().toString());
				intent.setClass(ShareActivity.this, ShareDescriptionActivity.class);
				ShareActivity.this.startActivityForResult(intent, FROM_TEXT_EDIT);
			}
		});
	    transparentsImg = (ImageView)findViewById(R.id.transparentsImg);
	    initTextbubble();
	}


	/**
	 * Posts the background load before the caption, so the main thread handles them in that order;
	 * HANDLER_IMG_BACKGROUND then posts HANDLER_INIT_ROLE.
	 */
	private RelativeLayout InitScene() {
		Message msg=new Message();
		msg.what=HANDLER_IMG_BACKGROUND;
		handlerView.sendMessage(msg);
		handlerView.sendEmptyMessage(HANDLER_DESCRIPTION);
		return relativeLayout;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 is ignored; any other code, including the platform's RESULT_OK (-1)
		// and RESULT_CANCELED (0), reads the "description" extra from data.
		if(resultCode != 1)
		{
			switch (requestCode) {
			case FROM_SCENE_EDIT:			// 加载图片背景：	场景、人物   描述的文字
				// A scene edit rebuilds the whole screen through init, which reloads the strip,
				// the avatar, the background and the role picture.
				description = data.getStringExtra("description");
				init();
				break;
			case FROM_TEXT_EDIT:	// 修改描述	
				// Storing the new text in description means later name swaps work on the edited
				// caption.
				description = data.getStringExtra("description");
				editText.setText(description);		// 描述词
				break;
			default:
				break;
			}
		}
		
		
	}
	
	public String getRoleId(){
		return roleId;
	}
	
	public void setRoleId(String roleId){
		this.roleId=roleId;
	}
	/**
	 * 与数据交换接口
	 * @param packageID
	 */
	final void exchangeData(String packageID){
		// Builds the same request as addDataForHomeRole but with support before lead, giving an
		// array of two quoted strings such as ["S","L"]. It is called when the swapped picture
		// fails to load, and the reply is tagged HANDLER_EXCHANGE_ROLE.
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageid", packageID);
		checkXml("lead_role_info");			// 检查XML中的配角信息
		checkXml("support_role_info");		// 检查XML中的配角信息
		
		String role = "["+"\""+Tools.getRoleInfo(this, "support_role_info")+"\""	+
						","+
						"\""+Tools.getRoleInfo(this, "lead_role_info")+"\""+"]";
		
		params.put("role", role);
		Resource.addDataForHomeRole(mQueue, params, handlerView, null, -1, null,HANDLER_EXCHANGE_ROLE);
	}
	
	/**
	 *  从网络加载主界面数据
	 * @param packageID
	 */
	final void addDataForHomeRole(String packageID){
		// Called when the role picture fails to load, from HANDLER_INIT_ROLE and from
		// replaceRoleImg.
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageid", packageID);
		checkXml("lead_role_info");			// 检查XML中的配角信息
		checkXml("support_role_info");		// 检查XML中的配角信息
		// Lead first, then support (lead only for a one-role package, as getRoleUrl names it).
		// rolePath is rebuilt in the same order and the reply comes back as HANDLER_INIT_ROLE.
		String role = "["+"\""+Tools.getRoleInfo(this, "lead_role_info")+"\""	+
				(peopleCount.equals("1") ? "" : ","+
				"\""+Tools.getRoleInfo(this, "support_role_info")+"\"")+"]";
		
		params.put("role", role);
		rolePath = "http://img3.package.example/"+packageID+"_"+Tools.getRoleMD5(this, "lead_role_info")+"_"+Tools.getRoleMD5(this, "support_role_info")+".png";
		Resource.addDataForHomeRole(mQueue, params, handlerView, null, -1, null,HANDLER_INIT_ROLE);
	}
	
	private void checkXml(String xmlName){
		
		// An empty gender is taken to mean the preference file has not been filled, and
		// Tools.saveRoleForNetwork is then called with a null id.
		if (Tools.readStringPeference(this, xmlName, "gender").equals("")) {
			Tools.saveRoleForNetwork(this, xmlName, null);
		}
		
	}
	
	/**
	 * Static, holding the activity only through a WeakReference, so a queued message does not keep
	 * a finished activity in memory.
	 */
	static class HandlerView extends Handler{
		WeakReference<ShareActivity> mActivity;
		public HandlerView(ShareActivity activity){
			mActivity=new WeakReference<ShareActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ShareActivity activity=mActivity.get();
			// A server reply can come after the screen is gone.
			if (activity == null)
				return;
			// Empty for messages sent with sendEmptyMessage; only HANDLER_LEADING_ROLE reads it.
			Bundle bundle=msg.getData();
			switch (msg.what) {
			case HANDLER_ERROR:
				Toast.makeText(activity, "信息加载出错，请重试...", Toast.LENGTH_SHORT).show();
				if (activity.progressDialog!=null&&activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.finish();
				break;
			case HANDLER_LEADING_ROLE:
				System.out.println("HANDLER_LEADING_ROLE");
				activity.leadingrole.setImageBitmap((Bitmap)bundle.getParcelable("bitmap"));
				// Only the label is shortened; leadRoleName stays whole for the swap to find it in
				// the description.
				String leadName = leadRoleName;
				if(leadName.length()>5)
				{
					leadName = leadName.substring(0, 5)+"...";
				}
				
				activity.leadingroleName.setText(leadName);				// 编辑主角设置头像
				// Registered here so receiveImg() later frees the avatar bitmap.
				activity.receiveImg.put("leadingrole", activity.leadingrole);
				break;
			case HANDLER_IMG_BACKGROUND:			// 适配背景尺寸
				// The placeholder drawable shows both while loading and on failure.
				ImageListener listener = ImageLoader.getImageListener(activity.imgBg, R.drawable.none, R.drawable.none);
				activity.mImageLoader.get(activity.bgPath+Tools.get7NImageSuffix(activity), listener);
				// The role picture goes through HANDLER_INIT_ROLE, which asks the server for it when missing.
				activity.handlerView.sendEmptyMessage(HANDLER_INIT_ROLE);
				break;
			case HANDLER_HIDE_LINE:
				System.out.println("HANDLER_HIDE_LINE");
				if(activity.viewList!=null && activity.viewList.size()>0){
					// Cleared before adding, so a rebuild after a scene edit does not show the
					// faces twice.
					activity.hiddenLin.removeAllViews();
					for(int i=0;i<activity.viewList.size();i++){
						activity.hiddenLin.addView(activity.viewList.get(i));
					}
				}
				break;
			case HANDLER_SUPPORTING_RULE_IMG_VISIBLE:	// 显示配角相关控件
				activity.showImg.setVisibility(View.VISIBLE);
				activity.textShowImg.setVisibility(View.VISIBLE);
				
				activity.btnExchange.setVisibility(View.VISIBLE);
				activity.textExchange.setVisibility(View.VISIBLE);
				activity.tvHide.setVisibility(View.VISIBLE);
				break;
			case HANDLER_DESCRIPTION:				// 设置场景描述
				activity.editText.setText(activity.description);
				break;
			case HANDLER_INIT_ROLE:
				// When the loader reports true, the placeholder and the progress bar are shown;
				// when it reports false, the bar is hidden.
				ImageListener imageListenerRole = ImageLoader.getImageListener(activity.transparentsImg, null, new ImageNullListener() {
					
					@Override
					public void handle(boolean flag, Object http) {
						if(flag)
						{
							activity.transparentsImg.setImageBitmap(((BitmapDrawable)activity.getResources().getDrawable(R.drawable.none)).getBitmap());
							activity.progressBar.setVisibility(View.VISIBLE);
						}else
						{
							if(!flag)
							{
								activity.progressBar.setVisibility(View.GONE);
							}
						}
						
					}
				}, new ImageErrorListener() {
					@Override
					public void handle(Object object) {
						// A failed load asks the server for the composite picture through
						// addDataForHomeRole.
						activity.addDataForHomeRole(activity.packageID);
					}
				});
				// Uses the static hashes in Tools, lead before support.
				activity.mImageLoader.get(activity.getRoleUrl()+Tools.get7NImageSuffix(activity), imageListenerRole);
				break;
			case HANDLER_EXCHANGE_ROLE:
				ImageListener imageListenerchangeRole = ImageLoader.getImageListener(activity.transparentsImg, null, new ImageNullListener() {
					
					@Override
					public void handle(boolean flag, Object http) {
						if(flag)
						{
							activity.transparentsImg.setImageBitmap(((BitmapDrawable)activity.getResources().getDrawable(R.drawable.none)).getBitmap());
							activity.progressBar.setVisibility(View.VISIBLE);
						}else
						{
							if(!flag)
							{
								activity.progressBar.setVisibility(View.GONE);
							}
						}
						
					}
				}, new ImageErrorListener() {
					@Override
					public void handle(Object object) {
						// A failed swapped-picture load asks the server through exchangeData.
						activity.exchangeData(activity.packageID);
					}
				});
				// Support hash first and lead hash second, the reverse of getRoleUrl.
				String path = "http://img3.package.example/"+activity.packageID+"_"+Tools.MD5Support+"_"+Tools.MD5Leader+".png";
				activity.mImageLoader.get(path+Tools.get7NImageSuffix(activity), imageListenerchangeRole);
				break;
			}
			// Runs after every message, so the first message handled closes the loading dialog.
			if(activity.progressDialog!=null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
		}
		
	}
	
	
	
	
	/**
	 * 动画效果   角色显示
	 */
	class RoleImgClick implements OnClickListener{
		/**
		 * Measured height of the strip at the moment of opening, 144 pixels on a 1280-pixel-tall
		 * screen as set in initView.
		 */
		private int linHeigh;

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ShareActivity.this, "1_2添加配角");
			if (status==0) {
				// Set before the animations start, so a second tap while they run goes to
				// hiddenLinNew.
				status = 1;
				linHeigh = horizontalScrollView.getHeight();
				// Moves the main layout down by the strip height over 500 ms while the strip
				// slides in from above over 490 ms.
				TranslateAnimation maintranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, linHeigh);
				maintranslateAnimation.setDuration(500);
				maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout,linHeigh,true));
				mainLayout.setAnimation(maintranslateAnimation);
				mainLayout.startAnimation(maintranslateAnimation);
				
				TranslateAnimation hiddentranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, -linHeigh, Animation.ABSOLUTE, 0);
				hiddentranslateAnimation.setDuration(490);
				hiddentranslateAnimation.setAnimationListener(new AnimationLis(horizontalScrollView, WebUtil.TITLE_HEIGH, true));
				horizontalScrollView.setAnimation(hiddentranslateAnimation);
				horizontalScrollView.startAnimation(hiddentranslateAnimation);
				ImageView img=(ImageView) v;
				textShowImg.setText(R.string.canel_support_role);
				// The add button turns into a cancel button while the strip is open.
				img.setImageResource(R.drawable.share_cancel);
				
			}else if (status==1) {
				hiddenLinNew(v);
			}
		}
		
	}
	
	private void hiddenLinNew(View v)
	{
		// Reverses RoleImgClick: the main layout moves up by the strip height and the strip slides
		// out upward over 510 ms, then the add icon and label return.
		status = 0;
		int linHeigh = horizontalScrollView.getHeight();
		TranslateAnimation maintranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -linHeigh);
		maintranslateAnimation.setDuration(500);
		maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout, 0, true));
		mainLayout.setAnimation(maintranslateAnimation);
		mainLayout.startAnimation(maintranslateAnimation);
		
		TranslateAnimation hiddentranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -linHeigh);
		hiddentranslateAnimation.setDuration(510);
		hiddentranslateAnimation.setAnimationListener(new AnimationLis(horizontalScrollView, WebUtil.TITLE_HEIGH, true));
		horizontalScrollView.setAnimation(hiddentranslateAnimation);
		horizontalScrollView.startAnimation(hiddentranslateAnimation);
		ImageView imageView=(ImageView) v;
		imageView.setImageResource(R.drawable.share_add);
		textShowImg.setText(R.string.add_support_role);
	}
	
	
	/**
	 * Closes the strip through hiddenLin and resets the image view it was built with to the add
	 * icon.
	 */
	class DeleteClick implements OnClickListener{
		private ImageView roleImgView;
		public DeleteClick(ImageView imageView){
			this.roleImgView=imageView;
		}

		@Override
		public void onClick(View v) {
			hiddenLin(v, roleImgView);
		}

	}
	
	class replaceRoleImg implements OnClickListener{
		private String id;
		
		replaceRoleImg(String id){
			this.id=id;
		}
		@Override
		public void onClick(View v) {
			// Closes the strip and resets showImg's icon before loading the new picture.
			hiddenLin(hideImg, showImg);
			ImageListener imageListenerRole = ImageLoader.getImageListener(transparentsImg, null, new ImageNullListener() {
				
				@Override
				public void handle(boolean flag, Object http) {
					if(flag)
					{
						progressBar.setVisibility(View.VISIBLE);
					}else
					{
						if(!flag)
						{
							progressBar.setVisibility(View.GONE);
						}
					}
					
				}
			}, new ImageErrorListener() {
				@Override
				public void handle(Object object) {
					addDataForHomeRole(packageID);
				}
			});
			// The lead hash is read before the new supporting role is saved; the support hash is
			// read after updateRole, so the picture name pairs the lead with the new role.
			String MD5Leader = Tools.getRoleMD5(ShareActivity.this, "lead_role_info");
			Tools.saveRoleForNetwork(ShareActivity.this, "support_role_info",id);
			Tools.updateRole(ShareActivity.this);
			String MD5Support = Tools.getRoleMD5(ShareActivity.this, "support_role_info");
			mImageLoader.get( "http://img3.package.example/"+packageID+"_"+MD5Leader+"_"+MD5Support+".png"+Tools.get7NImageSuffix(ShareActivity.this), imageListenerRole);
			// Every occurrence of the old supporting name in the caption becomes the new name, for
			// example "A meets B" becomes "A meets C" when B is replaced by C. supportRoleName is
			// updated only after this, so the replace still finds the old name.
			description = description.replace(supportRoleName, Tools.readStringPeference(ShareActivity.this, "support_role_info", "name"));
			editText.setText(description);
			supportRoleName = Tools.readStringPeference(ShareActivity.this, "support_role_info", "name");
		}

	}
	
	class exchangeRoleImg implements OnClickListener{

		/**
		 * Belongs to the listener created in initView, so each init starts again with true; true
		 * means the next tap loads the support-first picture.
		 */
		boolean state = true;
		@Override
		public void onClick(View v) {
			ImageListener listenerRole = ImageLoader.getImageListener(transparentsImg, null, new ImageNullListener() {
				
				@Override
				public void handle(boolean flag, Object http) {
					if(flag)
					{
						transparentsImg.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.none)).getBitmap());
						progressBar.setVisibility(View.VISIBLE);
					}else
					{
						if(!flag)
						{
							progressBar.setVisibility(View.GONE);
						}
					}
					
				}
			}, new ImageErrorListener() {
				@Override
				public void handle(Object object) {
					exchangeData(packageID);
				}
			});
			
			String MD5Leader = Tools.getRoleMD5(ShareActivity.this, "lead_role_info");
			Tools.updateRole(ShareActivity.this);
			String MD5Support = Tools.getRoleMD5(ShareActivity.this, "support_role_info");
			String path ;
			// Swaps the two names of the caption shown in three steps through the placeholder
			// "text", so the second replacement does not also rewrite the name the first one
			// inserted; swapping back swaps them back. Any "text" already in the description also
			// ends up as the lead name.
			String desc = description.replace(supportRoleName, "text");
			Log.d("des", desc);
			String des = desc.replace(leadRoleName, Tools.readStringPeference(ShareActivity.this, "support_role_info", "name"));
			Log.d("des", des);
			String dess = des.replace("text", Tools.readStringPeference(ShareActivity.this,"lead_role_info", "name"));
			Log.d("des", dess);
			description = dess;
			editText.setText(dess);
			// Alternates between the support-first and lead-first picture names on each tap.
			if(state)
			{
				path= "http://img3.package.example/"+packageID+"_"+MD5Support+"_"+MD5Leader+".png";
				state = false;
			}
			else
			{
				path= "http://img3.package.example/"+packageID+"_"+MD5Leader+"_"+MD5Support+".png";
				state = true;
			}
			
			mImageLoader.get( path + Tools.get7NImageSuffix(ShareActivity.this), listenerRole);
		}
		
	}
	
	/**
	 * 收起布局
	 * @param v
	 * @param roleImgView
	 */
	private void hiddenLin(View v,ImageView roleImgView){
		// Uses a fixed height of y*66/960*3/2 rather than the measured one; a 1280-pixel-tall
		// screen gives 88*3/2 = 132.
		status = 0;
		int linHeigh = WebUtil.screenWH.y*66/960*3/2;
		TranslateAnimation maintranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -linHeigh);
		maintranslateAnimation.setDuration(500);
		maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout, 0, true));
		mainLayout.setAnimation(maintranslateAnimation);
		mainLayout.startAnimation(maintranslateAnimation);
		
		TranslateAnimation hiddentranslateAnimation=new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -linHeigh);
		hiddentranslateAnimation.setDuration(510);
		hiddentranslateAnimation.setAnimationListener(new AnimationLis(horizontalScrollView, WebUtil.TITLE_HEIGH, true));
		horizontalScrollView.setAnimation(hiddentranslateAnimation);
		horizontalScrollView.startAnimation(hiddentranslateAnimation);
		
		roleImgView.setImageResource(R.drawable.share_add);
		textShowImg.setText(R.string.add_support_role);
	}
	/**
	 * Crops the shared area from a full-window capture. Left edge is imgBg's x; the top skips the
	 * status bar, the title (TITLE_HEIGH) and the header, plus the strip height while the strip is
	 * open (status == 1). For a 1280-pixel-tall screen with a 50-pixel status bar, the top is 50 +
	 * 98 + 153 = 301, or 445 with the strip open. Height covers the background, the description
	 * and a margin of y*15/960*3/2. Bitmap.createBitmap throws IllegalArgumentException if this
	 * region runs past the captured bitmap.
	 */
	private Bitmap getSceenbmp(){
		View decorview = ShareActivity.this.getWindow().getDecorView();	
		// Captures the whole window, including the status bar, so the crop offsets have to account
		// for it.
		Bitmap bmp = ImgUtil.convertViewToBitmap(decorview);
		Rect rect = new Rect();
		decorview.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is the status bar height.
		int statusHeigh = rect.top;
		int titleHead = WebUtil.screenWH.y*77/960*3/2;
		int linHeigh =  WebUtil.screenWH.y*72/960*3/2;
		// The crop starts at imgBg's horizontal position within its parent.
		int topX = (int)imgBg.getX();
		Bitmap crateBmp = Bitmap.createBitmap(bmp, topX, status==0?WebUtil.TITLE_HEIGH+statusHeigh+titleHead:WebUtil.TITLE_HEIGH+statusHeigh+titleHead+linHeigh,
				imgBg.getWidth(), imgBg.getHeight()+editText.getHeight()+WebUtil.screenWH.y*15/960*3/2);
		// The full capture is released once the crop has been taken.
		ImgUtil.recycleBmp(bmp);
		return crateBmp;
	}
	
	
	/**
	 * Changes only the text on screen; the description field, which the name swaps rewrite, keeps
	 * its old value.
	 */
	public void setDescription(String description){
		editText.setText(description);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens an analytics session while the screen is visible; onPause closes it.
		MobclickAgent.onResume(getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		// Drops the listener this activity registered with the shared ShareBtnClick instance.
		ShareBtnClick.getInstance().unregisterListener();  // 解除从本Activity注册的监听事件
		receiveImg();
		// Cancels queued Volley requests whose tag is this activity.
		mQueue.cancelAll(this);
		super.onDestroy();
	}
	
	@Override
	public void receiveImg()
	{
		// For each tracked view, takes its bitmap and skips it when it is null or already
		// recycled. Otherwise the view is detached from the bitmap before the bitmap is recycled.
		// The map is cleared at the end, so a second call does nothing.
		Iterator<String> it = receiveImg.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			ImageView img = receiveImg.get(key);
			if(img!=null)
			{
				Bitmap bmp = ImgUtil.getBmpFromImg(img);
				if(bmp==null||bmp.isRecycled())
				{
					System.out.println("key = " + key);
					System.out.println("continue");
					continue;
				}
				// The view must drop the bitmap first; drawing a recycled bitmap throws.
				img.setImageBitmap(null);
				ImgUtil.recycleBmp(bmp);
			}
			System.gc();
		}
		receiveImg.clear();
	}
	
	private void initTextbubble(){
		
		// "自定义"文本框设置属性
		edBubbleLeft = (EditText)findViewById(R.id.edBubbleLeft);
		edBubbleLeft.setBackgroundResource(R.drawable.text_bubble_left);
		edBubbleLeft.setMaxWidth((int)(Tools.defaultProratedX * Tools.dp2px(ShareActivity.this, 150)));
		edBubbleLeft.setVisibility(View.GONE);
		edBubbleLeft.setOnTouchListener(new mTouchForTextBubble());
		
		edBubbleRight = (EditText)findViewById(R.id.edBubbleRight);
		edBubbleRight.setBackgroundResource(R.drawable.text_bubble_right);
		edBubbleRight.setMaxWidth((int)(Tools.defaultProratedX * Tools.dp2px(ShareActivity.this, 150)));
		edBubbleRight.setVisibility(View.GONE);
		edBubbleRight.setOnTouchListener(new mTouchForTextBubble());
		
		edCloudLeft = (EditText)findViewById(R.id.edCloudLeft);
		edCloudLeft.setBackgroundResource(R.drawable.text_cloud_left);
		edCloudLeft.setMaxWidth((int)(Tools.defaultProratedX * Tools.dp2px(ShareActivity.this, 150)));
		edCloudLeft.setVisibility(View.GONE);
		edCloudLeft.setOnTouchListener(new mTouchForTextBubble());
		
		edCloudRight = (EditText)findViewById(R.id.edCloudRight);
		edCloudRight.setBackgroundResource(R.drawable.text_cloud_right);
		edCloudRight.setMaxWidth((int)(Tools.defaultProratedX * Tools.dp2px(ShareActivity.this, 150)));
		edCloudRight.setVisibility(View.GONE);
		edCloudRight.setOnTouchListener(new mTouchForTextBubble());
		
		
		textBubbleLeft = (ImageView)findViewById(R.id.textBubbleLeft);
		// Icons start in the "_on" state to match BUTTON_ON.
		textBubbleLeft.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_bubble_left_on)));
		textBubbleRight = (ImageView)findViewById(R.id.textBubbleRight);
		textBubbleRight.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_bubble_right_on)));
		textCloudLeft = (ImageView)findViewById(R.id.textCloudLeft);
		textCloudLeft.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_cloud_left_on)));
		textCloudRight = (ImageView)findViewById(R.id.textCloudRight);
		textCloudRight.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_cloud_right_on)));
		
		textBubbleLeft.setOnClickListener(clickForTextBubble);
		textBubbleRight.setOnClickListener(clickForTextBubble);
		textCloudLeft.setOnClickListener(clickForTextBubble);
		textCloudRight.setOnClickListener(clickForTextBubble);
		// Registered so receiveImg() frees the decoded icon bitmaps.
		receiveImg.put("textBubbleLeft", textBubbleLeft);
		receiveImg.put("textBubbleRight", textBubbleRight);
		receiveImg.put("textCloudLeft", textCloudLeft);
		receiveImg.put("textCloudRight", textCloudRight);
	}
	
	class mClickForTextBubble implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity. Each tap flips that button's state, swaps its
			// icon and shows or hides its editor. An analytics event is logged only when an editor
			// is opened.
			if(v == textBubbleLeft){
				switch (statustextBubbleLeft) {
				case BUTTON_PRESS:
					statustextBubbleLeft = BUTTON_ON;
					textBubbleLeft.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_bubble_left_on)));
					edBubbleLeft.setVisibility(View.GONE);
					break;

				case BUTTON_ON:
					MobclickAgent.onEvent(ShareActivity.this, "1_2添加对话框");
					statustextBubbleLeft = BUTTON_PRESS;
					textBubbleLeft.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_bubble_left_press)));
					edBubbleLeft.setVisibility(View.VISIBLE);
				default:
					break;
				}
			}else if(v == textBubbleRight){
				switch (statustextBubbleRight) {
				case BUTTON_PRESS:
					statustextBubbleRight = BUTTON_ON;
					textBubbleRight.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_bubble_right_on)));
					edBubbleRight.setVisibility(View.GONE);
					break;

				case BUTTON_ON:
					MobclickAgent.onEvent(ShareActivity.this, "1_2添加对话框2");
					statustextBubbleRight = BUTTON_PRESS;
					textBubbleRight.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_bubble_right_press)));
					edBubbleRight.setVisibility(View.VISIBLE);
				default:
					break;
				}
			}else if(v == textCloudLeft){
				switch (statustextCloudLeft) {
				case BUTTON_PRESS:
					statustextCloudLeft = BUTTON_ON;
					textCloudLeft.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_cloud_left_on)));
					edCloudLeft.setVisibility(View.GONE);
					break;

				case BUTTON_ON:
					MobclickAgent.onEvent(ShareActivity.this, "1_2添加对话框3");
					statustextCloudLeft = BUTTON_PRESS;
					textCloudLeft.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_cloud_left_press)));
					edCloudLeft.setVisibility(View.VISIBLE);
				default:
					break;
				}
			}else if(v == textCloudRight){
				switch (statustextCloudRight) {
				case BUTTON_PRESS:
					statustextCloudRight = BUTTON_ON;
					textCloudRight.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_cloud_right_on)));
					edCloudRight.setVisibility(View.GONE);
					break;

				case BUTTON_ON:
					MobclickAgent.onEvent(ShareActivity.this, "1_2添加对话框4");
					statustextCloudRight = BUTTON_PRESS;
					textCloudRight.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.text_cloud_right_press)));
					edCloudRight.setVisibility(View.VISIBLE);
				default:
					break;
				}
			}
		}

	}

	class mTouchForTextBubble implements OnTouchListener{

		private int lastX, lastY;
		/**
		 * Largest movement in pixels, along each axis, for a press to count as a tap.
		 */
		private int mDistance = 10;
		private int downX, downY,upX,upY;
		private int rangeDifferenceX;
		private int rangeDifferenceY;
		private long timeDown = 0;
		private int moveX,moveY;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				 downX = (int)event.getRawX();
	                downY = (int)event.getRawY();
				// The first touch on any bubble fixes the shared origin that later drags are
				// measured from.
				if(bubbleDefaultY == 0){
					bubbleDefaultY = event.getRawY();
				}
				if(bubbleDefaultX == 0){
					bubbleDefaultX = event.getRawX();
				}
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				System.out.println("lastX = " + lastX + "; lastY = " + lastY);
				timeDown = System.currentTimeMillis();				// 记录按下的时间
				break;

			case MotionEvent.ACTION_MOVE:
			{
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int top = v.getTop() + dy;
				int left = v.getLeft() + dx;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;
				int bottomLimit = WebUtil.screenWH.y;				// 底部Bottom
				if (top <= 0) {
					top = 0;
				}
				if (top >= WebUtil.screenWH.y - v.getHeight()) {
					top = bottomLimit - v.getHeight();
				}
				if (left >= WebUtil.screenWH.x - v.getWidth()) {
					left = WebUtil.screenWH.x - v.getWidth();
				}
				
				// 跟随手指移动
				moveX = (int)(event.getRawX() - bubbleDefaultX);
				moveY = (int)(event.getRawY() - bubbleDefaultY);
				if(moveX < 0){
					moveX = 0;
				}else if( (moveX + v.getWidth()) > WebUtil.screenWH.x){
					moveX = WebUtil.screenWH.x - v.getWidth();
				}
				if(moveY < 0){
					moveY = 0;
				}else if( (moveY + v.getHeight()) > bgHight){			// 不超出背景图片的显示高度
					moveY = bgHight - v.getHeight();
				}
				v.setX(moveX);      
				v.setY(moveY);
				break;
			}

			// A press counts as a tap when both offsets between down and up lie within ±10. A down
			// at (100,200) and an up at (106,195) is a tap and makes the editor focusable so it
			// can take text; an up at (130,200) is a drag and leaves it unfocusable.
			case MotionEvent.ACTION_UP:
				upX = (int) event.getRawX();
	            upY = (int) event.getRawY();
	            rangeDifferenceX = upX - downX;
	            rangeDifferenceY = upY - downY;
	            if(rangeDifferenceX > 0 && rangeDifferenceX <= mDistance)
	            {
	            	 if(rangeDifferenceY >= 0 && rangeDifferenceY <= mDistance)
	            	 {
	                     v.setFocusable(true);
	                     v.setFocusableInTouchMode(true);
	                     Log.d("是否是点击事件：","true");
	            	 } 
	            	 else if (rangeDifferenceY <= 0 && rangeDifferenceY >= -mDistance)
	                 {
	            		 v.setFocusable(true);
	                     v.setFocusableInTouchMode(true);
	                     Log.d("是否是点击事件：","true");
	            	 }
	            	 else
	            	 {
	            		 v.setFocusable(false);
	                     v.setFocusableInTouchMode(false);
	                     Log.d("是否是点击事件：","false");
	            	 }
	            }
	            else if (rangeDifferenceX <= 0 && rangeDifferenceX >= -mDistance)
	            {
	               if(rangeDifferenceY >= 0 && rangeDifferenceY <= mDistance)
	               {
	                  v.setFocusable(true);
	                  v.setFocusableInTouchMode(true);
	                  Log.d("是否是点击事件：","true");
	               } 
	               else if (rangeDifferenceY <= 0 && rangeDifferenceY >= -mDistance)
	               {
	            	   v.setFocusable(true);
	                   v.setFocusableInTouchMode(true);
	                   Log.d("是否是点击事件：","true");
	               }
	               else
	               {
	            	   v.setFocusable(false);
	                   v.setFocusableInTouchMode(false);
	                   Log.d("是否是点击事件：","false");
	               }
	            }
	            else
	            {
	            	v.setFocusable(false);
	                v.setFocusableInTouchMode(false);
	                Log.d("是否是点击事件：","false");
	            }
				break;
			}
			// Returning false leaves the event unconsumed, so the EditText still handles it
			// itself.
			return false;
		}
	}

}
