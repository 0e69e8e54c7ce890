/*
 * Lists the stored roles as a vertical column inside one ScrollView that lives as long as the
 * fragment. Each resume starts a background thread that reads every DBFaceDetail row, builds one
 * RoleScene per row into a new LinearLayout, and records it in linMap by roleId. The thread then
 * signals the handler, which puts the layout into the ScrollView on the main thread and closes the
 * progress dialog. onPause empties the ScrollView, so the list is rebuilt on every resume.
 * removeRoleScene and onDestroy reach individual scenes through linMap.
 */
package com.Calridex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.Calridex.Util.ImgUtil;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.adapter.RoleAdapt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Fragment_Role extends Fragment {

	public Fragment_Role() {
	}

	private ScrollView scrollView;
	private List<Integer> mData;
	private LinearLayout linearLayout;
	private ProgressDialog progressDialog; // 加载框
	/**
	 * Keyed by roleId; a duplicate id keeps only the last scene built for it.
	 */
	private HashMap<Integer, RoleScene> linMap;// 角色场景
	private Vector<LinearLayout> linVector;
	private Point screenWH;
	private RoleAdapt roleAdapt;
	private List<Integer> idLst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWH = ImgUtil.getScreen(getActivity());
		mData = new ArrayList<Integer>();
		linMap = new HashMap<Integer, RoleScene>();
		// Built once and handed out by every onCreateView call, so it outlives the fragment's
		// views.
		scrollView = new ScrollView(getActivity().getApplicationContext());
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linVector = new Vector<LinearLayout>();
	}

	@Override
	public void onResume() {
		// Every resume shows the dialog and rebuilds the whole list; onPause removes it again. A
		// dialog still up from a read that has not ended goes first, as the handler closes only the last.
		super.onResume();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(getActivity(), "数据获取中，请稍候",
				"");
		Init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the reused ScrollView is detached from the previous
		// container first.
		if (scrollView.getParent() != null) {
			((ViewGroup) scrollView.getParent()).removeView(scrollView);
		}
		return scrollView;
	}

	private void Init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The LinearLayout is replaced on each run, and the handler shows whichever one
				// was assigned last.
				idLst = new ArrayList<Integer>();
				Context context = getActivity().getApplicationContext();

				linearLayout = new LinearLayout(
						context);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				// 获取ID
				DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
				Cursor faceDetailCursor = dbFaceDetail.select(null, null);
				faceDetailCursor.moveToFirst();
				while (!faceDetailCursor.isAfterLast()) {
					int id = faceDetailCursor.getInt(faceDetailCursor.getColumnIndex("roleId"));
					String name = faceDetailCursor.getString(faceDetailCursor.getColumnIndex("name"));
					RoleScene RoleLin = new RoleScene(context, getActivity(),
							id, Fragment_Role.this, name);
					linearLayout.addView(RoleLin);
					linMap.put(id, RoleLin);
					faceDetailCursor.moveToNext();
				}

				faceDetailCursor.close();
				dbFaceDetail.close();
				// The empty message moves the display step onto the thread that created the
				// handler.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A ScrollView holds a single child, so an older list is removed before the new one is
			// added.
			if (scrollView.getChildCount() > 0) {
				scrollView.removeAllViews();
			}
			scrollView.addView(linearLayout);
			scrollView.invalidate();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

	};

	@Override
	public void onPause() {
		super.onPause();
		scrollView.removeAllViews();
	}

	public void removeRoleScene(int id) {
		LinearLayout RoleLay = linMap.get(id);
		// Assumes the handler has already placed the role list as child 0; before that, subLin is
		// null.
		LinearLayout subLin = (LinearLayout) scrollView.getChildAt(0);
		subLin.removeView(RoleLay);
		scrollView.invalidate();// 刷新界面
		scrollView.scrollTo(0, 0);// 回到初始位置
	}

	@Override
	public void onDestroy() {
		// Calls receiveImg on every tracked scene before both collections are cleared.
		Iterator<Integer> iterator = linMap.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			RoleScene roleScene = linMap.get(key);
			roleScene.receiveImg();
		}
		linMap.clear();
		linVector.clear();
		System.out.println("-----------------Home_Role-----------------");
		super.onDestroy();
	}
}
