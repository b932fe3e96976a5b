/*
 * Wraps one private SharedPreferences file, named by the gae_app_name string resource and opened
 * through the application context. Reads go straight to SharedPreferences. Every write, including
 * the put* aliases, calls commit on a newly started thread, so a read right after a write may
 * still return the old value, and two writes to the same key may commit in either order.
 * getSetString and getSetInt store the default when the key is absent.
 */
package daily.telugu.calendar.utility;

import android.content.Context;
import android.content.SharedPreferences;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;

public class AppSharedPreference {

	SharedPreferences preference;
	boolean strictBoolean = false;
	int strictInt = 0;
	String strictStringValue = null;

	public AppSharedPreference(Context context) {

		// The file name is resolved through MyApplication.getMyContext(), not the passed context,
		// which is only used to reach its application context.
		String name = MyApplication.getMyContext().getString(
				R.string.gae_app_name);
		preference = context.getApplicationContext().getSharedPreferences(
				name, Context.MODE_PRIVATE);

	}

	public void putBoolean(String key, Boolean value) {
		strictPutBoolean(key, value);
	}

	public void putString(String key, String value) {
		strictPutString(key, value);
	}

	public void putInt(String key, int value) {
		strictPutInt(key, value);
	}

	public boolean getBoolean(String key, boolean value) {
		return preference.getBoolean(key, value);
	}

	public boolean getBoolean(String key) {
		return preference.getBoolean(key, false);
	}

	public String getSetString(String key, String value) {
		// Because the write is asynchronous, the read below relies on the same default, so an
		// absent key always returns value.
		if (!preference.contains(key)) {
			strictPutString(key, value);
		}
		return preference.getString(key, value);
	}

	public String getString(String key, String value) {
		return preference.getString(key, value);
	}

	public String getString(String key) {
		// A missing key yields null, so callers must check before calling methods on the result.
		return preference.getString(key, null);
	}

	public int getSetInt(String key, int value) {
		if (!preference.contains(key)) {
			strictPutInt(key, value);
		}
		return preference.getInt(key, value);
	}

	public int getInt(String key, int value) {
		return preference.getInt(key, value);
	}

	public int getInt(String key) {
		// A missing key yields 0.
		return preference.getInt(key, 0);
	}

	public long getLong(String key, long value) {
		return preference.getLong(key, value);
	}

	public void strictPutBoolean(final String key, final Boolean value) {
		// A separate thread per write keeps commit's synchronous disk write off the caller's
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean(key, value);
				editor.commit();
			}
		}).start();

	}

	public void strictPutString(final String key, final String value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = preference.edit();
				editor.putString(key, value);
				editor.commit();
			}
		}).start();
	}

	public void strictPutInt(final String key, final int value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = preference.edit();
				editor.putInt(key, value);
				editor.commit();
			}
		}).start();
	}

	public void strictPutLong(final String key, final long value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = preference.edit();
				editor.putLong(key, value);
				editor.commit();
			}
		}).start();
	}

}
