/*
 * Read-only holder of an anchor record: a pid, from and to coordinates kept as strings, and an int
 * totype, exposed only through getters.
 */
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
	public String getTox() {
		return tox;
	}
	public String getToy() {
		return toy;
	}
	public String getFromx() {
		return fromx;
	}
	public String getFromy() {
		return fromy;
	}
	public int getTotype() {
		return totype;
	}
}
