/*
 * Robolectric tests for reminders and supporting utilities. HinduReminder switches and rows toggle
 * reminder slots and notify both sibling apps and a live HinduMonth list. RemindDays enables slots
 * from day codes and weekday names, and PanchangForDay finds the next date of a weekday.
 * EasyTracker builds analytics hits under a log level, and installed-package checks set popup
 * flags. Reminder slots live in MyApplication.reminders and are mirrored to "hinduReminder<n>"
 * preferences, which are written after the call returns and so are polled.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import daily.telugu.calendar.Host;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.TestData;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.utility.Constants;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

	private final Application app = (Application) TestData.context();
	private final SharedPreferences prefs = app.getSharedPreferences("TeluguCalendar", 0);

	/**
	 * Switch rows have ids named hsr_switch_layer followed by the slot number, looked up by name
	 * so one helper reaches any slot; each row holds a switch with id my_switch.
	 */
	private Switch switchOf(HinduReminder screen, int n) {
		RelativeLayout layer = screen.findViewById(screen.getResources().getIdentifier("hsr_switch_layer" + n, "id",
				screen.getPackageName()));
		return layer.findViewById(R.id.my_switch);
	}

	/**
	 * Broadcasts sent through the Context rather than LocalBroadcastManager are recorded by the
	 * application shadow; the last one is the notice for the latest toggle.
	 */
	private Intent lastSiblingBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void switchesAndTheirRowsFlipTheRemindersAndTheMonthFollows() throws Exception {
		// Slot 3 starts stored as on, so the screen must show it checked and a tap on it turns it
		// off.
		prefs.edit().putBoolean("hinduReminder3", true).commit();
		Hindu hindu = Robolectric.buildActivity(Hindu.class).setup().get();
		// The reminder tab's content intent is reused so HinduReminder starts as the tab would
		// start it.
		Intent tab = shadowOf(shadowOf(hindu.getTabHost()).getSpecByTag("reminder")).getContentAsIntent();
		// the month list shows next month, all of whose days are still to come
		Calendar day = TestData.today();
		// The first of next month is used so every day in the listed month lies in the future,
		// where the clock can show.
		day.set(Calendar.DATE, 1);
		day.add(Calendar.MONTH, 1);
		TestData.putDay(day, "", 0, "");
		ActivityController<HinduMonth> shown = Robolectric.buildActivity(HinduMonth.class)
				.setup();
		HinduMonth month = shown.get();
		// The month shown is read from the static HinduMonth.cal; setting it makes the list's
		// loads use the seeded month.
		HinduMonth.cal = (Calendar) day.clone();
		ListView list = month.findViewById(R.id.hinduList);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Kept to detect the reload that the reminder change triggers.
		ListAdapter before = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		HinduReminder screen = Robolectric.buildActivity(HinduReminder.class, tab).setup().get();
		assertTrue(switchOf(screen, 3).isChecked());
		assertFalse(switchOf(screen, 5).isChecked());
		// Maps Calendar.DAY_OF_WEEK to slots 10 to 16 starting Monday: Monday is 2, so (2+5)%7+10
		// = 10; Sunday is 1, so (1+5)%7+10 = 16.
		int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 10;
		// Cleared first so that the row tap has to turn it on.
		MyApplication.reminders[weekday] = false;
		// a tap on the weekday's row turns its switch on
		screen.findViewById(new int[] { R.id.reminder_monday, R.id.reminder_tuesday, R.id.reminder_wednesday,
				R.id.reminder_thursday, R.id.reminder_friday, R.id.reminder_saturday, R.id.reminder_sunday }[weekday - 10])
				.performClick();
		assertTrue(switchOf(screen, weekday).isChecked());
		assertTrue(MyApplication.reminders[weekday]);
		assertEquals(app.getString(R.string.alarmon), ShadowToast.getTextOfLatestToast());
		Intent sibling = lastSiblingBroadcast();
		assertEquals("akmin.apps.broadcast", sibling.getAction());
		assertEquals(MyApplication.REMINDER_SWITCH_ON, sibling.getStringExtra("action"));
		// The sibling notice names the changed preference key in a one-item list.
		assertEquals("[hinduReminder" + weekday + "]", sibling.getStringArrayListExtra("param_list").toString());
		Host.waitFor(() -> prefs.getBoolean("hinduReminder" + weekday, false));

		// the month list reloaded and shows the clock on that weekday
		Host.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != before);
		assertEquals(View.VISIBLE, TestData.rowOf(list, day).findViewById(R.id.hc_outer_clock_1).getVisibility());

		// a tap on the switch itself turns a stored reminder off
		switchOf(screen, 3).performClick();
		assertFalse(MyApplication.reminders[3]);
		assertEquals(app.getString(R.string.alarmoff), ShadowToast.getTextOfLatestToast());
		assertEquals(MyApplication.REMINDER_SWITCH_OFF, lastSiblingBroadcast().getStringExtra("action"));
		Host.waitFor(() -> !prefs.getBoolean("hinduReminder3", true));

		// the month list listens while it lives, however often it comes back
		shown.pause().resume().pause().stop().destroy();
		// LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this
		// shows the destroyed list unregistered its receiver and the repeated pause and resume
		// left none behind.
		assertFalse(LocalBroadcastManager.getInstance(app)
				.sendBroadcast(new Intent("HINDU_REMINDER_STATUS_CHANGED")));
	}

	@Test
	public void remindersEnabledByCodeSetTheirSlots() throws Exception {
		RemindDays days = new RemindDays(app);
		// Cleared so the assertions can check exactly what the calls append.
		MyApplication.FIRST_TIME_REMINDER_SELECTION = "";
		String[] codes = { "100", "101", "102", "103", "104", "105", "106", "107", "108" };
		// Codes 100 to 108 map to slots 1 to 9 in order, e.g. "104" sets slot 5.
		for (int i = 0; i < codes.length; i++) {
			MyApplication.reminders[i + 1] = false;
			assertTrue(days.setSpecialDays(app, codes[i]));
			assertTrue(codes[i], MyApplication.reminders[i + 1]);
		}
		// Code 117 sets slot 17, seen as A17A in the string below.
		assertTrue(days.setSpecialDays(app, "117"));
		// an unknown code or day name matches nothing
		assertTrue(days.setSpecialDays(app, "999"));
		assertTrue(days.enableGodsDay(app, "funday"));
		// Each enabled slot appends "A<n>A~" in call order; the unknown code and day name appended
		// nothing.
		assertEquals("A1A~A2A~A3A~A4A~A5A~A6A~A7A~A8A~A9A~A17A~", MyApplication.FIRST_TIME_REMINDER_SELECTION);
		MyApplication.reminders[16] = false;
		// Sunday is slot 16, appended after the slots enabled earlier.
		assertTrue(days.enableGodsDay(app, "Sunday"));
		assertTrue(MyApplication.reminders[16]);
		assertEquals("A1A~A2A~A3A~A4A~A5A~A6A~A7A~A8A~A9A~A17A~A16A~", MyApplication.FIRST_TIME_REMINDER_SELECTION);
		Host.waitFor(() -> prefs.getBoolean("hinduReminder9", false) && prefs.getBoolean("hinduReminder17", false)
				&& prefs.getBoolean("hinduReminder16", false) && prefs.contains("sunday"));
	}

	@Test
	public void nextWeekdayRollsOverMonthAndYear() {
		PanchangForDay panchang = new PanchangForDay();
		String[] names = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		for (int w = 0; w < 7; w++) {
			// The loop adds at least one day, so when today is weekday w the expected date is a
			// week away; getNextDay returns date, zero-based month and year in that order.
			Calendar expected = Calendar.getInstance();
			do {
				expected.add(Calendar.DATE, 1);
			} while (expected.get(Calendar.DAY_OF_WEEK) != w + 1);
			int[] next = panchang.getNextDay(names[w].toUpperCase());
			assertEquals(expected.get(Calendar.DATE), next[0]);
			assertEquals(expected.get(Calendar.MONTH), next[1]);
			assertEquals(expected.get(Calendar.YEAR), next[2]);
		}
		// a full day name never matches: the day after the week is given
		Calendar eighth = Calendar.getInstance();
		eighth.add(Calendar.DATE, 8);
		assertEquals(eighth.get(Calendar.DATE), panchang.getNextDay("Monday")[0]);
	}

	@Test
	public void analyticsHitsCarryScreenAndDimensionsAndHonourTheLogLevel() {
		EasyTracker.screen_name = "HinduMonth";
		// Custom dimension 1 appears as "&cd1", and the screen name as "&cd", on hits sent
		// afterwards.
		EasyTracker.customDimension(1, "te");
		List<Map<String, String>> hits = MyApplication.tracker.localHits;
		EasyTracker.send("ui_action", "tap", "label", 0L);
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("HinduMonth", hit.get("&cd"));
		assertEquals("te", hit.get("&cd1"));
		// "&ni" is 0 for a ui_action event and 1 for an app_action event.
		assertEquals("0", hit.get("&ni"));
		EasyTracker.send("app_action", "work", "label", 0L);
		assertEquals("1", hits.get(hits.size() - 1).get("&ni"));
		int count = hits.size();
		// Hits with a level above D_APP_LOG_LEVEL are dropped, for events and exceptions alike; a
		// hit at exactly that level is sent.
		EasyTracker.send("app_action", "detail", "", 0L, MyApplication.D_APP_LOG_LEVEL + 1);
		EasyTracker.sendException("detail", false, MyApplication.D_APP_LOG_LEVEL + 1);
		assertEquals(count, hits.size());
		EasyTracker.send("app_action", "detail", "", 0L, MyApplication.D_APP_LOG_LEVEL);
		assertEquals(count + 1, hits.size());

		Exception thrown = new IllegalStateException("broken");
		// The description is the given prefix, a space, the exception's toString, then " at " and
		// its first stack frame, which is this test method.
		EasyTracker.sendException(new AnalyticsExceptionParser().getDescription("user", thrown), false);
		String description = hits.get(hits.size() - 1).get("&exd");
		assertTrue(description, description.startsWith("user java.lang.IllegalStateException: broken at "
				+ ReminderJobsTest.class.getName() + ".analyticsHitsCarryScreenAndDimensionsAndHonourTheLogLevel"));
	}

	@Test
	public void installedAppChecksFollowThePackages() {
		// this calendar is itself one of the listed packages
		MyApplication.SHOW_HINDU_POPUP = true;
		// This app's own package is among those checked, so the popup flag is cleared.
		new HinduCalendarUtility(app).isHinduCalendarInstalled();
		assertFalse(MyApplication.SHOW_HINDU_POPUP);

		Constants constants = new Constants(app);
		MyApplication.APP_READY_NOTIFY_POPUP = "";
		// Without the package named by hindu_nalla_neram_pack installed, the flag becomes "no".
		constants.checkInstalledApp(app);
		assertEquals("no", MyApplication.APP_READY_NOTIFY_POPUP);
		PackageInfo neram = new PackageInfo();
		neram.packageName = app.getString(R.string.hindu_nalla_neram_pack);
		shadowOf(app.getPackageManager()).installPackage(neram);
		// once "no", the check is not made again
		constants.checkInstalledApp(app);
		assertEquals("no", MyApplication.APP_READY_NOTIFY_POPUP);
		// Clearing the flag lets the check run again, and it now finds the installed package.
		MyApplication.APP_READY_NOTIFY_POPUP = "";
		constants.checkInstalledApp(app);
		assertEquals("yes", MyApplication.APP_READY_NOTIFY_POPUP);
	}
}
