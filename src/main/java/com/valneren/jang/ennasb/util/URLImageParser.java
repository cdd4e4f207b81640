package com.valneren.jang.ennasb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Supplies the inline images of a post's HTML: each starts empty and is shown in the TextView
 * once it has loaded.
 */
public class URLImageParser implements Html.ImageGetter {

	private TextView mContainer;
	private Context mContext;

	public URLImageParser(TextView container, Context context) {
		mContainer = container;
		mContext = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		final LevelListDrawable drawable = new LevelListDrawable();
		drawable.addLevel(0, 0, new ColorDrawable(0));
		drawable.setBounds(0, 0, 0, 0);
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				drawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), loadedImage));
				drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				drawable.setLevel(1);
				// Setting the text again lays it out around the image's new size.
				mContainer.setText(mContainer.getText());
			}
		});
		return drawable;
	}
}
