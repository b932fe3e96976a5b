package com.facebook;

import android.content.Context;

/**
 * Stand-in for the app-events logger: activation is not reported anywhere.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}

	public static void deactivateApp(Context context) {
	}
}
