/*
 * Shows a pull-to-refresh list of home items that are fetched in the background through
 * Resource.getPackageInfoByTime, keyed by a timestamp string and a direction flag. onCreateView
 * builds the list once and starts a full load. Pulling down asks for items newer than the first
 * entry, or reloads when the list is empty. Pulling up asks for items after the last entry's
 * online time. Both background tasks write into the shared defaultData list that backs the
 * adapter, and loadData creates that adapter once and only notifies it afterwards.
 */
package com.Calridex.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.R;
import com.Calridex.app.adapter.HomeListAdapter;
import com.Calridex.app.item.HomeListItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class HomeFragmentActivity extends Fragment {
	private ListView gv;
	/**
	 * Batch from the latest GetNewPackage run: it is written on the background thread, read in
	 * onPostExecute and loadData, then reset to null.
	 */
	private LinkedList<HomeListItem> data;

	/**
	 * The list the adapter is built over; once the adapter exists, updates change this same object
	 * in place (clear, addAll, add) and then call notifyDataSetChanged.
	 */
	private LinkedList<HomeListItem> defaultData;
	private PullToRefreshListView pullToRefreshListView = null;
	private ProgressDialog progress;
	private LinearLayout lReturn;
	private Button btnReturnTop;
	/**
	 * Direction flags passed to getPackageInfoByTime: NEXT_TIME results are prepended as newer
	 * items, while LAST_TIME is used for full reloads and for the appended pull-up page.
	 */
	private final String NEXT_TIME = "1";
	private final String LAST_TIME = "0";
	/**
	 * Seconds since the epoch as a decimal string, sent as the query anchor.
	 */
	private String timestamp = "";

	private HomeListAdapter adapter;
	private RequestQueue mQueue;
	public static int currentIndex = 3;
	private View view;

	private String supportRoleID = "";
	private String leaderRoleID = "";
	private int versionCode;

	private int prevScrollY = 0;

	/**
	 * The bundle may carry an int "switch" that onActivityCreated checks.
	 */
	public static HomeFragmentActivity getInstance(Bundle bundle) {
		HomeFragmentActivity f = new HomeFragmentActivity();
		f.setArguments(bundle);
		return f;
	}

	public HomeFragmentActivity() {

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		// This queue is handed to the adapter when loadData first creates it.
		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		// The role ids are cached so onActivityCreated can tell whether the stored lead role
		// changed while the fragment was away.
		supportRoleID = Tools.readStringPeference(getActivity()
				.getApplicationContext(), "support_role_info", "roleId");
		leaderRoleID = Tools.readStringPeference(getActivity()
				.getApplicationContext(), "lead_role_info", "roleId");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated");

		if (getArguments() != null) {
			int switchLead = getArguments().getInt("switch");
			// A reload runs only when switch is 1 and the stored lead role id differs from the
			// cached one; the cache is updated first so the same change does not trigger a second
			// reload.
			if (switchLead == 1) {
				if (!Tools.readStringPeference(
						getActivity().getApplicationContext(),
						"lead_role_info", "roleId").equals(leaderRoleID)) {
					leaderRoleID = Tools.readStringPeference(
							getActivity().getApplicationContext(),
							"lead_role_info", "roleId");

					progress = ProgressDialog.show(getActivity(),
							getString(R.string.get_new_data), "");
					new GetNewPackage(LAST_TIME).execute();
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		// The inflated view is kept across calls, so the listeners and list are set up once; the
		// initial fetch further down still runs on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_pull_to_refresh,
					container, false);
			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView);
			lReturn = (LinearLayout) view.findViewById(R.id.l_return_top);
			btnReturnTop = (Button) view.findViewById(R.id.btn_return_top);
			btnReturnTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// toggle stacking so the list jumps back to the top
					if (!gv.isStackFromBottom()) {
						gv.setStackFromBottom(true);
					}
					gv.setStackFromBottom(false);
				}
			});

			gv = pullToRefreshListView.getRefreshableView();
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// BOTH enables pull-down (newer or reload) and pull-up (older page) gestures.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (WebUtil.ConnectionIsAvailable(getActivity()
									.getApplicationContext())) {
								if (defaultData != null
										&& defaultData.size() > 0) {
									new GetNewPackage(NEXT_TIME).execute();
								} else {
									new GetNewPackage(LAST_TIME).execute();
								}
							} else {
								Dialog alterdialog = new AlertDialog.Builder(
										getActivity())
										.setTitle(
												"没网！！！！玩个蛋手机啊！！")
										.create();
								alterdialog.show();
								// No task was started, so the refresh indicator has to be stopped
								// here.
								pullToRefreshListView.onRefreshComplete();
							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// GetDownDataTask reads the last entry of defaultData; when the list
							// is null or empty, that lookup throws inside the caught block and the
							// task ends with the "no more" toast.
							new GetDownDataTask().execute();
						}
					});
		}

		pullToRefreshListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					public void onScroll(AbsListView listView,
							int firstVisibleItem, int VisibleItemCount,
							int totalItemCount) {
					}
				});

		// The first load anchors at the current time with LAST_TIME under a progress dialog, which
		// onPostExecute dismisses.
		if (WebUtil.ConnectionIsAvailable(getActivity()
				.getApplicationContext())) {
			progress = ProgressDialog.show(getActivity(),
					getString(R.string.get_new_data), "");
			new GetNewPackage(LAST_TIME).execute();
		} else {
			Dialog alterdialog = new AlertDialog.Builder(getActivity())
					.setTitle("没网！！！！玩个蛋手机啊！！").create();
			alterdialog.show();
			pullToRefreshListView.onRefreshComplete();
		}


		return view;
	}

	/**
	 * Both lists must be non-empty, so a fetch that returns nothing shows the retry dialog even
	 * when older items are already displayed; for example, a reload returning 0 items with 20
	 * shown still prompts a retry.
	 */
	public void loadData() {
		if (getActivity() != null) {
			if (defaultData != null && defaultData.size() > 0 && data != null
					&& data.size() > 0) {
				if (adapter == null) {
					adapter = new HomeListAdapter(getActivity(), defaultData,
							mQueue);
					// The adapter is also published through a static field in Tools for use
					// outside this fragment.
					Tools.homeAdapter = adapter;
					pullToRefreshListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.get_data_fail_title)
						.setMessage(R.string.get_data_fail_message)
						.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										progress = ProgressDialog
												.show(getActivity(),
														getString(R.string.get_new_data),
														"");
										new GetNewPackage(LAST_TIME).execute();
									}
								})
						.setNegativeButton(R.string.cancel, null).show();

			}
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

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onDestroy() {

		MobclickAgent.onPageEnd("首页");
		super.onDestroy();
	}

	private class GetNewPackage extends AsyncTask<Void, Void, String[]> {

		private String than;

		public GetNewPackage(String than) {
			this.than = than;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			if (getActivity() != null) {
				// For NEXT_TIME with existing items, the anchor is the first item's online time;
				// otherwise it is now in seconds, e.g. 1700000000123 ms becomes "1700000000".
				if (!than.equals(LAST_TIME) && defaultData != null
						&& defaultData.size() > 0) {
					if (than.equals(NEXT_TIME)) {
						timestamp = defaultData.get(0).getOnlineTime();
					}

				} else {
					timestamp = System.currentTimeMillis() / 1000 + "";
				}
				data = Resource.getPackageInfoByTime(getActivity(), timestamp,
						than,
						Tools.readStringPeference(getActivity(),
								"access_token", "userid"));
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] strings) {
			super.onPostExecute(strings);
			if (getActivity() != null) {
				if (than.equals(NEXT_TIME)) {
					if (data != null && data.size() > 0) {
						// prepend the newer items, keeping their order
						for (int i = 0; i < data.size(); i++) {
							// Taking items from the end keeps their order: for a batch [a,b,c], c
							// is inserted at the front, then b, then a, giving [a,b,c,old…].
							defaultData.add(0, data.get(data.size() - 1 - i));
						}
						loadData();
					} else {
						Toast.makeText(
								getActivity().getApplicationContext(),
								"已更新到最新", Toast.LENGTH_SHORT).show();
					}
				} else {
					// An existing list is refilled in place so the adapter keeps seeing it; an
					// empty reload leaves it untouched, and with no list yet the fetched one is
					// adopted directly.
					if (defaultData != null && defaultData.size() > 0) {
						if (data != null && data.size() > 0) {
							defaultData.clear();
							defaultData.addAll(data);
						}
					} else {
						defaultData = data;
					}

					loadData();
				}

				// Clearing the batch makes the next loadData check reflect only a new fetch.
				data = null;
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				pullToRefreshListView.onRefreshComplete();
			}
		}
	}


	private class GetDownDataTask extends
			AsyncTask<Void, Void, String[]> {

		private boolean isEnd = false;
		private LinkedList<HomeListItem> mData;

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The last item's online time with LAST_TIME is used as the anchor for the next
				// page after the current end.
				mData = Resource.getPackageInfoByTime(getActivity(), defaultData.get(defaultData.size()-1).getOnlineTime(), LAST_TIME, Tools.readStringPeference(getActivity(),
						"access_token", "userid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] strings) {
			if (getActivity() == null) {
				return;
			}
			if (mData != null && mData.size() > 0) {
				// Appended in the returned order; this assumes the adapter was already created by
				// an earlier successful load.
				defaultData.addAll(mData);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "已经没有更多场景了",
						Toast.LENGTH_SHORT).show();
			}
			pullToRefreshListView.onRefreshComplete();
			if (isEnd) {
				Toast.makeText(getActivity().getApplicationContext(),
						"已经没有更多场景了", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(strings);
		}
	}
}
