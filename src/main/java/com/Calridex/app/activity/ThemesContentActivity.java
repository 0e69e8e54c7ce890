/*
 * Shows a pageable list of scene packages for either a theme or a mood/scene-type search, chosen
 * by an intent extra. On start, GetNewPackage(GET_NEW) fetches a list of package ids on a worker
 * thread, bounded by the current Unix time in seconds. loadData then fills the shared row list
 * from the local package database. Each pull-up runs one of two tasks: GetDownDataTask appends the
 * next three ids already fetched, and once currentIndex has passed the list,
 * GetNewPackage(GET_OLD) fetches another id list from the saved minimum time. Rows live in the
 * static mData that SceneAdapt reads, and the time bounds are static fields of Constant and Tools
 * that onDestroy resets.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBPackageMulti;
import com.Calridex.app.Db.DBSceneTemp;
import com.Calridex.app.R;
import com.Calridex.app.adapter.SceneAdapt;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题详情
 * 
 */
public class ThemesContentActivity extends Activity{

	/**
	 * Each row is {packageId, backgroundSid, description}; onCreate replaces the list, so every
	 * new instance starts empty.
	 */
	public static List<String[]> mData;
	public static SceneAdapt sceneAdapt;
	/**
	 * Holds the ids from the last GetNewPackage run; a later run replaces the whole list rather
	 * than appending to it.
	 */
	public List<String> packageIdlst;
	/**
	 * True means theme mode, which uses the themeID and themeName extras; false means search mode,
	 * which uses mood or sceneType. It defaults to true when the extra is absent.
	 */
	private boolean isThemeOrSearch = true;
	
	/**
	 * Passed to GetNewPackage: GET_NEW queries from the current time and reloads the rows, while
	 * GET_OLD queries from the saved minimum time and appends.
	 */
	private static final String GET_NEW = "1";
	private static final String GET_OLD = "0";

	private ListView lv;

	private ProgressDialog progress;
	// 下拉刷新控件
	public static PullToRefreshListView pullToRefreshListView;
	private ImageLoader imageLoader;

	//缓存相关数据库	
	private DBSceneTemp dbSceneTemp;
	private DBPackageMulti dbPackageMulti;

	// 屏幕辨率
	private Point screenWH;

	private String themeID;
	private String themeName;
	private String mood;
	private String sceneType;

	/**
	 * Index into packageIdlst of the next id to display; loadData sets it to 3 and each
	 * GetDownDataTask run adds 3.
	 */
	public static int currentIndex;

	/**
	 * Created on the main thread, so rows that GetDownDataTask posts from its worker thread are
	 * added to mData there. They are queued ahead of the task's onPostExecute, so the adapter
	 * refresh sees them.
	 */
	private Handler handlerUpdata = new Handler() {
		public void handleMessage(Message msg) {
			mData.add(
					new String[] { msg.getData().getString("packageId"), 
							msg.getData().getString("packageSid"), 
							msg.getData().getString("description") });
		}
	};
	
	@Override
	public void onCreate(Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.themes_content);

		Intent it = getIntent();
		isThemeOrSearch = it.getBooleanExtra("isThemeOrSearch", true);
		if(isThemeOrSearch){
			themeID = it.getStringExtra("themeID");
			themeName = it.getStringExtra("themeName");
			
			Tools.setTitle(ThemesContentActivity.this, themeName);
		}else{
			mood = it.getStringExtra("mood");
			sceneType = it.getStringExtra("sceneType");
		}
		
		mData = new ArrayList<String[]>();

		screenWH = ImgUtil.getScreen(this);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		imageLoader = ImageLoader.getInstance();

		lv = pullToRefreshListView.getRefreshableView();
		
		//取消ListViewItem点击时的背景
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only pulling from the end is enabled, which is why just onPullUpToRefresh does any work.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with 8 ids and currentIndex 6, GetDownDataTask shows ids 6 and
						// 7; at currentIndex 9 the older page is fetched instead. With no network
						// no task runs, so the spinner is stopped here directly.
						if(WebUtil.ConnectionIsAvailable(ThemesContentActivity.this)){
							// The ids in hand are shown first; once they all are, the older page is fetched.
							if(packageIdlst != null && currentIndex < packageIdlst.size())
								new GetDownDataTask().execute();
							else
								new GetNewPackage(GET_OLD).execute();
						}else{
							Dialog alterdialog = new AlertDialog.Builder(ThemesContentActivity.this).setTitle(
									"没网！！！！玩个蛋手机啊！！").create();
							alterdialog.show();
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});

		// Offline, three placeholder rows with an empty id and sid and "..." text keep the list
		// from being blank; no fetch is started below.
		if (!WebUtil.ConnectionIsAvailable(getApplicationContext())) {
			for (int i = 0; i < 3; i++) {
				mData.add(0,
						new String[] {"", "","..."});
			}
		}

		sceneAdapt = new SceneAdapt(getApplicationContext(), ThemesContentActivity.this,
				mData, imageLoader, true);
		pullToRefreshListView.setAdapter(sceneAdapt);

		

		// Sets the current mode's minimum time to now before the first fetch, so a later GET_OLD
		// pull starts from that moment.
		if (WebUtil.ConnectionIsAvailable(getApplicationContext())) {
			progress = ProgressDialog.show(ThemesContentActivity.this, "加载中",
					"正在加载，请稍候...");
			if(isThemeOrSearch){
				Constant.THEME_MIN_TIME = String.valueOf(System.currentTimeMillis()/1000);
			}else{
				Tools.search_scene_min_time = String.valueOf(System.currentTimeMillis()/1000);
			}
			new GetNewPackage(GET_NEW).execute();
		} else {
			Dialog alterdialog = new AlertDialog.Builder(this).setTitle(
					"没网！！！！玩个蛋手机啊！！").create();
			alterdialog.show();
		}
	}
	
	/**
	 * Appends rows for the first ids without clearing, then refreshes the adapter.
	 */
	public void init() {
		loadData(false);
		sceneAdapt.notifyDataSetChanged();
	}

	/**
	 * Opens both databases on each call. With isreload true it clears the existing rows first,
	 * which removes offline placeholders after a GET_NEW.
	 */
	public void loadData(boolean isreload) {
		
		if (this == null) {
			return;
		}
		if(isreload){
			mData.clear();
		}
		dbPackageMulti = new DBPackageMulti(getApplicationContext());
		dbSceneTemp = new DBSceneTemp(getApplicationContext());
		// With no id list yet, it returns after any clearing and leaves currentIndex unchanged.
		if(packageIdlst == null){
			return;
		}
		// Reads at most the first three ids; with 2 ids, only indexes 0 and 1 are read.
		for (int i = 0; i < 3 && i < packageIdlst.size(); i++) {
			
			String packageId = packageIdlst.get(i);
			// InitScenePic is called with i and i+1 only for ids not yet in the scene cache table.
			if (!dbSceneTemp.hasPackageId(packageId)) {
				ImgUtil.InitScenePic(this,i,(i+1));
			}
			Cursor packageCursor = dbPackageMulti.select("id",
					new String[] { packageIdlst.get(i) });
			packageCursor.moveToFirst();
			// An id with no row in the package table is skipped, so fewer than three rows may be
			// added.
			if(packageCursor.getCount() > 0){
				String packageSid = packageCursor.getString(packageCursor
						.getColumnIndex("backgroundSid"));
				String description = packageCursor.getString(packageCursor
						.getColumnIndex("description"));
				description = WebUtil.replactDescription(description);
				mData.add(new String[] { packageId, packageSid,description });
			}
			packageCursor.close();
			
		}
		// Set to 3 even when fewer ids exist, so with 2 ids the next pull sees currentIndex >=
		// size and fetches an older page.
		currentIndex = 3;
		dbSceneTemp.close();
		dbPackageMulti.close();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Reads the next three ids at most on a worker thread and sends each row through handlerUpdata
	 * instead of touching mData directly.
	 */
	private class GetDownDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Set when there is no usable id list, or when currentIndex had already reached the end;
		 * triggers the "no more scenes" toast.
		 */
		private boolean isEnd = false; 
		@Override
		protected String[] doInBackground(Void... params) {
			try {

				dbPackageMulti = new DBPackageMulti(
						ThemesContentActivity.this);
				dbSceneTemp = new DBSceneTemp(
						ThemesContentActivity.this);

				// A list whose first element is null or the string "null" is treated as empty.
				if (packageIdlst == null || packageIdlst.size() <1  || packageIdlst.get(0) == null || packageIdlst.get(0).equals("null")) {
					isEnd = true;
					return null;
				}
				
				// The upper bound is min(currentIndex+3, size): with currentIndex 6 and 8 ids it
				// reads indexes 6 and 7. Unlike loadData, it does not check that the cursor has a
				// row.
				for (int i = currentIndex; i < (currentIndex+3<packageIdlst.size()?currentIndex+3:packageIdlst.size())  
						&& i <packageIdlst.size(); i++) {
					
					String packageId = packageIdlst.get(i);
					if (!dbSceneTemp.hasPackageId(packageId)) {
						ImgUtil.InitScenePic(ThemesContentActivity.this,i,(i+1));
					}
					Cursor packageCursor = dbPackageMulti.select("id",
							new String[] { packageIdlst.get(i) });
					packageCursor.moveToFirst();
					String packageSid = packageCursor.getString(packageCursor
							.getColumnIndex("backgroundSid"));
					
					String description = packageCursor.getString(packageCursor
							.getColumnIndex("description"));
					description = WebUtil.replactDescription(description);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("packageId", packageId);
					bundle.putString("packageSid", packageSid);
					bundle.putString("description", description);
					message.setData(bundle);
					handlerUpdata.sendMessage(message);
					packageCursor.close();
				}
				// Checked before the increment, so it only fires when the run began at or past the
				// end.
				if(currentIndex >= packageIdlst.size()){
					isEnd = true;
				}
				// Advances by 3 even if fewer rows were read, for example from 6 to 9 with 8 ids,
				// which sends the next pull to GET_OLD.
				currentIndex += 3;
				dbSceneTemp.close();
				
			} catch (Exception e) {
				// The exception is printed and swallowed; onPostExecute still refreshes the list
				// with whatever rows were already posted.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			sceneAdapt.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			if(isEnd){
				Toast.makeText(ThemesContentActivity.this, "已经没有更多场景了", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches a new id list on a worker thread, then reloads or extends the rows on the main
	 * thread; a failed GET_NEW ends the activity after a dialog.
	 */
	private class GetNewPackage extends AsyncTask<Void, Void, Boolean>{
		private String than = "";
		private String oldmaxOnLineTime = "";
		private String maxOnLineTime = "";
		
		public GetNewPackage(String than){
			this.than = than;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(this == null)
				return false;
			dbPackageMulti = new DBPackageMulti(
					ThemesContentActivity.this);
			
			// The bound passed to Resource is a Unix time in seconds: now for GET_NEW, or the
			// stored minimum for the current mode for GET_OLD.
			if (than.equals(GET_NEW)) {
				long minCurrentOnlineTime = System.currentTimeMillis()/1000;
				oldmaxOnLineTime = String.valueOf(minCurrentOnlineTime);
				
			} else if(than.equals(GET_OLD)) {
				if(isThemeOrSearch){
					oldmaxOnLineTime = Constant.THEME_MIN_TIME;
				}else{
					oldmaxOnLineTime = Tools.search_scene_min_time;
				}
			}
			
			if(isThemeOrSearch){
				packageIdlst = Resource.getPackageByTheme(
						ThemesContentActivity.this, oldmaxOnLineTime,
						"0", themeID);
			}else{
				// In search mode a non-null mood is used; otherwise the query goes by sceneType
				// with a null mood.
				if(mood != null){
					packageIdlst = Resource.getPackageByMood(
							ThemesContentActivity.this, oldmaxOnLineTime,
							"0", mood, null, true);
				}else{
					packageIdlst = Resource.getPackageByMood(
							ThemesContentActivity.this, oldmaxOnLineTime,
							"0", null, sceneType, false);
				}
			}
			maxOnLineTime = String.valueOf(dbPackageMulti.getMaxOnLineTime());
			
			dbPackageMulti.close(); 
			// A null or empty list counts as failure.
			return (packageIdlst == null || packageIdlst.size() <=0)?false:true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(this == null)
				return;
			// On failure, GET_NEW closes the progress dialog and shows an alert whose OK button
			// finishes the activity. GET_OLD only reports that there are no more scenes and stops
			// the spinner.
			if(!result){
				if(than.equals(GET_NEW)){
						if (progress != null)
							progress.dismiss();
						new AlertDialog.Builder(ThemesContentActivity.this)
						.setTitle(R.string.get_data_fail_title)
						.setMessage(R.string.get_data_fail_message)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface di, int i) {
										finish();
									}

								}).show();
						return;
				}else if(than.equals(GET_OLD)){
					Toast.makeText(ThemesContentActivity.this, "已经没有更多场景了", Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
					return;
				}
			}
			
			// GET_NEW replaces all rows and GET_OLD appends; both restart paging at index 3 of the
			// newly fetched list.
			if(than.equals(GET_NEW)){
				loadData(true);
				sceneAdapt.notifyDataSetChanged();
				// Copies THEME_MAX_TIME into THEME_MAX_TIME_UPDATE after every successful first
				// load, in both modes.
				Constant.THEME_MAX_TIME_UPDATE = Constant.THEME_MAX_TIME;
			}else if(than.equals(GET_OLD)){
				loadData(false);
				sceneAdapt.notifyDataSetChanged();
			}
			
			// progress is set to null after dismissal, so a later GET_OLD run does not touch it
			// again.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			System.out.println("Theme load complete");
			pullToRefreshListView.onRefreshComplete();
			
		}
	}
	/**
	 * The shared ImageLoader's memory and disk caches are both cleared whenever the activity
	 * leaves the foreground.
	 */
	@Override
	public void onPause() {
		// 清除缓存
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		super.onPause();
		System.out
				.println("################################HOME###################################");
	}

	public void onResume() {
		System.out
				.println("--------------------------------------------------------------------");
		super.onResume();
		// Starts Umeng page tracking under the same page name that onDestroy ends.
		MobclickAgent.onPageStart("主题");
	}
	@Override
	public void onDestroy() {
		// Resets the shared bounds, so the next instance starts with max times at "0" and min
		// times at the moment of destruction.
		Constant.THEME_MAX_TIME = "0";
		Constant.THEME_MIN_TIME = String.valueOf(System.currentTimeMillis()/1000);
		Constant.THEME_MAX_TIME_UPDATE = "0";
		Tools.search_scene_min_time = String.valueOf(System.currentTimeMillis()/1000);
		MobclickAgent.onPageEnd("主题");
		super.onDestroy();
	}
}
