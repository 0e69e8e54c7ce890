/*
 * Moves a ViewPager to the fixed page index given when the listener is constructed.
 */
package com.Calridex.app;

import android.support.v4.view.ViewPager;
import android.view.View;

public class TitlImgClickListener implements View.OnClickListener{
	private int index;
	private ViewPager vPage;
	
	public TitlImgClickListener(int index,ViewPager viewPager){
		this.index=index;
		this.vPage=viewPager;
	}
	
	@Override
	public void onClick(View v) {
		vPage.setCurrentItem(index);
	}

}
