package com.Calridex.Util;

import android.os.Environment;

/**
 * Paths and values shared across the app. Not final: MainActivity sets IMAGE_CREATEPATH from
 * getFilesDir(), and the theme lists reset the THEME_* cursors.
 */
public class Constant {
	/** Root of the downloaded art (src/, thumbnail/, screen/, ...); ends in "/". */
	public static String IMAGE_CREATEPATH = "/data/data/com.Calridex.app/files/CalriDex/downLoad/";
	/** Folder on external storage for pictures the user keeps (face/, Image/, Cache/ ...); ends in "/". */
	public static String IMAGE_STORAGEPATH = Environment.getExternalStorageDirectory() + "/Calridex/";
	/** Newest online time (epoch seconds) of the theme list shown; "0" while nothing is loaded. */
	public static String THEME_MAX_TIME = "0";
	/** Oldest online time (epoch seconds) of the theme list shown, the cursor for older pages. */
	public static String THEME_MIN_TIME = String.valueOf(System.currentTimeMillis() / 1000);
	/** THEME_MAX_TIME as of the last update check. */
	public static String THEME_MAX_TIME_UPDATE = "0";
	/** Skin colour (r, g, b) applied to the face art. */
	public static int[] FACECOLOR = { 250, 222, 201 };
}
