package daily.telugu.calendar.helper.hindu;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import daily.telugu.calendar.Host;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.ServerUpdateService;
import daily.telugu.calendar.TestData;
import daily.telugu.calendar.utility.AlertMngr;
import daily.telugu.calendar.utility.BootReceiver;
import daily.telugu.calendar.utility.TimeBoundPopupReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	private final Application app = (Application) TestData.context();
	private final SharedPreferences prefs = app.getSharedPreferences("TeluguCalendar", 0);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private View shown(Notification notification) {
		// The remote view is inflated into a throwaway parent so its text views can be read.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	private String startedActivity() {
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/** Clears what earlier runs in this host left in memory. */
	private void noReminders() {
		// The loop also clears slot 0, which the restore never loads.
		for (int i = 0; i < MyApplication.reminders.length; i++) {
			MyApplication.reminders[i] = false;
		}
	}

	@Test
	public void bootSetsTheThreeDailyAlarms() throws Exception {
		// A row for today lets the boot work cache today's festival, which the last wait checks.
		TestData.putDay(TestData.today(), "", 0, "పండుగ");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(3, set.size());
		List<String> targets = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
			// Every alarm repeats once a day.
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + "@"
					+ at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		}
		// Expected times: the morning receiver at 5:30, the previous-day receiver at 20:30, and
		// the midnight job at 0:01.
		assertTrue(targets.toString(), targets.contains(".helper.hindu.HinduReceiver@5:30"));
		assertTrue(targets.toString(), targets.contains(".helper.hindu.HinduReceiver_PreviousDay@20:30"));
		assertTrue(targets.toString(), targets.contains(".utility.TimeBoundPopupReceiver@0:1"));
		assertEquals("yes", MyApplication.BOOT_READY);
		// The next morning time is stored in the future, even when boot comes after 5:30.
		assertTrue(MyApplication.NEXT_HINDUTODAY_ALARM_TIME > System.currentTimeMillis());
		Host.waitFor(() -> MyApplication.FESTIVAL.equals("పండుగ") && prefs.getString("BOOT_READY", "").equals("yes"));
	}

	@Test
	public void morningAlarmWithoutRemindersPostsTheDayNotification() throws Exception {
		noReminders();
		TestData.putDay(TestData.today(), "", 0, "పండుగ");
		Calendar now = TestData.today();
		// Setting the data's last month to the current month makes the morning run ask the service
		// for the next calendar.
		MyApplication.MAX_YEAR = now.get(Calendar.YEAR);
		MyApplication.MAX_MONTH = now.get(Calendar.MONTH);
		MyApplication.DOWNLOAD_CALENDAR = "no";
		new daily.telugu.calendar.utility.Constants(app).enableCurrentDayAlarm();
		// The pending intent is sent directly instead of waiting for the alarm time.
		alarms.getNextScheduledAlarm().operation.send();
		// 1104 is the day notification's id, and the popup list records it as sep1104sep.
		Host.waitFor(() -> shadowOf(notifications).getNotification(1104) != null);
		Notification day = shadowOf(notifications).getNotification(1104);
		assertEquals(R.layout.customnotification, day.contentView.getLayoutId());
		View view = shown(day);
		assertEquals(app.getString(R.string.app_allinone), text(view, R.id.title));
		assertEquals("పండుగ", text(view, R.id.text));
		// The text is built from hidate padded to two digits (3 becomes 03), then himonth and
		// hiday.
		assertEquals("03 మార్గశిరం, శనివారం", text(view, R.id.reminder_for));
		// Each posted day notification counts one visit.
		assertEquals(1, prefs.getInt("s_visit_count", 0));
		assertEquals("sep1104sep", MyApplication.UNLOCK_RECEIVER_POPUP_LIST);
		// the data's last month asks for the next calendar
		Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals("yes", MyApplication.DOWNLOAD_CALENDAR);
		assertEquals(ServerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// a tap opens today's popup
		day.contentIntent.send();
		assertEquals(HinduDayPachangPopup.class.getName(), startedActivity());
	}

	@Test
	public void eveningAlarmOpensTomorrowsReminder() throws Exception {
		noReminders();
		// Slot 2 with code 101 on tomorrow's row gives the hsr_purnima text and reminders "A2A",
		// the slot number wrapped in A.
		MyApplication.reminders[2] = true;
		Calendar tomorrow = TestData.today();
		tomorrow.add(Calendar.DATE, 1);
		TestData.putDay(tomorrow, "101", 0, "");
		new daily.telugu.calendar.utility.Constants(app).enablePreviousDayReminder();
		alarms.getNextScheduledAlarm().operation.send();
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent event = shadowOf(app).getNextStartedActivity();
		assertEquals(HinduEvent.class.getName(), event.getComponent().getClassName());
		assertEquals("PREVIOUS_DAY", event.getStringExtra("Previousday_reminder"));
		assertEquals(app.getString(R.string.hsr_purnima), event.getStringExtra("THITHI"));
		assertEquals("A2A", event.getStringExtra("reminders"));
		assertEquals("PREVIOUS_DAY", MyApplication.previousday_reminder);
		assertEquals("yes", MyApplication.SHOW_REMINDER);
	}

	@Test
	public void reminderCodesFireForTheirSwitchesAndWeekdays() throws Exception {
		HinduCalendarUtility utility = new HinduCalendarUtility(app);
		noReminders();
		// Code 106 with slot 7 on gives the hsr_ekadashi text and reminders "A7A".
		TestData.putDay(TestData.today(), "106", 0, "");
		MyApplication.reminders[7] = true;
		utility.hinduReceiverOnreceive(app, new Intent());
		Intent event = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.hsr_ekadashi), event.getStringExtra("THITHI"));
		assertEquals("A7A", event.getStringExtra("reminders"));
		assertEquals("yes", MyApplication.SHOW_REMINDER);

		// the thithi switch off, today's weekday switch on
		MyApplication.reminders[7] = false;
		// This maps DAY_OF_WEEK to slots 10 to 16 with Monday first. Monday (2) gives (2+5)%7+10 =
		// 10, and Sunday (1) gives 6+10 = 16.
		int weekday = (TestData.today().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 10;
		MyApplication.reminders[weekday] = true;
		utility.hinduReceiverOnreceive(app, new Intent());
		event = shadowOf(app).getNextStartedActivity();
		assertEquals("", event.getStringExtra("THITHI"));
		assertEquals("A" + weekday + "A", event.getStringExtra("reminders"));

		// nothing switched on: only the notification, with the thithi names joined to the festival
		MyApplication.reminders[weekday] = false;
		// With an empty festival, the names for codes 100 and 108 are joined by ", " after a
		// leading space. With a festival given, the shown text equals the festival.
		TestData.putDay(TestData.today(), "100,108", 0, "");
		utility.hinduReceiverOnreceive(app, new Intent());
		// With no switch on, no activity starts and SHOW_REMINDER becomes "no".
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("no", MyApplication.SHOW_REMINDER);
		assertEquals(" అమావాస్య, కృత్తిక", text(shown(shadowOf(notifications).getNotification(1104)), R.id.text));
		TestData.putDay(TestData.today(), "100", 0, "అమావాస్య");
		utility.hinduReceiverOnreceive(app, new Intent());
		assertEquals("అమావాస్య", text(shown(shadowOf(notifications).getNotification(1104)), R.id.text));
	}

	@Test
	public void reminderPopupShowsTheSetLinesAndClosesToTodaysPopup() {
		MyApplication.reminderName = app.getString(R.string.hsr_purnima);
		MyApplication.reminderName_day = "";
		MyApplication.reminderName_nak = app.getString(R.string.hsr_karthigai);
		MyApplication.previousday_reminder = "TODAY";
		// Status 0 makes the screen try the bottom ad box, whose hiding after the failed retry is
		// checked below.
		MyApplication.USER_PAYMENT_STATUS = 0;
		HinduEvent event = Robolectric.buildActivity(HinduEvent.class).setup().get();
		assertEquals("ఈరోజు తిథి - పౌర్ణమి", text(event.findViewById(android.R.id.content), R.id.ctext));
		assertEquals(View.VISIBLE, event.findViewById(R.id.thithi_layer).getVisibility());
		// The day line is hidden because reminderName_day is empty.
		assertEquals(View.GONE, event.findViewById(R.id.day_layer).getVisibility());
		assertEquals("ఈరోజు నక్షత్రం - కృత్తిక", text(event.findViewById(android.R.id.content), R.id.ctext2));
		// the banner stand-in has no ad: the box hides after its one retry
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, event.findViewById(R.id.bottom_ad_box).getVisibility());
		boolean retried = false;
		for (java.util.Map<String, String> hit : MyApplication.tracker.localHits) {
			retried |= "retry loadAd failed for +HinduEvent_bottom Ad".equals(hit.get("&ea"));
		}
		assertTrue(retried);

		// Notification 1101 is posted so the close can be shown to cancel it.
		notifications.notify(1101, new Notification());
		event.closeThisLayer(null);
		assertEquals(HinduDayPachangPopup.class.getName(), shadowOf(event).getNextStartedActivity().getComponent()
				.getClassName());
		assertNull(shadowOf(notifications).getNotification(1101));
		assertTrue(event.isFinishing());

		// the evening reminder speaks of tomorrow; back clears SHOW_REMINDER
		MyApplication.previousday_reminder = "PREVIOUS_DAY";
		MyApplication.SHOW_REMINDER = "yes";
		HinduEvent evening = Robolectric.buildActivity(HinduEvent.class).setup().get();
		assertEquals("రేపు తిథి - పౌర్ణమి", text(evening.findViewById(android.R.id.content), R.id.ctext));
		evening.onBackPressed();
		assertEquals("", MyApplication.SHOW_REMINDER);
	}

	@Test
	public void midnightCachesTodayAndClearsTheDaysNotifications() throws Exception {
		// Code 104 and a muhurth flag of 1 are what the cached fields must carry afterwards.
		TestData.putDay(TestData.today(), "104", 1, "పండుగ");
		notifications.notify(1103, new Notification());
		MyApplication.UNLOCK_RECEIVER_POPUP_LIST = "sep1104sep";
		new daily.telugu.calendar.utility.Constants(app).enableTimeBoundReceiver();
		ShadowAlarmManager.ScheduledAlarm midnight = alarms.getNextScheduledAlarm();
		assertEquals(TimeBoundPopupReceiver.class.getName(),
				shadowOf(midnight.operation).getSavedIntent().getComponent().getClassName());
		midnight.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals("పండుగ", MyApplication.FESTIVAL);
		assertEquals("104", MyApplication.DAYAUSPICIOUS);
		assertEquals(String.format("%02d", TestData.today().get(Calendar.DATE)), MyApplication.ENGDATE);
		// DAYPANCHANG is the row's panchang text, then hiyear, the year and hiday, joined by ~. It
		// ends with the muhurth flag.
		assertTrue(MyApplication.DAYPANCHANG.startsWith(TestData.PANCHANG + "~పరాభవ~" + TestData.today().get(Calendar.YEAR)
				+ "~శనివారం~"));
		assertTrue(MyApplication.DAYPANCHANG.endsWith("~1"));
		// Midnight cancels the day's notifications and empties the popup list.
		assertNull(shadowOf(notifications).getNotification(1103));
		assertEquals("", MyApplication.UNLOCK_RECEIVER_POPUP_LIST);
		assertNull(MyApplication.SHOW_CURRENT_POPUP_INTENT);
		assertTrue(MyApplication.NEXT_TIMEBOUND_ALARM_TIME > System.currentTimeMillis());
		// The preference is written off the main thread, so the test waits for it.
		Host.waitFor(() -> prefs.getString("DAYPANCHANG", "").equals(MyApplication.DAYPANCHANG));
	}

	@Test
	public void unlockReplaysThePendingPopupAndRebuildsMissingAlarms() throws Exception {
		// This queues popup 1104 for the next unlock. A morning alarm time of 1 is long past, so
		// the unlock treats the alarms as missed.
		new AlertMngr().activityMoveToUnlockReceiver(app, 1104);
		assertNotNull(MyApplication.SHOW_CURRENT_POPUP_INTENT);
		MyApplication.NEXT_HINDUTODAY_ALARM_TIME = 1;
		MyApplication.BOOT_READY = "yes";
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(HinduDayPachangPopup.class.getName(), startedActivity());
		// Replaying drops 1104 from the list and leaves only the separator.
		assertEquals("sep", MyApplication.UNLOCK_RECEIVER_POPUP_LIST);
		// the morning time has passed: today's popup, and the alarms are set again
		assertEquals(HinduDayPachangPopup.class.getName(), startedActivity());
		assertEquals(3, alarms.getScheduledAlarms().size());
		assertEquals("yes", MyApplication.BOOT_READY);

		// every alarm still ahead and BOOT_READY "yes": nothing to do
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		}
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertNull(startedActivity());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void shutdownAndDismissalResetTheirState() throws Exception {
		prefs.edit().putString("BOOT_READY", "yes").putString("DAYPANCHANG", "a~b").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		ShadowLooper.idleMainLooper();
		// Shutdown stores BOOT_READY as "no" and empties DAYPANCHANG, so the next boot sets
		// everything again.
		Host.waitFor(() -> prefs.getString("BOOT_READY", "").equals("no") && prefs.getString("DAYPANCHANG", "x").equals(""));

		// the popup list: ids are added once and dropped exactly
		AlertMngr alerts = new AlertMngr();
		MyApplication.UNLOCK_RECEIVER_POPUP_LIST = "";
		alerts.activityMoveToUnlockReceiver(app, 12);
		// The second call with 12 adds nothing, so the list goes from sep12sep to sep12sep1sep.
		alerts.activityMoveToUnlockReceiver(app, 12);
		alerts.setAlertNotificationHinduNonIntrusive(app, "t", "x", "r", new Intent(app, HinduDayPachangPopup.class), 1);
		assertEquals("sep12sep1sep", MyApplication.UNLOCK_RECEIVER_POPUP_LIST);
		// The delete intent drops 1 from the list and broadcasts close_1.
		shadowOf(notifications).getNotification(1).deleteIntent.send();
		ShadowLooper.idleMainLooper();
		Host.waitFor(() -> MyApplication.UNLOCK_RECEIVER_POPUP_LIST.equals("sep12sep"));
		boolean closed = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			closed |= "close_1".equals(sent.getAction());
		}
		assertTrue(closed);
	}

	@Test
	public void appUpgradeCarriesOverTheOldSettings() throws Exception {
		TestData.awaitCalendar();
		// The upgrade copies the payment fields and reminder switches from the SmartSilent
		// preference file.
		app.getSharedPreferences("SmartSilent", 0).edit().putInt("USER_PAYMENT_STATUS", 1)
				.putLong("PAYMENT_EXPIRY_TIME", 99L).putString("PAID_USER_NAME", "ravi").putBoolean("hinduReminder3", true)
				.commit();
		// Slot 4 is on in memory but absent from the old file. Its loss shows that the copied
		// switches replace the in-memory ones rather than merge with them.
		MyApplication.reminders[4] = true;
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		ShadowLooper.idleMainLooper();
		assertTrue(MyApplication.reminders[3]);
		assertTrue(!MyApplication.reminders[4]);
		assertEquals(1, MyApplication.USER_PAYMENT_STATUS);
		assertEquals(99L, MyApplication.PAYMENT_EXPIRY_TIME);
		assertEquals("ravi", MyApplication.PAID_USER_NAME);
		assertEquals(3, alarms.getScheduledAlarms().size());
		// After an upgrade, the alarms are set again and the launcher opens.
		assertEquals(Hindu.class.getName(), startedActivity());
		TestData.awaitCalendar();
		Host.waitFor(() -> prefs.getBoolean("hinduReminder3", false));
	}
}
