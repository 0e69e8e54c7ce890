/*
 * Hosts a five-tab bottom bar whose tabs swap fragments inside R.id.fragment_layout, hiding and
 * showing added fragments rather than replacing them. onCreate builds the views, configures the
 * shared ImageLoader and creates the tab fragments in a fixed order. It then starts a background
 * thread that loads the lead-role face from the database and messages the handler, which adds the
 * home fragment. Tab clicks go through mClick to changeState, which restyles the leaving and
 * entering tabs, updates the title and header buttons, then calls switchFragment. Login state
 * comes from the stored "userid" value in the "access_token" preferences, and onResume reads it
 * again.
 */
package com.Calridex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.View.CustomDialog;
import com.Calridex.app.activity.AddFriendActivity;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.activity.SearchSceneActivity;
import com.Calridex.app.fragment.HomeFragmentActivityNew;
import com.Calridex.app.fragment.RoleFragmentActivity;
import com.Calridex.app.fragment.SettingFragmentActivity;
import com.Calridex.app.fragment.ThemesFragmentNewVersionActivity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowPanle extends FragmentActivity implements OnTouchListener,Serializable{
	/**
	 * The TAB_ values index fragmentArrayList, whose order InitViewPage fixes as home, themes,
	 * role, works, setting; changeState maps each tab layout id to one of them.
	 */
	public final static int TAB_HOME = 0;
	public final static int TAB_TOPIC = 1;
	public final static int TAB_ROLE = 2;
	private final int TAB_WORKS = 3;
	private final int TAB_SETTING = 4;

	private mClick click = new mClick();

	private LinearLayout llTabHome;
	private LinearLayout llTabTopic;
	private LinearLayout llTabRole;
	private LinearLayout llTabWorks;
	private LinearLayout llTabSetting;

	private ImageView imgHome;
	private ImageView imgTopic;
	private ImageView imgRole;
	private ImageView imgTabRole;
	private ImageView imgWorks;
	private ImageView imgSetting;
	private ImageView btnNewRole;
	private ImageView btnAddFriend;
	private ImageView btnSceneSearch;

	private TextView tvHome;
	private TextView tvTopic;
	private TextView tvRole;
	private TextView tvWorks;
	private TextView tvSetting;
	private TextView tvTitle;

	/**
	 * currentFragment is set when the handler adds home and again by changeState before each
	 * switch; nextFragment keeps the last tab chosen, which onActivityResult checks.
	 */
	private Fragment currentFragment;
	private Fragment nextFragment;

	/**
	 * Layout id of the selected tab; initView sets it to R.id.layout_tab_home, and mClick ignores
	 * clicks on that id.
	 */
	private int currentTabLayoutID = 0;
	private int currentIndex = 0;
	private int position_one;
	private int position_two;
	private Button btnLogin;

	public ViewPager vPager;

	private ArrayList<Fragment> fragmentArrayList;

	private Activity activity = this;
	CustomDialog dialog;

	public boolean isShow = false;

	/**
	 * Time of the last back press that showed the toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long backTime = 0;

	private boolean Loggedin = false;//记录是否已登录

	private ImageLoader imageLoader;

	private ImageLoaderConfiguration config;

	public ProgressDialog progressDialog;

	/**
	 * Adds the home fragment, unless this screen is closing or being recreated by then. The message
	 * arrives from the startup thread after the lead-role bitmap has been handled, so the home page
	 * appears after ImgUtil.leadfaceBmp is set or its loading has failed. Like the tab switches, it
	 * may commit after the state is saved.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(!isFinishing() && !isChangingConfigurations())
			{
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Uses add rather than replace, because switchFragment later adds the other tab
				// fragments into the same container and hides or shows them beside this one.
				transaction.add(R.id.fragment_layout, fragmentArrayList.get(TAB_HOME)).commitAllowingStateLoss();
				currentFragment = fragmentArrayList.get(TAB_HOME);
			}
		}
	};

	private List<PackageInfo> packageInfos;

	private boolean isShowAd = true;//是否显示广告
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at 10000 ms shows the toast and stores 10000; a second press at 11500
		// ms is 1500 ms later, not over 2000, so System.exit ends the whole process; a press at
		// 13000 ms instead would show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((System.currentTimeMillis() - backTime) > 2000){
				Toast.makeText(this,getResources().getString(R.string.twice_finish), Toast.LENGTH_SHORT).show();
				backTime = System.currentTimeMillis();
				return true;
			}
			else{
				System.exit(0);
			}
		}
		// Only keys other than back reach this line, since a back press either returns true or
		// exits.
		return super.onKeyDown(keyCode, event);
	}

	private Resources resources;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No tab fragment is restored from a saved state: InitViewPage makes them afresh and the
		// handler adds the home tab, and a restored one would stay shown under the new ones.
		super.onCreate(null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_main);

		// An empty stored user id means nobody is logged in. Loggedin must be set before initView,
		// which reads it to decide whether to show the login button.
		if(!(Tools.readStringPeference(this, "access_token","userid").equals("")))
		{
			Loggedin = true;
		}
		// Publishes this instance through a static field of Tools.
		Tools.activityShowPanle = this;

		initView();

		// Network availability is sampled once here into a static WebUtil flag and is not
		// refreshed later in this class.
		WebUtil.connectisAvailable=WebUtil.ConnectionIsAvailable(getApplicationContext());

		// imageLoader is an instance field, so it is null on every onCreate and the global
		// ImageLoader is configured each time: four threads, a memory cache limit of 1000000, and
		// an unlimited disc cache under Constant.IMAGE_CREATEPATH.
		if(imageLoader==null){
			// 首先得到一个配置对象
			config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPoolSize(4)					// 线程池大小
					.memoryCache(new UsingFreqLimitedMemoryCache(1000000))//内存缓存
					.discCache(new UnlimitedDiscCache(new File(Constant.IMAGE_CREATEPATH+"UniversalImageLoader/Cache/")))//缓存路径
					.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}


		// The fragment list must exist before the thread's message reaches the handler, which
		// reads fragmentArrayList.get(TAB_HOME).
		InitViewPage(savedInstanceState);
		// After waiting 300 ms, the thread looks for the row whose islead is "1", decodes the
		// first comma-separated part of its face value as a file path, and recolours it with the
		// skin colour.
		new Thread() {
			public void run() {
				try {
					sleep(300);
					try {
						DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
						Cursor leadRoleCursor = dbFaceDetail.select(new String[]{"islead"}, new String[]{"1"});
						// With no lead role, ImgUtil.leadfaceBmp keeps whatever value it had
						// before.
						if(leadRoleCursor.getCount() == 0){

						}else{
							leadRoleCursor.moveToFirst();
							String[] faceInfo = leadRoleCursor.getString(leadRoleCursor.getColumnIndex("face")).split(",");
							String[] strfaceColor = leadRoleCursor.getString(leadRoleCursor.getColumnIndex("skinColor")).split(",");
							// Only the first three comma-separated skinColor parts are used;
							// "200,150,120" gives {200, 150, 120}. Fewer parts or non-numbers
							// throw, and the catch below takes over.
							int[] colors = new int[]{Integer.parseInt(strfaceColor[0]), Integer.parseInt(strfaceColor[1]), Integer.parseInt(strfaceColor[2])};
							//读取主角头像并替换肤色
							String faceFilePath = faceInfo[0];
							ImgUtil.leadfaceBmp =BitmapFactory.decodeFile(faceFilePath);
							ImgUtil.leadfaceBmp = ImgUtil.replaceColor(ImgUtil.leadfaceBmp, colors);
						}
						leadRoleCursor.close();
						dbFaceDetail.close();
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// Sent outside the inner try, so the home fragment is still added when the
					// database read or decoding fails.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// The ad dialog is shown only when the package "com.calridex.facecover" is not among the
		// installed packages.
		packageInfos = this.getPackageManager()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// The loop does not stop at a match; a match only clears isShowAd.
		for(PackageInfo pi : packageInfos)
		{
			if(pi.packageName.equals("com.calridex.facecover"))
				isShowAd = false;
		}
		if(isShowAd)
		{
			// Kept in a field so onDestroy can unregister its completeReceiver; when no ad is
			// shown the field stays null.
			dialog = new CustomDialog(this,R.style.Theme_dialog);
			dialog.show();
		}
		resources = getResources();

		activity = this;
	}

	/**
	 * Finds the header and tab views and wires each header button to the activity it opens. All
	 * five tab layouts share the one mClick listener, and home starts as the selected tab.
	 */
	private void initView() {

		tvTitle = (TextView)findViewById(R.id.text_title);
		Tools.setTitle(this,getResources().getString(R.string.title));

		btnNewRole = (ImageView)findViewById(R.id.imageNew);
		btnNewRole.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShowPanle.this, "3_创建人物");
				DBFaceDetail dbFaceDetail = new DBFaceDetail(getApplicationContext());
				dbFaceDetail.getAllUserCount();
				Intent intt = new Intent();
				intt.setClass(ShowPanle.this, RoleCreateViewControl.class);
				startActivity(intt);
			}
		});

		btnLogin = (Button)findViewById(R.id.button_login);
		// Visible only when no user is stored; onResume hides it again once a login has happened.
		if(!Loggedin)
		{
			btnLogin.setVisibility(View.VISIBLE);
		}
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(ShowPanle.this, LoginActivity.class));
			}
		});

		btnAddFriend = (ImageView)findViewById(R.id.button_addfriend);
		btnAddFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShowPanle.this, "3_点击好友页");
				startActivity(new Intent().setClass(ShowPanle.this, AddFriendActivity.class));
			}
		});

		btnSceneSearch = (ImageView)findViewById(R.id.imageSceneSearch);
		btnSceneSearch.setVisibility(View.VISIBLE);
		btnSceneSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShowPanle.this, "1_1搜索点击");
				startActivity(new Intent().setClass(ShowPanle.this, SearchSceneActivity.class));
			}
		});

		currentTabLayoutID = R.id.layout_tab_home;
		imgHome = (ImageView)findViewById(R.id.image_tab_home);
		imgRole = (ImageView)findViewById(R.id.image_tab_role);
		imgTabRole = (ImageView)findViewById(R.id.tab_role);
		imgSetting = (ImageView)findViewById(R.id.image_tab_setting);
		imgTopic = (ImageView)findViewById(R.id.image_tab_topic);
		imgWorks = (ImageView)findViewById(R.id.image_tab_works);

		tvHome = (TextView)findViewById(R.id.text_tab_home);
		tvTopic = (TextView)findViewById(R.id.text_tab_topic);
		tvRole = (TextView)findViewById(R.id.text_tab_role);
		tvWorks = (TextView)findViewById(R.id.text_tab_works);
		tvSetting = (TextView)findViewById(R.id.text_tab_setting);

		llTabHome = (LinearLayout)findViewById(R.id.layout_tab_home);
		llTabTopic = (LinearLayout)findViewById(R.id.layout_tab_topic);
		llTabRole = (LinearLayout)findViewById(R.id.layout_tab_role);
		llTabWorks = (LinearLayout)findViewById(R.id.layout_tab_works);
		llTabSetting = (LinearLayout)findViewById(R.id.layout_tab_setting);

		llTabHome.setOnClickListener(click);
		llTabTopic.setOnClickListener(click);
		llTabRole.setOnClickListener(click);
		llTabWorks.setOnClickListener(click);
		llTabSetting.setOnClickListener(click);

	}

	/**
	 * Runs in two passes. The first switch gives the leaving tab its unselected look (the
	 * dock_*_on drawables), hides that tab's own header buttons and sets currentFragment. The
	 * second switch styles the entering tab and records it, sets the title and nextFragment, and
	 * shows its buttons. Example, from home to role: home gets dock_home_on and loses login and
	 * search; role gets dock_role_off and the new-role button; add-friend appears only when logged
	 * in; then switchFragment(home, role).
	 */
	public void changeState(int currentID, int nextID) {
		//前一个页面
		switch (currentID) {
			case R.id.layout_tab_home:
				imgHome.setImageResource(R.drawable.dock_home_on);
				tvHome.setTextColor(getResources().getColor(R.color.tab_text_unclick_color));
				currentFragment = fragmentArrayList.get(TAB_HOME);
				btnLogin.setVisibility(View.GONE);
				btnSceneSearch.setVisibility(View.GONE);
				break;
			case R.id.layout_tab_topic:
				imgTopic.setImageResource(R.drawable.dock_topic_on);
				tvTopic.setTextColor(getResources().getColor(R.color.tab_text_unclick_color));
				currentFragment = fragmentArrayList.get(TAB_TOPIC);
				break;
			// The role tab has two image views, image_tab_role and tab_role, and both change
			// together.
			case R.id.layout_tab_role:
				imgRole.setImageResource(R.drawable.dock_role_on);
				imgTabRole.setImageResource(R.drawable.dock_role_on);
				tvRole.setTextColor(getResources().getColor(R.color.tab_text_unclick_color));
				btnNewRole.setVisibility(View.GONE);
				btnAddFriend.setVisibility(View.GONE);
				currentFragment = fragmentArrayList.get(TAB_ROLE);
				break;
			case R.id.layout_tab_works:
				imgWorks.setImageResource(R.drawable.dock_work_on);
				tvWorks.setTextColor(getResources().getColor(R.color.tab_text_unclick_color));
				currentFragment = fragmentArrayList.get(TAB_WORKS);
				break;
			case R.id.layout_tab_setting:
				imgSetting.setImageResource(R.drawable.dock_set_on);
				tvSetting.setTextColor(getResources().getColor(R.color.tab_text_unclick_color));
				currentFragment = fragmentArrayList.get(TAB_SETTING);

				break;
			default:
				break;
		}
		//下一个页面
		switch (nextID) {
			case R.id.layout_tab_home:
				MobclickAgent.onEvent(ShowPanle.this, "1_1首页点击");
				imgHome.setImageResource(R.drawable.dock_home_off);
				tvHome.setTextColor(getResources().getColor(
						R.color.tab_text_click_color));
				currentTabLayoutID = R.id.layout_tab_home;
				nextFragment = fragmentArrayList.get(TAB_HOME);
				tvTitle.setText(R.string.title);
				// The login button returns on the home tab only while no user id is stored.
				if( (Tools.readStringPeference(ShowPanle.this, "access_token","userid").equals("")))
				{
					btnLogin.setVisibility(View.VISIBLE);
				}
				btnSceneSearch.setVisibility(View.VISIBLE);
				break;
			case R.id.layout_tab_topic:
				MobclickAgent.onEvent(ShowPanle.this, "2_主题页点击");
				imgTopic.setImageResource(R.drawable.dock_topic_off);
				tvTopic.setTextColor(getResources().getColor(
						R.color.tab_text_click_color));
				currentTabLayoutID = R.id.layout_tab_topic;
				nextFragment = fragmentArrayList.get(TAB_TOPIC);
				tvTitle.setText(R.string.tab_topic);
				break;
			case R.id.layout_tab_role:
				MobclickAgent.onEvent(ShowPanle.this, "3_角色页点击");
				imgRole.setImageResource(R.drawable.dock_role_off);
				imgTabRole.setImageResource(R.drawable.dock_role_off);
				tvRole.setTextColor(getResources().getColor(
						R.color.tab_text_click_color));
				currentTabLayoutID = R.id.layout_tab_role;
				btnNewRole.setVisibility(View.VISIBLE);
				if( !(Tools.readStringPeference(ShowPanle.this, "access_token","userid").equals("")))
				{
					btnAddFriend.setVisibility(View.VISIBLE);
				}
				nextFragment = fragmentArrayList.get(TAB_ROLE);
				tvTitle.setText(R.string.tab_role);
				break;
			case R.id.layout_tab_works:
				MobclickAgent.onEvent(ShowPanle.this, "4_作品页点击");
				imgWorks.setImageResource(R.drawable.dock_work_off);
				tvWorks.setTextColor(getResources().getColor(
						R.color.tab_text_click_color));
				currentTabLayoutID = R.id.layout_tab_works;
				nextFragment = fragmentArrayList.get(TAB_WORKS);
				tvTitle.setText(R.string.tab_works);

				break;
			case R.id.layout_tab_setting:
				MobclickAgent.onEvent(ShowPanle.this, "5_设置页点击");
				imgSetting.setImageResource(R.drawable.dock_set_off);
				tvSetting.setTextColor(getResources().getColor(
						R.color.tab_text_click_color));
				currentTabLayoutID = R.id.layout_tab_setting;
				nextFragment = fragmentArrayList.get(TAB_SETTING);
				tvTitle.setText(R.string.tab_setting);
				break;
			// An unknown id leaves nextFragment at its previous value.
			default:
				break;
		}
		// Passes currentFragment from the first switch and nextFragment from the second.
		switchFragment(currentFragment, nextFragment);
	}

	/**
	 * 初始化各Tab页的Fragment列表
	 */
	private void InitViewPage(Bundle savedInstanceState) {
		// Only creates the fragments; none is added to the fragment manager here, and the add
		// order must match the TAB_ indices.
		fragmentArrayList = new ArrayList<Fragment>();
		Fragment fragment_Work = new Fragment_Work();
		Fragment fragmentSetting = new SettingFragmentActivity();
		Fragment fragmentHome = new HomeFragmentActivityNew();
		Fragment fragmentRole = new RoleFragmentActivity();//角色页面
		Fragment fragmentThemes = new ThemesFragmentNewVersionActivity();

		fragmentArrayList.add(fragmentHome);
		fragmentArrayList.add(fragmentThemes);
		fragmentArrayList.add(fragmentRole);
		fragmentArrayList.add(fragment_Work);
		fragmentArrayList.add(fragmentSetting);
	}

	/**
	 * 底部Tab点击事件
	 */
	class mClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A click on the already selected tab does nothing, so changeState always gets two
			// different ids.
			if(v.getId() != currentTabLayoutID)
				changeState(currentTabLayoutID, v.getId());
		}
	}
	/**
	 * Returns at once on a null or identical pair. On the first visit to a tab the next fragment
	 * is added and the current one hidden; later visits only hide and show, so each fragment keeps
	 * its view. commitAllowingStateLoss lets these commits run after the state is saved without
	 * throwing.
	 */
	private void switchFragment(Fragment currentFragment, Fragment nextFragment) {
		if (currentFragment == null || nextFragment == null)
			return;
		if(currentFragment == nextFragment)
			return;

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (!nextFragment.isAdded()) {
			transaction.hide(currentFragment)
					.add(R.id.fragment_layout, nextFragment)
					.commitAllowingStateLoss();
		} else {
			transaction.hide(currentFragment).show(nextFragment)
					.commitAllowingStateLoss();
		}
	}
	/**
	 * Only shows the fragment at that index, without hiding the others or checking that it was
	 * added.
	 */
	public void showFragment(int position)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(fragmentArrayList.get(position)).commitAllowingStateLoss();
	}
	/**
	 * Removes the old fragment at the index from the manager and puts the given one in its slot.
	 * The new one is added only when switchFragment next selects that tab, because isAdded is then
	 * false.
	 */
	public void removeFragment(int position, Fragment fragment)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(fragmentArrayList.get(position)).commitAllowingStateLoss();
		fragmentArrayList.set(position, fragment);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reading the user id on every resume lets a login made in LoginActivity hide the button
		// on return; nothing here sets Loggedin back to false.
		if( !(Tools.readStringPeference(ShowPanle.this, "access_token","userid").equals("")))
		{
			Loggedin = true;
			btnLogin.setVisibility(View.GONE);
		}
		// umeng的统计代码
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng的统计代码
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Stops the loader and clears the memory and disc caches, so images cached under the disc
		// cache path are deleted whenever this activity is destroyed.
		imageLoader.stop();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		// 未显示广告时没有创建对话框
		if (dialog != null) {
			unregisterReceiver(dialog.completeReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 作品页需要接收返回结果
		if (nextFragment == fragmentArrayList.get(TAB_WORKS)) {
			// Forwarded only when the works tab is the most recently chosen one.
			nextFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
