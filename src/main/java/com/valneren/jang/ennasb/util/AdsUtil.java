/*
 * Limits ads to at most one showing per 180 seconds, using a timestamp shared by all callers in a
 * static field.
 */
package com.valneren.jang.ennasb.util;

import java.util.Calendar;
import java.util.Date;

public class AdsUtil {
	
	public static Date lastShownAds;
	static {
		// Starts 180 seconds in the past, so the first check made any time after class load
		// passes.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, -180);
		lastShownAds = c.getTime();
	}
	
	public static boolean shouldShowAds() {		
		boolean show = false;		
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, -180);
		Date dtMOne = c.getTime();		
		// True only when the last showing is strictly more than 180 seconds ago. Only resetAdsTime
		// moves the timestamp forward.
		if (dtMOne.compareTo(lastShownAds) > 0) {
			show = true;
		}
		return show;		
	}
	
	public static void resetAdsTime() {
		lastShownAds = Calendar.getInstance().getTime();
	}

}
