/*
 * Forwards every scroll offset change, after ScrollView's own handling, to a single optional
 * listener.
 */
package com.valneren.jang.ennasb.custom.horizontalscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valneren.jang.ennasb.interfaces.ScrollViewMovable;

/**
 * ScrollView that reports each scroll to its {@link ScrollViewMovable}.
 */
public class CustomScrollView extends ScrollView {

	private ScrollViewMovable mMovable;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the reports.
	 */
	public void setMovable(ScrollViewMovable movable) {
		mMovable = movable;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Checked on each call because no listener may have been set yet.
		if (mMovable != null) {
			mMovable.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
