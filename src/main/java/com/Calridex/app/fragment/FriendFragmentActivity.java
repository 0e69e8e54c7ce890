/*
 * Shows the logged-in user's friends in two lists, members and non-members, and shows a Weibo
 * login screen instead when no user id is stored. On resume or after a Weibo login the member list
 * is requested first. Its reply, handled in handler, starts the first non-member page, and each
 * pull-up on the list fetches a further page through handlerGetOtherOnly using the saved
 * next_cursor. The two friend lists are shared by the main adapter, the search watcher and the
 * scroll listener, so they are filled in place and then announced with notifyDataSetChanged. A
 * Weibo login saves the token, switches the view, fetches the Weibo profile and signs in on a
 * worker thread, and handlerWeibo then offers a cloud sync and closes the progress dialog.
 */
package com.Calridex.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.ImgUtil;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.R;
import com.Calridex.app.adapter.AddFriendAdapter;
import com.Calridex.app.adapter.AddFriendSearchAdapter;
import com.Calridex.app.item.AddFriendItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragmentActivity extends Fragment{

	/**
	 * Values of msg.what that handler reads as the member reply (1) and the non-member reply (2).
	 */
	public static final int FRIEND_MEMEBER = 1;
	public static final int FRIEND_OTHER = 2;

	private ListView lvAddFriend;
	private RequestQueue mQueue;
	/**
	 * Member friends, filled by the member reply. These list objects are only assigned in
	 * onCreate, because the adapter, the search and the scroll listener all read the same objects;
	 * they are cleared and refilled, never replaced.
	 */
	private List<AddFriendItem> friendsHasPhoto;
	/**
	 * Non-member friends. The member reply clears this list, and each non-member page appends to
	 * it.
	 */
	private List<AddFriendItem> friendsNoPhoto;
	private AddFriendAdapter adapter;//好友列表适配器
	private PullToRefreshListView pullToRefreshListView;
	private TextView tvAddFriendTitle;
	
	private ListView lvSearch;
	private FrameLayout flFriendAll;
	/**
	 * Match counts per group from the last search that found something, set by the text watcher.
	 */
	private int searchHeatCount;
	private int searchNoHeatCount;
	/**
	 * Member matches followed by non-member matches, handed to the search adapter together with
	 * friendSearchHeat.
	 */
	private ArrayList<AddFriendItem> friendSearchAll;
	private ArrayList<AddFriendItem> friendSearchHeat;
	private ArrayList<AddFriendItem> friendSearchNoHeat;
	private AddFriendSearchAdapter searchAdapter;
	
	private AutoCompleteTextView actv;
	
	private Button btnLogin;
	
	private View view;
	private RelativeLayout viewFriendList;
	private RelativeLayout viewLogin;
	
	/**
	 * 0 while the title shows the member heading, 1 while it shows the non-member heading.
	 */
	private int nowZone = 0;
	
	/**
	 * Shared by friend loading and the login flow. Every closer dismisses it and sets it to null,
	 * and openers check it before showing a new one, so one dialog covers overlapping work.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Reset to "0" by each member reply and replaced by each successful non-member reply; a
	 * pull-up sends whatever value it holds at that moment.
	 */
	private String next_cursor = "0";		//用于请求的cursor，分页使用
	
	/**
	 * Receives both friend replies. Each message carries the raw JSON under the "json" key, and a
	 * body that cannot be parsed skips the switch and goes straight to the steps after it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg.getData().getString("json"));
            	switch (msg.what) {
	            	case FRIEND_MEMEBER:		//接收会员好友列表
						// A member reply starts a login's lists and paging afresh, so a second
						// login here does not list every friend again.
						friendsHasPhoto.clear();
						friendsNoPhoto.clear();
						next_cursor = "0";
						if(jsonObject.has("error")){
							// An error reply still fills the member area, with two rows that carry
							// the placeholder nick and empty fields.
							for(int i=0; i<2; i++){			//添加两个占位元素
    							AddFriendItem addFriendItem = new AddFriendItem();
    							addFriendItem.setAvatar("");
    							addFriendItem.setNick("暂无此类好友");
    							addFriendItem.setGender("");
    							addFriendItem.setOpenID("");
    							addFriendItem.setUserID("");
    							friendsHasPhoto.add(addFriendItem);
							}
						}else{
							// On success one placeholder row leads the member list, so three
							// friends give four rows.
							AddFriendItem addFriendItem = new AddFriendItem();
							addFriendItem.setAvatar("");
							addFriendItem.setNick("暂无此类好友");
							addFriendItem.setGender("");
							addFriendItem.setOpenID("");
							addFriendItem.setUserID("");
							friendsHasPhoto.add(addFriendItem);
							
							// No adapter is built here; member rows appear once a non-member reply
							// creates the adapter or a later notify reaches it.
							JSONArray jsonArray = jsonObject.getJSONArray("friends");
							for (int i = 0; i < jsonArray.length(); i++) {
								AddFriendItem item = new AddFriendItem();
								item.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
								item.setNick(jsonArray.getJSONObject(i).getString("nick"));
								item.setGender(jsonArray.getJSONObject(i).getString("gender"));
								item.setOpenID(jsonArray.getJSONObject(i).getString("openid"));
								item.setUserID(jsonArray.getJSONObject(i).getString("userid"));
								friendsHasPhoto.add(item);
							}
						}
	            		break;
	            	case FRIEND_OTHER:		//接收非会员好友列表
	            		if(jsonObject.has("error")){
	            			// Both branches start the non-member list with one placeholder row.
	            			AddFriendItem addFriendItem = new AddFriendItem();
	            			addFriendItem.setAvatar("");
	            			addFriendItem.setNick("暂无此类好友");
	            			addFriendItem.setGender("");
	            			addFriendItem.setOpenID("");
	            			addFriendItem.setUserID("");
	            			friendsNoPhoto.add(addFriendItem);
	            		}else{
	            			AddFriendItem addFriendItem = new AddFriendItem();
	            			addFriendItem.setAvatar("");
	            			addFriendItem.setNick("暂无此类好友");
	            			addFriendItem.setGender("");
	            			addFriendItem.setOpenID("");
	            			addFriendItem.setUserID("");
	            			friendsNoPhoto.add(addFriendItem);
	            			
	            			next_cursor = jsonObject.getString("next_cursor");		//保存每次返回的next_cursor
	            			
		            		// Non-member rows get no user id, unlike member rows.
		            		JSONArray jsonArray = jsonObject.getJSONArray("friends");
		            		for (int i = 0; i < jsonArray.length(); i++) {
		            			AddFriendItem item = new AddFriendItem();
		            			item.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
		            			item.setNick(jsonArray.getJSONObject(i).getString("nick"));
		            			item.setGender(jsonArray.getJSONObject(i).getString("gender"));
								item.setOpenID(jsonArray.getJSONObject(i).getString("openid"));
		            			friendsNoPhoto.add(item);
		            		}
	            		}
	            		// The adapter is built on the first non-member reply and keeps both list
	            		// objects, so later changes only need a notify.
	            		if(adapter == null){
	            			adapter = new AddFriendAdapter(getActivity(), getActivity(),friendsHasPhoto, friendsNoPhoto,mQueue);
	            			lvAddFriend.setAdapter(adapter);
	    				}else{
	    					adapter.notifyDataSetChanged();
	    				}
	            		break;
	            	default:
	            		break;
            	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(msg.what == FRIEND_MEMEBER){
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				//接收完会员好友列表后，发送请求，获取非会员好友列表
				Map<String,String> params = new HashMap<String,String>();
				
				// userid and token are read from the "access_token" preference store, the same
				// values onResume checks.
				params.put("userid",Tools.readStringPeference(getActivity(),"access_token","userid"));
				params.put("token",Tools.readStringPeference(getActivity(),"access_token","token"));
				params.put("type", "1");
				params.put("cursor", "0");
				params.put("count", "10");
				// The non-member load is only started after the member reply has been
				// handled, even one that could not be read, so member rows always come first.
				// It asks for the first page (cursor "0", 10 items).
				Resource.getFriend(mQueue, "getUserOtherFriends", params, handler, "1");
			}
        	// This runs after every reply, read or not, so the dialog closes after the member
        	// reply, before the non-member reply arrives.
        	if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
        };
	};
	
	/**
	 * Receives the pages asked for by a pull-up. Unlike handler, it never clears lists or adds
	 * placeholder rows; it only appends.
	 */
	private Handler handlerGetOtherOnly = new Handler() {
		public void handleMessage(android.os.Message msg) {
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg.getData().getString("json"));
				// On an error reply nothing is appended and the cursor is kept, so the next
				// pull-up asks for the same page again. Before the first non-member reply has
				// built the adapter, the rows wait in the list for it.
				if (!jsonObject.has("error")) {
					next_cursor = jsonObject.getString("next_cursor");		//保存每次返回的next_cursor
	            	
	            	JSONArray jsonArray = jsonObject.getJSONArray("friends");
	            	for (int i = 0; i < jsonArray.length(); i++) {
	            		AddFriendItem item = new AddFriendItem();
	            		item.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
	            		item.setNick(jsonArray.getJSONObject(i).getString("nick"));
	            		item.setGender(jsonArray.getJSONObject(i).getString("gender"));
						item.setOpenID(jsonArray.getJSONObject(i).getString("openid"));
	            		friendsNoPhoto.add(item);
	            	}
	            	if(adapter != null){
	            		adapter.notifyDataSetChanged();
	            	}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	// This runs after every reply, even an unparseable one, so the pull-up indicator
        	// stops.
        	pullToRefreshListView.onRefreshComplete();
        	if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
        };
	};
	
	/**
	 * 手动更新当前登录视图显示状态
	 */
	public handlerSwitchView handlerSwitchView = new handlerSwitchView(this);
		 
	/**
	 * Repeats the login check from onResume, for use right after a Weibo login while the fragment
	 * stays resumed. It is static and holds the fragment weakly, so a queued message does not keep
	 * the fragment alive.
	 */
	static class handlerSwitchView extends Handler
	{
	    WeakReference<FriendFragmentActivity> mActivity;
	 
	    public handlerSwitchView(FriendFragmentActivity activity) {
	    	mActivity = new WeakReference<FriendFragmentActivity>(activity);
	    }
	 
	    @Override
	    public void handleMessage(Message msg) {
	    	FriendFragmentActivity theActivity = mActivity.get();
	    	// A message can come after the fragment is gone.
	    	if (theActivity == null)
	    		return;
	    	// An empty stored user id means no one is logged in.
	    	String userid = Tools.readStringPeference(theActivity.getActivity(),"access_token","userid");
	    	if(userid.equals("")){
	    		// Resetting the flag means the friend lists are requested again once the user logs
	    		// in. The lists are refilled when that login's member reply comes.
	    		theActivity.firstLogin = true;		//未登录，重置首次获取好友的标识
				theActivity.viewFriendList.setVisibility(View.GONE);
				theActivity.viewLogin.setVisibility(View.VISIBLE);
			}else{
				// firstLogin keeps the member request to one per login, whichever of this handler
				// and onResume sees the login first.
				if(theActivity.firstLogin){
					theActivity.firstLogin = false;
					if(theActivity.progressDialog == null || !theActivity.progressDialog.isShowing()){
						theActivity.progressDialog = ProgressDialog.show(theActivity.getActivity(), "获取好友列表", "获取中，请稍候", false, false);
					}
					Map<String,String> params = new HashMap<String,String>();
					params.put("userid",Tools.readStringPeference(theActivity.getActivity(),"access_token","userid"));
					params.put("token",Tools.readStringPeference(theActivity.getActivity(),"access_token","token"));
					params.put("type", "1");
					Resource.getFriend(theActivity.mQueue, "getUserMemberFriends", params, theActivity.handler, "1");
				}
				theActivity.viewFriendList.setVisibility(View.VISIBLE);
				theActivity.viewLogin.setVisibility(View.GONE);
			}
	    }
	}
	/**
	 * Filters both friend lists by the search text after each change and switches between the
	 * search results and the full list.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			//在文本发生变化时清空已有数据
			friendSearchHeat.clear();
			friendSearchNoHeat.clear();
			friendSearchAll.clear();
			
			String keystring = actv.getText().toString();
			if(keystring == null || "".equals(keystring) || keystring.length() <= 0){
				lvSearch.setVisibility(View.GONE);
				flFriendAll.setVisibility(View.VISIBLE);
			}else{
				lvSearch.setVisibility(View.VISIBLE);
				flFriendAll.setVisibility(View.GONE);
				for(int i=0; i<friendsHasPhoto.size(); i++){			//将所有会员昵称包含输入条件的用户单独存一份
					// Matching is a case-sensitive substring test on the nick, so placeholder rows
					// are filtered like any other row.
					if(friendsHasPhoto.get(i).getNick().contains(keystring)){
						friendSearchHeat.add(friendsHasPhoto.get(i));
					}
				}
				for(int i=0; i<friendsNoPhoto.size(); i++){			//将所有非会员昵称包含输入条件的用户单独存一份
					if(friendsNoPhoto.get(i).getNick().contains(keystring)){
						friendSearchNoHeat.add(friendsNoPhoto.get(i));
					}
				}
				
				// With no match in either group, the full list comes back instead of an empty
				// result view.
				if(friendSearchHeat.size() == 0 && friendSearchNoHeat.size() == 0){		//判断数据集是否为空
					lvSearch.setVisibility(View.GONE);
					flFriendAll.setVisibility(View.VISIBLE);
				}else{
					searchHeatCount = friendSearchHeat.size();		//用来记录有多少个会员用户数量
					searchNoHeatCount = friendSearchNoHeat.size();	//用来记录有多少个非会员用户数量
					
					// Members go first: with 2 member and 3 non-member matches, positions 0-1 are
					// members and 2-4 are non-members.
					friendSearchAll.addAll(friendSearchHeat);
					friendSearchAll.addAll(friendSearchNoHeat);
					// The search adapter is created once and keeps these list objects, so later
					// searches only notify it.
					if(searchAdapter == null){
						searchAdapter = new AddFriendSearchAdapter(getActivity().getApplicationContext(), getActivity(),friendSearchHeat, friendSearchAll,mQueue);
						lvSearch.setAdapter(searchAdapter);
					}else{
						searchAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	/**
	 * True until the member list has been requested for the current login; set back to true
	 * whenever no user id is found.
	 */
	private boolean firstLogin = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only binds views and listeners. Data loading starts in onResume or after a login.
		view = inflater.inflate(R.layout.add_friend_list, container, false);
		viewFriendList = (RelativeLayout) view.findViewById(R.id.view_friend_list);
		viewLogin = (RelativeLayout) view.findViewById(R.id.view_login);
		btnLogin = (Button) view.findViewById(R.id.buttonLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new SsoHandler is built on each click and kept in mSsoHandler, so
				// onActivityResult can pass the login result to it.
				mSsoHandler = new SsoHandler(getActivity(), mWeiboAuth);
		    	mSsoHandler.authorize(new AuthListener());
			}
		});        
		actv = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextViewSearchFriend);
		actv.addTextChangedListener(watcher);
		lvSearch = (ListView) view.findViewById(R.id.listSearch);		//搜索结果视图
		flFriendAll = (FrameLayout) view.findViewById(R.id.flAddFriend);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.add_friend_list);		//下拉上拉视图
		// The pull-to-refresh widget wraps the ListView, so the adapter and selector go on the
		// inner list.
		lvAddFriend = pullToRefreshListView.getRefreshableView();		//这才是真正的主视图
		tvAddFriendTitle = (TextView) view.findViewById(R.id.add_friend_title);
		lvAddFriend.setSelector(new ColorDrawable(Color.TRANSPARENT));			//设置列表选择器为透明
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {		//监听列表滚动，用于替换addfriend_title值
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//判断title显示
				if(firstVisibleItem == 0 || (firstVisibleItem < friendsHasPhoto.size() && nowZone == 1)){		//回到顶部或回到会员区域时，手动更新title
					 tvAddFriendTitle.setText(getString(R.string.has_photo));
					 nowZone = 0;
				 }else if(firstVisibleItem >= friendsHasPhoto.size() && nowZone == 0){
					 tvAddFriendTitle.setText(getString(R.string.has_not_photo));
					 nowZone = 1;
				 }
			}
		});
		
		// Only pull-up from the end is enabled; the pull-down callback is left empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Map<String,String> params = new HashMap<String,String>();
				params.put("userid",Tools.readStringPeference(getActivity(),"access_token","userid"));
				params.put("token",Tools.readStringPeference(getActivity(),"access_token","token"));
				params.put("type", "1");
				// Sends the cursor saved by the last successful non-member reply, so repeated
				// pull-ups move forward ten items at a time.
				params.put("cursor", next_cursor);
				params.put("count", "10");
				Resource.getFriend(mQueue, "getUserOtherFriends", params, handlerGetOtherOnly, "1");
			}
		});

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue and lists are created here, before any view exists, because the handlers and
		// the watcher read these lists directly.
		mQueue = Volley.newRequestQueue(getActivity());
		
		friendsHasPhoto = new ArrayList<AddFriendItem>();
		friendsNoPhoto = new ArrayList<AddFriendItem>();
		
		friendSearchAll = new ArrayList<AddFriendItem>();
		friendSearchHeat = new ArrayList<AddFriendItem>();
		friendSearchNoHeat = new ArrayList<AddFriendItem>();
		
		// The auth object is made once here, and each login click builds an SsoHandler from it.
		mWeiboAuth = new WeiboAuth(getActivity(), "YOUR_SINA_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}
	
	@Override
	public void onResume() {
		// Runs on each return to the fragment; the member list is only requested while firstLogin
		// is still true.
		String userid = Tools.readStringPeference(getActivity(),"access_token","userid");
		if(userid.equals("")){
			firstLogin = true;		//未登录，重置首次获取好友的标识
			viewFriendList.setVisibility(View.GONE);
			viewLogin.setVisibility(View.VISIBLE);
		}else {
			if(firstLogin){
				firstLogin = false;
				if(progressDialog == null || !progressDialog.isShowing()){
					// The dialog cannot be cancelled, so it stays until a reply handler dismisses
					// it.
					progressDialog = ProgressDialog.show(getActivity(), "获取好友列表", "获取中，请稍候", false, false);
				}
				Map<String,String> params = new HashMap<String,String>();
				params.put("userid",Tools.readStringPeference(getActivity(),"access_token","userid"));
				params.put("token",Tools.readStringPeference(getActivity(),"access_token","token"));
				params.put("type", "1");
				Resource.getFriend(mQueue, "getUserMemberFriends", params, handler, "1");
			}
			viewFriendList.setVisibility(View.VISIBLE);
			viewLogin.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Cancels the queued requests whose tag is this fragment; requests under other tags keep
		// running.
		mQueue.cancelAll(this);
		super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/************************************************新浪微博相关开始*******************************************************/
	/** 微博 Web 授权类，提供登陆等功能  */
    private WeiboAuth mWeiboAuth;

    /** SSO 授权处理 */
    private SsoHandler mSsoHandler;
    
    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
        	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session falls to the else branch, which only shows a toast and leaves the
            // view as it is.
            if (mAccessToken.isSessionValid()) {
        		// A member reply or handlerWeibo later closes this dialog, and handlerSwitchView
        		// sees it showing and does not open another.
        		if(progressDialog == null){
        			progressDialog = ProgressDialog.show(getActivity(), "数据同步", "正在同步数据，请稍候...");
        		}
                //保存Token信息到本地
        		Tools.saveSinaAccessToken(getActivity(), mAccessToken);
                Toast.makeText(getActivity(), 
                        R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
                
                //切换到好友列表视图并获取好友
                handlerSwitchView.sendEmptyMessage(0);
                
                // 获取用户信息接口
                mUsersAPI = new UsersAPI(mAccessToken);
                // The profile lookup reports to mListener, which continues the sign-in.
                long uid = Long.parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, mListener);
            } else {
                // If a code value is present, it is appended to the failure message.
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), 
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getActivity(), 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /** 获取用户信息接口 */
    private UsersAPI mUsersAPI;
    
    /** 当前 Token 信息 */
    private Oauth2AccessToken mAccessToken;
    
    /**
     * Acts only on loginStatus, not on the message contents. After the sync choice it gets a
     * message again, so its final pass reaches the else branch and closes the dialog.
     */
    private Handler handlerWeibo = new Handler(){
    	public void handleMessage(final Message msg) {
    		if(loginStatus == HAS_LOGINED){		//有数据，弹出提示，是否同步用户数据
    			new AlertDialog.Builder(getActivity())
				.setTitle("是否同步云端角色信息")
				.setMessage("登录成功，检测到您的角色信息已"
						+ "在云端备份，是否同步到本地？")
				.setPositiveButton("同步", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// handlerWeibo is also the callback for the role download. The reply is
						// handled on the main thread after this onClick returns, when loginStatus
						// is already LOGIN_END, so that pass only closes the dialog.
						Resource.getRoleByUser(mQueue, 
								getActivity(),
								Tools.readStringPeference(getActivity(),"access_token","userid"), 
								Tools.readStringPeference(getActivity(),"access_token","token"),
								handlerWeibo);
						loginStatus = LOGIN_END;		//设置同步状态为3
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginStatus = LOGIN_END;
						handlerWeibo.sendEmptyMessage(0);
					}
				}).show();
    		}else{
    			// FIRST_LOGIN and LOGIN_END only close the dialog; LOGIN_ERROR also shows the
    			// failure toast.
    			if(loginStatus == LOGIN_ERROR){		
    				Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
    			}
    			if(progressDialog != null && progressDialog.isShowing()){
    				progressDialog.dismiss();
    				progressDialog = null;
    			}
    		}
    	}
    };
    
    /**
     * These constants name the loginStatus values.
     */
    public static final int HAS_LOGINED = 0;
	public static final int FIRST_LOGIN = 1;
	public static final int LOGIN_ERROR = 2;
    public static final int LOGIN_END = 3;
    
    /**
     * Starts at LOGIN_ERROR, so on a first attempt a failed profile lookup, which reaches
     * handlerWeibo before any sign-in result, shows the failure toast.
     */
    private int loginStatus = LOGIN_ERROR;		//（0）已登录，（1）首次登录，（2）登录失败，（3）登录结束
    
    /** Takes the sign-in result of getUserBySns (0, 1 or 2) as loginStatus, then lets handlerWeibo act on it. */
    private Handler handlerSignIn = new Handler(){
    	public void handleMessage(Message msg) {
    		loginStatus = msg.what;
    		handlerWeibo.sendEmptyMessage(0);
    	}
    };
    
    /** 微博 OpenAPI 回调接口。 */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response or an unparsable user skips the sign-in and goes straight to
            // handlerWeibo to close the dialog.
            if (!TextUtils.isEmpty(response)) {
                final User user = User.parse(response);
                if (user != null) {
                	// Reading the database and calling getUserBySns happen off the main thread.
                	// Only the sign-in result goes back, through handlerSignIn to handlerWeibo.
                	new Thread(new Runnable() {
                		
						@Override
						public void run() {
							//本地存入对应的leadid和性别
							DBFaceDetail dbFaceDetail = new DBFaceDetail(getActivity());
							// info[0] is passed to saveFaceForUpdate, and info[1] goes to the
							// sign-in as text.
							int[] info = dbFaceDetail.getLeadIdGender();
							// The database is closed before the network call starts.
							dbFaceDetail.close();
							
							ImgUtil.saveFaceForUpdate(getActivity(), String.valueOf(info[0]));
							// The expiry time is divided by 1000 to turn milliseconds into
							// seconds, so 1,700,000,000,000 becomes "1700000000". The result
							// reaches handlerSignIn as msg.what.
							Resource.getUserBySns(getActivity(), 
									mAccessToken.getToken(), 
									mAccessToken.getUid(), 
									"1", //设置sns渠道为sina渠道
									Constant.IMAGE_STORAGEPATH + "Cache/FaceCache.png",
									user.screen_name, 					//用户名
									String.valueOf(info[1]),
									String.valueOf(mAccessToken.getExpiresTime()/1000), 	//token过期时间
									handlerSignIn);
						}
					}).start();
                } else {
                    // "未获取到用户信息！"
                	Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                	handlerWeibo.sendEmptyMessage(0);
                }
            } else {
            	handlerWeibo.sendEmptyMessage(0);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed as a Weibo error for the toast, and handlerWeibo
            // then closes the dialog.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(getActivity(), info.toString(), Toast.LENGTH_LONG).show();
            handlerWeibo.sendEmptyMessage(0);
        }
    };
	/************************************************新浪微博相关结束*******************************************************/
}
