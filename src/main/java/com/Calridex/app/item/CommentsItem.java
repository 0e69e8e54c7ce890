/*
 * Serializable holder for one comment, filled through setters. ID and userID can only be written;
 * nick, avatar URL, text and creation time can be read back.
 */
package com.Calridex.app.item;

import java.io.Serializable;

/**
 * One comment on a package. createTime is in epoch seconds.
 */
public class CommentsItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String userID;
	private String nick;
	private String avatarUrl;
	private String text;
	/**
	 * Epoch seconds held in an int, so multiply by 1000L before use as milliseconds; multiplying
	 * in int arithmetic would overflow.
	 */
	private int createTime;

	public void setID(String iD) {
		ID = iD;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getCreateTime() {
		return createTime;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
}
