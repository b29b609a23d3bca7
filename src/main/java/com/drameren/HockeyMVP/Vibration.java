/*
 * Checks for and drives the device vibrator through the context returned by
 * HockeyMVP.getContext().
 */
package com.drameren.HockeyMVP;

import android.content.Context;
import android.os.Vibrator;

public class Vibration {
	 public static boolean hasVibrator() {
		Vibrator v = (Vibrator) HockeyMVP.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		boolean hasVibrator = false;
		if (v != null) {
			hasVibrator = true;
			try {
				// If the service exists but this method does not, a vibrator is assumed.
				hasVibrator = v.hasVibrator();
			} catch	(NoSuchMethodError e) {
			}
		}
		return hasVibrator;
	}

	public static void vibrate(float time) {
		Vibrator v = (Vibrator) HockeyMVP.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			// time is in seconds: 0.25 becomes 250 ms, and fractions of a millisecond are
			// truncated.
			v.vibrate((long) (time * 1000));
		}
	}

	
}
