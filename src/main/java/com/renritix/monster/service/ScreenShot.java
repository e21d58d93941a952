package com.renritix.monster.service;

import com.renritix.monster.util.ImageFileCache;

public class ScreenShot {

	/** The storage root, without a trailing slash. */
	public static String getSDCardPath() {
		return ImageFileCache.getSDPath();
	}
}
