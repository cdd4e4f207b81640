package com.valneren.jang.ennasb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

	/**
	 * Width of the list thumbnails in pixels; NewsApplication.setCorrectScreenWidths sets it from
	 * the screen. Thumbnails are 3:2, so their height is this width / 1.5.
	 */
	public static int widthForThumbs;

	public static Bitmap createThumbBitmapFromUrl(String url) throws IOException {
		InputStream input = new URL(url).openStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			return Bitmap.createScaledBitmap(bitmap, widthForThumbs, (int) (widthForThumbs / 1.5), true);
		} finally {
			input.close();
		}
	}

	/**
	 * Decodes the image and scales it to the screen width, keeping its ratio.
	 */
	public static Bitmap fixBitmapForSpecificScreen(InputStream input, int screenWidth, String url) {
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		int height = bitmap.getHeight() * screenWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
	}
}
