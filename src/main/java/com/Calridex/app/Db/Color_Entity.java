/*
 * Read-only holder pairing a picture name with red, green and blue integer components, exposed
 * only through getters.
 */
package com.Calridex.app.Db;

public class Color_Entity {
	private String picName;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	
	public String getPicName() {
		return picName;
	}
	public int getColorRed() {
		return colorRed;
	}
	public int getColorGreen() {
		return colorGreen;
	}
	public int getColorBlue() {
		return colorBlue;
	}
}
