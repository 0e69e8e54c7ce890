/*
 * Lets a list of friend items be passed whole inside a Bundle through Java serialization.
 */
package com.Calridex.Util;

import com.Calridex.app.item.AddFriendItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of friends through a Bundle (putSerializable).
 */
public class SerializableUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<AddFriendItem> list = new ArrayList<AddFriendItem>();

	public List<AddFriendItem> getList() {
		return list;
	}

	public void setList(List<AddFriendItem> list) {
		// Keeps the caller's list itself, not a copy, so later changes to that list show through.
		this.list = list;
	}
}
