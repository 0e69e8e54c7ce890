/*
 * Lists the user's social-network friends in two sections and lets the user search them by
 * nickname. onResume shows a progress dialog, checks the stored token and then asks for the first
 * page (cursor "0") with handler, which clears and refills friendsHasPhoto and friendsNoPhoto,
 * adds placeholder rows and builds the adapter once. Pulling up at the end of the list requests
 * the page at next_cursor through handlerGetOtherOnly, which appends rows and moves next_cursor
 * on. The scroll listener swaps the section title by comparing the first visible row with the size
 * of friendsHasPhoto. The text watcher copies matching rows from both lists into the search lists
 * and swaps the search list in for the main frame.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.Resource;
import com.Calridex.Util.SerializableUtil;
import com.Calridex.Util.Tools;
import com.Calridex.app.R;
import com.Calridex.app.adapter.AddFriendAdapter;
import com.Calridex.app.adapter.AddFriendSearchAdapter;
import com.Calridex.app.item.AddFriendItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 * 列出所有可以来添加的新浪好友
 * 分为两类：
 * 一类为 新浪版有头像 的好友
 * 一类为 新浪版没有头像 的好友
 * 
 * 设计了下拉刷新，只有拉到最下方的时候可以拉取
 * 
 * 在搜索之后，会把搜索结果依然分为两类
 * starfriend | nostarfriend
 * 先展示starfriend的搜索结果，在显示nostarfriend的搜索结果
 * @see com.Calridex.app.adapter.AddFriendSearchAdapter
 *
 */
public class AddFriendActivity extends Activity{
	private TextView tvAddFriendTitle;
	//当前所在区域，有头像0 无头像1
	private int nowZone = 0;
	private ProgressDialog progressDialog = null;
	private String next_cursor="0";
	private ListView lvSearch;
	private AutoCompleteTextView actv;
	private List<AddFriendItem> friendsHasPhoto;
	private List<AddFriendItem> friendsNoPhoto;
	private ArrayList<AddFriendItem> friendSearchHeat;
	private ArrayList<AddFriendItem> friendSearchNoHeat;
	private ArrayList<AddFriendItem> friendSearchAll;
	private AddFriendSearchAdapter searchAdapter;
	private FrameLayout flFriendAll;
	private PullToRefreshListView pullToRefreshListView;
	//请求队列
	private RequestQueue mQueue;
	
	private int searchHeatCount;
	private int searchNoHeatCount;
	/**在app内的新浪好友，有头像*/
	public static final int FRIEND_MEMEBER = 1;
	/**不在app内的新浪好友*/
	public static final int FRIEND_OTHER = 2;
	/**请求失败*/
	public static final int ERROR = 0;
	/**请求成功*/
	public static final int SUCCESS = 3;
	/**
	 * Handles the first page. It refills both lists with the ones from the message and builds the
	 * adapter only once. Any message type still dismisses the progress dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The next page's cursor arrives as an int in arg1 and is kept as a string, the
				// form getFriendList sends.
				next_cursor=msg.arg1+"";
				//两类数据，需要两个list
				SerializableUtil sListOurFriend = (SerializableUtil) msg.getData().getSerializable("friendsHasPhoto");
				SerializableUtil sListSinaFriend = (SerializableUtil) msg.getData().getSerializable("friendsNoPhoto");
				friendsHasPhoto.clear();
				friendsHasPhoto.addAll(sListOurFriend.getList());
				friendsNoPhoto.clear();
				friendsNoPhoto.addAll(sListSinaFriend.getList());
				if(friendsHasPhoto==null||friendsHasPhoto.size()<=0){
					//如果该类别中无好友，则加入占位item
					for(int i=0;i<2;i++){
						AddFriendItem e = new AddFriendItem();
						e.setAvatar("");
						e.setNick("暂无此类好友");
						e.setGender("");
						e.setOpenID("");
						e.setUserID("");
						friendsHasPhoto.add(e);
					}
				}else{
					// Otherwise one placeholder is appended and the list is reversed, so the
					// placeholder ends up at index 0 and the friends are in reverse order: [A, B]
					// becomes [A, B, P] and then [P, B, A].
					AddFriendItem e = new AddFriendItem();
					e.setAvatar("");
					e.setNick("暂无此类好友");
					e.setGender("");
					e.setOpenID("");
					e.setUserID("");
					friendsHasPhoto.add(e);
					Collections.reverse(friendsHasPhoto);
				}
				//插入一个空item，用来做分隔
				AddFriendItem e = new AddFriendItem();
				e.setAvatar("");
				e.setNick("暂无此类好友");
				e.setGender("");
				e.setOpenID("");
				e.setUserID("");
				friendsNoPhoto.add(e);
				
				Collections.reverse(friendsNoPhoto);
				// The adapter is built only on the first successful reply. Later replies change
				// these same list objects in place, clear and addAll rather than new lists, and
				// only notify.
				if(adapter==null){
					adapter = new AddFriendAdapter(AddFriendActivity.this, AddFriendActivity.this, friendsHasPhoto, friendsNoPhoto,mQueue);
					lvAddFriend.setAdapter(adapter);					
				}
				else
					adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
			// The dialog is closed after every message type, so a failed first load does not leave
			// it on screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
	};
	private ListView lvAddFriend;
	private AddFriendAdapter adapter;
	/**
	 * Handles the pages after the first. Rows are appended to the end of the lists, with no
	 * placeholders and no reversing.
	 */
	private Handler handlerGetOtherOnly = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				next_cursor=msg.arg1+"";
				//两类数据，需要两个list
				SerializableUtil sListOurFriend = (SerializableUtil) msg.getData().getSerializable("friendsHasPhoto");
				SerializableUtil sListSinaFriend = (SerializableUtil) msg.getData().getSerializable("friendsNoPhoto");
				friendsHasPhoto.addAll(sListOurFriend.getList());
				friendsNoPhoto.addAll(sListSinaFriend.getList());
				// Before a first page has built the adapter, the rows wait in the lists for it.
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				break;
			// Handles a raw JSON reply. A reply with an "error" key adds nothing and leaves
			// next_cursor unchanged. Rows made here get no user ID.
			case FRIEND_OTHER:
				try {
					JSONObject jsonObj = new JSONObject(msg.getData().getString("json"));
					if(!jsonObj.has("error")){
						next_cursor=jsonObj.getString("next_cursor");
						JSONArray friends = jsonObj.getJSONArray("friends");
						for(int i=0;i<friends.length();i++){
							AddFriendItem e = new AddFriendItem();
							e.setAvatar(friends.getJSONObject(i).getString("avatar"));
							e.setNick(friends.getJSONObject(i).getString("nick"));
							e.setGender(friends.getJSONObject(i).getString("gender"));
							e.setOpenID(friends.getJSONObject(i).getString("openid"));
							friendsNoPhoto.add(e);
						}
						if(adapter!=null)
							adapter.notifyDataSetChanged();
						break;
					}
				} catch (JSONException e1) {
					// A malformed reply is only logged, and the refresh indicator is still closed
					// below.
					e1.printStackTrace();
				}
				break;
			case ERROR:
				// An ERROR message is shown to the user as "no more" friends.
				Toast.makeText(AddFriendActivity.this, getResources().getString(R.string.no_more), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			//刷新完毕
			pullToRefreshListView.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
	};
	
	/**加入一个占位item，并反转列表*/
	private void initDefaultItem(List<AddFriendItem> list){
		AddFriendItem e = new AddFriendItem();
		e.setAvatar("");
		e.setNick("暂无此类好友");
		e.setGender("");
		e.setOpenID("");
		e.setUserID("");
		list.add(e);
		Collections.reverse(list);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.add_friend_list);
		mQueue = Volley.newRequestQueue(AddFriendActivity.this);
		Tools.setTitle(AddFriendActivity.this, "好友");
		
		// The lists are created before the listeners that read them are attached.
		friendsHasPhoto = new ArrayList<AddFriendItem>();
		friendsNoPhoto = new ArrayList<AddFriendItem>();
		friendSearchAll = new ArrayList<AddFriendItem>();
		friendSearchHeat = new ArrayList<AddFriendItem>();
		friendSearchNoHeat = new ArrayList<AddFriendItem>();
		
		actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewSearchFriend);
		actv.addTextChangedListener(watcher);
		lvSearch = (ListView) findViewById(R.id.listSearch);
		flFriendAll = (FrameLayout) findViewById(R.id.flAddFriend);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.add_friend_list);
		lvAddFriend = pullToRefreshListView.getRefreshableView();
		tvAddFriendTitle = (TextView) findViewById(R.id.add_friend_title);
		lvAddFriend.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The title changes only when the zone actually changes, so it is not set on every
				// scroll event. Example: friendsHasPhoto has 5 rows. Row 5 at the top switches to
				// the second title, zone 1. Scrolling back to row 3 switches it back, zone 0.
				if(firstVisibleItem==0 ||(firstVisibleItem<friendsHasPhoto.size()&&nowZone==1)){
					tvAddFriendTitle.setText(getString(R.string.has_photo));
					nowZone = 0;
				}else if(firstVisibleItem>=friendsHasPhoto.size()&&nowZone==0){
					tvAddFriendTitle.setText(getString(R.string.has_not_photo));
					nowZone = 1;
				}
			}
		});
		// Only pulling at the end of the list starts a refresh, which is why onPullDownToRefresh
		// is empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page from the saved cursor. Its reply goes to the handler that
				// appends.
				getFriendList(next_cursor, FRIEND_MEMEBER + "", handlerGetOtherOnly);
			}
		});
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// 在适当的时候在list中显示符合条件的item
			friendSearchHeat.clear();
			friendSearchNoHeat.clear();
			friendSearchAll.clear();
			String keystring = actv.getText().toString();
			if (keystring != null && !"".equals(keystring)) {
				if (keystring.length() > 0) {
					lvSearch.setVisibility(View.VISIBLE);
					flFriendAll.setVisibility(View.GONE);
					//遍历有头像好友
					for (int i = 0; i < friendsHasPhoto.size(); i++) {
						if (friendsHasPhoto.get(i).getNick().contains(keystring)) {
							friendSearchHeat.add(friendsHasPhoto.get(i));
						}
					}
					for (int i = 0; i < friendsNoPhoto.size(); i++) {
						if (friendsNoPhoto.get(i).getNick().contains(keystring)) {
								friendSearchNoHeat.add(friendsNoPhoto.get(i));
						}
					}
					// With no matches, an existing adapter is notified so the emptied lists show
					// as empty. The search list stays visible.
					if(friendSearchHeat.size()==0&&friendSearchNoHeat.size()==0){
						if(searchAdapter!=null){
							searchAdapter.notifyDataSetChanged();
						}
						return;
					}
					// Matches from the first section are placed ahead of those from the second in
					// friendSearchAll.
					searchHeatCount = friendSearchHeat.size();
					searchNoHeatCount = friendSearchNoHeat.size();
					friendSearchAll.addAll(friendSearchHeat);
					friendSearchAll.addAll(friendSearchNoHeat);
					if (searchAdapter == null) {
						searchAdapter = new AddFriendSearchAdapter(
								getApplicationContext(), AddFriendActivity.this,
								friendSearchHeat, friendSearchAll,mQueue);
						lvSearch.setAdapter(searchAdapter);
					} else {
						searchAdapter.notifyDataSetChanged();
					}
				}
			}else{
				// An empty query hides the search list and brings back the full two-section list.
				lvSearch.setVisibility(View.GONE);
				flFriendAll.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	@Override
	protected void onStop() {
		// Cancels the requests in the queue tagged with this activity when the screen stops.
		mQueue.cancelAll(AddFriendActivity.this);
		super.onStop();
	}
	/**获取好友列表*/
	private void getFriendList(String cursor,String type,Handler handler){
		// The user ID and token are read from the "access_token" preferences, under the keys
		// "openid" and "snstoken".
		Map<String, String> params = new HashMap<String, String>();
		//没有access_token无法获取用户新浪版好友列表
		params.put("uid", Tools.readStringPeference(AddFriendActivity.this,"access_token", "openid"));
		params.put("access_token", Tools.readStringPeference(AddFriendActivity.this,"access_token", "snstoken"));
		params.put("cursor", cursor);
		// Pages are asked for 20 friends at a time. type and handler are passed on to
		// Resource.getFriend.
		params.put("count", "20");
		Resource.getFriend(mQueue,null, params, handler,type);
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen reloads from cursor "0" and refills
		// both lists.
		if (progressDialog == null || !progressDialog.isShowing()) {
			// The dialog cannot be cancelled by the user. It is shown only if one is not already
			// showing.
			progressDialog = ProgressDialog.show(AddFriendActivity.this, "获取好友列表", "获取中，请稍候", false, false);
		}
		// The token check runs on the main thread, as a failed check shows a dialog. Then no
		// request is sent and the progress dialog is closed.
		if (!Tools.checkSinaToken(AddFriendActivity.this)){
			progressDialog.dismiss();
			progressDialog = null;
			// super.onResume is still called on the early return, as Android requires.
			super.onResume();
			return;
		}
		// The first page is asked for from a new thread. Its reply goes to handler, which replaces
		// both lists rather than appending.
		new Thread(new Runnable(){
			@Override
			public void run() {
				getFriendList("0",FRIEND_MEMEBER+ "",handler);			
			}
				
		}).start();
		super.onResume();
	}

}
