package com.Calridex.app.Db;

public class Color_Entity {
	private String picName;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public int getColorRed() {
		return colorRed;
	}
	public void setColorRed(int colorRed) {
		this.colorRed = colorRed;
	}
	public int getColorGreen() {
		return colorGreen;
	}
	public void setColorGreen(int colorGreen) {
		this.colorGreen = colorGreen;
	}
	public int getColorBlue() {
		return colorBlue;
	}
	public void setColorBlue(int colorBlue) {
		this.colorBlue = colorBlue;
	}
}
