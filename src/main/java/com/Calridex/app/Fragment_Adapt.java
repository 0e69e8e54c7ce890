/*
 * Feeds a ViewPager from a fixed list of fragments, returning the list entry for each position and
 * the list size as the page count.
 */
package com.Calridex.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one per fragment in the list. The fragments are kept once made.
 */
public class Fragment_Adapt extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	public Fragment_Adapt(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		// The list is kept by reference, not copied, so its order sets the page order and getCount
		// follows its current size.
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
