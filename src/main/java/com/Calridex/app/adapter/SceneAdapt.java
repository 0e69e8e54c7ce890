/*
 * Binds scene entries, each a String[] of a package id (empty when no local picture exists), a
 * package sid and a description. A row shows the description, the local scene picture or a
 * fallback, and a share button that opens SceneActivity with that entry. The first row also shows
 * today's label unless isTheme is set. Clicking the fallback picture reloads the list from
 * Fragment_Home_activity.mData when a connection is available, or warns otherwise.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calridex.Util.Constant;
import com.Calridex.Util.WebUtil;
import com.Calridex.app.R;
import com.Calridex.app.SceneActivity;
import com.Calridex.app.fragment.Fragment_Home_activity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class SceneAdapt extends BaseAdapter {
	private List<String[]> mData;
	private LayoutInflater layoutInflater;
	private Activity activity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * -1 and "" mean no selection; the third constructor leaves both at these values.
	 */
	private int selectId = -1;
	private String selectType = "";
	/**
	 * Set only by the third constructor; when true, the first row hides the date label.
	 */
	private boolean isTheme;

	// Used to distinguish whether from theme
	private boolean fromTheme = false;

	public SceneAdapt(Context context, Activity activity,
			List<String[]> mData, ImageLoader imageLoader, int selectId, String selectType) {
		layoutInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.selectId = selectId;
		this.selectType = selectType;
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	// This constructor is used to distinguish whether from theme
	public SceneAdapt(Context context, Activity activity,
			List<String[]> mData, ImageLoader imageLoader, int selectId, String selectType,
			boolean fromTheme) {
		layoutInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.selectId = selectId;
		this.selectType = selectType;
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
		this.fromTheme = fromTheme;
	}

	public SceneAdapt(Context context, Activity activity,
			List<String[]> mData, ImageLoader imageLoader, boolean isTheme) {
		layoutInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.imageLoader = imageLoader;
		this.activity = activity;
		this.isTheme = isTheme;
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public List<String[]> getmData() {
		return mData;
	}

	/**
	 * Does not notify; callers must call notifyDataSetChanged to redraw.
	 */
	public void setmData(List<String[]> mData) {
		this.mData = mData;
	}

	private class ViewHolder {
		public TextView text;
		public ImageView scene;
		public ImageView sceneBg;
		public Button sceneShare;
		public TextView nowTime;
	}

	@Override
	public String[] getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.scenelist_lay,
					parent, false);
			viewHolder.sceneBg = (ImageView) convertView
					.findViewById(R.id.sceneBg);
			viewHolder.scene = (ImageView) convertView.findViewById(R.id.scene);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.sceneDescription);
			viewHolder.sceneShare = (Button) convertView
					.findViewById(R.id.sceneShare);
			viewHolder.nowTime = (TextView) convertView
					.findViewById(R.id.nowtime);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Calendar.MONTH counts from 0, hence the +1: month index 2 is shown as 3.
		if (position == 0 && !isTheme) {
			Calendar calendar = Calendar.getInstance();
			String time = "今日漫画:" + (calendar.get(Calendar.MONTH) + 1) + "月"
					+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
			viewHolder.nowTime.setText(time);
			viewHolder.nowTime.setVisibility(View.VISIBLE);
			viewHolder.nowTime.setTextColor(activity
					.getApplicationContext().getResources()
					.getColor(R.color.text_color));
			viewHolder.nowTime.setTextSize(14f);
		} else {
			// INVISIBLE keeps the label's space, so rows keep one layout height.
			viewHolder.nowTime.setVisibility(View.INVISIBLE);
		}
		// The cleaned description is written back into the entry, so each later bind runs
		// replactDescription on text it has already processed.
		mData.get(position)[2] = WebUtil.replactDescription(mData
				.get(position)[2]);
		viewHolder.text.setText(mData.get(position)[2]);
		viewHolder.text.setTextSize(14f);
		viewHolder.text.setTextColor(activity.getApplicationContext()
				.getResources().getColor(R.color.text_color));

		// background image
		imageLoader.displayImage("assets://table_shang.png", viewHolder.sceneBg, options);
		// A non-empty id means a rendered picture exists at IMAGE_CREATEPATH + "sceneTemp/" + id +
		// ".png".
		if (!mData.get(position)[0].equals("")) {
			imageLoader.displayImage("file://" + Constant.IMAGE_CREATEPATH
					+ "sceneTemp/" + mData.get(position)[0] + ".png",
					viewHolder.scene, options);
			// No retry here, though a recycled row may have had one.
			viewHolder.scene.setOnClickListener(null);
		} else {
			imageLoader.displayImage("assets://nowifi.png", viewHolder.scene, options);
			viewHolder.scene.setOnClickListener(new netWorkImgClick());
		}

		viewHolder.sceneShare
				.setBackgroundResource(R.drawable.bg_button_selector);
		// Width 690 and height 105 are raw pixels and are not scaled for screen density.
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				690, 105);
		viewHolder.sceneShare.setLayoutParams(layoutParams);
		viewHolder.sceneShare.setText(activity.getString(R.string.share));

		// A new listener is made on each bind so that it carries this row's current values.
		viewHolder.sceneShare.setOnClickListener(new ShareBtnClick(
				mData.get(position)[0], mData.get(position)[1],
				mData.get(position)[2], position));

		return convertView;

	}

	class ShareBtnClick implements View.OnClickListener {

		private String packageId;
		private String packageSid;
		private String description;
		private int position;

		ShareBtnClick(String packageId, String packageSid, String description,
				int position) {
			this.packageId = packageId;
			this.packageSid = packageSid;
			this.description = description;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Re-reads the entry at click time, so a row with an empty id ignores the click.
			if (!mData.get(position)[0].equals("")) {
				Intent intt = new Intent();
				intt.setClass(activity, SceneActivity.class);
				intt.putExtra("packageId", packageId);
				intt.putExtra("packageSid", packageSid);
				intt.putExtra("description", description);
				// Selection extras are sent only when both an id and a type were supplied.
				if (selectId != -1 && !"".equals(selectType)) {
					// Store user's selection
					intt.putExtra("selectId", selectId);
					intt.putExtra("selectType", selectType);
				}
				activity.startActivity(intt);
			}
		}
	}

	private class netWorkImgClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (WebUtil
					.ConnectionIsAvailable(activity.getApplicationContext())) {

				// Switches to the fragment's list and drops its first three entries, so that list
				// must hold at least three, or remove throws IndexOutOfBoundsException.
				// Pull-to-refresh is then enabled at both ends.
				mData = Fragment_Home_activity.mData;
				for (int i = 0; i < 3; i++) {
					if (mData != null)
						;
					mData.remove(0);
				}
				Fragment_Home_activity.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				notifyDataSetChanged();
			} else {
				// With no connection, an alert dialog with a fixed title and no buttons is shown.
				Dialog alterdialog = new AlertDialog.Builder(activity)
						.setTitle("没网！！！！玩个蛋手机啊！！").create();
				alterdialog.show();
			}
		}

	}

}
