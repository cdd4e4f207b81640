/*
 * Static helpers for the app's image loading: one builds display options from a scale type and two
 * cache flags, one makes a default loader configuration for a context, and one sizes list
 * thumbnails from the display.
 */
package com.valneren.jang.ennasb.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valneren.jang.ennasb.util.ImageUtil;

public class NewsApplication extends Application {

	public static DisplayImageOptions buildImageOptions(ImageScaleType scaleType, boolean cacheInMemory, boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder()
				.imageScaleType(scaleType)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk)
				.build();
	}

	public static ImageLoaderConfiguration createImageLoaderConfiguration(Context context) {
		return new ImageLoaderConfiguration.Builder(context).build();
	}

	/**
	 * List thumbnails take a third of the screen width.
	 */
	public static void setCorrectScreenWidths(Context context) {
		// Integer division, so a 1080-pixel-wide screen gives 360 and a 1081-pixel one also gives
		// 360.
		ImageUtil.widthForThumbs = context.getResources().getDisplayMetrics().widthPixels / 3;
	}
}
