// Stand-in for the Google Mobile Ads banner (no ad service here): a view that loads and shows nothing.
// Like the real banner (a ViewGroup) with no ad, an empty frame: wrap_content gives it no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
