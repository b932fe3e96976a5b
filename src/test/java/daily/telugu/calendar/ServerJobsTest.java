package daily.telugu.calendar;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import daily.telugu.calendar.database.DataBaseHelper;
import daily.telugu.calendar.utility.AppPromotion;
import daily.telugu.calendar.utility.Constants;
import stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private final Application app = (Application) TestData.context();
	/**
	 * The receivers and services in these tests read and write this preference file.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("TeluguCalendar", 0);

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** What the stub server has received during this test. */
	private final int logStart = wholeLog().length();

	private static String wholeLog() {
		try {
			return new String(Files.readAllBytes(StubServer.LOG.toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			// A log that cannot be read counts as empty.
			return "";
		}
	}

	private String serverLog() {
		// The log file is shared by every test in the run. Cutting at logStart drops what earlier
		// tests caused.
		return wholeLog().substring(logStart);
	}

	/** Runs the update service that the app asked Android to start, as Android would. */
	private void runStartedService() {
		// Robolectric only records the start request, so the intent is run here by hand on this
		// thread.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServerUpdateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(ServerUpdateService.class, started).handleIntent();
	}

	@Test
	public void updateServiceChecksPaymentBuildsPromotionsDownloadsAndReports() throws Exception {
		TestData.awaitCalendar();
		// The pending flag makes the service send the paid-user report. akmin.smartsilent already
		// counts as installed, so the promotion lists only the other apps.
		prefs.edit().putString("installed_apps", "~akmin.smartsilent").putBoolean("payment_update_pending", true).commit();
		// "yes" asks the service to fetch the server calendar.
		MyApplication.DOWNLOAD_CALENDAR = "yes";
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_telugu").getPath(), null, 0);
		// The deleted row can only come back through the download, which the wait on its weekday
		// below checks.
		db.delete("calendar", "cdate = ?", new String[] { "01-12-2026" });
		db.close();
		// the network coming up flushes the analytics hits and starts the service while the payment
		// status is unknown
		daily.telugu.calendar.anal.EasyTracker.send("app_action", "queued", "", 0L);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The connectivity broadcast starts the service on another thread, so the test waits for
		// the start request.
		Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		boolean flushed = false;
		// The hit queued before the broadcast must appear among the dispatched hits.
		for (java.util.Map<String, String> hit : MyApplication.tracker.dispatchedHits) {
			flushed |= "queued".equals(hit.get("&ea"));
		}
		assertTrue(flushed);
		runStartedService();

		Host.waitFor(() -> "yes".equals(prefs.getString("app_promotion_ready", "")));
		assertEquals("daily.tamil.calendar", prefs.getString("current_promoted_app", ""));
		assertEquals("~daily.tamil.calendar~honest.call.recorder", prefs.getString("promoted_apps", ""));
		assertEquals("Daily panchang and festivals in Tamil", prefs.getString("current_promoted_app_text", ""));
		// the payment check answers unpaid
		Host.waitFor(() -> serverLog().contains("/TeluguUserCheck"));
		Host.waitFor(() -> MyApplication.USER_PAYMENT_STATUS == 1);
		// the pending paid-user report reached the server and was answered
		Host.waitFor(() -> !prefs.getBoolean("payment_update_pending", true));
		assertTrue(serverLog().contains("calendar-server.example/TeluguPaidUser"));
		// the downloaded calendar replaced the local one
		assertEquals("no", MyApplication.DOWNLOAD_CALENDAR);
		Host.waitFor(() -> dayOf("01-12-2026").equals("Tuesday"));
		// push registration answered as a device without the service
		assertEquals("", MyApplication.GCM_token);
	}

	/**
	 * Any failure, such as a missing table while a download is being stored, reads as "". This
	 * lets waitFor keep polling instead of failing.
	 */
	private String dayOf(String cdate) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_telugu").getPath(), null, 0);
				android.database.Cursor c = db.rawQuery("SELECT day FROM calendar WHERE cdate = ?", new String[] { cdate })) {
			return c.moveToFirst() ? c.getString(0) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void promotionShowsTheStoredAppAndRetiresItAtItsLimit() {
		prefs.edit().putString("current_promoted_app", "daily.tamil.calendar")
				.putString("current_promoted_app_text", "Tamil calendar").putInt("max_display_count", 3)
				.putInt("current_display_count", 1).commit();
		// A display count of 1 is under the limit of 3, so the stored app is shown as it is.
		AppPromotion promotion = Robolectric.buildActivity(AppPromotion.class).setup().get();
		assertEquals("Tamil calendar", ((TextView) promotion.findViewById(R.id.txt_apps_text)).getText().toString());
		promotion.triggerRateFive(null);
		Intent store = shadowOf(promotion).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=daily.tamil.calendar"), store.getData());
		assertTrue(promotion.isFinishing());
		// A count still under the limit asks for no new promotion data.
		assertNull(shadowOf(app).getNextStartedService());

		// shown as often as allowed: the app is retired and new data asked for
		prefs.edit().putInt("current_display_count", 3).commit();
		// With the count equal to the limit (3 of 3), just building the screen starts the update
		// service.
		Robolectric.buildActivity(AppPromotion.class).setup();
		assertEquals(ServerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void feedbackNeedsNameEmailAndTextThenReachesTheServer() throws Exception {
		UserSurveyForm form = Robolectric.buildActivity(UserSurveyForm.class).setup().get();
		// Each submit stops at the first empty field, in the order name, email, feedback. The loop
		// fills that field after checking its toast.
		String[] toasts = { app.getString(R.string.wc_alert_name), app.getString(R.string.wc_alert_email),
				app.getString(R.string.fd_quest_error) };
		int[] fields = { R.id.fd_name, R.id.fd_email, R.id.fd_like };
		// nanoTime makes the feedback text unique, so the log checks cannot match an entry left by
		// an earlier run.
		String[] values = { "Ravi", "ravi@mail.example", "Feedback " + System.nanoTime() };
		for (int i = 0; i < 3; i++) {
			form.submitUserData(null);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		// Nothing was sent while any field was empty.
		assertFalse(serverLog().contains(values[2]));
		form.submitUserData(null);
		Host.waitFor(() -> form.findViewById(R.id.success_layer).getVisibility() == android.view.View.VISIBLE);
		assertTrue(serverLog().contains("feedback.example/smarthelp {"));
		assertTrue(serverLog().contains("full_name=Ravi, feed_back=" + values[2] + ", version_name=1.0"));
	}

	@Test
	public void paidUserReportIsAnsweredWithTheSentName() throws Exception {
		new Constants(app);
		MyApplication.USER_NAME = "ravi@mail.example";
		prefs.edit().putBoolean("payment_update_pending", true).commit();
		// PAID_USER_NAME is set before the request returns. The stored preference follows only
		// once the server answers.
		Constants.sendRequest();
		assertEquals("ravi@mail.example", MyApplication.PAID_USER_NAME);
		Host.waitFor(() -> !prefs.getBoolean("payment_update_pending", true)
				&& "ravi@mail.example".equals(prefs.getString("PAID_USER_NAME", "")));
	}

	@Test
	public void calendarDownloadsReplaceOrFillTheLocalCalendar() throws Exception {
		TestData.awaitCalendar();
		Constants constants = new Constants(app);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_telugu").getPath(), null, 0);
		db.execSQL("DELETE FROM calendar");
		db.close();
		constants.downloadCalendarFromServer(app);
		// The attempt is marked at once, before the download completes.
		assertEquals("yes", MyApplication.DOWNLOAD_SERVER_ATTEMPT);
		Host.waitFor(() -> dayOf("31-12-2027").equals("Friday"));

		db = SQLiteDatabase.openDatabase(app.getDatabasePath("db_telugu").getPath(), null, 0);
		db.execSQL("DELETE FROM calendar");
		db.close();
		// Clearing the flag lets the wait below see downloadSQLDB set it back to "yes".
		MyApplication.HINDU_CAL_READY = "";
		constants.downloadSQLDB();
		Host.waitFor(() -> dayOf("12-12-2026").equals("Saturday") && "yes".equals(MyApplication.HINDU_CAL_READY));
	}

	@Test
	public void downloadsThatFailOrCannotBeReadLeaveAWorkingCalendar() throws Exception {
		TestData.awaitCalendar();
		// a download that cannot be stored keeps the calendar and is asked for again
		new File(app.getApplicationInfo().dataDir + "/hindu_db/db_telugu.sqlite").mkdirs();
		MyApplication.DOWNLOAD_CALENDAR = "yes";
		Robolectric.buildIntentService(ServerUpdateService.class, new Intent(app, ServerUpdateService.class)).handleIntent();
		assertEquals("yes", MyApplication.DOWNLOAD_CALENDAR);
		assertEquals("Tuesday", dayOf("01-12-2026"));

		// a downloaded file that cannot be copied is reported, and the calendar comes back from the SQL file
		MyApplication.DOWNLOAD_SERVER_ATTEMPT = "yes";
		try {
			// A file that does not exist makes the constructor throw IOException. The calendar
			// then comes back from the SQL file, and WAITING returns to "no".
			new DataBaseHelper(app, new File(app.getFilesDir(), "missing.sqlite"));
			fail();
		} catch (IOException expected) {
		}
		Host.waitFor(() -> dayOf("01-12-2026").equals("Tuesday") && "no".equals(MyApplication.WAITING));

		// a calendar whose dates cannot be read is still made ready, with the range it had
		File odd = new File(app.getFilesDir(), "odd.sqlite");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(odd, null);
		// Dates written with slashes do not match the dd-MM-yyyy rows. MAX_YEAR keeps the 2027 it
		// had before.
		db.execSQL("CREATE TABLE calendar (cdate TEXT, day TEXT)");
		db.execSQL("INSERT INTO calendar VALUES ('01/12/2026', 'Tuesday')");
		db.close();
		new DataBaseHelper(app, odd);
		TestData.awaitCalendar();
		assertEquals(2027, MyApplication.MAX_YEAR);
	}

	/**
	 * Robolectric registers manifest receivers by their actions alone, so a broadcast with package
	 * data reaches AppInstallReceiver when it names the receiver, as Android's filter match would.
	 */
	private Intent packageAdded(String packageName) {
		return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)).setClass(app,
				daily.telugu.calendar.utility.AppInstallReceiver.class);
	}

	@Test
	public void installingAListedAppOrACalendarActsOnIt() {
		// Both apps are listed and none is recorded as installed, so daily.tamil.calendar counts
		// as new.
		prefs.edit().putString("our_apps", "~akmin.smartsilent~daily.tamil.calendar").putString("installed_apps", "")
				.commit();
		app.sendBroadcast(packageAdded("daily.tamil.calendar"));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Installing a calendar app turns the Hindu popup off in memory and asks the service for
		// new data.
		assertFalse(MyApplication.SHOW_HINDU_POPUP);
		assertEquals(ServerUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// an app that is already recorded starts nothing
		prefs.edit().putString("installed_apps", "~akmin.smartsilent").commit();
		app.sendBroadcast(packageAdded("akmin.smartsilent"));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
