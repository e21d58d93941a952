/*
 * Keeps one ImageLoaderUtil, built on first use from the application context with a default avatar
 * drawable, and forwards image loads to it. downImageWithInit does not use the shared loader and
 * builds its own loader for each call.
 */
package com.renritix.monster.util;

import android.content.Context;
import android.widget.ImageView;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.MyApplication;

/**
 * Static access to one shared {@link ImageLoaderUtil}.
 */
public class ImageLoadUtils {

	private static ImageLoaderUtil loader;

	public static void initImageLoader(Context context) {
		if (loader == null) {
			// The application context is used so the shared loader does not hold on to an
			// Activity.
			loader = ImageLoaderUtil.getImageLoader(context.getApplicationContext(), R.drawable.gs_def_avatar_2x);
		}
	}

	public static void downImage(String url, ImageView view) {
		// Makes sure the loader exists even when initImageLoader was never called.
		initImageLoader(MyApplication.getInstance());
		loader.downImage(url, view);
	}

	public static void downImageWithInit(Context context, int defaultResId, String url, ImageView view) {
		// Builds a loader with the given default image; the shared static loader is left
		// untouched.
		ImageLoaderUtil.getImageLoader(context, defaultResId).downImage(url, view);
	}
}
