/*
 * Holds one role's fields as strings, with a getter and a setter for each: ID, name, face image
 * path, leader flag, screenshot and gender. Nothing is checked or converted, so isLeader and
 * gender keep whatever text the caller sets, and any field is null until set.
 */
package com.Calridex.app.item;

public class FragmentRoleItem {
	private String		roleID;
	private	String		name;
	private String		faceImagePath;
	private String		isLeader;
	private String		screenshot;
	private String      gender;
	public String getRoleID() {
		return roleID;
	}
	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFaceImagePath() {
		return faceImagePath;
	}
	public void setFaceImagePath(String faceImagePath) {
		this.faceImagePath = faceImagePath;
	}
	public String getIsLeader() {
		return isLeader;
	}
	public void setIsLeader(String isLeader) {
		this.isLeader = isLeader;
	}
	public String getScreenshot() {
		return screenshot;
	}
	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	
}
