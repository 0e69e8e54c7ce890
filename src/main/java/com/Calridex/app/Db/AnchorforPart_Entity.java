package com.Calridex.app.Db;

public class AnchorforPart_Entity {
	private int pid;
	private String tox;
	private String toy;
	private String fromx;
	private String fromy;
	private int totype;
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getTox() {
		return tox;
	}
	public void setTox(String tox) {
		this.tox = tox;
	}
	public String getToy() {
		return toy;
	}
	public void setToy(String toy) {
		this.toy = toy;
	}
	public String getFromx() {
		return fromx;
	}
	public void setFromx(String fromx) {
		this.fromx = fromx;
	}
	public String getFromy() {
		return fromy;
	}
	public void setFromy(String fromy) {
		this.fromy = fromy;
	}
	public int getTotype() {
		return totype;
	}
	public void setTotype(int totype) {
		this.totype = totype;
	}
}
