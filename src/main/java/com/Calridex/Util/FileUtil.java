/*
 * Wraps java.io for the app's file work: writing a bitmap as PNG, deleting trees, reading a whole
 * file as UTF-8 text and copying bytes. Failures are printed and reported as false or null, not
 * thrown. Every stream goes through close, which accepts null for a stream that never opened.
 */
package com.Calridex.Util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for saved pictures, cache files and the install step.
 */
public class FileUtil {

	/**
	 * Writes bmp as dir/name.png, creating dir first. dir may end in "/" or not.
	 * Returns false when bmp is null or the file cannot be written.
	 */
	public static boolean saveImage(Bitmap bmp, String dir, String name) {
		if (bmp == null) {
			return false;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			// mkdirs also creates missing parents; its result is not checked, so a folder that
			// could not be made shows up as the exception when the file is opened.
			folder.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, name + ".png"));
			// PNG is lossless, so the quality 100 has no effect; ok is false when the bitmap could
			// not be encoded, even though the file was opened.
			boolean ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(fos);
		}
	}

	/**
	 * Deletes every file in files, emptying folders first. A null array does nothing.
	 */
	public static void deleteChildFile(File[] files) {
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteFile(f);
		}
	}

	/**
	 * Deletes file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// deleteFile and deleteChildFile call each other, so children go before their folder;
			// File.delete does not remove a directory that still has entries.
			deleteChildFile(file.listFiles());
		}
		file.delete();
	}

	/**
	 * Returns the text (UTF-8) of dir/name, or null when the file is missing or unreadable.
	 */
	public static String readFile(String dir, String name) {
		File file = new File(dir, name);
		// isFile is false both for a missing path and for a directory, so both return null before
		// any stream opens.
		if (!file.isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// The bytes are collected first and decoded once, so a multi-byte character split
			// across two 4096-byte reads still decodes whole.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	/**
	 * Copies the file at srcPath to dstPath (both full file paths). Returns false on failure.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(srcPath);
			// Opening dstPath truncates an existing file; if srcPath cannot be opened, the
			// exception comes first and dstPath is not touched.
			os = new FileOutputStream(dstPath);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both closes run even if the first one fails, because close catches its own
			// IOException.
			close(is);
			close(os);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
