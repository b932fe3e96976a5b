package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Intent;

/**
 * Replacement for the support library's WakefulBroadcastReceiver (the registry's support library
 * lacks it). Nothing in this app starts a wakeful service, so no wake lock is ever held for an
 * intent and completing one only reports whether the intent carried a wake lock id.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";

	public static boolean completeWakefulIntent(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_WAKE_LOCK_ID);
	}
}
