/*
 * Mutable record of one element in a scene package: which package and part it belongs to, how it
 * is placed and drawn (scale, rotation, layer, position, source, reflection) and flags that scene
 * code filters on. Every field is a plain getter and setter pair with no checks, so values are
 * stored exactly as given.
 */
package com.Calridex.app.Db;

public class SceneElement_Entity {
	private String sid;
	private String packageId;
	private int pid;
	/**
	 * Scale and rotation are kept as text, so readers parse them into numbers themselves.
	 */
	private String scale;
	private String rotate;
	private int basePoint;
	private int layer;
	/**
	 * Both axes are stored as strings, like pointX and pointY below, and must be parsed by whoever
	 * uses them.
	 */
	private String xaxis;
	private String yaxis;
	/**
	 * hidden, reflect and changeable are int flags; ShareEdit's query picks the changeable
	 * elements by matching that column against "1".
	 */
	private int hidden;
	private int gender;
	/**
	 * ShareEdit keys each changeable element by "role_pid", for example role 1 and pid 12 give
	 * "1_12", and treats role "1" as the lead.
	 */
	private int role;
	private String src;
	private int reflect;
	private int changeable;
	private String pointX;
	private String pointY;
	private int type;
	
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getRotate() {
		return rotate;
	}
	public void setRotate(String rotate) {
		this.rotate = rotate;
	}
	public int getBasePoint() {
		return basePoint;
	}
	public void setBasePoint(int basePoint) {
		this.basePoint = basePoint;
	}
	public int getLayer() {
		return layer;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public String getXaxis() {
		return xaxis;
	}
	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}
	public String getYaxis() {
		return yaxis;
	}
	public void setYaxis(String yaxis) {
		this.yaxis = yaxis;
	}
	public int getHidden() {
		return hidden;
	}
	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public int getReflect() {
		return reflect;
	}
	public void setReflect(int reflect) {
		this.reflect = reflect;
	}
	public int getChangeable() {
		return changeable;
	}
	public void setChangeable(int changeable) {
		this.changeable = changeable;
	}
	public String getPointX() {
		return pointX;
	}
	public void setPointX(String pointX) {
		this.pointX = pointX;
	}
	public String getPointY() {
		return pointY;
	}
	public void setPointY(String pointY) {
		this.pointY = pointY;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
