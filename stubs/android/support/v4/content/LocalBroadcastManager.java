package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the support library's LocalBroadcastManager (the registry serves only an old
 * support library without the parts this app uses): broadcasts stay in this process and reach the
 * receivers whose filter matches, on the main thread.
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;
	private final Context appContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	private LocalBroadcastManager(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new LocalBroadcastManager(appContext);
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		// Only the first registration is removed; the support library removes every filter
		// registered for this receiver.
		int i = receivers.indexOf(receiver);
		if (i >= 0) {
			receivers.remove(i);
			filters.remove(i);
		}
	}

	/**
	 * Returns whether any receiver matched.
	 */
	public synchronized boolean sendBroadcast(final Intent intent) {
		boolean matched = false;
		for (int i = 0; i < receivers.size(); i++) {
			if (filters.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
					intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
				final BroadcastReceiver receiver = receivers.get(i);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onReceive(appContext, intent);
					}
				});
				matched = true;
			}
		}
		return matched;
	}
}
