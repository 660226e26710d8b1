/*
 * Stand-in for the OpenFeint achievements service, which can't be had here: unlocks are kept
 * for this process only and logged under the tag "Achievement".
 */
package com.openfeint.api.resource;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Achievement {

	public interface UnlockCB {
		void onSuccess(boolean newUnlock);

		void onFailure(String exceptionMessage);
	}

	private static final Set<String> unlocked = new HashSet<String>();

	private final String id;

	public Achievement(String id) {
		this.id = id;
	}

	public void unlock(UnlockCB cb) {
		boolean newUnlock = unlocked.add(id);
		Log.i("Achievement", "unlock " + id + (newUnlock ? " (new)" : ""));
		// Succeeds at once and never fails, unlike OpenFeint, which asked its server.
		cb.onSuccess(newUnlock);
	}
}
