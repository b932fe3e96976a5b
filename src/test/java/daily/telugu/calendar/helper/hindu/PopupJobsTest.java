/*
 * Robolectric tests for the daily panchang popup and the screens it leads to. They cover loading
 * today's day, closing to the rating screen, opening the main screen, and the upgrade flow through
 * account choice and billing. They also cover the lapse of an expired subscription, the rating
 * screen's store links, and the choice between rating and promotion by visit count. State passes
 * through MyApplication statics and the "TeluguCalendar" preferences, analytics events are read
 * from the tracker's localHits list, and preference writes are polled with Host.waitFor because
 * they may land after the call returns.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import daily.telugu.calendar.Host;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.ServerUpdateService;
import daily.telugu.calendar.TestData;
import daily.telugu.calendar.util.IabHelper;
import daily.telugu.calendar.utility.Constants;
import daily.telugu.calendar.utility.RateMyApp;
import stubserver.StubServer;

import java.util.Calendar;
import java.util.Map;

import static daily.telugu.calendar.helper.hindu.AlarmJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupJobsTest {

	private final Application app = (Application) TestData.context();
	private final SharedPreferences prefs = app.getSharedPreferences("TeluguCalendar", 0);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Seeds today with codes "103,104" and no muhurtham, then waits until the thithi field has
	 * text, since the popup fills it after setup returns.
	 */
	private HinduDayPachangPopup todaysPopup() throws Exception {
		TestData.putDay(TestData.today(), "103,104", 0, "పండుగ");
		MyApplication.ENGDATE = "";
		HinduDayPachangPopup popup = Robolectric.buildActivity(HinduDayPachangPopup.class).setup().get();
		Host.waitFor(() -> text(popup.findViewById(android.R.id.content), R.id.txt_content_4).length() > 0);
		return popup;
	}

	/**
	 * True when any recorded hit carries the given event action under "&ea"; hits from earlier
	 * steps in the same test count too.
	 */
	private static boolean sent(String action) {
		for (Map<String, String> hit : MyApplication.tracker.localHits) {
			if (action.equals(hit.get("&ea"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void todaysPopupLoadsTheDayAndClosesToTheRatingPopup() throws Exception {
		// A visit count of 5 is what makes closing the popup open the rating screen below.
		prefs.edit().putInt("s_visit_count", 5).commit();
		// Status 0 means the payment state is unknown, which is why the update service is expected
		// to start.
		MyApplication.USER_PAYMENT_STATUS = 0;
		HinduDayPachangPopup popup = todaysPopup();
		View screen = popup.findViewById(android.R.id.content);
		assertEquals("శుక్ల తదియ", text(screen, R.id.txt_content_4));
		assertEquals(String.format("%02d", TestData.today().get(Calendar.DATE)), text(screen, R.id.txt_eng_date));
		assertEquals(TestData.today().getDisplayName(Calendar.MONTH, Calendar.SHORT, java.util.Locale.US).toUpperCase(),
				text(screen, R.id.txt_eng_month));
		// Codes 103 and 104 add two names after the festival text, and the thithi image shows.
		assertEquals("పండుగ, షష్ఠి, అష్టమి", text(screen, R.id.txt_festival));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.img_thithi).getVisibility());
		// the payment status is unknown, so the update service is asked
		assertEquals(ServerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A notification is posted under 1104 so that closing the popup can be seen to cancel it.
		notifications.notify(1104, new Notification());
		popup.closeMyPopup(null);
		assertNull(shadowOf(notifications).getNotification(1104));
		assertEquals(RateMyApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		// "more" opens the launcher
		HinduDayPachangPopup again = Robolectric.buildActivity(HinduDayPachangPopup.class).setup().get();
		again.openHinduActivity(null);
		assertEquals(Hindu.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// a day with no festival text is loaded too
		TestData.putDay(TestData.today(), "101", 0, null);
		// join blocks until the load has finished, so DAYAUSPICIOUS can be read straight after.
		new Constants(app).loadTodayData().join();
		assertEquals("101", MyApplication.DAYAUSPICIOUS);
	}

	@Test
	public void upgradeGoesThroughTheAccountPickAndBillingAnswersUnpaid() throws Exception {
		StubServer.start();
		MyApplication.USER_PAYMENT_STATUS = 0;
		HinduDayPachangPopup popup = todaysPopup();
		// Upgrading first asks for an account through the account chooser; the chosen account
		// comes back as the "authAccount" extra of the result.
		popup.upgradeNow(null);
		ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", pick.intent.getAction());
		shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "ravi@mail.example"));
		assertEquals("ravi@mail.example", MyApplication.USER_NAME);
		// With billing answering unpaid, a "payment_failure" event is sent and the status stays 0.
		assertTrue(sent("payment_failure"));
		assertEquals(0, MyApplication.USER_PAYMENT_STATUS);

		// only a test may make the billing stand-in answer paid
		IabHelper.setPaidForTest(true);
		// The try/finally resets the paid answer even if the flow throws, so later tests see
		// billing answer unpaid again.
		try {
			popup.upgradeNow(null);
			pick = shadowOf(popup).getNextStartedActivityForResult();
			shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "ravi@mail.example"));
		} finally {
			IabHelper.setPaidForTest(false);
		}
		assertEquals(2, MyApplication.USER_PAYMENT_STATUS);
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.YEAR, 1);
		expiry.add(Calendar.DATE, 10);
		// A paid purchase sets the expiry to now plus one year and ten days; the 60000 ms margin
		// allows one minute between the app's clock read and this one.
		assertTrue(Math.abs(expiry.getTimeInMillis() - MyApplication.PAYMENT_EXPIRY_TIME) < 60000);
		assertTrue(popup.isFinishing());
		// The paid account name is stored after the flow returns, so it is polled.
		Host.waitFor(() -> "ravi@mail.example".equals(MyApplication.PAID_USER_NAME));
	}

	@Test
	public void anExpiredSubscriptionIsCheckedAndLapses() throws Exception {
		MyApplication.USER_PAYMENT_STATUS = 2;
		// Paid status 2 with an expiry one second in the past; opening the popup checks it and
		// marks the subscription lapsed as -1.
		MyApplication.PAYMENT_EXPIRY_TIME = System.currentTimeMillis() - 1000;
		todaysPopup();
		assertEquals(-1, MyApplication.USER_PAYMENT_STATUS);
		Host.waitFor(() -> prefs.getInt("USER_PAYMENT_STATUS", 0) == -1);
	}

	@Test
	public void ratingOpensTheStoreLinkOrCloses() throws Exception {
		RateMyApp rate = Robolectric.buildActivity(RateMyApp.class).setup().get();
		// While no app resolves the market intent, the rating button opens the web store page.
		rate.triggerRateFive(null);
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=daily.telugu.calendar"),
				shadowOf(rate).getNextStartedActivity().getData());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=daily.telugu.calendar"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.example";
		store.activityInfo.name = "store.example.Details";
		// Registering an activity for the market URI makes it resolvable, and the button then
		// opens it instead of the web page.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		rate.triggerRateFive(null);
		assertEquals(market.getData(), shadowOf(rate).getNextStartedActivity().getData());
		// A rating launch is remembered in "rate_now_launch", which the visit-count choice in the
		// next test also reads.
		Host.waitFor(() -> prefs.getBoolean("rate_now_launch", false));
		rate.triggerNotNow(null);
		assertTrue(rate.isFinishing());
	}

	@Test
	public void visitCountChoosesRatingThenPromotion() throws Exception {
		Constants constants = new Constants(app);
		prefs.edit().putInt("s_visit_count", 6).commit();
		// Visit 6 gives status 1, the rating popup.
		constants.calculateRateMyAppOrPromotionApp();
		assertEquals(1, Constants.statusRateMyAppOrPromotionApp);
		// past the rating visits a ready promotion shows from visit 8 on
		prefs.edit().putInt("s_visit_count", 8).putBoolean("rate_now_launch", true).putString("app_promotion_ready", "yes")
				.putString("current_promoted_app", "daily.tamil.calendar").putString("current_promoted_app_text", "Tamil")
				.commit();
		constants.calculateRateMyAppOrPromotionApp();
		assertEquals(2, Constants.statusRateMyAppOrPromotionApp);
		// Visit 7 with "next_show" at 8 gives 0: nothing shows before the stored next visit.
		prefs.edit().putInt("s_visit_count", 7).putInt("next_show", 8).commit();
		constants.calculateRateMyAppOrPromotionApp();
		assertEquals(0, Constants.statusRateMyAppOrPromotionApp);
		// without a network nothing shows and the visit does not count
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With the active network cleared, the check shows nothing and lowers the stored count,
		// here from 5 to 4.
		prefs.edit().putInt("s_visit_count", 5).putBoolean("rate_now_launch", false).commit();
		constants.calculateRateMyAppOrPromotionApp();
		assertEquals(0, Constants.statusRateMyAppOrPromotionApp);
		Host.waitFor(() -> prefs.getInt("s_visit_count", 0) == 4);
	}
}
