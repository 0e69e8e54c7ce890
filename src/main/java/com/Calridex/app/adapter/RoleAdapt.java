/*
 * Supplies list rows that each hold one RoleScene for every id in the current list. setData swaps
 * that list and triggers a rebind.
 */
package com.Calridex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.Calridex.app.R;
import com.Calridex.app.RoleScene;

import java.util.List;

public class RoleAdapt extends BaseAdapter {	
	private List<Integer> roleLinList;
	private Context context;
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * The context builds the inflater and each scene; the activity is handed to every RoleScene.
	 */
	public RoleAdapt(Context context, Activity activity,List<Integer> idLst) {
		layoutInflater = LayoutInflater.from(context);
		roleLinList = idLst;
		this.context=context;
		this.activity=activity;	
	}
	
	/**
	 * Returns the held list itself, so changes made through it show in later rows.
	 */
	public List<Integer> getData(){
			return roleLinList;
	}
	
	/**
	 * Notifies after the swap so that visible rows are rebuilt from the new ids.
	 */
	public void setData(List<Integer> roleLinList){
		this.roleLinList=roleLinList;
		notifyDataSetChanged();
	}	
	
	@Override
	public Object getItem(int position){
		return roleLinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions.
		return position;
	}
	
	
	@Override
	public int getCount() {
		return roleLinList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row gets a scene for every id. A recycled row drops the scenes it holds, which may
		// come from a list that setData has since replaced, and gets those of the current list.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.rolelist_lay,
					parent, false);
			ViewHold viewHold=new ViewHold();
			viewHold.linearLayout=(LinearLayout) convertView.findViewById(R.id.rolelist);
			convertView.setTag(viewHold);
			for(int i=0;i<roleLinList.size();i++){
				viewHold.linearLayout.addView(new RoleScene(context,activity, roleLinList.get(i), null, null));
			}
		}else{
			ViewHold viewHold=(ViewHold) convertView.getTag();		
			viewHold.linearLayout.removeAllViews();
			for(int i=0;i<roleLinList.size();i++)
				viewHold.linearLayout.addView(new RoleScene(context,activity, roleLinList.get(i), null, null));
		}
		return convertView;
	}	
	private class ViewHold{
		LinearLayout linearLayout;	
	}
    	
}
