/*
 * Holds one theme entry of the kind the themes list shows: ID, image URL, name, language code,
 * online time and description, each with a plain getter and setter. The online time is kept as a
 * string, and no value is checked.
 */
package com.Calridex.app.item;

public class ThemesItem {

	public static final int LANGUAGE_SIMPLIFIED_CHINESE = 1;	// 简体中文
	public static final int LANGUAGE_TRADITIONAL_CHINESE = 2;	// 繁体中文
	public static final int LANGUAGE_JAPANESE = 3;				// 日本语
	public static final int LANGUAGE_KOREAN = 4;				// 한글
	public static final int LANGUAGE_ENGLISH = 5;				// English
	
	private String ID;
	private String imgUrl;
	private String themeName;
	/**
	 * Meant to hold one of the LANGUAGE_ codes, 1 to 5; setLanguage accepts any int, and an unset
	 * item reads 0.
	 */
	private int    language;
	private String onlineTime;
	private String description;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	public String getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
