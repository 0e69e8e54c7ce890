/*
 * Shows a pull-to-refresh list of items fetched by online time, keeping the displayed list in
 * defaultData and each fetch result in data. A full load asks for items from the current time,
 * pull-to-refresh asks for items before the top entry and prepends them, and the footer button
 * asks for items after the last entry and appends them. Every fetch runs in an AsyncTask whose
 * onPostExecute merges results on the main thread and then calls loadData. loadData builds the
 * adapter once around defaultData, so later merges must change that same list in place.
 */
package com.Calridex.app.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.R;
import com.Calridex.app.adapter.HomeListAdapter;
import com.Calridex.app.item.HomeListItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class HomeFragmentActivityNew extends Fragment{
	private View view;
	private RequestQueue mQueue;
	/**
	 * Result of the latest GetNewPackage fetch; onPostExecute resets it to null after merging, so
	 * loadData sees it as non-empty only during the merge that filled it.
	 */
	private LinkedList<HomeListItem> data;
	/**
	 * The list the adapter holds by reference; it is created by the first successful full load and
	 * afterwards only mutated, never reassigned.
	 */
	private LinkedList<HomeListItem> defaultData;
	private HomeListAdapter adapter;
	public static int currentIndex=3;
	private ProgressDialog progress;
	private Button btnLoadMore;
	private View moreView; //加载更多视图
    private ProgressBar progressBarLoadMore;   
	PullRefreshLayout pullRefreshLayout;
	ListView gv;
	private int versionCode;
	/**
	 * Direction argument for Resource.getPackageInfoByTime: NEXT_TIME results are placed before
	 * the first item, LAST_TIME results replace the list or follow the last item.
	 */
	private final String NEXT_TIME="1",LAST_TIME="0";
    /**
     * timestamp is the online-time string sent with a GetNewPackage request, either current
     * seconds since epoch or the top item's online time.
     */
    private String timestamp="",supportRoleID="",leaderRoleID ="";
	private int prevScrollY=0;

	
	public static HomeFragmentActivityNew getInstance(Bundle bundle){
		HomeFragmentActivityNew fragment = new HomeFragmentActivityNew();
		fragment.setArguments(bundle);
		return fragment;	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    System.out.println("onCreate");
	    mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
	    supportRoleID  = Tools.readStringPeference(getActivity().getApplicationContext(),  "support_role_info", "roleId");
	    leaderRoleID  = Tools.readStringPeference(getActivity().getApplicationContext(),  "lead_role_info", "roleId");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	    System.out.println("onActivityCreated");
	    // Reloads only when the arguments carry switch == 1 and the stored leader role id differs
	    // from the one cached in onCreate; the cache is updated first so the same change doesn't
	    // trigger a second reload.
	    if(getArguments()!=null&&getArguments().getInt("switch")==1&&!Tools.readStringPeference(getActivity().getApplicationContext(),  "lead_role_info", "roleId").equals(leaderRoleID)){
	    	leaderRoleID = Tools.readStringPeference(getActivity().getApplicationContext(),  "lead_role_info", "roleId");
            progress = ProgressDialog.show(getActivity(), getString(R.string.get_new_data), "");
			new GetNewPackage(LAST_TIME).execute();
	    }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    System.out.println("onCreateView");
		// The inflated view is kept across onCreateView calls, so the footer, listeners and first
		// load are set up once per fragment instance, not on every return to this tab.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_pull_to_refresh_new, container, false);
			moreView = inflater.inflate(R.layout.fragment_load_more, null);//加载更多
	        btnLoadMore = (Button) moreView.findViewById(R.id.btn_load_more);
	        btnLoadMore.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					progressBarLoadMore.setVisibility(View.VISIBLE);
					btnLoadMore.setVisibility(View.GONE);
					// After a 2000 ms delay the older-items task is started, and the bar and
					// button are restored right away rather than when that task finishes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new GetDownDataTask().execute();
							adapter.notifyDataSetChanged();
							progressBarLoadMore.setVisibility(View.GONE);
							btnLoadMore.setVisibility(View.VISIBLE);
						}
					}, 2000);				
				}
			});
	        progressBarLoadMore = (ProgressBar)moreView.findViewById(R.id.progressBarLoadMore);
			pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
			gv =(ListView) view.findViewById(R.id.listViewPackage);
			// The footer is added before any adapter is set on the list.
			gv.addFooterView(moreView);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			pullRefreshLayout.setRefreshStyle(1);
			pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if(WebUtil.ConnectionIsAvailable(getActivity().getApplicationContext())){
						new Handler().postDelayed(new Runnable(){
	    		            @Override
	    		            public void run() {	    		            
	    		            	// With items already shown, only entries before the top item are
	    		            	// requested; with an empty list a full load from the current time
	    		            	// is done instead.
	    		            	if(defaultData!=null&&defaultData.size()>0)
	    		            		new GetNewPackage(NEXT_TIME).execute();
	    		            	else
	    		            		new GetNewPackage(LAST_TIME).execute();
	    		            }
	    				}, 1000);
					}
					else{
						Toast.makeText(getActivity(), "没网！！！！玩个蛋手机啊！！", Toast.LENGTH_SHORT).show();
						pullRefreshLayout.setRefreshing(false);
					}
				}
			});
			// First creation starts a full load with a blocking progress dialog, which
			// GetNewPackage dismisses when it ends.
			if(WebUtil.ConnectionIsAvailable(getActivity().getApplicationContext())){
				progress = ProgressDialog.show(getActivity(), getString(R.string.get_new_data), "");
				new GetNewPackage(LAST_TIME).execute();
			}
			else{
				Toast.makeText(getActivity(), "没网！！！！玩个蛋手机啊！！", Toast.LENGTH_SHORT).show();
				pullRefreshLayout.setRefreshing(false);
			}				
		}			
			return view;
	}
	
	public void loadData(){
		if(getActivity() == null)
			return;
		// Both lists must be non-empty: data empty or null here means the last full load brought
		// nothing, so the failure dialog with a retry is shown.
		if(defaultData!=null&&defaultData.size()>0&&data!=null&&data.size()>0){
				// The adapter is built once and shared through Tools.homeAdapter; later calls only
				// notify it, which works because defaultData stays the same object.
				if(adapter==null){
					adapter = new HomeListAdapter(getActivity(), defaultData,mQueue);				
					Tools.homeAdapter = adapter;
					gv.setAdapter(adapter);
				}
				else adapter.notifyDataSetChanged();				
		}
		else{		
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.get_data_fail_title)
			.setMessage(R.string.get_data_fail_message)
			.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progress = ProgressDialog.show(getActivity(), getString(R.string.get_new_data), "");
					new GetNewPackage(LAST_TIME).execute();
				}					
			})
			.setNegativeButton(R.string.cancel, null)
			.show();				
		}
	}
	
	private class GetDownDataTask extends AsyncTask<Void, Void, String[]> {
		private LinkedList<HomeListItem> mData;	
		private boolean isEnd = false;
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				// Requests items relative to the last item's online time with LAST_TIME; an
				// exception leaves mData null, which onPostExecute treats as no more items.
				mData = Resource.getPackageInfoByTime(getActivity(),defaultData.get(defaultData.size()-1).getOnlineTime(), LAST_TIME,Tools.readStringPeference(getActivity(), "access_token", "userid"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			if (getActivity() == null)
				return;
			if (mData!=null) {
				if(mData.size()>0){
					// Appends to the adapter's own list, so a notify is enough to show the new
					// rows.
					defaultData.addAll(mData);
					adapter.notifyDataSetChanged();
				}
				else Toast.makeText(getActivity(), "已经没有更多场景了", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getActivity(), "已经没有更多场景了", Toast.LENGTH_SHORT).show();
			}
			pullRefreshLayout.setRefreshing(false);    	
			if(isEnd) Toast.makeText(getActivity().getApplicationContext(),"已经没有更多场景了",Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}
	
	private class GetNewPackage extends AsyncTask<Void, Void, String[]> {
		
		private String than;
		
		public GetNewPackage(String than){
			this.than = than;
		}
		
		@Override
		protected String[] doInBackground(Void... params) {
			if (getActivity() == null)
				return null;
			// A full load, or a refresh on an empty list, uses the current time in seconds, e.g.
			// 1700000000123 ms becomes "1700000000".
			if(than.equals(LAST_TIME)||defaultData==null||defaultData.size()<=0)
				timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			else if(than.equals(NEXT_TIME))
				timestamp = defaultData.get(0).getOnlineTime();
			data = Resource.getPackageInfoByTime(getActivity(),timestamp, than,Tools.readStringPeference(getActivity(), "access_token", "userid"));
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (getActivity() == null)
				return;
			if(than.equals(NEXT_TIME)){
				if(data!=null&&data.size()>0){
					// Inserting at index 0 from the end keeps fetched order: data [a, b, c] over
					// [x] gives c,x then b,c,x then a,b,c,x.
					for(int i = 0;i<data.size();i++)
						defaultData.add(0,data.get(data.size()-1-i));
					loadData();
				}
				else Toast.makeText(getActivity().getApplicationContext(),"已更新到最新",Toast.LENGTH_SHORT).show();
			}
			else {
				// The first load adopts data as the list; later full loads clear and refill it
				// instead, keeping the reference the adapter holds, and an empty result leaves the
				// old items in place.
				if(defaultData == null||defaultData.size()<=0){
					defaultData = data;
				}
				else if(data!=null&&data.size()>0){
					defaultData.clear();
					defaultData.addAll(data);
				}
				loadData();
			}
			// Clearing data keeps the next loadData from seeing this fetch's result.
			data = null;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			pullRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
	    System.out.println("onResume");
		// Redraws rows on return, as list contents may have changed while the fragment was paused.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		// Starts the analytics page view that onDestroy ends with the same page name.
		MobclickAgent.onPageStart("首页"); // 统计页面
	}
	
    @Override
    public void onDestroy() {
    	MobclickAgent.onPageEnd("首页"); 
	    super.onDestroy();
	}
}
