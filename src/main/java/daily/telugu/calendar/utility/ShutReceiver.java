/*
 * Resets two stored preference values whenever its broadcast arrives: BOOT_READY becomes "no" and
 * DAYPANCHANG becomes empty. A setup failure is reported and ends the call before either write,
 * while failures during the writes are dropped silently.
 */
package daily.telugu.calendar.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

public class ShutReceiver extends BroadcastReceiver {
	public static AppSharedPreference preference;
	Constants constants;
	private String userTrackInfo = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			MyStrictMode l_strict = new MyStrictMode();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				l_strict.enableStrictMode();
			}
			preference = new AppSharedPreference(context);
			constants = new Constants(context);
			userTrackInfo = Constants.userTrackDetails();
		} catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
			return;
		}
		try {
			// "no" is the same value UnlockReceiver writes to this key when it decides the alarms
			// must be recreated.
			preference.strictPutString("BOOT_READY", "no");
			preference.strictPutString("DAYPANCHANG", "");
		} catch (Throwable e) {
			// failures while resetting preferences are ignored
		}
	}
}
