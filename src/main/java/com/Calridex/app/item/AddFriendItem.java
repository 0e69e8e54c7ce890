/*
 * Serializable holder for one friend row, filled through setters. gender and openID have setters
 * but no getters here, so only avatar, nick and userID can be read back.
 */
package com.Calridex.app.item;

import java.io.Serializable;

/**
 * One Weibo friend in the add-friend lists. gender is "1" (male) or "0"; openID is the Weibo uid;
 * userID is the app server's user id, set only for friends who use the app.
 */
public class AddFriendItem implements Serializable {
	/**
	 * Fixed at 1 so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String avatar;
	private String nick;
	private String gender;
	private String openID;
	private String userID;

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
