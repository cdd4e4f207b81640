/*
 * Tells whether the device has an active network that is connected.
 */
package com.valneren.jang.ennasb.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// False when no network is active, as in airplane mode.
		return ni != null && ni.isConnected();
	}
}
