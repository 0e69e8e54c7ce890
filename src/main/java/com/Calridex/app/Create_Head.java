/*
 * Runs a paged head-customisation screen with one page per part category and a final completion
 * page, plus a tab strip and an animated selection bar that follow the current page. onCreate
 * builds the views through initView, which calls initGridView before InitViewPage, because the
 * page listener reads itemX and defaultCenterItemPosition. Each page change scrolls the tab strip,
 * slides the bar, and sets the static HeadShow.currentPid that the pages read. When the user
 * enters or leaves the last three pages, every selected part image is redrawn at the small or
 * normal scale. Weibo sharing is set up only when a nickname arrives in the intent, and share
 * results come back through onResponse.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.View.CustomHorizontalScrollView;
import com.Calridex.app.adapter.SimpleTextAdapter;
import com.Calridex.app.face.HeadComplete;
import com.Calridex.app.face.HeadMaterial;
import com.Calridex.app.face.HeadShow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 捏脸
 */
public class Create_Head extends FragmentActivity implements IWeiboHandler.Response{
	/**
	 * Page shown before the latest change; it tells whether a move crosses into or out of the last
	 * three pages.
	 */
	private int currentIndex = 0;
	private GridView gv;
	private CustomHorizontalScrollView horizontalScrollView;
	private ViewPager vPager;
	private ArrayList<Fragment> fragmentArrayList;
	private Activity activity;
	private Point screenWh;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private String[] tabTitles;
	/**
	 * Stays null unless a non-empty "nick" extra is present, so every use checks for null first.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * One-based slot of the tab that should sit in the middle of the visible strip.
	 */
	private int defaultCenterItemPosition;//默认中间点位
	private float[] itemX;//gridview的x坐标
	private ImageView imageSelectBar,btnBack,btnOk;
	private int positionPrev = 0;
	private int positionCurrent = 0;
	/**
	 * X offset where the selection bar's last animation ended; the next animation starts from
	 * here.
	 */
	private float selectBarCoordinate = 0;
	private HashMap<String, float[]> imgPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first: super.onCreate attaches the pages restored from a saved state, which take it.
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
		tabTitles = getResources().getStringArray(R.array.array_creat_head);
		// Shows a full-screen tip dialog that closes only from its own close button.
		if (Tools.checkAppIsUpdate(this, "page_head_version")) {
			final Dialog dialog = new Dialog(this,
					R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.dialog_view);
			ImageView btnTipsClose = (ImageView) dialog
					.findViewById(R.id.btnTipsClose);
			btnTipsClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		// Must run before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_create_head);
		activity = this;
		screenWh= ImgUtil.getScreen(activity);//获取屏幕尺寸
		/**新浪开始*/
		String nick = getIntent().getStringExtra("nick");
		if(nick != null && !nick.equals("")){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");//初始化sdk
			mWeiboShareAPI.registerApp();
			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			    mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
			        @Override
			        public void onCancel() {
			        }
			    });
			}
		}
		/**新浪结束*/
		initView();
		
		// 只有带昵称进入时才初始化了微博分享
		if (savedInstanceState != null && mWeiboShareAPI != null) {
		    mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	private void initView() {
		horizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontalScrollView);
		imageSelectBar = (ImageView) findViewById(R.id.imageSelectBar);
		btnBack = (ImageView) findViewById(R.id.btn_back_role_create);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a "name" extra the screen goes back to role creation: the friend
				// version, carrying the nickname, when "from" is set, otherwise the plain one.
				// With a name it simply closes.
				if(getIntent().getStringExtra("name")==null){
					if (getIntent().getStringExtra("from") ==null) {
						Intent RoleControlIntent = new Intent();
						RoleControlIntent.setClass(activity, RoleCreateViewControl.class);
						startActivity(RoleControlIntent);
						activity.finish();
					}else{//从好友页面创建角色
						Intent RoleControlIntent = new Intent();
						RoleControlIntent.setClass(activity, RoleCreateViewControlFriend.class);
						RoleControlIntent.putExtra("nick",getIntent().getStringExtra("nick") );
						startActivity(RoleControlIntent);
						activity.finish();
					}
				}else{
					activity.finish();
				}
				
			}
		});
		
		btnOk = (ImageView) findViewById(R.id.btn_complete_role_create);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps to the last page, the completion page added at the end of InitViewPage.
				vPager.setCurrentItem(fragmentArrayList.size()-1);
			}
		});
		initGridView();
		InitViewPage();
	}

	/**
	 * Sizes the tab grid from a 720-pixel design width in which each tab is 144 pixels wide, one
	 * fifth of the screen. For a 1080-pixel screen, itemWidth is 216 and 12 tabs give a grid 2592
	 * pixels wide inside the horizontal scroll view.
	 */
	private void initGridView() {
		gv = (GridView) findViewById(R.id.gridViewItemKeyword);

		// 注意，每一列的宽度也要根据实际情况进行设置
		SimpleTextAdapter adapter = new SimpleTextAdapter(this,tabTitles);// 新建一个适配器
		gv.setAdapter(adapter);
		// 按Item数设置列数
		gv.setNumColumns(adapter.getCount());
		int columns = tabTitles.length; // 获取item的条目数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int columnWidth = 144; 
		int gridviewWidth = WebUtil.getScreenWidth(this) * columnWidth * columns / 720;
		int itemWidth = WebUtil.getScreenWidth(this) * columnWidth / 720;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				gridviewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		gv.setLayoutParams(params);
		gv.setColumnWidth(itemWidth);
		// NO_STRETCH keeps columns at itemWidth, so itemX below matches where the tabs really are.
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(columns);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				vPager.setCurrentItem(position);
			}
		});
		// Counts how many tabs fit on screen. If WebUtil's width equals dm.widthPixels this is 5,
		// so 5 / 2 + 1 gives centre slot 3. An even count such as 4 gives slot 2.
		int numColumns = dm.widthPixels / itemWidth;
		// item默认中间点位
		if (numColumns % 2 == 1) {
			defaultCenterItemPosition = numColumns / 2 + 1;
		} else {
			defaultCenterItemPosition = numColumns / 2;
		}
		// 初始化item x坐标
		itemX = new float[tabTitles.length];
		for (int i = 0; i < tabTitles.length; i++) {
			// Left edge of each item inside the grid. The array is indexed by page position, so
			// tabTitles needs at least as many entries as there are pages.
			itemX[i] = itemWidth * i;
		}
	}

	/**
	 * Wraps each tab title in a map under the key "title", in tab order.
	 */
	private List<Map<String, ?>> getData() {
		// 生成数据源，数据源是一个List<Map<String,?>>对象
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

		for (int i = 0; i < tabTitles.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", tabTitles[i]);
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Delivers a share result that reaches this activity through a new intent; it is skipped
		// when sharing was never set up.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * Slides the selection bar horizontally over 500 ms. fillAfter keeps it at toX once the
	 * animation ends, and storing toX makes the next slide start where this one stopped.
	 */
	private void setAnimation(float startX, float toX) {
		AnimationSet animationSet = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(startX,
				toX, 0, 0);
		animationSet.setDuration(500);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		imageSelectBar.startAnimation(animationSet);
		selectBarCoordinate = toX;
	}

	private void InitViewPage() {
		
		vPager = (ViewPager) findViewById(R.id.rolePage);
		fragmentArrayList = new ArrayList<Fragment>();
		// The order of these pages must match the pids table in onPageSelected, which is shifted
		// by one. Page 0 ("200") maps to pids[1] = 200, and the completion page at index 11 maps
		// to pids[12] = 0.
		fragmentArrayList.add(new HeadMaterial("200"));//脸型
		fragmentArrayList.add(new HeadMaterial("201"));//发型
		fragmentArrayList.add(new HeadMaterial("204"));
		fragmentArrayList.add(new HeadMaterial("205"));
		fragmentArrayList.add(new HeadMaterial("206"));
		fragmentArrayList.add(new HeadMaterial("207"));
		fragmentArrayList.add(new HeadMaterial("208"));
		fragmentArrayList.add(new HeadMaterial("209"));
		fragmentArrayList.add(new HeadMaterial("210"));
		fragmentArrayList.add(new HeadMaterial("300"));
		fragmentArrayList.add(new HeadMaterial("313"));
		fragmentArrayList.add(new HeadComplete (getIntent().getStringExtra("name"),getIntent().getStringExtra("nick"),mWeiboShareAPI,getIntent().getStringExtra("isLeader")));//完成
		 vPager.setAdapter(new Fragment_Adapt(getSupportFragmentManager(),fragmentArrayList));//view加载适配器
		 vPager.setCurrentItem(0);
		 // The face page shows first; onPageSelected sets the pid only on later page changes.
		 HeadShow.currentPid = 200;
		 vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// Indexed by position + 1, so the leading and trailing zeros stand for the slots
				// around the real pages.
				int[] pids = new int[] { 0, 200, 201, 204, 205, 206, 207, 208,
						209, 210, 300, 313, 0 };
				String[] pageTitles = { "", "脸型", "发型", "眼睛", "眉毛", "嘴巴", "鼻子", "细节",
						"眼镜", "衣服", "完成", "" };
				/**页面移动动画模块*/
				if (position >= defaultCenterItemPosition - 1
						&& position <= tabTitles.length - defaultCenterItemPosition) {
					horizontalScrollView.smoothScrollTo((int) (itemX[position] - itemX[defaultCenterItemPosition - 1]),0);
				} else if (position < defaultCenterItemPosition - 1) {
					horizontalScrollView.smoothScrollTo(0, 0);
				} else if (position > tabTitles.length - defaultCenterItemPosition) {
					horizontalScrollView
							.smoothScrollTo(
									(int) (itemX[tabTitles.length
											- defaultCenterItemPosition]
											- itemX[defaultCenterItemPosition - 1]),
									0);
				}
				setAnimation(selectBarCoordinate, itemX[position]);
				
				/**进入最后几页时缩小显示头像，离开时恢复原尺寸*/
				if((position == 9 || position == 10 || position == 11) && (currentIndex != 9 && currentIndex != 10 && currentIndex != 11)){
					Iterator<String> keys = HeadShow.selectParts.keySet().iterator();
					int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int face_Width =0;
					int moveX = 0;
					int moveY = 0;
					while (keys.hasNext()) {
						 String key = keys.next();
						if(!key.equals("313")){
							 //显示
							ImageView img = HeadShow.headImg.get(key);
							try {
								// A part whose decoding or scaling throws is logged and left
								// unchanged, and the loop goes on with the other parts.
								Bitmap bitmap = BitmapFactory.decodeFile(HeadShow.selectParts.get(key));
									 bitmap = ImgUtil.ImageViewZoomBitmap(getApplicationContext(),bitmap,HeadShow.small_scale);
									if ("200".equals(key)) {
										 // The face width is taken before recolouring. The face is
										 // placed left of centre by three fifths of its width, and
										 // 150/1280 of the screen height down from the top.
										 face_Width = bitmap.getWidth();
										bitmap = ImgUtil.replaceColor(bitmap,Constant.FACECOLOR);
										int w = WebUtil.getScreenWidth(activity) / 2 - bitmap.getWidth() *3/5;
										int h = WebUtil.getScreenHeight(activity) * 150 / 1280 ;
										moveX = w;
										moveY = h;
										img.setTranslationX(w);
										img.setTranslationY(h);
									}else if("300".equals(key)){
										img.setVisibility(View.VISIBLE);
									}
									img.setImageBitmap(bitmap);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
					
					// Hands the face offset, face width and the same scale to ImgUtil.showHead,
					// together with the stored part points.
					ImgUtil.showHead(HeadShow.headImg,HeadShow.pointHash,
							widthSpec, heightSpec,moveX,moveY,face_Width,HeadShow.small_scale);
				}else if((currentIndex == 9 || currentIndex == 10 || currentIndex == 11) && (position != 9 && position != 10 && position != 11)){
					Iterator<String> keys = HeadShow.selectParts.keySet().iterator();
					int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int face_Width =0;
					int moveX = 0;
					int moveY = 0;
					while (keys.hasNext()) {
						 String key = keys.next();
						if(!key.equals("313")){
							 //显示
							ImageView img = HeadShow.headImg.get(key);
							try {
								Bitmap bitmap = BitmapFactory.decodeFile(HeadShow.selectParts.get(key));
								 bitmap = ImgUtil.ImageViewZoomBitmap(getApplicationContext(),bitmap,HeadShow.scale);
								if ("200".equals(key)) {
									 face_Width = bitmap.getWidth();
									bitmap = ImgUtil.replaceColor(bitmap, Constant.FACECOLOR);
									int w = WebUtil.screenWH.x / 2 - bitmap.getWidth() *3/5;
									int h = WebUtil.screenWH.x *3/8  - bitmap.getHeight()/3;
									moveX = w;
									moveY = h;
									img.setTranslationX(w);
									img.setTranslationY(h);
								}else if("300".equals(key)){
									img.setVisibility(View.INVISIBLE);
								}
								img.setImageBitmap(bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					ImgUtil.showHead(HeadShow.headImg,HeadShow.pointHash,
							widthSpec, heightSpec,moveX,moveY,face_Width,HeadShow.scale);
				}
				// Updated only after the checks above, which compare the new position with the
				// previous page.
				currentIndex = position;
				HeadShow.currentPid = pids[position+1];
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_create_head,
					container, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public IWeiboShareAPI getWeiboShareAPI() {
		return mWeiboShareAPI;
	}

	/**
	 * Stops the image loader and clears both its memory cache and its disc cache before the
	 * activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		imageLoader.stop();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		super.onDestroy();
	}

	@Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 show success, cancel and failure toasts, and the failure toast adds the
        // SDK message. Any other code shows nothing.
        switch (baseResp.errCode) {
        case 0: // 成功
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1: // 取消
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2: // 失败
            Toast.makeText(this, 
                    getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
}
