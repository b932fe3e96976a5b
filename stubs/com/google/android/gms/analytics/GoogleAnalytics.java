package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics: trackers keep the hits they are given on this device, and
 * dispatching moves them to the dispatched list; nothing leaves the device.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final List<Tracker> trackers = new ArrayList<Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * trackingId is ignored.
	 */
	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker();
		trackers.add(tracker);
		return tracker;
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}

	public synchronized void dispatchLocalHits() {
		for (Tracker tracker : trackers) {
			tracker.dispatch();
		}
	}
}
