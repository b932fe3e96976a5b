package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in tracker: keeps every hit, with the screen name set at the time, until it is dispatched.
 */
public class Tracker {

	public final List<Map<String, String>> localHits = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> dispatchedHits = new ArrayList<Map<String, String>>();
	private String screenName = "";

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> kept = new HashMap<String, String>(hit);
		kept.put("&cd", screenName);
		localHits.add(kept);
	}

	synchronized void dispatch() {
		dispatchedHits.addAll(localHits);
		localHits.clear();
	}
}
