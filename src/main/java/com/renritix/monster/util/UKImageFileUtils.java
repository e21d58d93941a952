/*
 * Resolves plain relative names against SDPATH for existence checks and folder creation, and
 * deletes a folder tree given by its full path.
 */
package com.renritix.monster.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files under SDPATH, the folder the photo crop writes to (/sdcard/youyoutemp/).
 */
public class UKImageFileUtils {

	/**
	 * Computed once at class load from the external storage root. It ends in a slash so names can
	 * be appended directly.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/youyoutemp/";

	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// mkdirs returns false when the folder already exists, so the isDirectory check keeps an
		// existing folder from counting as an error.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	/** Deletes the folder and everything in it. */
	public static void deleteDir(String path) {
		File dir = new File(path);
		// listFiles returns null when the path is not a readable directory; then only the path
		// itself is deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		// A directory can be deleted only once it is empty, which is why its children are removed
		// first.
		dir.delete();
	}
}
