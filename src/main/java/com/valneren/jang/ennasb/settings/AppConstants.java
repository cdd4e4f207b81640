/*
 * Static settings read by the rest of the app: a layout limit, the server address and page size
 * for requests, sharing and ad switches, and a list of category titles to hide.
 */
package com.valneren.jang.ennasb.settings;

import java.util.ArrayList;

public class AppConstants {
	
	// layout constants
	public static final int WORDPRESS_SLIDER_MAX_POSTS = 3;
	
	// wordpress constants
	public static final String WORDPRESS_SERVER_URL = System.getProperty("wordpress.server.url", "http://app-server.example/");
	/**
	 * Kept as a string because it is substituted into URL templates through %s.
	 */
	public static final String WORDPRESS_REQUEST_POSTS_COUNT = "40";
	
	// facebook constants
	public static final boolean ENABLE_FACEBOOK_SHARE = true;
	public static final String APP_PICTURE_LINK = null;
	
	// admob constants
	public static final int        ADMOB_REFRESH_INTERVAL      = 60;
	public static final boolean    ENABLE_ADMOB_HOME_PAGE      = true;
	public static final boolean    ENABLE_ADMOB_SINGLE_NEW = true;
	
	// forbidden categories (if you don't wan't to display them)
	public static final ArrayList<String> FORBIDDEN_CATEGORY_TITLES = new ArrayList<String>(); 
	static {      
		 // The list is final but still mutable, so it is filled here in a static initializer.
		 FORBIDDEN_CATEGORY_TITLES.add( "Android" ); 
    }
		 

}
