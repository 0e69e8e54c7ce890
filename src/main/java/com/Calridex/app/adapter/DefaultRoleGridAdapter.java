/*
 * Backs a grid with a fixed array of drawable resource ids. The count and each item come straight
 * from the array. Each cell inflates the default item layout once; when the grid recycles a cell,
 * only the icon's image is swapped.
 */
package com.Calridex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Calridex.app.R;

/**
 * Grid of the ready-made roles: one drawable per cell, in the order given.
 */
public class DefaultRoleGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] drawableIds;

	public DefaultRoleGridAdapter(Context context, int[] drawableIds) {
		this.drawableIds = drawableIds;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Position and item id are both the array index, so drawableIds must be set before the
		// grid asks for a count.
		return drawableIds.length;
	}

	@Override
	public Integer getItem(int position) {
		return drawableIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its inflated layout, but findViewById still runs on every call
		// because no holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.role_create_view_control_default_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageResource(drawableIds[position]);
		return convertView;
	}
}
