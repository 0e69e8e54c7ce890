package com.Calridex;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * AssetManager.list as on a device: the names directly inside the folder (files and folders).
 * Robolectric's own list gives every file below it as a relative path ("screen/lead.png"), which
 * made MainActivity's install create each asset file as an empty folder.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null)
			return null;
		Set<String> names = new LinkedHashSet<String>();
		for (String name : all)
			names.add(name.split("/")[0]);
		return names.toArray(new String[0]);
	}
}
