package daily.telugu.calendar;

import android.content.Context;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import daily.telugu.calendar.helper.hindu.Hindu;
import daily.telugu.calendar.helper.hindu.HinduMonth;
import daily.telugu.calendar.helper.hindu.HinduReminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsMonthRemindersAndFeedbackTabs() {
		// This confirms Robolectric built MyApplication, so its onCreate has already restored the
		// statics before the test body runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		Hindu hindu = Robolectric.buildActivity(Hindu.class).setup().get();
		TabHost tabs = hindu.getTabHost();
		assertEquals(HinduMonth.class.getName(), tabIntent(tabs, "month"));
		assertEquals(HinduReminder.class.getName(), tabIntent(tabs, "reminder"));
		assertEquals(UserSurveyForm.class.getName(), tabIntent(tabs, "feedback"));
		// the month tab's clock switches to the reminders tab
		assertEquals(0, tabs.getCurrentTab());
		// The tab's activity is built from the tab's own intent and given the launcher as its
		// parent. toggleInnerClock1 switches tabs through that parent.
		HinduMonth month = Robolectric.buildActivity(HinduMonth.class,
				shadowOf(shadowOf(tabs).getSpecByTag("month")).getContentAsIntent()).get();
		shadowOf(month).setParent(hindu);
		month.toggleInnerClock1(null);
		assertEquals(1, tabs.getCurrentTab());
	}

	@Test
	public void startRestoresEveryStoredField() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The values go into the gae_app_name file that the restore reads. -1 and 42 differ from
		// the defaults, and hinduReminder16 is the last slot of the loop.
		app.getSharedPreferences(app.getString(R.string.gae_app_name), Context.MODE_PRIVATE).edit()
				.putString("HINDU_CAL_READY", "yes").putInt("MAX_YEAR", 2027).putBoolean("hinduReminder16", true)
				.putInt("USER_PAYMENT_STATUS", -1).putLong("NEXT_HINDUTODAY_ALARM_TIME", 42L)
				.putString("alert_notification_list", "sep1104sep").putString("DAYPANCHANG", "a~b").commit();
		// onCreate is run again by hand so the restore sees the values just written.
		app.onCreate();
		assertEquals("yes", MyApplication.HINDU_CAL_READY);
		assertEquals(2027, MyApplication.MAX_YEAR);
		assertTrue(MyApplication.reminders[16]);
		assertEquals(-1, MyApplication.USER_PAYMENT_STATUS);
		assertEquals(42L, MyApplication.NEXT_HINDUTODAY_ALARM_TIME);
		assertEquals("sep1104sep", MyApplication.UNLOCK_RECEIVER_POPUP_LIST);
		assertEquals("a~b", MyApplication.DAYPANCHANG);
		// APP_LANG was not written, so its default comes back.
		assertEquals("te", MyApplication.APP_LANG);
	}

	private static String tabIntent(TabHost tabs, String tag) {
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
	}
}
