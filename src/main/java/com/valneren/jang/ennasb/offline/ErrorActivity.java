package com.valneren.jang.ennasb.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.valneren.jang.ennasb.R;

/**
 * Tells the user that the content could not be loaded for want of a connection.
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText(R.string.no_internet_connectivity);
		setContentView(message);
	}
}
