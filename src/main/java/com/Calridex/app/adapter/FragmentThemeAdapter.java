/*
 * Feeds a themes list from a list of ThemesItem. Each row is inflated once and reused when
 * recycled. The row's image view is handed to the shared ImageLoader, which fills it in the
 * background from the item's image URL with a suffix from Tools.get7NImageSuffix appended.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calridex.Util.Tools;
import com.Calridex.app.R;
import com.Calridex.app.item.ThemesItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the themes list: each theme's picture at screen width.
 */
public class FragmentThemeAdapter extends BaseAdapter {
	/**
	 * Used only to compute the image URL suffix in getView; the separate Context argument builds
	 * the inflater.
	 */
	private Activity activity;
	private LayoutInflater mInflater;
	private ArrayList<ThemesItem> list;
	private ImageLoader imageLoader;

	public FragmentThemeAdapter(Activity activity, Context context, ArrayList<ThemesItem> list,
			ImageLoader imageLoader) {
		this.activity = activity;
		this.list = list;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ThemesItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_theme_adapter, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_fragment_themes_list);
		// The URL is rebuilt on every bind from the item's URL and the activity-based suffix, and
		// a recycled row's image view gets a new displayImage call.
		imageLoader.displayImage(list.get(position).getImgUrl() + Tools.get7NImageSuffix(activity),
				image);
		return convertView;
	}
}
