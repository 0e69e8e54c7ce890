/*
 * Carries one material record as ten String values. The constructor sets all of them at once, and
 * setters can change them afterwards. The class has no logic of its own: values that look numeric
 * or flag-like, such as orderid and isparent, stay text, and any parsing is left to callers.
 */
package com.Calridex.app.Db;

public class Material_Entity {

	/**
	 * There is no no-argument constructor, so every instance starts with all ten fields supplied,
	 * null allowed.
	 */
	private String mSid;
	private String mPid;
	private String isparent;
	private String mgender;
	private String picturesrc;
	private String mthumbnail;
	private String orderid;
	private String parentid;
	private String imgUrl;
	private String thumbnailUrl;
	
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	/**
	 * All ten parameters are Strings taken by position, so swapped arguments still compile. The
	 * order is sid, pid, isparent, gender, picture source, thumbnail, order id, parent id, image
	 * URL and thumbnail URL.
	 */
	public Material_Entity(String mSid,String mPid,String isparent,String mgender,String picturesrc,
			String mthumbnail,String orderid,String parentid, String imgUrl, String thumbnailUrl) {
		this.mSid=mSid;
		this.mPid=mPid;
		this.isparent=isparent;
		this.mgender=mgender;
		this.picturesrc=picturesrc;
		this.mthumbnail=mthumbnail;
		this.orderid=orderid;
		this.parentid=parentid;
		this.imgUrl=imgUrl;
		this.thumbnailUrl=thumbnailUrl;
	}
	
	public String getmSid() {
		return mSid;
	}
	public void setmSid(String mSid) {
		this.mSid = mSid;
	}
	public String getmPid() {
		return mPid;
	}
	public void setmPid(String mPid) {
		this.mPid = mPid;
	}
	public String getIsparent() {
		return isparent;
	}
	public void setIsparent(String isparent) {
		this.isparent = isparent;
	}
	public String getMgender() {
		return mgender;
	}
	public void setMgender(String mgender) {
		this.mgender = mgender;
	}
	public String getPicturesrc() {
		return picturesrc;
	}
	public void setPicturesrc(String picturesrc) {
		this.picturesrc = picturesrc;
	}
	public String getMthumbnail() {
		return mthumbnail;
	}
	public void setMthumbnail(String mthumbnail) {
		this.mthumbnail = mthumbnail;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	
	
}
