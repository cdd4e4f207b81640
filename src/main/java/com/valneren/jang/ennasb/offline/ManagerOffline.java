/*
 * Opens the no-connection error screen from whatever context is given.
 */
package com.valneren.jang.ennasb.offline;

import android.content.Context;
import android.content.Intent;

public class ManagerOffline {

	public static void loadErrorActivity(Context context) {
		context.startActivity(new Intent(context, ErrorActivity.class));
	}
}
