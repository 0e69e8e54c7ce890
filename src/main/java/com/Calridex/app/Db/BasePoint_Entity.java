/*
 * Read-only holder of a base point record: sid, pid, name, base point number, x and y coordinates
 * as strings, picture name and an int sex, with getters only.
 */
package com.Calridex.app.Db;

public class BasePoint_Entity {
	private String sid;
	private int pid;
	private String name;
	private int basePoint;
	private String pointX;
	private String pointY;
	private String pic;
	private int sex;
	
	public String getSid() {
		return sid;
	}
	public int getPid() {
		return pid;
	}
	public String getName() {
		return name;
	}
	public int getBasePoint() {
		return basePoint;
	}
	public String getPointX() {
		return pointX;
	}
	public String getPointY() {
		return pointY;
	}
	public String getPic() {
		return pic;
	}
	public int getSex() {
		return sex;
	}
}
