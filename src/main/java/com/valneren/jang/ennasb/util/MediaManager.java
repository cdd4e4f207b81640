package com.valneren.jang.ennasb.util;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer that every post page shares.
 */
public class MediaManager {

	private static MediaManager sInstance;
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	public static synchronized MediaManager getInstance() {
		if (sInstance == null) {
			sInstance = new MediaManager();
		}
		return sInstance;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
}
