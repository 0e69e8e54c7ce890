/*
 * Callback with one method, receiveImg, that takes no arguments and returns nothing.
 */
package com.Calridex.app.Intef;

public interface RecycleIntef {
	public void receiveImg();
}
