/*
 * Builds a scene editing screen: intent extras and database rows describe a scene package, which
 * is drawn as a scaled background with placed elements, an expression thumbnail grid below it,
 * and, for two-role scenes, a pair of icons that choose which role an expression goes to. The
 * layout is built on a worker thread while a progress dialog shows, then the handler attaches it.
 * Tapping a thumbnail records the choice in roleExpression and redraws that role's expression. The
 * title's complete button returns the choices with result code 0, back returns code 1, and bitmaps
 * registered in receiveImg are recycled when the activity is destroyed.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneElement;
import com.Calridex.app.Intef.RecycleIntef;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SceneEditActivity extends Activity implements RecycleIntef{
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<String> mData;
	private ProgressDialog progressDialog; //正在加载dialog
	private int columnWidth,columnHeigh;
	private LinearLayout linearLayout;
	/**
	 * Scale factor from the caller, applied to the background and select icons and passed to each
	 * ImgUtil call; it is 0 when the extra is absent.
	 */
	private float scenescale;
	private String roleId,description,selectRole;
	private ImageView leftSelectImg,rightSelectImg;
	private Point screenWH;
	/** 界面加载完成的消息 */
	private final int CREATE = 0;
	/**
	 * receiveImg collects views whose bitmaps receiveImg() recycles; ImgUtil.InitElements and
	 * ReplaceExpression also receive it, and InitScene adds the two select icons.
	 */
	private HashMap<String, ImageView> roleImgs,expressionImgs,receiveImg;
	/**
	 * Four slots in the order of the inline comments; a role's pair stays empty until a thumbnail
	 * is tapped for that role. BtnClick fills slots 0 and 1 for role "1" and slots 2 and 3 for
	 * role "2", and the whole list is returned to the caller.
	 */
	private ArrayList<String> roleExpression = new ArrayList<String>() {
		{
			add("");//角色1
			add("");//表情1
			add("");//角色2
			add("");//表情2
		}
	};
	private ImageView btnComplete;
	private String packageId,packageSid,expressionSid;
	private int roleCount;
	private Context context;
	private Bitmap bmpBg;
	/**
	 * Maps "role_pid" of each changeable scene element to its sid, e.g. role 2 with pid 5 becomes
	 * key "2_5"; InitData fills it and it is handed to ImgUtil.InitElements.
	 */
	private HashMap<String, String> changePort;
	/**
	 * Created during instance initialisation on the main thread, so handleMessage runs there and
	 * setContentView is called from the UI thread. The layout is attached only while the progress
	 * dialog is still showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				switch (msg.what) {
				case CREATE:
					setContentView(linearLayout);
					break;
				}
				progressDialog.dismiss();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content is set, which happens later in the
		// handler.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate( savedInstanceState);
		// Thumbnail display settings: RGB_565 uses half the memory per pixel of ARGB_8888, with
		// both memory and disk caching on.
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		linearLayout=new LinearLayout(getApplicationContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		progressDialog=ProgressDialog.show(SceneEditActivity.this, "Loading...", "", true);
		receiveImg=new HashMap<String, ImageView>();
		// The order matters: InitData sets packageId, scenescale and changePort, which InitScene
		// reads, and InitScene's layout is appended below the title added by InitHeadPanel. The
		// message is sent only after the whole tree is built.
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				Message message = new Message();
				message.what = CREATE;
				InitData();
				InitHeadPanel(linearLayout);
				RelativeLayout relativeLayout= InitScene();
				linearLayout.addView(relativeLayout);
				handler.sendMessage(message);
			}
		}).start();
		
	}

	/**
	 * Reads the intent extras and loads the scene's changeable elements; the role count read here
	 * later decides whether role switching and body replacement are enabled.
	 */
	private void InitData() {

		imageLoader= ImageLoader.getInstance();
		Intent it = getIntent();
		context =getApplicationContext();
		packageId=it.getStringExtra("packageId");
		packageSid=it.getStringExtra("packageSid");
		scenescale=it.getFloatExtra("scenescale", 0);
		roleId=it.getStringExtra("roleId");
		description=it.getStringExtra("description");
		screenWH=WebUtil.screenWH;
		expressionImgs=new HashMap<String, ImageView>();
		changePort=new HashMap<String, String>();
		roleImgs=new HashMap<String, ImageView>();
		//初始化数据
		DBSceneElement dbSceneElement=new DBSceneElement(context);
		// Selects rows whose packageId matches and whose changeable column is "1".
		Cursor chageCursor=dbSceneElement.select(new String[]{"packageId","changeable"}, new String[]{packageId,"1"});
		System.out.println(packageId);
			roleCount=dbSceneElement.getSceneRoleCount(packageId);
			System.out.println(roleCount);
			chageCursor.moveToFirst();
		while (!chageCursor.isAfterLast()) {
			String role=chageCursor.getString(chageCursor.getColumnIndex("role"));
			String pid=chageCursor.getString(chageCursor.getColumnIndex("pid"));
			String sid=chageCursor.getString(chageCursor.getColumnIndex("sid"));
			changePort.put(role+"_"+pid, sid);
			chageCursor.moveToNext();
		}
		chageCursor.close();
		// Role "1" stays selected until the user taps the right icon.
		selectRole="1";
		DBFaceDetail dbFaceDetail=new DBFaceDetail(context);
		dbFaceDetail.close();
		dbSceneElement.close();
	}
	/**
	 * 显示头部的信息
	 */
	private void InitHeadPanel(LinearLayout linearLayout ){
		RelativeLayout.LayoutParams headLayParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WebUtil.TITLE_HEIGH);
		View titleHead=getLayoutInflater().inflate(R.layout.title, null);
		Tools.setTitle(SceneEditActivity.this, getResources().getString(R.string.edit), titleHead);
		btnComplete=(ImageView)titleHead.findViewById(R.id.imageComplete);
		btnComplete.setVisibility(View.VISIBLE);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 0 marks completion; expressionSid is null if no thumbnail was
				// tapped, and the package extras are sent back unchanged.
				Intent it=new Intent();
				it.putExtra("expressionSid", expressionSid);
				it.putExtra("selectRoleId", roleId);
				it.putExtra("expressionRole", selectRole);
				it.putStringArrayListExtra("roleExpression", roleExpression);
				it.putExtra("packageId", packageId);
				it.putExtra("packageSid", packageSid);
				it.putExtra("scenescale", scenescale);
				it.putExtra("description", description);
				setResult(0, it);
				SceneEditActivity.this.finish();
			}
		});
		linearLayout.addView(titleHead,headLayParams);
	}
	
	/**
	 * 初始化场景数据
	 */
	private RelativeLayout InitScene() {
	
		RelativeLayout relativeLayout=new RelativeLayout(context);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView imgBg=new ImageView(context);
		imgBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// This local options shadows the field; ARGB_4444 applies only to decoding the background.
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPreferredConfig= Bitmap.Config.ARGB_4444;
		bmpBg=BitmapFactory.decodeFile(ImgUtil.getImageFile(packageSid), options);
		bmpBg = ImgUtil.ImageViewZoomBitmap(context,bmpBg, scenescale);
		imgBg.setImageBitmap(bmpBg);
		relativeLayout.addView(imgBg);
		RelativeLayout scenerel = new RelativeLayout(context);					
		// The element layer is 4:3 at the background's width, e.g. a width of 720 gives a height
		// of 540.
		scenerel.setLayoutParams(new RelativeLayout.LayoutParams(bmpBg.getWidth(), bmpBg.getWidth()*3/4));
		ImgUtil.InitElements(context, scenerel, packageId, scenescale, changePort, roleImgs, expressionImgs, receiveImg);
		relativeLayout.addView(scenerel);
		if (roleCount==2) {
			// Only two-role scenes get the body of roleId swapped in.
			ImgUtil.ReplaceBody(context, packageId,roleId, roleImgs,scenescale);
		} 
		//初始化gridview
		GridView gridView = InitExpressionList();
		// Moves the grid down by the background height so it starts just under the scene.
		gridView.setTranslationY(bmpBg.getHeight());
		relativeLayout.addView(gridView);
		//双人场景选择替换的头像
		try {
			Bitmap leftSelect=BitmapFactory.decodeStream(getResources().getAssets().open("I_icon.png"));
			leftSelect = ImgUtil.ImageViewZoomBitmap(context,leftSelect, scenescale);
			Bitmap rightSelect=BitmapFactory.decodeStream(getResources().getAssets().open("f_icon.png"));
			rightSelect = ImgUtil.ImageViewZoomBitmap(context,rightSelect, scenescale);
			rightSelectImg = new ImageView(context);
			leftSelectImg = new ImageView(context);
			
			RelativeLayout.LayoutParams rightlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rightlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightSelectImg.setImageBitmap(rightSelect);
			rightSelectImg.setLayoutParams(rightlayoutParams);
			// The right icon sits against the right edge, moved in by half its height. Its top is
			// 7/8 of its height above the background's bottom, e.g. a 540 px background and an 80
			// px icon give 540 - 70 = 470, so the icon overlaps the scene edge.
			rightSelectImg.setTranslationX(-rightSelect.getHeight()/2);
			rightSelectImg.setTranslationY(bmpBg.getHeight()-rightSelect.getHeight()*7/8);

			RelativeLayout.LayoutParams leftlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			leftlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftSelectImg.setImageBitmap(leftSelect);
			leftSelectImg.setLayoutParams(leftlayoutParams);
			// The left inset uses the right icon's height.
			leftSelectImg.setTranslationX(rightSelect.getHeight()/2);
			leftSelectImg.setTranslationY(bmpBg.getHeight()-leftSelect.getHeight()*7/8);
			relativeLayout.addView(rightSelectImg);
			relativeLayout.addView(leftSelectImg);
			// With one role the icons are hidden, but they are still registered in receiveImg so
			// their bitmaps get recycled.
			if (roleCount==2) {
				rightSelectImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The I_icon asset marks the selected side: choosing role "2" moves it to
						// the right and f_icon to the left, and the left listener does the
						// reverse.
						selectRole="2";			
						try {
							Bitmap rightBmp=BitmapFactory.decodeStream(getResources().getAssets().open("I_icon.png"));
							rightBmp = ImgUtil.ImageViewZoomBitmap(context,rightBmp, scenescale);
							rightSelectImg.setImageBitmap(rightBmp);
							Bitmap leftBmp=BitmapFactory.decodeStream(getResources().getAssets().open("f_icon.png"));
							leftBmp = ImgUtil.ImageViewZoomBitmap(context,leftBmp, scenescale);
							leftSelectImg.setImageBitmap(leftBmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				leftSelectImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectRole="1";	
						try {
							Bitmap rightBmp=BitmapFactory.decodeStream(getResources().getAssets().open("f_icon.png"));
							rightBmp = ImgUtil.ImageViewZoomBitmap(context,rightBmp, scenescale);
							rightSelectImg.setImageBitmap(rightBmp);
							Bitmap leftBmp=BitmapFactory.decodeStream(getResources().getAssets().open("I_icon.png"));
							leftBmp = ImgUtil.ImageViewZoomBitmap(context,leftBmp, scenescale);
							leftSelectImg.setImageBitmap(leftBmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				});
			}else {
				rightSelectImg.setVisibility(View.INVISIBLE);
				leftSelectImg.setVisibility(View.INVISIBLE);
			}
			receiveImg.put("rightSelectImg", rightSelectImg);
			receiveImg.put("leftSelectImg", leftSelectImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return relativeLayout;
	
		
	
	}
	/**
	 * Builds a three-column grid of expression thumbnails sized from the first row's image,
	 * filling the height left under the title and the scene.
	 */
	private GridView InitExpressionList() {
		
		GridView gridView = new GridView(context);
		gridView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWH.y-WebUtil.TITLE_HEIGH-bmpBg.getHeight()));
		gridView.setNumColumns(3);
		mData = new ArrayList<String>();
		//读取数据库存放数据源
		DBCharacter dbCharacter=new DBCharacter(context);
		SQLiteDatabase sdb=dbCharacter.getReadableDatabase();
		// Material rows with mPid "33" and mGender 3 supply the expression sids, in query order.
		Cursor cursor=sdb.query("Material", new String[]{"mSid","mThumbnail"}, "mPid=? and mGender =3", new String[]{"33"}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String sid=cursor.getString(cursor.getColumnIndex("mSid"));
			mData.add(sid);
			cursor.moveToNext();
		}
		// Column size comes from the first thumbnail, so the query must return at least one row.
		// The scale is (screen width - 8) / 3 / thumbnail width, e.g. a width of 720 and a 200 px
		// thumbnail give 712 / 3 / 200 ≈ 1.19, about 237 px per column.
		Bitmap tempBmp=BitmapFactory.decodeFile(ImgUtil.getImageFile(mData.get(0), false));
		float scal=(WebUtil.screenWH.x-8)*1.0f/3/tempBmp.getWidth();
		tempBmp=ImgUtil.ImageViewZoomBitmap(context, tempBmp, scal);
		columnWidth=tempBmp.getWidth();
		columnHeigh=tempBmp.getHeight();
		// Only the measured size is kept; the sample bitmap is recycled right away.
		ImgUtil.recycleBmp(tempBmp);
		cursor.close();
		dbCharacter.close();
		BaseAdapter adapter = new ShareEditAdapt();
		gridView.setAdapter(adapter);
		gridView.setVerticalScrollBarEnabled(true);
		return gridView;
	}
	/**
	 * 表情列表的适配器
	 */
	
	private class ShareEditAdapt extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ShareEditAdapt() {
			layoutInflater = LayoutInflater
					.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup root) {
			ViewHolder viewHolder;
			// Recycled cells keep their ViewHolder in the tag, so only new cells are inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.materiallist_lay,
						root, false);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.materialItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					columnWidth, columnHeigh));

			imageLoader.displayImage(
					"file://" + ImgUtil.getImageFile(mData.get(position), false),
					viewHolder.imageView, options);
			// A new listener is attached on every bind, so a recycled cell always carries the sid
			// of its current position.
			viewHolder.imageView.setOnClickListener(new BtnClick(mData.get(position)));
			convertView.setPadding(2, 2, 2, 2);
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
		}
		//场景编辑内部类
		private class BtnClick implements View.OnClickListener{
			private String subExpressionSid;
			public BtnClick(String expressionSid) {
				subExpressionSid=expressionSid;
			}
			@Override
			public void onClick(View v) {
				expressionSid=subExpressionSid;
				if ("1".equals(selectRole)) {
					roleExpression.set(0, "1");
					roleExpression.set(1, expressionSid);
				}else {
					roleExpression.set(2, "2");
					roleExpression.set(3, expressionSid);
				}
				// ReplaceExpression redraws the selected role's expression with the new sid and
				// also receives receiveImg.
				ImgUtil.ReplaceExpression(context, expressionImgs,scenescale, packageId, selectRole, roleId, subExpressionSid,receiveImg);
			}
			
		}
}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back gives result code 1 with no data; the key event is still passed on to super.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Stops loading and clears both image loader caches, then recycles the registered bitmaps
		// before the activity goes away.
		imageLoader.stop();
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		receiveImg();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to MobclickAgent for session analytics.
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public void receiveImg() {
		Iterator<String> keys = receiveImg.keySet().iterator();
        while(keys.hasNext()){
            String keyName = keys.next();
            ImageView img = receiveImg.get(keyName);
            if (img!=null) {
            	Bitmap bmp=ImgUtil.getBmpFromImg(img);
				img.setImageBitmap(null);
				ImgUtil.recycleBmp(bmp);
			}
           
        }
        receiveImg.clear();
	}
	
	
	
}
