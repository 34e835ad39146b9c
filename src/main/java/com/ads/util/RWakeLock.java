/*
 * Shares one partial wake lock through static state and a reference count. Each acquire call with
 * a non-null context adds one to the count, and the lock is created and acquired only when none
 * exists. The lock is released only when the count is exactly 1 at release time, so acquire and
 * release calls must be paired.
 */
package com.ads.util;

import android.content.Context;
import android.os.PowerManager;

public class RWakeLock {

	/***************************************************
	 * mPartialWakelock : partial wake lock, the CPU stays on while the screen
	 * may be off
	 */
	private static PowerManager.WakeLock mPartialWakelock = null;
	private static String TAG = "RWakeLock";

	/**
	 * wake lock 引用计数
	 */
	private static int referenceCount = 0;

	public static void acquirePartialWakelock(Context context) {

		if (context == null)
			return;

		final PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// Only the first caller creates and acquires the lock. Later callers just raise the count.
		if (mPartialWakelock == null) {
			mPartialWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"mtPartialLock");

			if (!mPartialWakelock.isHeld()) {
				RLog.d(TAG, "need to aquire partial wake up");
				mPartialWakelock.acquire();
			} else {
				mPartialWakelock = null;
				RLog.w(TAG, "not need to aquire partial wake up");
			}
		}

		referenceCount++;
	}

	public static void releasePartialWakeLock() {

		// only the last holder releases the wake lock
		if (1 == referenceCount) {
			if (mPartialWakelock != null) {
				if (mPartialWakelock.isHeld()) {
					// Turning off the lock's own counting lets this single release free it no
					// matter how it was acquired.
					mPartialWakelock.setReferenceCounted(false);
					mPartialWakelock.release();
					mPartialWakelock = null;
					RLog.d(TAG, "release partial wakelock");
				} else {
					RLog.d(TAG, "partial wakelock is not held");
				}
			} else {
				RLog.d(TAG, "partial wakelock is null");
			}
		}

		// The count drops on every call, even when nothing was released.
		referenceCount--;
	}
}
