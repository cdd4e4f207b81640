package com.valneren.jang.ennasb.listener;

import android.os.Handler;
import android.view.View;

import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.cmn.Post;

/**
 * Opens a post when its row or slider page is tapped.
 */
public class PostListener implements View.OnClickListener {

	private MainActivity mDelegate;
	private Post mPost;
	private int mPosition;
	private Handler mHandler;

	public PostListener(MainActivity delegate, Post post, int position, Handler handler) {
		this.mDelegate = delegate;
		this.mPost = post;
		this.mPosition = position;
		this.mHandler = handler;
	}

	@Override
	public void onClick(View v) {
		// Posted, so the tap's own drawing finishes before the next screen starts.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDelegate.openSelectedPost(mPost, mPosition);
			}
		});
	}
}
