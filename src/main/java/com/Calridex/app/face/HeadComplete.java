/*
 * Runs the final step of the role editor. When complete is pressed with a non-blank name, a worker
 * thread builds a FaceDetail_Entity from the parts and positions held in HeadShow's static maps.
 * It then saves two PNG captures of the window and inserts a new role row, or updates the row
 * named by the "id" extra. The first role saved into an empty table becomes the lead, and saving
 * it opens ShowPanle. UI changes from the worker go through the handler, and with a non-empty nick
 * the capture can also be shared to Weibo. Each completed save ends by finishing the activity.
 */
package com.Calridex.app.face;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.FileUtil;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Create_Head;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBSceneTemp;
import com.Calridex.app.Db.FaceDetail_Entity;
import com.Calridex.app.Intef.RecycleIntef;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 我的角色
 */
public class HeadComplete extends Fragment implements RecycleIntef{

	private Context context;
	/**
	 * ImageViews whose bitmaps receiveImg detaches and recycles when the fragment is destroyed.
	 */
	private HashMap<String,ImageView> recycleImg;
	//是否返回、编辑
	private static final int BUTTON_HIDE = 0X01;
	/**
	 * True when the intent has no "sex" extra, so an existing role row, found by the "id" extra,
	 * is edited instead of a new one inserted.
	 */
	private boolean isUpdate = false;
	private String gender;
	private EditText nameText;
	private String name;
	/**
	 * Set on the worker thread before saving: true when the role table was empty, which makes this
	 * role the lead and sends the flow to ShowPanle.
	 */
	private boolean dbNull = true;		//判断数据库有没有数据
	private DBFaceDetail dbFaceDetail;
	/**
	 * Initial text for the name field; a non-null nick overrides it.
	 */
	private String nameDefault;
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Friend nickname: when non-empty it shows the share checkbox, and after saving it is stored
	 * under "friend_added".
	 */
	private String nick;
	private String isLeader;
	/**
	 * Read on the worker thread to decide whether the crop is sent to Weibo; the checkbox listener
	 * keeps it in step.
	 */
	private boolean shareToFriend = false;
	
	/**
	 * Used when the system recreates the fragment; onActivityCreated then reloads the fields.
	 */
	public HeadComplete(){}
	
	/**
	 * These values are kept only in fields. An instance the system recreates through the empty
	 * constructor takes them in onActivityCreated from the editor, as Create_Head passes them.
	 */
	public HeadComplete(String name,String nick,IWeiboShareAPI mWeiboShareAPI,String isLeader){
		this.nameDefault = name;
		this.mWeiboShareAPI = mWeiboShareAPI;
		this.nick = nick;
		this.isLeader = isLeader;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lay_headcomplete, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A cold start keeps the constructor values; the cast requires the host activity to be
		// Create_Head.
		if(savedInstanceState != null){
			nameDefault = getActivity().getIntent().getStringExtra("name");
			nick = getActivity().getIntent().getStringExtra("nick");
			isLeader = getActivity().getIntent().getStringExtra("isLeader");
			mWeiboShareAPI = ((Create_Head)getActivity()).getWeiboShareAPI();
		}
		
		// The checkbox appears only for a non-empty nick and starts checked, so sharing is on by
		// default.
		if(nick != null && !nick.equals("")){
			CheckBox cb = (CheckBox)getActivity().findViewById(R.id.cbShareToFriend);
			cb.setVisibility(View.VISIBLE);
			cb.setChecked(true);
			shareToFriend = true;
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					shareToFriend = isChecked;
				}
			});
		}
		
		recycleImg = new HashMap<String,ImageView>();
		Button btnImg = (Button)getActivity().findViewById(R.id.imgBtn_complete);
		gender = getActivity().getIntent().getExtras().getString("sex");
		nameText = (EditText) getActivity().findViewById(R.id.role_name); 
		// The nick is applied after nameDefault, so it wins. For example, nameDefault "A" with
		// nick "B" shows "B" and locks the field. A non-null empty nick also clears and locks the
		// field.
		if(nameDefault != null){
			nameText.setText(nameDefault);
		}
		if(nick != null){
			nameText.setText(nick);
			nameText.setEnabled(false);
		}
		
		// No gender extra means editing. The gender is read from the row with the "id" extra, and
		// that row must exist because the cursor is read right after moveToFirst.
		if(gender == null){
			String id = getActivity().getIntent().getStringExtra("id");
			DBFaceDetail dbFaceDetail = new DBFaceDetail(getActivity().getApplicationContext());
			Cursor faceDetail = dbFaceDetail.select(String.valueOf(id));
			faceDetail.moveToFirst();
			gender = faceDetail.getString(faceDetail.getColumnIndex("gender"));
			faceDetail.close();
			dbFaceDetail.close();
			isUpdate = true;
		}
		
		btnImg.setOnClickListener(new View.OnClickListener() {
			/**
			 * <ul>
				 * <li>1.(异步)隐藏按钮</li>
				 * <li>2.创建角色(异步)
			 * </ul>
			 */
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(context, "3_创建人物完成");
				
				name = nameText.getText().toString();
				// A blank or all-space name skips saving and shows the alert instead.
				if(name != null && !name.trim().equals("")){
					WebUtil.progressDialog = ProgressDialog.show(getActivity(),"Loading...", "", true); 
					MobclickAgent.onEvent(getActivity().getApplicationContext(),"角色完成");
					// Decoding, capturing and database work run off the UI thread; only the
					// handler touches the buttons.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							//隐藏按钮
							handler.sendEmptyMessage(BUTTON_HIDE);
							
							dbFaceDetail = new DBFaceDetail(getActivity().getApplicationContext());
							EditText nameText = (EditText) getActivity().findViewById(R.id.role_name); 
							// The name is read again here, so the stored name is what the field
							// holds when the thread runs.
							name = nameText.getText().toString();
							FaceDetail_Entity faceDetail_entity = new FaceDetail_Entity();
							faceDetail_entity.setGender(gender);
							faceDetail_entity.setName(name);
							
							/**
							 * 级联保存全部资源
							 */
							if(HeadShow.selectParts.size() != 0&&HeadShow.pointHash.size() != 0&&!"".equals(name)){
								//遍历已选部件，按部件编号保存图片和坐标
								Iterator<String> it = HeadShow.selectParts.keySet().iterator();
								// Saving happens only when both HeadShow maps are non-empty;
								// otherwise the thread stops after hiding the buttons. Each
								// selected pid must also have a [x, y, base] entry in pointHash
								// and must parse as an integer. The switch stores "path,x,y,base"
								// in the matching field: pid "204" with path p and {"10","20","1"}
								// gives setEye("p,10,20,1"). Pids without a case are ignored.
								String pid;
								String[] info;
								String pointX;
								String pointY;
								String basePoint;
								String picSrc;
								while(it.hasNext()){
									pid = it.next();
									info = HeadShow.pointHash.get(pid);
									pointX = info[0];
									pointY = info[1];
									basePoint = info[2];
									picSrc = HeadShow.selectParts.get(pid);
									switch(Integer.parseInt(pid)){
										case 200:
											faceDetail_entity.setFace(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 202:
											faceDetail_entity.setFrontHair(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 203:
											faceDetail_entity.setBehindHair(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 204:
											faceDetail_entity.setEye(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 205:
											faceDetail_entity.setEyeBrown(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 206:
											faceDetail_entity.setMouth(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 207:
											faceDetail_entity.setNose(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 208:
											faceDetail_entity.setExpression(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 209:
											faceDetail_entity.setGlass(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 300:
											faceDetail_entity.setOverbody(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 210:
											faceDetail_entity.setHeadWear(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
										case 313:
											faceDetail_entity.setUserBackground(picSrc+","+pointX+","+pointY+","+basePoint);
											break;
									}
								}
								// Skin colour is stored as the first three FACECOLOR values joined
								// by commas.
								faceDetail_entity.setSkinColor(Constant.FACECOLOR[0]+","+Constant.FACECOLOR[1]+","+Constant.FACECOLOR[2]);
								
								// All rows are queried only to learn whether any role exists yet.
								Cursor roleCursor = dbFaceDetail.select(null,null);
								roleCursor.moveToFirst();
								if(roleCursor.getCount() == 0){
									dbNull = true;
									// A lead needs a face part (pid 200), because its path is
									// split from getFace(). The face is recoloured with FACECOLOR
									// into ImgUtil.leadfaceBmp, and the decoded original is then
									// recycled.
									Bitmap faceBmp = BitmapFactory.decodeFile(faceDetail_entity.getFace().split(",")[0]);
									ImgUtil.leadfaceBmp = ImgUtil.replaceColor(faceBmp,Constant.FACECOLOR);
									if(!faceBmp.isRecycled()){
										faceBmp.recycle();
									}
									faceDetail_entity.setIslead(1);
								} else {
									faceDetail_entity.setIslead(0);
									dbNull = false;
								}
								roleCursor.close();
								
								/**
								 * 保存截屏图片
								 */
								Point screenWH = WebUtil.screenWH;
								// The whole window decor is drawn to a bitmap, so the status bar
								// area is skipped by starting each crop at rect.top.
								View view = getActivity().getWindow().getDecorView();
								/*** 打开图像捕捉功能	***/
								view.setDrawingCacheEnabled(true);
								
								Bitmap bitmap = ImgUtil.convertViewToBitmap(view);
								Rect rect = new Rect();
								view.getWindowVisibleDisplayFrame(rect); 
								int statusHeigh = rect.top; 
								// Crops a square with side width*3/4-40, centred horizontally and
								// starting under the status bar. For a width of 1080 the side is
								// 770, the left edge is 540-385=155, and the top is the status bar
								// height.
								bitmap = Bitmap.createBitmap(bitmap, screenWH.x / 2 - ((screenWH.x*3 / 4) - 40) / 2,statusHeigh,screenWH.x*3 / 4 - 40,screenWH.x*3 / 4 - 40);
								
								Date date=new Date();
								String mkdir = Constant.IMAGE_CREATEPATH + "screen";
								File mkdirfile = new File(mkdir);
								if(!mkdirfile.exists()){
									mkdirfile.mkdirs();
								}
								// Both files use the same millisecond timestamp, which pairs the
								// crop with its thumbnail.
								String fileName = mkdir + "/" + String.valueOf(date.getTime()) + ".png";
								File file = new File(fileName);
								// A failed write is only printed; saving goes on, and imgName
								// still points at fileName.
								try {
									FileOutputStream fos = new FileOutputStream(file);
								
									bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
									
									fos.flush();  
									fos.close();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								/**
								 * 保存缩略图片
								 */
								Bitmap bm = ImgUtil.convertViewToBitmap(view); 
								// The thumbnail is the full width with a 4:3 height below the
								// status bar; for example, 1080 wide gives 1080x810.
								bm = Bitmap.createBitmap(bm, 0, statusHeigh, screenWH.x, screenWH.x*3 / 4);
								String fileNameScreenshot = "screenshot_" + String.valueOf(date.getTime());
								FileUtil.saveImage(bm,mkdir + "/",fileNameScreenshot);
								// The stored path adds ".png" to the name given to saveImage.
								faceDetail_entity.setScreenshot(mkdir + "/" + fileNameScreenshot + ".png");
								
								if(shareToFriend){
									sendMessage(nick, bitmap);
								}
								
								ImgUtil.recycleBmp(bitmap);
								ImgUtil.recycleBmp(bm);
								
								// Defaults kept by the insert path; for a new role, id stays "-1"
								// in the network check below.
								String id = "-1";
								int leadId = -1;
								faceDetail_entity.setImgName(fileName);
								if(!isUpdate){			//插入数据库
									dbFaceDetail.insert(faceDetail_entity);
									if(faceDetail_entity.getIslead() == 1){
										//清空非常用角色表
										DBSceneTemp dbSceneTemp = new DBSceneTemp(getActivity().getApplicationContext());
										dbSceneTemp.onCreate(dbSceneTemp.getWritableDatabase());
										dbSceneTemp.close();
									}
								} else {			//修改数据库
									// When editing, the lead flag set from table emptiness is
									// replaced: 1 only if the edited id equals the current lead
									// id.
									id = getActivity().getIntent().getStringExtra("id");
									leadId = dbFaceDetail.getLeadId();
									if(Integer.parseInt(id) == leadId){
										faceDetail_entity.setIslead(1);
									} else {
										faceDetail_entity.setIslead(0);
									}
									dbFaceDetail.update(faceDetail_entity,id);
								}
								// Slots 0 and 1 of the result are cached in WebUtil as the lead
								// and co-star names.
								String[] roleNames = dbFaceDetail.getDescriptName("");
								WebUtil.leadRoleName = roleNames[0];
								WebUtil.costarName = roleNames[1];
								dbFaceDetail.close();
								
								// A first role uploads lead info, opens ShowPanle and finishes,
								// which skips the friend and support-role steps.
								if(dbNull){
									Tools.saveRoleForNetwork(getActivity(),"lead_role_info",null);
									getActivity().startActivity(new Intent().setClass(getActivity(),ShowPanle.class));
									WebUtil.handler.sendEmptyMessage(0);
									getActivity().finish();
									return;
								}
								
								if(nick != null && !nick.equals("")){
									Tools.saveToPeference(getActivity().getApplicationContext(), "friend_added", "1",nick);
								}
								Tools.readStringPeference(getActivity(), "support_role_info", "roleId");
								//更新主角或配角信息到网络
								if(isUpdate && Integer.parseInt(id) == leadId){
									Tools.saveRoleForNetwork(getActivity(), "lead_role_info", null);
								} else if(Tools.readStringPeference(getActivity(), "support_role_info", "roleId").equals(id)){
									Tools.saveRoleForNetwork(getActivity(), "support_role_info", id);
								}
                                
								// Message 0 has no case, but handleMessage still runs
								// Tools.updateRole on the handler's thread.
								handler.sendEmptyMessage(0);
								WebUtil.handler.sendEmptyMessage(0);

								getActivity().finish();
								return;
							}
						}
					}).start();
                } else {
                	// The dialog is only shown; it triggers no further action.
                	AlertDialog alterdialog = new AlertDialog.Builder(getActivity()).setTitle("要取个名字").create();
    				alterdialog.show();
                }
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Bitmaps held by the registered ImageViews are released together with the fragment.
		receiveImg();
	}
	
	@Override
	public void receiveImg() {
		//循环删除Hashmap中存储的Imageview
		Iterator<String> iter = recycleImg.keySet().iterator();
		// Each view is given a null bitmap before its bitmap is recycled, so it never draws a
		// recycled bitmap; the map is emptied afterwards.
		while(iter.hasNext()){
			String key = iter.next();
			ImageView img = recycleImg.get(key);
			if(img != null){
				Bitmap bmp = ImgUtil.getBmpFromImg(img);
				img.setImageBitmap(null);
				ImgUtil.recycleBmp(bmp);
			}
		}
		recycleImg.clear();
	}
	
	/**
	 * Created with the fragment on the constructing thread's looper. Every message calls
	 * Tools.updateRole first; BUTTON_HIDE also hides the back and complete views so the save
	 * cannot be started twice from them.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Tools.updateRole(getActivity());
            switch(msg.what){
	            case BUTTON_HIDE:
	            	ImageView btnBack = (ImageView)getActivity().findViewById(R.id.btn_back_role_create);
	    			btnBack.setVisibility(View.INVISIBLE);
	    			ImageView btnOk = (ImageView)getActivity().findViewById(R.id.btn_complete_role_create);
	    			btnOk.setVisibility(View.INVISIBLE);
	    			break;
            }
		}
	};
	
	private void sendMessage(String nick,Bitmap bitmap) {
        // Nothing is sent when the installed Weibo app does not support the share API.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            sendMultiMessage(nick,bitmap);
        } 
    }
	
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @param nick   被@的好友昵称
     * @param bitmap 分享的图片
     */
    private void sendMultiMessage(String nick,Bitmap bitmap) {
        
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The message carries both the text mentioning the nick and the cropped capture.
        weiboMessage.textObject = getTextObj(nick);
        weiboMessage.imageObject = getImageObj(bitmap);
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction is the current time in milliseconds, so each request carries its own
        // identifier.
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
        
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String nick) {
        TextObject textObject = new TextObject();
        // The nick is placed right after "@" so the share mentions that friend.
        textObject.text = "我在肥皂漫画给你拼了一个头像，@"+nick+"，我用#肥皂漫画#做了一只二次元的你";
        return textObject;
    }

    /**
     *
     * @param bitmap 分享的图片
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        
        // The bitmap is wrapped in a drawable and read back from it for the image object.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
        imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
    }
}
