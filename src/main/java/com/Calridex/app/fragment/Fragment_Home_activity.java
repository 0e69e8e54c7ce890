/*
 * Shows a pull-to-refresh list of scene packages, each row a String[] of package id, backgroundSid
 * and cleaned description, held in the static mData list that the adapter reads. loadData fills
 * the first page of up to three rows from local tables, using the id order from the PackageId file
 * or else the pick list. Pulling up runs GetDownDataTask to append the next three ids from
 * currentIndex. Pulling down, or the first view of an app start, runs GetNewPackage to fetch newer
 * packages and reloads when the newest online time changed. Rows found in the background reach
 * mData through handlerUpdata.
 */
package com.Calridex.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.Calridex.Util.FileUtil;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.Db.DBPackageMulti;
import com.Calridex.app.Db.DBSceneTemp;
import com.Calridex.app.R;
import com.Calridex.app.adapter.SceneAdapt;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_Home_activity extends Fragment{
	/**
	 * Mode flags for GetNewPackage: "1" asks relative to the stored maximum online time, "0" (used
	 * once per app start) passes the current time in seconds instead.
	 */
	private final String NEXT_TIME = "1";
	private final String LAST_TIME = "0";
	private View view;
	public static PullToRefreshListView pullToRefreshListView;
	private ImageLoader imageLoader;
	public List<String> packageIdlst;
	private ListView gv;
	private Point screenWH;
	private int versionCode;
	public static SceneAdapt sceneAdapt;
	private	DBPackageMulti dbPackageMulti;
	private DBSceneTemp dbSceneTemp;
	/**
	 * Static, so the static handler and the adapter share the same rows; placeholder rows hold
	 * empty strings and a "..." description.
	 */
	public static List<String[]> mData;
	/**
	 * Index into packageIdlst of the next id to page in; 3 follows the first page that loadData
	 * fills.
	 */
	public static int currentIndex = 3;
	private ProgressDialog progress;
	/**
	 * Any message sets the paging index to 4 and redraws the list with the rows already held.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			currentIndex=4;
			sceneAdapt.notifyDataSetChanged();
			pullToRefreshListView.invalidate();
			};
	};
	/**
	 * Binds to the looper of the thread that builds the fragment, so rows found on
	 * GetDownDataTask's worker thread are appended there, one per message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerUpdata=new Handler(){
		public void handleMessage(android.os.Message msg) {
				mData.add(new String[]{msg.getData().getString("packageId"),msg.getData().getString("packageSid"),msg.getData().getString("description")});
			};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<String[]>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view and refresh listener are kept for the fragment's lifetime, so coming
		// back to it reuses them instead of inflating again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_pull_to_refresh, container,
					false);
			pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
			imageLoader = ImageLoader.getInstance();
			gv = pullToRefreshListView.getRefreshableView();
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));  
			// BOTH enables pull-down for new packages and pull-up for the next page.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);    
			pullToRefreshListView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {// 下啦刷新
					if (WebUtil.ConnectionIsAvailable(getActivity().getApplicationContext())) {
						new GetNewPackage(NEXT_TIME).execute();
					} else {
						Dialog alterdialog = new AlertDialog.Builder(getActivity()).
								setTitle("没网！！！！玩个蛋手机啊！！").create();
						alterdialog.show();
						// No task is started here, so the spinner has to be stopped at once.
						pullToRefreshListView.onRefreshComplete();
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {// 上啦刷新
					new GetDownDataTask().execute();
				}
			});
		}
		// A list holding more than four rows (already paged) is kept as it is, when the view comes
		// back. A shorter one is rebuilt below, so its rows and placeholders go first.
		if(mData.size()<=4){
			mData.clear();
		}
		// Offline, three placeholder rows with a "..." description are put at the front of an
		// empty list.
		if(mData.isEmpty() && !WebUtil.ConnectionIsAvailable(getActivity().getApplicationContext())){
			for(int i = 0;i<3;i++){
				mData.add(0,new String[]{"","","..."});
			}
		}
		sceneAdapt = new SceneAdapt(getActivity().getApplicationContext(),getActivity(),mData,imageLoader,false);
		pullToRefreshListView.setAdapter(sceneAdapt);
		if (WebUtil.ConnectionIsAvailable(getActivity().getApplicationContext())) {
			// Tools.start_app is cleared after the first fetch, so the progress dialog and the
			// LAST_TIME fetch run once per app start, not on each view creation.
			if(Tools.start_app){
				progress = ProgressDialog.show(getActivity(), getString(R.string.get_new_data), "");
				new GetNewPackage(LAST_TIME).execute();
			Tools.start_app = false;
			}
		} else {
			Dialog alterdialog = new AlertDialog.Builder(getActivity()).
					setTitle("没网！！！！玩个蛋手机啊！！").create();
			alterdialog.show();
			pullToRefreshListView.onRefreshComplete();
		}
		// After a clear, or after the offline placeholders, the first page is appended from local
		// tables; a paged list keeps its rows.
		if(mData.size()<=4){
			init();
		}
		return view;
	}

	public void init() {
		loadData(false);
		sceneAdapt.notifyDataSetChanged();
	}
	/**
	 * With isreload the rows are cleared and the adapter told first, so the reload replaces the
	 * list rather than adding a second copy.
	 */
	public void loadData(boolean isreload) {
		if(getActivity()==null){
		}else{
			if(isreload){
				mData.clear();
				sceneAdapt.notifyDataSetChanged();
			}
			dbPackageMulti= new DBPackageMulti(getActivity().getApplicationContext());
			dbSceneTemp = new DBSceneTemp(getActivity().getApplicationContext());
			dbPackageMulti.getAllPickList();
			// A non-empty PackageId file, split on commas, sets the order; for example "a,b,c,d"
			// gives four ids, of which a, b and c fill the first page.
			String pid_temp = FileUtil.readFile(getActivity().getApplicationContext().getFilesDir().getPath(),"PackageId");
			if(pid_temp!=null && !pid_temp.equals("")){
				String[] pids_temp = pid_temp.split(",");
				packageIdlst = Arrays.asList(pids_temp);
			}else{
				packageIdlst = dbPackageMulti.getAllPickList();
			}
			
			if(packageIdlst!=null && packageIdlst.size()>0){
				// At most three ids are read; an id with no row in the package table is skipped,
				// so the page can hold fewer than three rows.
				for(int i = 0;i<3&&i<packageIdlst.size();i++){
					if(!dbPackageMulti.hasPackageId(packageIdlst.get(i))){
					}else{
						String packageId = packageIdlst.get(i);
						if(!dbSceneTemp.hasPackageId(packageId)){
							ImgUtil.InitScenePic(getActivity(),i, i+1);
						}
						Cursor packageCursor = dbPackageMulti.select("id",new String[]{packageIdlst.get(i)});
						packageCursor.moveToFirst();
						String packageSid = packageCursor.getString(packageCursor.getColumnIndex("backgroundSid"));
						String description = packageCursor.getString(packageCursor.getColumnIndex("description"));
						description = WebUtil.replactDescription(description);
						mData.add(new String[]{packageId,packageSid,description});
						packageCursor.close();
					}
				}
				// Paging restarts at the fourth id, however many rows were actually added.
				currentIndex = 3;
				dbSceneTemp.close();
				dbPackageMulti.close();
			} else {
				Toast.makeText(getActivity(), "获取信息失败，请重试...", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	/**
	 * Each run reads the ids from currentIndex up to three further, stopping at the end of
	 * packageIdlst, then advances currentIndex by three.
	 */
	private class GetDownDataTask extends AsyncTask<Void,Void,String[]>{
		private boolean isEnd = false;
		@Override
		protected String[] doInBackground(Void... params) {
				try {
					// The task's own helpers: onPause and loadData close the fragment's ones.
					DBPackageMulti dbPackageMulti= new DBPackageMulti(getActivity().getApplicationContext());
					DBSceneTemp dbSceneTemp = new DBSceneTemp(getActivity().getApplicationContext());
					// With 8 ids and currentIndex 3 this visits 3, 4, 5; the next run visits 6 and
					// 7; the run after that visits none.
					for(int i = currentIndex;i<((currentIndex +3)<packageIdlst.size()?(currentIndex +3):packageIdlst.size())&&i<packageIdlst.size();i++){
						Cursor packageCursor = dbPackageMulti.select("id",new String[]{packageIdlst.get(i)});
						// An id missing from the local table is fetched through
						// Resource.getPackageById and queried again before its row is read.
						if(packageCursor!=null && packageCursor.getCount()>0){
						}else{
							packageCursor.close();
							Resource.getPackageById(getActivity(),packageIdlst.get(i));
							packageCursor = dbPackageMulti.select("id",new String[]{packageIdlst.get(i)});
						}
							String packageId = packageIdlst.get(i);
							if(!dbSceneTemp.hasPackageId(packageId)){
								ImgUtil.InitScenePic(getActivity(),i, i+1);
							}
							packageCursor.moveToFirst();
							String packageSid = packageCursor.getString(packageCursor.getColumnIndex("backgroundSid"));
							String description = packageCursor.getString(packageCursor.getColumnIndex("description"));
							description = WebUtil.replactDescription(description);
							android.os.Message msg=new android.os.Message();
							Bundle bundle=new Bundle();
							bundle.putString("packageId", packageId);
							bundle.putString("packageSid", packageSid);
							bundle.putString("description", description);
							msg.setData(bundle);
							handlerUpdata.sendMessage(msg);
							packageCursor.close();
									
					}
					// The loop leaves currentIndex unchanged, so this tests the start index: isEnd
					// is set only on a run that found nothing left, not on the run that loads the
					// last rows.
					if (currentIndex >= packageIdlst.size()) {
						isEnd = true;
					}
					currentIndex += 3;
					dbSceneTemp.close();
					dbPackageMulti.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
		}
		@Override
		protected void onPostExecute(String[] strings) {
			// Runs whether or not rows were added, so the pull-up spinner always stops.
			sceneAdapt.notifyDataSetChanged();
			pullToRefreshListView.onRefreshComplete();
			if(isEnd && getActivity() != null){
				Toast.makeText(getActivity().getApplicationContext(), "已经没有更多场景了", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(strings);
		}
	}
		
	/**
	 * Compares the table's maximum online time before and after the fetch to learn whether
	 * anything newer arrived, without inspecting what was fetched.
	 */
	private class GetNewPackage extends AsyncTask<Void,Void,String[]>{
		private String oldmaxOnLineTime = "";
		private String maxOnLineTime = "";
		private String than;
		public GetNewPackage(String than) {
			this.than = than;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			if (getActivity() == null) {
				
			}else{
				// The task's own helper: onPause closes the fragment's one.
				DBPackageMulti dbPackageMulti= new DBPackageMulti(getActivity().getApplicationContext());
				String maxOnLineTime_temp = "";
				if(than.equals(LAST_TIME)){
					maxOnLineTime_temp =System.currentTimeMillis()/1000+"";
				}else if (than.equals(NEXT_TIME)) {
					maxOnLineTime_temp = dbPackageMulti.getMaxOnLineTime()+"";
				}
				// Read before the fetch; in NEXT_TIME mode it equals maxOnLineTime_temp.
				oldmaxOnLineTime = dbPackageMulti.getMaxOnLineTime()+"";
				Resource.getPackageByTime(getActivity(),maxOnLineTime_temp, oldmaxOnLineTime, than);
				maxOnLineTime = dbPackageMulti.getMaxOnLineTime()+"";
				dbPackageMulti.close();
				// Update info is fetched on every startup run, and on a pull-down only when the
				// maximum moved, for example from 100 to 120.
				if(than.equals(LAST_TIME) || !oldmaxOnLineTime.equals(maxOnLineTime)){
					Resource.getPackageUpdateInfo(getActivity().getApplicationContext());
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] strings) {
			super.onPostExecute(strings);
			if (getActivity() == null) {
			
			}else{
			// Equal times mean nothing newer came; otherwise loadData(true) rebuilds the first
			// page, which also resets currentIndex to 3.
			if(oldmaxOnLineTime.equals(maxOnLineTime)){
				Toast.makeText(getActivity().getApplicationContext(), "已更新到最新", Toast.LENGTH_SHORT).show();
			}else{
				loadData(true);
				sceneAdapt.notifyDataSetChanged();
			}
			// The dialog exists only for the startup fetch; nulling it keeps later pull-downs from
			// touching it.
			if (progress!=null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			pullToRefreshListView.onRefreshComplete();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		// Both image caches are emptied on every pause, and the helpers last created by loadData
		// are closed.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		if (dbPackageMulti != null) {
			dbPackageMulti.close();
		}
		if(dbSceneTemp != null){
			dbSceneTemp.close();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 // Page timing for the home page starts here and ends in onDestroy.
		 MobclickAgent.onPageStart("首页");
	}
	
	@Override
	public void onDestroy() {
		MobclickAgent.onPageEnd("首页");
		super.onDestroy();
	}
	
}
