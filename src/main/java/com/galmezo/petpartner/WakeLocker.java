/*
 * Keeps at most one static wake lock that wakes the device and keeps the screen on, dimmed.
 * acquire replaces any lock already held, and release drops it.
 */
package com.galmezo.petpartner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;
	
	@SuppressLint("InvalidWakeLockTag")
	public static void acquire(Context context) {
		// Releasing first keeps a repeated acquire from leaving the earlier lock held with no
		// reference to it.
		if (wakeLock != null) wakeLock.release();
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "PetPartnerAlarmWakeup");
		wakeLock.acquire();
	}
	
	public static void release() {
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}
