/*
 * Plain holder for a package record: id, type and background sid as ints, and description, tag,
 * hidden and onlinetime as Strings, each with a getter and setter that store values unchanged.
 */
package com.Calridex.app.Db;

public class PackageMulti_Entity {
	/**
	 * The int fields default to 0 and the String fields to null until set, so a 0 cannot be told
	 * apart from a value that was never set.
	 */
	private int id;
	private int packagetype;
	private int background_sid;
	private String description;
	private String tag;
	private String hidden;
	private String onlinetime;
	
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	public String getOnlinetime() {
		return onlinetime;
	}
	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPackagetype() {
		return packagetype;
	}
	public void setPackagetype(int packagetype) {
		this.packagetype = packagetype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getBackground_sid() {
		return background_sid;
	}
	public void setBackground_sid(int background_sid) {
		this.background_sid = background_sid;
	}
	

	

}
