/*
 * Shows the comments for the package whose ID comes in the intent, under a header view that loads
 * a background and a role image from URLs also passed in the intent. onCreate reads the extras and
 * creates the request queue and image loader. Then initView finds the views and locks input when
 * no user ID is stored, and initData asks for the comments, loads the header images and wires the
 * row click and send button. handlerGetComment replaces the list and adapter with the fetched
 * comments. handlerComment puts a newly posted comment at the front. The back key returns the
 * comment count to the caller.
 */
package com.Calridex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.Calridex.Util.BitmapCache;
import com.Calridex.Util.Resource;
import com.Calridex.Util.Tools;
import com.Calridex.app.R;
import com.Calridex.app.adapter.CommentsAdapter;
import com.Calridex.app.item.CommentsItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论 包含了装扮的总体展示信息
 */
public class CommentsActivity extends Activity {
	// 评论输入框
	private EditText editComments;
	// 发布评论按钮
	private Button btnComments;
	// 评论List
	private ListView lvComments;
	// ListView头部
	private View heatView;
	private String packageID;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private ImageView ivCommentsBg;
	private ImageView ivCommentsRole;
	private String bgPath;
	private String rolePath;
	private CommentsAdapter adapter;
	private ArrayList<CommentsItem> list;
	private String comment;
	private ProgressDialog progress = null;

	// 获取评论的handler
	private Handler handlerGetComment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply without "data_comment" clears the list view. The list field itself keeps its
			// old contents.
			if (msg.getData().get("data_comment") != null) {
				list = (ArrayList<CommentsItem>) msg.getData().get("data_comment");
				adapter = new CommentsAdapter(CommentsActivity.this,CommentsActivity.this, list,mQueue);
				lvComments.setAdapter(adapter);
			} else {
				lvComments.setAdapter(null);
			}
		}
	};

	// 评论的handler
	private Handler handlerComment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (list == null)
						list = new ArrayList<CommentsItem>();
					JSONObject jsonObj = new JSONObject(msg.getData().getString("json"));
					CommentsItem mCommentsItem = new CommentsItem();
					mCommentsItem.setAvatarUrl(jsonObj.getString("avatar"));
					mCommentsItem.setCreateTime(jsonObj.getInt("create_at"));
					mCommentsItem.setID(jsonObj.getString("_id"));
					mCommentsItem.setNick(jsonObj.getString("nick"));
					mCommentsItem.setUserID(jsonObj.getString("userid"));
					mCommentsItem.setText(jsonObj.getString("content"));
					//新评论插到最前面
					Collections.reverse(list);
					list.add(mCommentsItem);
					Collections.reverse(list);
					
					if (adapter == null) {
						adapter = new CommentsAdapter(CommentsActivity.this,CommentsActivity.this, list,mQueue);
						lvComments.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// Toggles the soft keyboard, so one left open after typing is closed. The
					// input box is then cleared.
					InputMethodManager imm = (InputMethodManager) CommentsActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					editComments.setText("");
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and the progress dialog is still closed below.
				e.printStackTrace();
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_list);
		getIntent();
		packageID = getIntent().getStringExtra("packageid");
		mQueue = Volley.newRequestQueue(CommentsActivity.this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		// ---获取传递过来的bitmap的地址
		bgPath = getIntent().getStringExtra("bitmapPathBg");
		rolePath = getIntent().getStringExtra("bitmapPath");
		// initView must run first because initData uses the views it finds.
		initView();
		initData();
	}

	private void initView() {
		
		Tools.setTitle(CommentsActivity.this,getString(R.string.comment));
		lvComments = (ListView) findViewById(R.id.listComments);
		editComments = (EditText) findViewById(R.id.editComments);
		btnComments = (Button) findViewById(R.id.btnComment);
		//如果未登录，则不可输入评论
		if(Tools.readStringPeference(CommentsActivity.this, "access_token", "userid").equals("")){
			editComments.setHint(getString(R.string.comment_edit_hint));
			editComments.setEnabled(false);
			btnComments.setEnabled(false);
			lvComments.setClickable(false);
		}

		// 构造头部view，包含背景、角色
		heatView = getLayoutInflater().inflate(R.layout.comments_heat_view,	null);
		ivCommentsBg = (ImageView) heatView.findViewById(R.id.imageCommentsBg);
		ivCommentsRole = (ImageView) heatView.findViewById(R.id.imageCommentsRole);
	}

	private void initData() {
		// 先拿到评论
		Resource.getCommentsByPackage(mQueue, packageID, null, handlerGetComment);

		// 加载背景大图
		ImageLoader.ImageListener listenerBg = ImageLoader.getImageListener(ivCommentsBg, R.drawable.none, R.drawable.none);
		// 压缩小图
		if (bgPath != null) {
			// A suffix from Tools.get7NImageSuffix is appended to the URL. A null path skips the
			// load.
			mImageLoader.get(bgPath+Tools.get7NImageSuffix(CommentsActivity.this), listenerBg);
		}
		// 加载角色图
		ImageLoader.ImageListener listenerRole = ImageLoader.getImageListener(ivCommentsRole, R.drawable.none, R.drawable.none);
		// 压缩小图
		if (rolePath != null) {
			mImageLoader.get(rolePath+Tools.get7NImageSuffix(CommentsActivity.this), listenerRole);
		}
		lvComments.addHeaderView(heatView);
		lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//lv的HeadView为0
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row 0 is the header, so comments are offset by one: tapping position 3 quotes
				// the nickname at list index 2.
				if(position!=0)
					editComments.setText("回复 "+list.get(position-1).getNick() + " : ");
			}
		});
		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String token = Tools.readStringPeference(CommentsActivity.this, "access_token", "token");
				// Without a stored token, posting stops with a failure toast and no request is
				// sent.
				if(token.equals("")){
					Toast.makeText(CommentsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// handlerComment closes this dialog when the reply arrives.
				progress = ProgressDialog.show(CommentsActivity.this, "发表评论", "评论发布中，请稍后");
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Posts the current input text with the stored user ID and token from a
						// background thread.
						Resource.addComment(mQueue, packageID, Tools.readStringPeference(CommentsActivity.this, "access_token", "userid"), token, editComments.getText().toString(), handlerComment);
					}
				}).start();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (list != null) {
				// The caller receives result code 0 with the number of comments now held, or 0 if
				// none were loaded.
				setResult(0,new Intent().putExtra("count", list.size()));
			} else
				setResult(0, new Intent().putExtra("count", 0));
			CommentsActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels this activity's requests that are still in the queue when it is destroyed.
		if (mQueue != null)
			mQueue.cancelAll(CommentsActivity.this);
		super.onDestroy();
	}
}
