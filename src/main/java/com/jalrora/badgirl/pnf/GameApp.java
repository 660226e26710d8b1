/*
 * Gives MusicPlayer its static Context at process start, before any activity can play music.
 */
package com.jalrora.badgirl.pnf;

import android.app.Application;

/** The app's start: hands MusicPlayer the application Context. */
public class GameApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MusicPlayer.context = this;
	}
}
