/*
 * Plain holder for one package as the list screens receive it, with every value kept as text.
 * Besides its getters and setters, getRoleUrl combines the package id and type with the current
 * role hashes in Tools to name the picture of this package drawn with the user's roles.
 */
package com.Calridex.app.item;

import com.Calridex.Util.Tools;

/**
 * One comic package in the home, theme and search lists. Every field is a String: type is "1"
 * (lead only) or "2" (lead and support), counts are decimal text, onlineTime is epoch seconds,
 * and isPraiseClick is praiseClick or praiseUnclick.
 */
public class HomeListItem {
	/**
	 * Compare isPraiseClick with these using equals, since the field is a String and stays null
	 * until it is set.
	 */
	public static final String praiseClick = "1";
	public static final String praiseUnclick = "0";

	private String id;
	private String type;
	private String author;
	private String description;
	private String praiseCount;
	private String commentCount;
	private String isPraiseClick;
	private String backgroundUrl;
	private String onlineTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getIsPraiseClick() {
		return isPraiseClick;
	}
	public void setIsPraiseClick(String isPraiseClick) {
		this.isPraiseClick = isPraiseClick;
	}
	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}
	public String getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	/**
	 * URL of the package drawn with the user's current roles, built from Tools.MD5Leader (and
	 * Tools.MD5Support for type "2") at the time of the call.
	 */
	public String getRoleUrl() {
		// The hashes are read on each call, so a URL built before the roles change names the old
		// picture. For example, id 102 of type "2" gives 102_<leader>_<support>.png, while any
		// other type drops the support part.
		return "http://img3.package.example/" + id + "_" + Tools.MD5Leader
				+ ("2".equals(type) ? "_" + Tools.MD5Support : "") + ".png";
	}
}
