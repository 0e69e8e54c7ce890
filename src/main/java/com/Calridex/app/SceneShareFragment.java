/*
 * Builds a share screen for one scene package entirely in code: a title bar, a hidden row of face
 * thumbnails that slides in from the right, a head panel with the lead face and add and delete
 * buttons, and the scene picture with its dialogue text and a share button. The full constructor
 * reads the package's changeable elements and the lead face from the local databases, then stores
 * its inputs as arguments so onAttach can restore them when the system recreates the fragment.
 * onCreateView must run InitHeadPanel before InitHeadImg, because the first sets screenWH and
 * editText, which InitScene reads. Picking a face swaps the scene bodies through
 * ImgUtil.ReplaceBody. The share button crops a window capture and hands it to ShareBtnClick, and
 * snsPostListener saves the PNG and a database row when the share starts.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneElement;
import com.Calridex.app.Db.DBSceneShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SceneShareFragment extends Fragment {

	private Activity activity;

	private Context context;

	private ImageView showImg;
	private ImageView hideImg;
	private RelativeLayout panelLayout;

	private LinearLayout hiddenLin;

	/**
	 * Screen size in pixels, first set in InitHeadPanel; InitScene, the list animations and
	 * getSceenbmp all read it, so it is null until onCreateView has built the head panel.
	 */
	private Point screenWH;
	/**
	 * Maps role + "_" + pid to sid for each element of this package whose changeable column is
	 * "1"; filled once in the full constructor.
	 */
	private HashMap<String, String> changePort;
	LinearLayout linScene;

	private int status;//0列表隐藏，1列表呈现。

	private String packageSid;//背景图片
	private String packageId;//背景ID
	private String description;//场景对话
	private LinearLayout mainLayout;//主layout

	/**
	 * 具体的分享内容
	 */
	private UMSocialService mController;

	/**
	 * Static, so it is shared by every instance; set true each time onCreateView runs and never
	 * reset in this class.
	 */
	public static boolean isShowing;

	private int leadRole;//主角
	private String selectRole;//选中交换的角色

	/**
	 * Used when the system recreates the fragment. Before attachment getActivity gives null, so
	 * context normally stays null here, which is what onAttach checks to restore the fields from
	 * the arguments.
	 */
	public SceneShareFragment() {
		activity = getActivity();
		if (activity != null) {
			context = activity.getApplicationContext();
		}
	}
	
	/**
	 * Size of the background after it is scaled to the screen width; BgWidth is also the width of
	 * the shared crop.
	 */
	private int BgHeigh;
	private int BgWidth;
	private ImageView transparentsImg;//透明测试图片
	private ImageView imgBtn;//分享按钮
	private TextView editText;
	private SceneActivity sceneActivity;
	/**
	 * Factor that fits the background to the screen width, e.g. a 720 px wide picture on a 1080 px
	 * screen gives 1.5; the overlays, the body swaps and ShareEdit reuse it so everything lines up
	 * with the background.
	 */
	private float scenescale;

	
	 private SocializeListeners.SnsPostListener snsPostListener; 
	
	/**
	 * Last capture from getSceenbmp, set in the share button click before Share is called and
	 * written to disk by snsPostListener.onStart.
	 */
	private Bitmap ScreenBmp;

	public SceneShareFragment(Activity activity, String packageId, String packageSid,
			String description) {
		this.activity = activity;
		this.packageSid = packageSid;
		context = activity.getApplicationContext();
		// The cast means the host must be a SceneActivity; any other activity throws
		// ClassCastException here.
		sceneActivity = (SceneActivity) activity;
		this.packageId = packageId;
		this.description = description;
		status = 0;
		changePort = new HashMap<String, String>();
		DBSceneElement sce = new DBSceneElement(context);
		// Looks up the rows where packageId matches this package and changeable is "1".
		Cursor changePortCursor = sce.select(new String[] { "packageId",
				"changeable" }, new String[] { packageId, "1" });
		changePortCursor.moveToFirst();
		while (!changePortCursor.isAfterLast()) {
			String role = changePortCursor.getString(changePortCursor
					.getColumnIndex("role"));
			String pid = changePortCursor.getString(changePortCursor.getColumnIndex("pid"));
			String sid = changePortCursor.getString(changePortCursor.getColumnIndex("sid"));
			// A role with several pids gets one entry per pid; a repeated role_pid key keeps the
			// sid of the later row.
			changePort.put(role + "_" + pid, sid);
			changePortCursor.moveToNext();
		}

		changePortCursor.close();

		DBFaceDetail DbF = new DBFaceDetail(context);
		Cursor c = DbF.select(new String[] { "islead" },
				new String[] { "1" });
		// leadRole comes from getLeadId, while selectRole is read from the first islead = "1" row,
		// so at least one lead row must exist for the getString below.
		leadRole = DbF.getLeadId();
		c.moveToFirst();

		selectRole = c.getString(c
				.getColumnIndex("roleId"));

		DbF.close();
		sce.close();

		// Kept in the arguments too: an instance the system recreates through the empty
		// constructor gets them back in onAttach.
		Bundle args = new Bundle();
		args.putString("packageId", packageId);
		args.putString("packageSid", packageSid);
		args.putString("description", description);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isShowing = true;

		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		rl.setBackgroundColor(Color.WHITE);

		// Order matters: InitHeadPanel sets screenWH and creates editText, and InitHeadImg reaches
		// InitScene, which uses both.
		InitHeadPanel(rl);
		InitHeadImg(rl);

		// Built after the views but used only when the share button is clicked, by which time
		// ScreenBmp holds the capture.
		snsPostListener = new SnsPostListener() {  
            @Override  
            public void onStart() {  
            	  
            	// When a share starts, the capture is saved as a PNG named by the current time in
            	// milliseconds. The row is inserted with that path and the current text once the
            	// file is written.
            	DBSceneShare db = new DBSceneShare(activity.getApplicationContext());
            	
            	Date now = new Date();
        		long time = now.getTime();
                String mkdirstr = Constant.IMAGE_CREATEPATH + "ShareScreen";
        		File mkdir = new File(mkdirstr);
        		// mkdirs also creates missing parent folders; its result is not checked, so a
        		// failure shows up as an exception from FileOutputStream and is caught below.
        		if(!mkdir.exists()){
        			mkdir.mkdirs();
        		}
        		String fileName = mkdirstr+"/" + time +".png";
        		File file = new File(fileName);
        		try {
        			@SuppressWarnings("resource")
					FileOutputStream out = new FileOutputStream(file);
        			// The quality value has no effect for PNG, which is lossless.
        			ScreenBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        			out.flush();
        			out.close();
        			// The row is inserted only after the file is written and closed; any failure
        			// above skips the insert, but db is still closed below.
        			db.insert(packageId,fileName,editText.getText().toString());
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		db.close();
        		MobclickAgent.onEvent(context, "分享");
            }  
            // Nothing happens when the share finishes, so the file and row stay whether or not the
            // post succeeds.
            @Override  
            public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {   
            }  
        };  

        
        
		return rl;

	}

	

	/**
	 * Adds the title bar and the face list row to rl; each face from DBFaceDetail becomes a
	 * thumbnail scaled to the row height, with a replaceRoleImg listener for its roleId.
	 */
	private void InitHeadPanel(RelativeLayout rl) {
		editText = new TextView(context);
		RelativeLayout head = new RelativeLayout(context);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, WebUtil.TITLE_HEIGH
		);
		head.setLayoutParams(headParams);
		head.setBackgroundColor(getResources().getColor(R.color.share_head));
		
		ImageView headImg=new ImageView(context);
		
		headImg.setImageDrawable(getResources().getDrawable(R.drawable.share));
		headImg.setAdjustViewBounds(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		head.addView(headImg, lp);
		rl.addView(head);
		hiddenLin = new LinearLayout(context);
		hiddenLin.setOrientation(LinearLayout.HORIZONTAL);
		hiddenLin.setBackgroundColor(getResources().getColor(R.color.share_hiddenLin));

		screenWH = ImgUtil.getScreen(activity);
		// The integer math runs left to right, so the multiply comes before any truncation. For
		// example, a 1920 px screen gives 1920*66/960*3/2 = 198. The same expression is repeated
		// in RoleImgClick, hiddenLin and getSceenbmp, and all four must agree or the slide and the
		// crop will not match the row height.
		int linHeigh = screenWH.y * 66 / 960 * 3 / 2;
		hiddenLin.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, linHeigh));
		DBFaceDetail DbsContorl = new DBFaceDetail(context);
		Cursor c = DbsContorl.select(null, null);

		Cursor islead = DbsContorl.select(new String[] { "islead" }, new String[]{"1"});
		islead.moveToFirst();
		islead.getString(islead.getColumnIndex("gender"));

		c.moveToFirst();
		while (!c.isAfterLast()) {
			String ImgUrl = c.getString(c
					.getColumnIndex("imgname"));
			String roleID = c.getString(c
					.getColumnIndex("roleId"));
			Bitmap imgBmp = ImgUtil.toRect(BitmapFactory.decodeFile(ImgUrl));
			// Fits the face to the row height, e.g. a 132 px tall face in a 198 px row gives 1.5.
			float scale = (float) linHeigh / (float) imgBmp.getHeight();

			imgBmp = ImgUtil.ImageViewZoomBitmap(context, imgBmp, scale);
			ImageView expressionImg = new ImageView(context);
			expressionImg.setImageBitmap(imgBmp);
			expressionImg.setOnClickListener(new replaceRoleImg(roleID));
			// Assigned on every pass, so WebUtil.costarName ends up holding the second entry of
			// getDescriptName for the last row.
			WebUtil.costarName=DbsContorl.getDescriptName(roleID)[1];
			expressionImg.setPadding(0, 0, 10, 0);

			hiddenLin.addView(expressionImg);
			c.moveToNext();
		}

		// Starts one screen width to the right, off screen, and below the title bar; RoleImgClick
		// slides it to x = 0.
		hiddenLin.setTranslationX(screenWH.x);
		hiddenLin.setTranslationY(WebUtil.TITLE_HEIGH);
		rl.addView(hiddenLin);
		DbsContorl.close();
	}

	/**
	 * Builds mainLayout: the head panel with the lead face and the add and delete buttons,
	 * followed by the scene from InitScene, all shifted down by the title height.
	 */
	private void InitHeadImg(RelativeLayout backgroundRel) {
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		panelLayout = new RelativeLayout(context);
		panelLayout.setBackgroundColor(getResources().getColor(R.color.backgrount_roleList));

		Point screen = ImgUtil.getScreen(activity);
		// For example, a 1920 px tall screen gives 1920*77/960*3/2 = 231, the same titleHead value
		// that getSceenbmp skips when cropping.
		int headBackHeigh = screen.y * 77 / 960 * 3 / 2;
		panelLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, headBackHeigh));

		DBSceneElement SceE = new DBSceneElement(context);
		// Rows of this package with pid 301; their count decides below whether the add button is
		// shown.
		Cursor body = SceE.select(
				new String[] { "packageId", "pid" },
				new String[] { packageId, String.valueOf(301) });
		DBFaceDetail DbSControl = new DBFaceDetail(context);
		Cursor leadCur = DbSControl.select(
				new String[] { "islead" },
				new String[] { "1" });
		leadCur.moveToFirst();
		String leadimgSrc = leadCur.getString(leadCur
				.getColumnIndex("imgname"));
		DbSControl.close();
		try {
			Bitmap roleBmp = BitmapFactory.decodeStream(getResources()
					.getAssets().open("share_add.png"));


			Bitmap leadingroleBmp = ImgUtil.toRect(BitmapFactory.decodeFile(leadimgSrc));
			// Scales the lead face to the height of share_add.png so the face and the buttons line
			// up, e.g. a 100 px button and a 200 px face give 0.5.
			float scale = (float) roleBmp.getHeight()
					/ (float) leadingroleBmp.getHeight();

			leadingroleBmp = ImgUtil.ImageViewZoomBitmap(context, leadingroleBmp,
					scale);

			ImageView leadingrole = new ImageView(context);
			leadingrole.setImageBitmap(leadingroleBmp);
			// Puts the face 20 px left of the centre and the buttons 20 px right of it; e.g. on a
			// 1080 px screen a 150 px wide face gets x = 540 - 150 - 20 = 370. The moveY values
			// centre each image vertically in the panel.
			float moveX = screen.x / 2 - leadingroleBmp.getWidth() - 20;
			float moveY = headBackHeigh / 2 - leadingroleBmp.getHeight() / 2;
			leadingrole.setTranslationX(moveX);
			leadingrole.setTranslationY(moveY);
			panelLayout.addView(leadingrole);

			showImg = new ImageView(context);
			showImg.setImageBitmap(roleBmp);

			float moveScondX = screen.x / 2 + 20;
			float moveScondY = headBackHeigh / 2 - roleBmp.getHeight() / 2;
			showImg.setTranslationX(moveScondX);
			showImg.setTranslationY(moveScondY);

			panelLayout.addView(showImg);
			Bitmap cancelBmp=BitmapFactory.decodeStream(getResources()
					.getAssets().open("delete.png"));
			hideImg=new ImageView(context);
			hideImg.setImageBitmap(cancelBmp);
			float moveCancelX = screen.x / 2 + 20;
			float moveCancelY = headBackHeigh / 2 - roleBmp.getHeight() / 2;
			hideImg.setTranslationX(moveCancelX);
			hideImg.setTranslationY(moveCancelY);
			// The delete button sits on the add button's spot and stays hidden until RoleImgClick
			// swaps them.
			hideImg.setVisibility(View.INVISIBLE);
			panelLayout.addView(hideImg);
			// The add button shows only when exactly two pid 301 rows exist; hideImg is added
			// either way.
			if (body.getCount() != 2) {
				showImg.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		body.close();
		SceE.close();

		mainLayout.addView(panelLayout);

		linScene = InitScene();
		mainLayout.addView(linScene);
		// Each button is given the other, so a click hides the clicked one and shows its partner.
		showImg.setOnClickListener(new RoleImgClick(hideImg));
		hideImg.setOnClickListener(new DeleteClick(showImg));
		mainLayout.setTranslationX(0);
		// Moves the whole layout below the title bar; RoleImgClick and hiddenLin shift it by one
		// list row and back.
		mainLayout.setTranslationY(WebUtil.TITLE_HEIGH);
	
		backgroundRel.addView(mainLayout);
	}

	/**
	 * Body views of the scene, filled and updated by ImgUtil.ReplaceBody.
	 */
	private HashMap<String, ImageView> roleImgs;
	private HashMap<String, ImageView> expressionImgs;

	private ImageView share_EditImg;
	private ImageView shareEditIconImg;
	private int shareEditIconImgHeigh;
	/**
	 * Vertical offset of the edit icon; together with shareEditIconImgHeigh it sets the height of
	 * the shared crop.
	 */
	private float shareEditIconImgMoveY;
	
	/**
	 * Builds the scene area. With a packageSid it shows that background plus the edit overlays;
	 * with an empty packageSid it shows nowifi.png and adds no overlays, so transparentsImg and
	 * share_EditImg stay null and the null checks in the share click skip them.
	 */
	private LinearLayout InitScene() {

		roleImgs = new HashMap<String, ImageView>();
		expressionImgs = new HashMap<String, ImageView>();
		LinearLayout linScene = new LinearLayout(context);
		linScene.setOrientation(LinearLayout.VERTICAL);
		linScene.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		linScene.setBackgroundColor(Color.WHITE);

		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		ImageView imgBg = new ImageView(context);
		imgBg.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		Bitmap bmp = null;
		// Only an empty packageSid takes the fallback branch below.
		if(!"".equals(packageSid)){
			bmp = BitmapFactory.decodeFile(ImgUtil.getImageFile(packageSid));

			scenescale = screenWH.x * 1.0f / bmp.getWidth();
			bmp = ImgUtil.ImageViewZoomBitmap(context, bmp, scenescale);

			BgHeigh = bmp.getHeight();
			BgWidth = bmp.getWidth();

			imgBg.setImageBitmap(bmp);
			rl.addView(imgBg);
			
			RelativeLayout scenerel = new RelativeLayout(context);
			RelativeLayout.LayoutParams Mparams = new RelativeLayout.LayoutParams(
					bmp.getWidth(), bmp.getWidth()*3/4);
			scenerel.setLayoutParams(Mparams);
			rl.addView(scenerel);

			
			try {
				Bitmap share_EditBmp=BitmapFactory.decodeStream(getResources()
						.getAssets().open("share_edit.png"));
					share_EditBmp=ImgUtil.ImageViewZoomBitmap(context, share_EditBmp, scenescale);
					share_EditImg = new ImageView(context);
					share_EditImg.setImageBitmap(share_EditBmp);
					rl.addView(share_EditImg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reapplies the role stored on the activity, such as the one set before opening
			// ShareEdit, so the bodies match when the fragment is built again.
			String id = sceneActivity.getRoleId();
			if (id != null) {
				ImgUtil.ReplaceBody(context, packageId, id, roleImgs, scenescale);
			}
			HashMap<String, String> expressions = null;
			String leadIdstr = sceneActivity.getRoleId();
			if (leadIdstr != null && expressions != null && expressions.size() > 0) {

				Iterator<String> ite = expressions.keySet().iterator();
				while (ite.hasNext()) {
					String roleId = ite.next();
					String expressionId = expressions.get(roleId);
					//更改过表情的每个角色，以及其选择的表情
					if (1 == Integer.parseInt(roleId)) {
						//更改过表情的角色是主角
						String.valueOf(leadRole);
					}

				}

			}

			try {
				Bitmap transparentsBmp=	BitmapFactory.decodeStream(getResources()
						.getAssets().open("none.png"));
					transparentsBmp=ImgUtil.ImageViewZoomBitmap(context, transparentsBmp, scenescale);
					transparentsImg = new ImageView(context);
					transparentsImg.setImageBitmap(transparentsBmp);
					rl.addView(transparentsImg);
					// Tapping the clear overlay on the scene waits 300 ms on a new thread, then
					// replaces the sceneShare container with a ShareEdit built from the same
					// package, scale and selectRole; back returns to this screen.
					transparentsImg.setOnClickListener(new OnClickListener() {  
				            @Override  
				            public void onClick(View v) {  
			        			try {  
			        		        new Thread(){  
			        		            public void run(){  
			        		                try{  
			        		                    sleep(300);  
			        		                }catch(Exception e){  
			        		                    e.printStackTrace();  
			        		                }  
			        		                // The role is stored on the activity before the editor
			        		                // opens, so getRoleId returns it when this
			        		                // fragment is built again.
			        		                sceneActivity = (SceneActivity) activity;
											sceneActivity.setRoleId(selectRole);
			        						FragmentTransaction transaction = activity
			        								.getFragmentManager().beginTransaction();
			        						transaction.replace(R.id.sceneShare,
			        								new ShareEdit(activity, packageId,packageSid,scenescale,selectRole));
			        						transaction.addToBackStack("");
			        						// The state may have been saved during the pause.
			        						transaction.commitAllowingStateLoss();
			        		            }  
			        		        }.start();  
				        		} catch (Exception e) {  
				        		    e.printStackTrace();  
				        		}  
				            }  
				     });  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				// Fallback when there is no background: nowifi.png fills the width and no overlays
				// or edit tap are added.
				bmp=	BitmapFactory.decodeStream(getResources()
						.getAssets().open("nowifi.png"));
				scenescale = screenWH.x * 1.0f / bmp.getWidth();
				bmp = ImgUtil.ImageViewZoomBitmap(context, bmp, scenescale);
				
				BgHeigh = bmp.getHeight();
				BgWidth = bmp.getWidth();
				
				imgBg.setImageBitmap(bmp);
				rl.addView(imgBg);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		 SceneActivity ss = (SceneActivity) activity;
		 // Text edited on the activity replaces the passed description unless it is the empty
		 // string; description is also the text given to Share.
		 if(!"".equals(ss.editDescription)){
			 description = ss.editDescription;
		 }
		 
		 editText.setText(description);
		 editText.setTextColor(Color.BLACK);
		 editText.setTextSize(14);
		 // This later call overrides the black set two lines above.
		 editText.setTextColor(getResources().getColor(R.color.text_color));
		 
		 RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
		 LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 editText.setLayoutParams(lay);

		 imgBtn = new ImageView(context);
		 Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
		 R.drawable.share_icon);
		 float bmpscale = screenWH.x * 1.0f /
		 bitmap.getWidth();
		 bitmap = ImgUtil.ImageViewZoomBitmap(context, bitmap, bmpscale);
		 imgBtn.setImageBitmap(bitmap);
		 // Places the button below the 4:3 box by its own height, e.g. 810 + 90 = 900 for a 1080
		 // px wide scene and a 90 px tall icon.
		 imgBtn.setTranslationY(bmp.getWidth() * 3 / 4 +
		 bitmap.getHeight());
	
		try {
			Bitmap shareEditIconBmp=BitmapFactory.decodeStream(getResources()
					.getAssets().open("share_edit_icon.png"));
			// Uses WebUtil.screenWH, not this fragment's screenWH, so that value must already be
			// set when this runs.
			float shareEditScale= WebUtil.screenWH.x * 1.0f / shareEditIconBmp.getWidth();
			shareEditIconBmp=ImgUtil.ImageViewZoomBitmap(context, shareEditIconBmp,shareEditScale);
			shareEditIconImgHeigh = shareEditIconBmp.getHeight();
			shareEditIconImg=new ImageView(context);
			shareEditIconImg.setImageBitmap(shareEditIconBmp);
			// With the numbers above, 810 + 90/3 = 840; editText gets the same offset so the text
			// sits on the icon.
			shareEditIconImgMoveY = bmp.getWidth() * 3 / 4 +bitmap.getHeight() / 3;
			shareEditIconImg.setTranslationY(shareEditIconImgMoveY);
			// The listener has an empty body, so taps on the icon are taken and do nothing.
			shareEditIconImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			editText.setTranslationY(bmp.getWidth() * 3 / 4 +bitmap.getHeight() / 3);
			rl.addView(editText);

			rl.addView(shareEditIconImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		rl.addView(imgBtn);
		 imgBtn.setOnClickListener(new OnClickListener() {
		        @Override  
		        public void onClick(View v) {  
		        	// The overlays are hidden before the capture so they stay out of the shared
		        	// image, then shown again after Share returns.
		        	if(transparentsImg != null){
		        		transparentsImg.setVisibility(View.INVISIBLE);
		        	}
		        	if(share_EditImg != null){
		        		share_EditImg.setVisibility(View.INVISIBLE);
		        	}
		        	if(shareEditIconImg != null){
		        		shareEditIconImg.setVisibility(View.INVISIBLE);
		        	}
		        	
		            ScreenBmp = getSceenbmp();
		        
		            // The listener is set before Share is called, so its onStart can save
		            // ScreenBmp and the current text.
		            ShareBtnClick.getInstance().setActivity(activity).setSnsPostListener(snsPostListener).Share(description, ScreenBmp);
		          
		    		if(share_EditImg != null){
		        			       		share_EditImg.setVisibility(View.VISIBLE);
		        		}
		    		if(transparentsImg != null){
		    		transparentsImg.setVisibility(View.VISIBLE);
		    		}
		    		if(shareEditIconImg != null){
		    			shareEditIconImg.setVisibility(View.VISIBLE);
		    		}
		        }
		    });  

		 linScene.addView(rl);
		return linScene;
	}

	/**
	 * Opens the face list: the scene moves down one row while the list slides in from the right,
	 * both over 500 ms.
	 */
	class RoleImgClick implements OnClickListener {
		private int linHeigh;

		private ImageView deleteView;

		public RoleImgClick(ImageView view) {
			deleteView=view;
		}

		@Override
		public void onClick(View v) {

			// status 1 makes getSceenbmp shift its crop down by one list row height.
			status = 1;
			// Same row height as in InitHeadPanel, e.g. 198 on a 1920 px tall screen.
			linHeigh = screenWH.y * 66 / 960 * 3 / 2;
			TranslateAnimation maintranslateAnimation = new TranslateAnimation(
					0, 0, 0, linHeigh);
			maintranslateAnimation.setDuration(500);
			// A TranslateAnimation moves only the drawing, so each AnimationLis is given the
			// offset where its view ends: TITLE_HEIGH + linHeigh for mainLayout and 0 for
			// hiddenLin.
			maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout,
					WebUtil.TITLE_HEIGH + linHeigh, true));
			mainLayout.setAnimation(maintranslateAnimation);
			mainLayout.startAnimation(maintranslateAnimation);

			TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(0,
					-screenWH.x, 0, 0);
			hiddentranslateAnimation.setDuration(500);
			hiddentranslateAnimation
					.setAnimationListener(new AnimationLis(hiddenLin, 0, false));
			hiddenLin.setAnimation(hiddentranslateAnimation);
			hiddenLin.startAnimation(hiddentranslateAnimation);
			// v is the add button; the delete button takes its place at the same spot.
			v.setVisibility(View.INVISIBLE);
			
			deleteView.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Reverses RoleImgClick: status goes back to 0, mainLayout returns to TITLE_HEIGH and the list
	 * slides right to screenWH.x, then v is hidden and roleImgView shown. Called from DeleteClick
	 * and after a face is picked.
	 */
	private void hiddenLin(View v,ImageView roleImgView){
		status=0;
		int linHeigh = screenWH.y * 66 / 960 * 3 / 2;
		TranslateAnimation maintranslateAnimation = new TranslateAnimation(
				0, 0, 0, -linHeigh);

		maintranslateAnimation.setDuration(500);
		maintranslateAnimation.setAnimationListener(new AnimationLis(mainLayout,
				WebUtil.TITLE_HEIGH, true));
		mainLayout.setAnimation(maintranslateAnimation);
		mainLayout.startAnimation(maintranslateAnimation);

		TranslateAnimation hiddentranslateAnimation = new TranslateAnimation(0,
				screenWH.x, 0, 0);

		hiddentranslateAnimation.setDuration(500);
		hiddentranslateAnimation
				.setAnimationListener(new AnimationLis(hiddenLin, screenWH.x, false));

		hiddenLin.setAnimation(hiddentranslateAnimation);
		hiddenLin.startAnimation(hiddentranslateAnimation);

		v.setVisibility(View.INVISIBLE);
		roleImgView.setVisibility(View.VISIBLE);
	}
	
	class DeleteClick implements OnClickListener{

		private ImageView roleImgView;

		public DeleteClick(ImageView view) {
			roleImgView=view;
		}
		@Override
		public void onClick(View v) {
			hiddenLin(v,roleImgView);

		}
	
	
	}

	class replaceRoleImg implements OnClickListener {

		private String id;

		replaceRoleImg(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
				// selectRole is set first so that a later tap on the scene opens ShareEdit with
				// this face.
				selectRole=id;
				// Closes the list the same way the delete button does.
				hiddenLin(hideImg, showImg);
				// Swaps the bodies in roleImgs for this role at the scene scale.
				ImgUtil.ReplaceBody(context, packageId, id, roleImgs,scenescale);
		}
	}


	/**
	 * Captures the whole window through the decor view's drawing cache, then crops it to the
	 * scene.
	 */
	private Bitmap getSceenbmp(){
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        
        Rect frame = new Rect();  
        view.getWindowVisibleDisplayFrame(frame);  
        // frame.top is the height taken by the status bar above the visible window.
        int statusBarHeight = frame.top; 
        
		int titleHead= screenWH.y * 77 / 960 * 3 / 2;
		int linHeigh = screenWH.y * 66 / 960 * 3 / 2;

        // Crops the window capture so only the scene is shared. The top edge skips the status bar,
        // the title bar and the head panel, plus the list row height while the role list is shown
        // (status 1). For example, a 1920 px screen gives titleHead = 1920*77/960*3/2 = 231.
        // The height ends at the bottom of the edit icon, so shareEditIconImgMoveY and
        // shareEditIconImgHeigh must be set before this runs.
        return Bitmap.createBitmap(bitmap, 0, (status == 0) ?(WebUtil.TITLE_HEIGH+statusBarHeight+titleHead):(WebUtil.TITLE_HEIGH+statusBarHeight+titleHead+linHeigh) , BgWidth,(int)shareEditIconImgMoveY + shareEditIconImgHeigh);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// activity is refreshed on every attach, so the views and listeners use the current host.
		this.activity = activity;
		// Recreated by the system: only the arguments were kept, and the lead is the chosen role.
		if (context == null) {
			context = activity.getApplicationContext();
			sceneActivity = (SceneActivity) activity;
			packageId = getArguments().getString("packageId");
			packageSid = getArguments().getString("packageSid");
			description = getArguments().getString("description");
			DBFaceDetail DbF = new DBFaceDetail(context);
			// Unlike the full constructor, which reads roleId from the lead row, this path takes
			// selectRole from getLeadId.
			selectRole = String.valueOf(DbF.getLeadId());
			DbF.close();
		}
	}

}
