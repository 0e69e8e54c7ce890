/*
 * Shows a bottom popup grid of share targets for one bitmap, and either posts it to a social
 * platform or saves it to the device gallery. initPopuWindows must run first: it stores the
 * context, parent view, share service and popup that the other methods use. showMenu then rebuilds
 * the menu list, binds it to the grid and shows the popup. A tap dismisses the popup and records
 * the bitmap through saveShared. It then calls startShard for a platform, or writes the image and
 * registers it with the media store.
 */
package com.Calridex.app.View;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.FileUtil;
import com.Calridex.Util.ImgUtil;
import com.Calridex.app.Db.DBSceneShare;
import com.Calridex.app.R;
import com.Calridex.app.adapter.MenuAdapter;
import com.Calridex.app.item.MenuInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PopMenu {
	/**
	 * Eager singleton. Each initPopuWindows call replaces the popup, service and listeners, so the
	 * bitmap and text from the latest call are the ones used.
	 */
	private static PopMenu instance = new PopMenu();
	private Context context;
	private View parentView;
	private PopupWindow popup;//弹出窗口
	private List<MenuInfo> menulists;//保存名称 图标
	private GridView menuGridView;
	private MenuAdapter menuAdapter;//适配器
	private UMSocialService mController;
	
	/**
	 * These ids are matched against MenuInfo.menuId in the click switch, not against grid
	 * positions.
	 */
	public static final int MENU_WX = 0;
	public static final int MENU_WXCIRCLE = 1;
	public static final int MENU_QQ_ON = 2;
	public static final int MENU_SINA_WEIBO_ON = 3;
	public static final int MENU_RENREN_ON = 4;
	public static final int MENU_TX_WEIBO_ON = 4;
	public static final int MENU_SAVE_TO_LOCAL = 5;
	
   public static PopMenu getInstance(){
	   return instance;
   }
   
   private PopMenu() {
	   
   }
   
   /**
    * Must be called before showMenu, which does nothing while popup is still null.
    */
   public void initPopuWindows(final Activity activity,Context context,View parentView,final Bitmap bitmap,
		   final String description, final String packageID){
	   this.context = context;
	   this.parentView = parentView;

		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL); 
		// The plain image is the default share media; only the QQ branch replaces it with a
		// QQShareContent.
		mController.setShareMedia(new UMImage(context, bitmap));
		
	   menuGridView = (GridView)View.inflate(context, R.layout.gridview_menu,null);
	   popup = new PopupWindow(menuGridView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	   Drawable menu_background = context.getResources().getDrawable(R.drawable.menu_background);
	   popup.setBackgroundDrawable(menu_background);
	    // Outside touch plus focus lets a tap outside the popup, or the back key below, close it.
	    popup.setOutsideTouchable(true);
	    popup.setAnimationStyle(R.style.menushow);
	    popup.update();
	    popup.setFocusable(true);
	    menuGridView.setFocusableInTouchMode(true);
	    menuGridView.setOnKeyListener(new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returns true only when it actually dismissed the popup, so a back press with no
			// popup open goes on to the activity.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(popup.isShowing()){
					popup.dismiss();
					return true;
				}
			}
			return false;
		}
	});
	    menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The position indexes menulists, which showMenu also used to build the adapter, so
			// positions line up.
			MenuInfo mInfo = menulists.get(position);
			popup.dismiss();
			// A hidden item only closes the popup.
			if(!mInfo.ishide){
				
				// Runs for every visible item, including save-to-local, so each tap writes a
				// timestamped PNG and a database row before the chosen action.
				saveShared(bitmap, description, packageID);
				mController.getConfig().supportWXPlatform(activity, "YOUR_WX_APP_ID", "www.baidu.com");
				mController.getConfig().supportWXCirclePlatform(activity,"YOUR_WX_APP_ID", "www.baidu.com");
				mController.getConfig().supportQQPlatform(activity,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY","www.baidu.com",true);
				switch (mInfo.menuId) {
				case MENU_WX:
					startShard(SHARE_MEDIA.WEIXIN);
					break;
				case MENU_WXCIRCLE:
					startShard(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case MENU_QQ_ON:
					// The QQ content stays set on the shared service afterwards, so later shares
					// from this same setup send it instead of the plain image.
					QQShareContent qqShareContent = new QQShareContent();  
				    qqShareContent.setTitle("来自肥皂漫画");
				    qqShareContent.setShareImage(new UMImage(context, bitmap));   
				    mController.setShareMedia(qqShareContent); 
				    startShard(SHARE_MEDIA.QQ);
					break;
				case MENU_SINA_WEIBO_ON:
					// Sina and Renren also get the description followed by a fixed hashtag as
					// text.
					mController.setShareContent(description+ "#肥皂心情#");  
					startShard(SHARE_MEDIA.SINA);
					break;
				case MENU_RENREN_ON:
					mController.setShareContent(description+ "#肥皂心情#");  
					startShard(SHARE_MEDIA.RENREN);
					break;
				case MENU_SAVE_TO_LOCAL:
					String baseDir = Constant.IMAGE_STORAGEPATH + "Image";
					FileUtil.saveImage(bitmap, baseDir, packageID);
					// This path is rebuilt here, so the media store entry only points at the saved
					// file if FileUtil.saveImage writes <packageID>.png under baseDir.
					String path = baseDir + "/" + packageID + ".png";
					
					ContentResolver cr = activity.getContentResolver();  
		            ContentValues cv = new ContentValues();  
		            cv.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());  
		            cv.put(ImageColumns.MIME_TYPE, "image/png");  
		            cv.put(ImageColumns.ORIENTATION, 0);  
		              
		            cv.put(ImageColumns.DATA, path);  
		            // Inserting the row with DATA set to the file path makes the image visible in
		            // the device gallery.
		            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);  
					
					ImgUtil.ShowDialog(activity, "保存成功", "确定");
					break;
				}
			}
		}
	});
	}
   
   
   /**
    * Writes the bitmap as a full-quality PNG named by the current millisecond time, e.g. time
    * 123456 gives ShareScreen/123456.png. A row is then added linking packageID, that path and the
    * description.
    */
   private String saveShared(Bitmap ScreenBmp, String description, String packageID){
		DBSceneShare dbSceneShare= new DBSceneShare(context);
		String pathdir = "";
		Date curretdate = new Date(System.currentTimeMillis());
		long time = curretdate.getTime();
		pathdir = Constant.IMAGE_CREATEPATH+ "ShareScreen";
		File f = new File(pathdir);
		if (!f.exists()) {
			f.mkdirs();
		}
		pathdir = pathdir + "/" + time + ".png";
		File f1 = new File(pathdir);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f1);
			ScreenBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// The row is only inserted after the stream closes. If writing fails, no row is added,
			// but the path is still returned and the database is still closed.
			dbSceneShare.insert(packageID, pathdir, description);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbSceneShare.close();
		return pathdir;
	}
   
   /**
    * Posts whatever media and text are currently set on mController, reporting progress with
    * toasts. Code 200 means success; -101 adds an authorization message; any other code shows only
    * the number.
    */
   private void startShard(SHARE_MEDIA platform){
	   mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {  
		    
		   public void onStart() {  
		     Toast.makeText(context, "开始分享.", Toast.LENGTH_SHORT).show();  
		   }  

		   public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {  
		    if (eCode == 200) {  
		     Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();  
		    } else {  
		     String eMsg = "";  
		     if (eCode == -101){  
		      eMsg = "没有授权";  
		     }  
		     Toast.makeText(context, "分享失败[" + eCode + "] " +   
		                                eMsg,Toast.LENGTH_SHORT).show();  
		    }  
		   }  
	  });  
   }
    
   /**
    * 初始化菜单
    */
   private static List<MenuInfo> initMenu(){
	   List<MenuInfo> list = new ArrayList<MenuInfo>();
	   list.add(new MenuInfo(MENU_WX, "微信", R.drawable.umeng_socialize_wechat, false));
	   list.add(new MenuInfo(MENU_WXCIRCLE, "朋友圈", R.drawable.umeng_socialize_wxcircle, false));
	   list.add(new MenuInfo(MENU_QQ_ON, "QQ好友", R.drawable.umeng_socialize_qq_on, false));
	   list.add(new MenuInfo(MENU_SINA_WEIBO_ON, "新浪微博", R.drawable.umeng_socialize_sina_on, false));
	   return list;
   }
	
	/**
	 * 菜单内容
	 */
	public static List<MenuInfo> getMenuList(){
		List<MenuInfo> list = initMenu();
		list.add(new MenuInfo(MENU_RENREN_ON, "人人网", R.drawable.umeng_socialize_renren_on, false));
	
		list.add(new MenuInfo(MENU_SAVE_TO_LOCAL, "保存本地", R.drawable.icon_save_to_local, false));
		return list;
	}
	
	/**
	 * Rebuilds the list and adapter on every show, so menulists always matches the grid the click
	 * listener reads from.
	 */
	public void showMenu(){
		if (popup!=null) {
			menulists = getMenuList();
			menuAdapter = new MenuAdapter(context, menulists);
			menuGridView.setAdapter(menuAdapter);
			popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
}
