/*
 * Mutable record with public fields; MenuAdapter reads only its iconResId and title when drawing a
 * cell.
 */
package com.Calridex.app.item;

/**
 * One entry of the share menu: its action id, label, icon and whether it is hidden.
 */
public class MenuInfo {
	public int menuId;
	public String title;
	public int iconResId;
	public boolean ishide;

	public MenuInfo(int menuId, String title, int iconResId, boolean ishide) {
		this.menuId = menuId;
		this.title = title;
		this.iconResId = iconResId;
		this.ishide = ishide;
	}
}
