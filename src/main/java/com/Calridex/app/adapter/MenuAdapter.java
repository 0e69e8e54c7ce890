/*
 * Adapts a list of MenuInfo entries to grid cells that hold an icon above a title. Each cell is
 * inflated once with a ViewHolder stored as its tag. A recycled cell skips the view lookups and
 * only has the entry's icon resource and title rebound.
 */
package com.Calridex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calridex.app.R;
import com.Calridex.app.item.MenuInfo;

import java.util.List;

/**
 * Cells of the share menu grid: the platform icon above its name.
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MenuInfo> list;

	public MenuAdapter(Context context, List<MenuInfo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MenuInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder tag is set only on cells inflated here, so a convertView must come from this
		// adapter or the cast from getTag fails.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.umeng_socialize_shareboard_image);
			holder.title = (TextView) convertView.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuInfo info = list.get(position);
		holder.icon.setImageResource(info.iconResId);
		holder.title.setText(info.title);
		return convertView;
	}

	/**
	 * Caches the two child views of one cell so that rebinding needs no findViewById.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
