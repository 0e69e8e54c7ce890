/*
 * Mutable holder for one face record: a set of String attributes, an int islead, a user background
 * value and a screenshot value, each read and written through its own getter and setter. None of
 * the accessors validate or convert anything, so whatever a setter is given, null included, is
 * what the matching getter returns.
 */
package com.Calridex.app.Db;

public class FaceDetail_Entity {
	/**
	 * Every String field stays null until its setter is called, because no constructor takes
	 * values.
	 */
	private String gender;
	private String frontHair;
	private String glass;
	private String eye;
	private String nose;
	private String skinColor;
	private String mouth;
	private String expression;
	private String face;
	private String behindHair;
	private String overbody;
	private String name;
	private String eyeBrown;
	private String imgName;
	private String headWear;
	/**
	 * Stored as an int, so it reads 0 until setIslead is called.
	 */
	private int islead;
	/**
	 * userBackground and screenshot are plain Strings here; nothing in this class loads or checks
	 * what they refer to.
	 */
	private String userBackground;
	private String screenshot;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getFrontHair() {
		return frontHair;
	}
	public void setFrontHair(String frontHair) {
		this.frontHair = frontHair;
	}
	public String getGlass() {
		return glass;
	}
	public void setGlass(String glass) {
		this.glass = glass;
	}
	public String getEyeBrown() {
		return eyeBrown;
	}
	public void setEyeBrown(String eyeBrown) {
		this.eyeBrown = eyeBrown;
	}
	public String getEye() {
		return eye;
	}
	public void setEye(String eye) {
		this.eye = eye;
	}
	public String getNose() {
		return nose;
	}
	public void setNose(String nose) {
		this.nose = nose;
	}
	public String getSkinColor() {
		return skinColor;
	}
	public void setSkinColor(String skinColor) {
		this.skinColor = skinColor;
	}
	public String getMouth() {
		return mouth;
	}
	public void setMouth(String mouth) {
		this.mouth = mouth;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getBehindHair() {
		return behindHair;
	}
	public void setBehindHair(String behindHair) {
		this.behindHair = behindHair;
	}
	public String getOverbody() {
		return overbody;
	}
	public void setOverbody(String overbody) {
		this.overbody = overbody;
	}
	public String getImgName() {
		return imgName;
	}
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}
	public int getIslead() {
		return islead;
	}
	public void setIslead(int islead) {
		this.islead = islead;
	}
	public String getHeadWear() {
		return headWear;
	}
	/**
	 * The parameter is named heatWear but is stored in headWear, the field that getHeadWear reads.
	 */
	public void setHeadWear(String heatWear) {
		this.headWear = heatWear;
	}
	public String getUserBackground() {
		return userBackground;
	}
	public void setUserBackground(String userBackground) {
		this.userBackground = userBackground;
	}
	public String getScreenshot() {
		return screenshot;
	}
	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}
	
	
	
	
	

}
