/*
 * On BOOT_COMPLETED, re-enables three alarms through Constants: previous-day, current-day and
 * time-bound. After each one it stores the time returned by nextAlarmTimeCreate both in a
 * MyApplication field and in preferences. It then loads today's data if the calendar is marked
 * ready and records BOOT_READY. Other actions are ignored, and any throwable is reported through
 * EasyTracker.sendException.
 */
package daily.telugu.calendar.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	Constants constants;
	Calendar cal;

	public static AppSharedPreference preference;

	private String userTrackInfo = "";

	@Override
	public void onReceive(final Context context, Intent intent) {

		try {
			MyStrictMode l_strict = new MyStrictMode();
			// Strict mode is enabled only on Gingerbread and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				l_strict.enableStrictMode();

			preference = new AppSharedPreference(context);
			constants = new Constants(context);
			cal = Calendar.getInstance(); // will give time as of current
			userTrackInfo = Constants.userTrackDetails();

			// in the boot complete state, this will generate a new alarm,
			// based on the current time

			if ("android.intent.action.BOOT_COMPLETED".equals(intent
					.getAction())) {

				EasyTracker.send("app_action", "BootReceiver started",
						userTrackInfo, 0L);
				EasyTracker.send("app_action",
						"HinduReceiver_alarms_recreation", "BootReceiver", 0L);

				// Restore previous day alarm
				constants.enablePreviousDayReminder();

				// The stored time comes from nextAlarmTimeCreate with the argument pair shown, and
				// it is kept both in memory and in preferences so later readers see the same
				// value.
				MyApplication.NEXT_HINDUPRE_DAY_ALARM_TIME = constants
						.nextAlarmTimeCreate(20, 30);

				preference.strictPutLong("NEXT_HINDUPRE_DAY_ALARM_TIME",
						MyApplication.NEXT_HINDUPRE_DAY_ALARM_TIME);

				// Restore current day alarm
				constants.enableCurrentDayAlarm();

				MyApplication.NEXT_HINDUTODAY_ALARM_TIME = constants
						.nextAlarmTimeCreate(5, 30);

				preference.strictPutLong("NEXT_HINDUTODAY_ALARM_TIME",
						MyApplication.NEXT_HINDUTODAY_ALARM_TIME);

				constants.enableTimeBoundReceiver();

				MyApplication.NEXT_TIMEBOUND_ALARM_TIME = constants
						.nextAlarmTimeCreate(0, 1);

				preference.strictPutLong("NEXT_TIMEBOUND_ALARM_TIME",
						MyApplication.NEXT_TIMEBOUND_ALARM_TIME);

				// Today's data is loaded only when HINDU_CAL_READY equals "yes", ignoring case; a
				// null value throws and is reported by the catch below.
				if (MyApplication.HINDU_CAL_READY.equalsIgnoreCase("yes")) {
					constants.loadTodayData();
				}

				// Set last, only after every alarm has been restored.
				MyApplication.BOOT_READY = "yes";
				preference.strictPutString("BOOT_READY", "yes");

			}

		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}

	}

}
