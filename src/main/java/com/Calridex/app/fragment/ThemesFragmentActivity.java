/*
 * Loads theme entries on a background thread and shows them in a list. onCreate shows a progress
 * dialog and starts a thread that reads a cached JSON file, passes its updatetime to an update
 * check, then reads the file again and builds the list from its data array. The thread reports
 * success or failure to handler, which runs on the main thread, sets up the adapter and closes the
 * dialog. The shared list field carries the result from the thread to the handler.
 */
package com.Calridex.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.Calridex.Util.Constant;
import com.Calridex.Util.FileUtil;
import com.Calridex.Util.Resource;
import com.Calridex.app.R;
import com.Calridex.app.adapter.FragmentThemeAdapter;
import com.Calridex.app.item.ThemesItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemesFragmentActivity extends ListFragment {
	/**
	 * Codes the loader thread sends as msg.what; any other code falls to the default branch, which
	 * only closes the dialog.
	 */
	private static final int THEMES_FAIL = 0;
	private static final int THEMES_SUCCESS = 1;
	private static final int THEMES_UNUPDATE = 2;
	
	/**
	 * Shown from onCreate until the handler takes its first message, then set to null.
	 */
	private ProgressDialog progress;
	private ImageLoader 			imageloader;
	private FragmentThemeAdapter 	adapter;
	private ListView		 		lv;	
	/**
	 * Written by the loader thread before it posts THEMES_SUCCESS, then passed by the handler to
	 * the adapter.
	 */
	private ArrayList<ThemesItem>	list;
	private View 					view;
	
	/**
	 * Built with no looper given, so it is bound to the thread that creates the fragment, and
	 * handleMessage runs there, where views may be touched.
	 */
	Handler	handler		= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A result that comes after the fragment has left its activity is dropped; onDestroy
			// has closed the dialog.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case THEMES_FAIL:
				Toast.makeText(getActivity(), "主题获取失败", Toast.LENGTH_SHORT).show();
				break;
			case THEMES_SUCCESS:
				// The first success builds the adapter and attaches it to lv; later successes only
				// refresh it.
				if (adapter == null) {
					adapter	= new FragmentThemeAdapter(getActivity(), getActivity().getApplicationContext(), list,imageloader);
					lv.setAdapter(adapter);	
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// Runs after every message taken, so the dialog closes on failure as well as on success.
			if (progress != null) {
				if (progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_themes, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view exists only once the view is inflated, so it is fetched here rather than
		// in onCreate.
		lv	= getListView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageloader = ImageLoader.getInstance();
		progress	= ProgressDialog.show(getActivity(), "Loading...", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String		themesCache = null;
					// The cached JSON holds an updatetime string and a data array.
					themesCache	= FileUtil.readFile(Constant.IMAGE_STORAGEPATH + "themesCach", "themesCash");
					if (themesCache != null && !themesCache.equals("")) {
						JSONObject	object	= new JSONObject(themesCache);
						Resource.checkUpdateInfomationForTheme(object.getString("updatetime"), getActivity());
					} else {
						// With no cache, the update check gets "1" as its time.
						Resource.checkUpdateInfomationForTheme("1", getActivity());
					}
					// Read a second time so the list reflects any change the update check made to
					// the file.
					themesCache	= FileUtil.readFile(Constant.IMAGE_STORAGEPATH + "themesCach", "themesCash");
					if (themesCache != null && !themesCache.equals("")) {
						JSONObject	object	= new JSONObject(themesCache);
						list	= Resource.getThemesList(object.getJSONArray("data"));
						// A null or empty list is reported as failure, as are a missing cache and
						// a JSON error.
						if (list != null && list.size() > 0) {
							handler.sendEmptyMessage(THEMES_SUCCESS);
						} else {
							handler.sendEmptyMessage(THEMES_FAIL);
						}
					} else {
						handler.sendEmptyMessage(THEMES_FAIL);
					}
				}catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(THEMES_FAIL);
				}
			}
		}).start();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// The loader may still run; its dialog goes with the activity's window.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		// Both the memory and the disk image caches are emptied on every pause.
		imageloader.clearMemoryCache();
		imageloader.clearDiscCache();
		super.onPause();
		System.out.println("################################HOME###################################");
	}
	
}
