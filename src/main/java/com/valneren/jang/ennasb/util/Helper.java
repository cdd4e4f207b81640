/*
 * Two mutable static fields shared across the app, plus a shortcut that shows a short toast.
 */
package com.valneren.jang.ennasb.util;

import android.content.Context;
import android.widget.Toast;

public class Helper {
	
	public static boolean isVerseMode = false;
	public static String verseMode = "";
	
	public static void showToast(Context context, String message){
	      int duration = Toast.LENGTH_SHORT;
	      Toast toast = Toast.makeText(context, message, duration);
	      toast.show();
	}
}
