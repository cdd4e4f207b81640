/*
 * A TextView with no behavior of its own, made only through the two-argument constructor that
 * layout inflation uses.
 */
package com.valneren.jang.ennasb.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FixedTextView extends TextView {

	public FixedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
