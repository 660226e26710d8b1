/*
 * Every caller shares one static MediaPlayer. playMusic swaps in a new player for the given track
 * number, for example 5 giving raw/music5. pause, resume and setVolume act on whichever player is
 * current and do nothing before the first playMusic.
 */
package com.jalrora.badgirl.pnf;

import android.content.Context;
import android.media.MediaPlayer;

/** Background music: one looping track at a time, raw resource "music" + track number. */
public class MusicPlayer {

	static Context context; // kontekst aplikacji, ustawiany przez GameApp
	static MediaPlayer mp = null; // aktualnie grany utwór

	public static void playMusic(int track, float volume) {
		if (mp != null) {
			// Releasing first ensures that only one track ever sounds; the released player is
			// dropped, never restarted.
			mp.release();
		}
		mp = MediaPlayer.create(context, context.getResources().getIdentifier(
				"music" + track, "raw", context.getPackageName()));
		mp.setLooping(true);
		mp.setVolume(volume, volume);
		mp.start();
	}

	public static void pause() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	public static void resume() {
		if (mp != null) {
			mp.start();
		}
	}

	public static void setVolume(float volume) {
		if (mp != null) {
			mp.setVolume(volume, volume);
		}
	}
}
