/*
 * Lists the saved works stored in DBSceneShare in a ListView, and swaps in an empty-state layout
 * when the table has no rows. onCreate prepares the data list and image loader, and onCreateView
 * inflates the layout once and keeps it. Each onResume calls initGridView and shows the list or
 * the empty view depending on whether it returns null. initGridView compares the row count with
 * the ids already loaded and either skips reloading or rebuilds both lists before fetching each
 * row's image path and description.
 */
package com.Calridex.app;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Calridex.Util.ImgUtil;
import com.Calridex.app.Db.DBSceneShare;
import com.Calridex.app.adapter.WorkAdapt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Work extends Fragment {
	private Point screenWH;
	private View view;
	private ListView lv;
	private RelativeLayout rlNull;
	private WorkAdapt workAdapt;
	private Activity activity;
	private ImageLoader imageLoader;
	private List<String[]> mData;
	/**
	 * Row ids in cursor order. Its size is checked against the row count to detect changes, and
	 * the same list object is handed to the adapter.
	 */
	private List<String> sidLsy = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the fragment reuses its layout
		// and view fields when shown again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_work, container, false);
			lv = (ListView) view.findViewById(R.id.listViewWork);
			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			rlNull = (RelativeLayout) view.findViewById(R.id.rlNullWork);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		screenWH = ImgUtil.getScreen(activity);
		mData = new ArrayList<String[]>();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Returns lv when rows were loaded, a new unattached ListView when the count matches the ids
	 * already held, and null when the table is empty.
	 */
	private ListView initGridView(boolean isOpenFirst) {
		ListView lvWork = null;

		DBSceneShare db = new DBSceneShare(this.getActivity()
				.getApplicationContext());
		db.getWritableDatabase();
		Cursor c = db.select(null);
		c.moveToFirst();
		// 当信息全部从数据库读取的时候进行判断新增的个数
		if (sidLsy != null && sidLsy.size() > 0) {
			// Only counts are compared, not ids. For example, if 3 ids are held and the table
			// still has 3 rows, no reload happens and the list stays visible.
			if (c.getCount() == sidLsy.size()) {
				// 在这个分支之所以new一个ListView是因为
				// 在后面的分支结果是通过判断该值进行操作的
				return new ListView(activity);
			} else {
				// Both lists are cleared before re-reading so entries are not duplicated. With 3
				// held and 4 rows now, all 4 ids are read again.
				sidLsy.clear();
				if (mData != null && mData.size() > 0) {
					mData.clear();
				}

			}
		}
		while (!c.isAfterLast()) {
			String sid = c.getString(c.getColumnIndex("id"));
			sidLsy.add(sid);
			c.moveToNext();
		}
		c.close();
		if (sidLsy.size() != 0) {
			// 从数据库提取路径和名字
			for (int i = 0; i < sidLsy.size(); i++) {
				String sid = sidLsy.get(i);
				// A second query per id fetches its columns. Each mData entry is {src, sid,
				// description}.
				c = db.select(sid);
				c.moveToFirst();
				String src = c.getString(c.getColumnIndex("src"));
				String tag = c.getString(c.getColumnIndex("description"));
				mData.add(new String[] { src, sid, tag });
				c.close();
			}
			db.close();
			// The adapter is built only when absent or empty. Otherwise the same mData and sidLsy
			// objects were changed in place, so notifying is enough.
			if (workAdapt == null
					|| workAdapt.getCount() == 0) {
				workAdapt = new WorkAdapt(activity.getApplicationContext(),
						activity, mData, imageLoader, rlNull, sidLsy);
				lv.setAdapter(workAdapt);
			}else {
				workAdapt.notifyDataSetChanged();
			}
			lvWork = lv;

		}
		return lvWork;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null result means the table has no rows.
		if (initGridView(false) == null) {
			lv.setVisibility(View.GONE);
			rlNull.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			rlNull.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only writes a marker line to standard output.
		System.out
				.println("################################WORK###################################");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
