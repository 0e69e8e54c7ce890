/*
 * Shows a pull-to-refresh list of packages chosen either by a theme (an ID or a custom theme type)
 * or by one search criterion (mood, scene type or free text), as set by the intent extras.
 * onCreate reads the extras, sets the title and pull direction, and starts a GetNewPackage load.
 * That task fetches through Resource from an online-time cursor; onPostExecute either replaces
 * defaultData and builds a new adapter (GET_NEW) or appends older items (GET_OLD). onResume
 * reloads when the stored role id has changed, and onDestroy resets the paging cursors held in
 * Constant and Tools.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBPackageMulti;
import com.Calridex.app.Db.DBSceneTemp;
import com.Calridex.app.R;
import com.Calridex.app.adapter.HomeListAdapter;
import com.Calridex.app.item.HomeListItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*******************************************************************************
 * 主题界面
 ******************************************************************************/
public class ThemesActivity extends Activity {

	private ProgressDialog progress;
	private ImageLoader imageLoader;
	private ListView lv;

	/**
	 * Static, so each new instance's onCreate replaces the list view any earlier instance stored
	 * here.
	 */
	public static PullToRefreshListView pullToRefreshListView;
	private HomeListAdapter adapter;
	private DBSceneTemp dbSceneTemp;
	private DBPackageMulti dbPackageMulti;
	private RequestQueue mQueue;
	private LinkedList<HomeListItem> data;
	/** 搜索传来的内容 */
	private String desc;
	public List<String> packageIdlst;
	/**
	 * Load modes for the tasks: GET_NEW queries from the current time and replaces the list,
	 * GET_OLD queries from the last shown item's online time and appends.
	 */
	private static final String GET_NEW = "1";
	private static final String GET_OLD = "0";
	public static List<String[]> mData;
	public static int currentIndex;
	private String themeName;
	private String themeID;
	private String themesType;
	/**
	 * Role id seen at creation; onResume compares the stored value against it to decide whether to
	 * reload.
	 */
	private String roleID = "";

	/** 区分从主题里传过来和搜索里传过来的 */
	private boolean isThemeOrSearch = true;
	private String mood;
	/** 场景 */
	private String sceneType;

	/**
	 * Kind argument for Resource.getPackageInfoByMood, telling it which criterion the passed
	 * string holds.
	 */
	public static final int MOOD = 0;
	public static final int SCENE_TYPE = 1;
	public static final int DESC = 2;

	/**
	 * Backing list for the adapter; it stays null until a GET_NEW load returns items, and GET_OLD
	 * appends to this same list.
	 */
	private LinkedList<HomeListItem> defaultData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themes_content);
		mQueue = Volley.newRequestQueue(ThemesActivity.this);
		roleID = Tools.readStringPeference(ThemesActivity.this,
				"support_role_info", "roleId");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		Intent intent = this.getIntent();
		isThemeOrSearch = intent.getBooleanExtra("isThemeOrSearch", true);

		// Theme mode uses a pull-down gesture and search mode uses a pull-up gesture, so each mode
		// reaches only one of the two refresh callbacks.
		if (isThemeOrSearch) {
			// 当前主题id
			themeID = intent.getStringExtra("themeID");
			/** 自定义主题 */
			if (themeID == null || themeID.equals("")) {
				themesType = intent.getStringExtra("themesType");
			}
			themeName = intent.getStringExtra("themeName");
			Tools.setTitle(this, themeName);

			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mood = intent.getStringExtra("mood");
			sceneType = intent.getStringExtra("sceneType");
			desc = intent.getStringExtra("desc");
			// Title precedence is mood, then sceneType, then desc, the same order GetNewPackage
			// uses to pick its query.
			if (mood != null) {
				Tools.setTitle(this, mood);
			} else if (sceneType != null) {
				// sceneType is a 1-based number string, so "3" selects element 2 of array_scene; a
				// non-numeric value throws here.
				Tools.setTitle(this, getResources().getStringArray(
						R.array.array_scene)[Integer.parseInt(sceneType) - 1]);
			} else if (desc != null) {
				Tools.setTitle(this, desc);
			}

			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

		mData = new ArrayList<String[]>();

		imageLoader = ImageLoader.getInstance();

		lv = pullToRefreshListView.getRefreshableView();
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (WebUtil.ConnectionIsAvailable(ThemesActivity.this)) {
							// GetTopDataTask fetches nothing, so the toast appears right away and
							// the task only ends the refresh indicator.
							new GetTopDataTask(GET_NEW).execute();
							Toast.makeText(ThemesActivity.this, "已更新到最新",
									Toast.LENGTH_SHORT).show();
						} else {
							Dialog alterdialog = new AlertDialog.Builder(
									ThemesActivity.this).setTitle(
									"没网！！！！玩个蛋手机啊！！").create();
							alterdialog.show();
							pullToRefreshListView.onRefreshComplete();
						}

					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (WebUtil.ConnectionIsAvailable(ThemesActivity.this)) {
							// 加载旧包; with nothing listed yet (the first load failed or
							// found nothing), the newest page is loaded instead.
							new GetNewPackage(defaultData == null ? GET_NEW : GET_OLD).execute();
						} else {
							Dialog alterdialog = new AlertDialog.Builder(
									ThemesActivity.this).setTitle(
									"没网！！！！玩个蛋手机啊！！").create();
							alterdialog.show();
							pullToRefreshListView.onRefreshComplete();
						}

					}

				});

		if (WebUtil.ConnectionIsAvailable(getApplicationContext())) {
			// Dismissed and cleared in GetNewPackage.onPostExecute whether or not the load finds
			// anything.
			progress = ProgressDialog.show(this, "加载中", "正在加载，请稍候...");
			progress.setCancelable(true);

			new GetNewPackage(GET_NEW).execute();
		} else {
			Dialog alterdialog = new AlertDialog.Builder(this).setTitle(
					"没网！！！！玩个蛋手机啊！！").create();
			alterdialog.show();
		}

	}

	/**
	 * Builds a fresh adapter over defaultData each time, so the list scrolls back to the top; with
	 * null or empty data the previous adapter is kept.
	 */
	public void loadData(boolean isreload) {
		if (this == null) {
			return;
		}
		if (defaultData != null && defaultData.size() > 0) {

			adapter = new HomeListAdapter(ThemesActivity.this, defaultData,
					mQueue);

			pullToRefreshListView.setAdapter(adapter);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onPause() {

		// Both the memory and disk image caches are cleared on every pause, so images load again
		// after the screen returns.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Right after onCreate the stored and cached ids match, so this reload runs only when the
		// role changed while the screen was away.
		if (!Tools.readStringPeference(ThemesActivity.this,
				"support_role_info", "roleId").equals(roleID)) {
			roleID = Tools.readStringPeference(ThemesActivity.this,
					"support_role_info", "roleId");
			progress = ProgressDialog.show(this,
					getString(R.string.get_new_data), "");
			new GetNewPackage(GET_NEW).execute();
		}
		super.onResume();
		MobclickAgent.onPageStart("主题");
	}

	@Override
	public void onDestroy() {
		// Resets the shared paging cursors (max times to "0", min times to the current epoch
		// seconds) so the next list screen starts from fresh values.
		Constant.THEME_MAX_TIME = "0";
		Constant.THEME_MIN_TIME = String.valueOf(System.currentTimeMillis() / 1000);
		Constant.THEME_MAX_TIME_UPDATE = "0";
		Tools.search_scene_min_time = String.valueOf(System.currentTimeMillis() / 1000);
		MobclickAgent.onPageEnd("主题");
		super.onDestroy();
	}

	/**
	 * Finishes at once: doInBackground does no work, and onPostExecute only stops the
	 * pull-to-refresh animation.
	 */
	private class GetTopDataTask extends AsyncTask<Void, Void, Boolean> {
		private String than;

		public GetTopDataTask(String than) {
			this.than = than;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pullToRefreshListView.onRefreshComplete();
		}
	}

	private class GetNewPackage extends AsyncTask<Void, Void, Boolean> {
		private String than;
		/**
		 * Upper bound, in epoch seconds, passed to the query; older packages come from below it.
		 */
		private String oldmaxOnLineTime="";

		public GetNewPackage(String than) {
			this.than = than;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean flag = false;
			if (this == null) {
				return false;
			}

			// GET_NEW starts from now, e.g. 1700000000123 ms gives "1700000000". GET_OLD reads the
			// last item, which needs a non-empty defaultData; the pull-up handler ensures this by
			// sending GET_NEW while defaultData is null.
			if (than.equals(GET_NEW)) {
				 oldmaxOnLineTime = String
						.valueOf(System.currentTimeMillis() / 1000);
			} else if (than.equals(GET_OLD)) {
				 oldmaxOnLineTime = defaultData.get(defaultData.size() - 1)
						.getOnlineTime();
			}

			if (isThemeOrSearch) {
				if (themeID != null&&!themeID.equals("")) {
					data = Resource.getPackagesInfoByTheme(ThemesActivity.this,
							oldmaxOnLineTime, "0", themeID);
				} else {// 自定义主题
					// The custom theme query takes no time cursor, only themesType and the stored
					// user id.
					data = Resource.getThemePackage(ThemesActivity.this,
							themesType, Tools.readStringPeference(
									ThemesActivity.this, "access_token",
									"userid"));
				}

			} else {
				// data is a field and is not cleared first, so if none of the three criteria is
				// set, the result of an earlier run is checked again.
				if (mood != null) {
					data = Resource.getPackageInfoByMood(ThemesActivity.this,
							oldmaxOnLineTime, "0", mood, MOOD);
				} else if (sceneType != null) {
					data = Resource.getPackageInfoByMood(ThemesActivity.this,
							oldmaxOnLineTime, "0", sceneType, SCENE_TYPE);
				} else if (desc != null) {
					data = Resource.getPackageInfoByMood(ThemesActivity.this,
							oldmaxOnLineTime, "0", desc, DESC);
				}
			}
			if (data == null || data.size() <= 0) {

				flag = false;
			} else {
				flag = true;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			pullToRefreshListView.onRefreshComplete();
			// If a first-page load finds nothing, a dialog is shown whose OK button closes the
			// screen; a text search gets its own not-found message. If an older-page load finds
			// nothing, only a toast is shown.
			if (!result) {
				if (than.equals(GET_NEW)) {
					if (desc != null) {
						new AlertDialog.Builder(ThemesActivity.this)
								.setTitle("哎哟哟")
								.setMessage("没有找到呢")
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					} else {
						new AlertDialog.Builder(ThemesActivity.this)
								.setTitle(R.string.no_data_title)
								.setMessage(R.string.no_data_message)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					}
					return;
				} else if (than.equals(GET_OLD)) {
					Toast.makeText(ThemesActivity.this, "已经没有更多场景了",
							Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
					return;
				}
			}

			if (than.equals(GET_NEW)) {

				// The fetched list itself becomes defaultData, so later GET_OLD loads grow the
				// same object the new adapter holds.
				defaultData = data;
				loadData(true);
			} else if (than.equals(GET_OLD)) {

				// An adapter exists here because a GET_OLD load can start only after a GET_NEW
				// load has filled defaultData and loadData has attached an adapter.
				defaultData.addAll(data);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
