/*
 * Robolectric tests for the Hindu calendar data path. The first start copies the bundled calendar
 * database and records its date range. HinduMonth lists a month and steps between months only
 * within that range, and a tapped row opens that day's panchang screen. A database file that
 * cannot be opened falls back to one built from SQL, and HinduMonthAdapter picks row icons,
 * festival text and the reminder clock from a day's codes. TestData seeds days and waits for the
 * copy, Host.waitFor polls for results that land after a call returns, and MyApplication statics
 * carry the range, reminder flags and font between the app code and the assertions.
 */
package daily.telugu.calendar.helper.hindu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daily.telugu.calendar.CustomEditText;
import daily.telugu.calendar.Host;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.TestData;
import daily.telugu.calendar.database.HinduDatabaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.graphics.Typeface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataTest {

	private final Context context = TestData.context();

	@Test
	public void firstStartCopiesTheCalendarAndReadsItsRange() throws Exception {
		// Collects the action of each local broadcast received, so the test can count that a
		// notice arrived for each action in the filter.
		final List<String> received = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("DB_COMPIED_SUCCESSFULLY");
		filter.addAction("HINDU_PROGRESS_RESPONSE");
		// Registered before awaitCalendar so that a broadcast sent during the copy is not missed.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent.getAction());
			}
		}, filter);
		TestData.awaitCalendar();
		assertTrue(context.getDatabasePath("db_telugu").exists());
		// FindMax takes MAX(cdate) and MIN(cdate) of the dd-MM-yyyy text
		assertEquals(2027, MyApplication.MAX_YEAR);
		// Months are zero-based Calendar indices, so 11 is the last month of 2027 and 0 the first
		// of 2026; the arrow walk in the next test ends on these same indices into english_month.
		assertEquals(11, MyApplication.MAX_MONTH);
		assertEquals(2026, MyApplication.MIN_YEAR);
		assertEquals(0, MyApplication.MIN_MONTH);
		assertEquals("yes", MyApplication.HINDU_DB_READY);
		// Polled rather than asserted, because the broadcasts may arrive after awaitCalendar has
		// returned; two are expected, one per action in the filter.
		Host.waitFor(() -> received.size() == 2);
		// The range is also written to the "TeluguCalendar" preferences, which can lag behind the
		// statics, hence the poll.
		Host.waitFor(() -> context.getSharedPreferences("TeluguCalendar", 0).getInt("MAX_YEAR", 0) == 2027);
	}

	@Test
	public void monthListShowsTheMonthAndItsArrowsStopAtTheRange() throws Exception {
		Calendar today = TestData.today();
		// Seeds today's row with code "101" and muhurtham flag 1, which the festival assertion
		// below expects to add two names after the given festival text.
		TestData.putDay(today, "101", 1, "పండుగ");
		HinduMonth month = Robolectric.buildActivity(HinduMonth.class).setup().get();
		// rowOf finds the row for today, so the day assertions check the seeded data rather than
		// whatever row comes first.
		View row = TestData.rowOf(month.findViewById(R.id.hinduList), today);
		String[] names = context.getResources().getStringArray(R.array.english_month);
		TextView label = month.findViewById(R.id.currentHinduMonth);
		assertEquals(names[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR), label.getText().toString());
		assertEquals("శనివారం", text(row, R.id.engDay));
		assertEquals("పండుగ, పౌర్ణమి, ముహూర్తం", text(row, R.id.festival));

		// the arrows walk the data's range and each hides at its end
		for (int step = 0; step < 100 && month.findViewById(R.id.decrementHindu).getVisibility() == View.VISIBLE; step++) {
			// The cap of 100 taps ends the loop if an arrow never hides, so a broken range check
			// fails the assertion below instead of hanging the test.
			tapArrowAndWaitForTheMonth(month, R.id.decrementHindu);
		}
		assertEquals(names[0] + " 2026", label.getText().toString());
		// At the first month of the range only the back arrow hides; the forward arrow must still
		// show.
		assertEquals(View.VISIBLE, month.findViewById(R.id.incrementHindu).getVisibility());
		for (int step = 0; step < 100 && month.findViewById(R.id.incrementHindu).getVisibility() == View.VISIBLE; step++) {
			tapArrowAndWaitForTheMonth(month, R.id.incrementHindu);
		}
		assertEquals(names[11] + " 2027", label.getText().toString());
		assertEquals(View.VISIBLE, month.findViewById(R.id.decrementHindu).getVisibility());
	}

	/** Taps the arrow and waits until the month list has bound the month it loaded. */
	private static void tapArrowAndWaitForTheMonth(HinduMonth month, int arrow) throws InterruptedException {
		ListView list = month.findViewById(R.id.hinduList);
		// The wrapped adapter is captured before the tap, and the wait ends only when a different
		// adapter instance has replaced it, so the rows are bound and not just the label.
		Object shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		month.findViewById(arrow).performClick();
		Host.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != shown);
	}

	@Test
	public void tappingADayOpensItsPanchang() throws Exception {
		Calendar today = TestData.today();
		// Codes "100" and "108" together, plus muhurtham flag 1, make the day screen show the
		// amavasya and krittika markers and the muhurtham image checked below.
		TestData.putDay(today, "100,108", 1, "పండుగ");
		HinduMonth month = Robolectric.buildActivity(HinduMonth.class).setup().get();
		TestData.rowOf(month.findViewById(R.id.hinduList), today).performClick();
		// The shadow records the started activity instead of launching it, so the day screen is
		// built from this captured intent next.
		Intent opened = shadowOf(month).getNextStartedActivity();
		assertEquals(HinduDayPachangActivity1.class.getName(), opened.getComponent().getClassName());

		// Building from the captured intent carries whatever extras the month list put in for the
		// tapped day.
		HinduDayPachangActivity1 day = Robolectric.buildActivity(HinduDayPachangActivity1.class, opened).setup().get();
		assertEquals("09:00 - 10:30  ఉదయం", text(day, R.id.txt_content_1));
		assertEquals("01:30 - 03:00  సాయంత్రం", text(day, R.id.txt_content_8));
		assertEquals("06:00 - 07:30", text(day, R.id.txt_content_9));
		assertEquals("08:24 - 09:54 AM", text(day, R.id.txt_content_2));
		assertEquals("12:00 - 01:30 PM", text(day, R.id.txt_content_2a));
		assertEquals("శుక్ల తదియ", text(day, R.id.txt_content_4));
		assertEquals("బవ", text(day, R.id.txt_content_7));
		// The English date line begins with the US weekday name, a comma and the two-digit day of
		// month, e.g. a Friday the 5th gives "Friday, 05".
		assertTrue(text(day, R.id.txt_eng_date).startsWith(TestData.today().getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, java.util.Locale.US) + ", " + String.format("%02d", today.get(Calendar.DATE))));
		assertTrue(text(day, R.id.txt_tam_date).contains("పరాభవ సంవత్సరం"));
		assertEquals("పండుగ, అమావాస్య కృత్తిక, ముహూర్తం", text(day, R.id.txt_festival));
		// amavasya shows on the moon image, not as a thithi image; krittika and muhurtham show
		assertEquals(View.GONE, day.findViewById(R.id.img_thithi).getVisibility());
		assertEquals(View.VISIBLE, day.findViewById(R.id.img_karthigai).getVisibility());
		assertEquals(View.VISIBLE, day.findViewById(R.id.img_muhurtham).getVisibility());
		assertEquals(R.drawable.hindu_samanoku, shadowOf(((ImageView) day.findViewById(R.id.img_naal)).getDrawable())
				.getCreatedFromResId());
		assertEquals(R.drawable.hindu_theipirai, shadowOf(((ImageView) day.findViewById(R.id.img_pirai)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void unopenableCalendarFileFallsBackToTheSqlFile() throws Exception {
		TestData.awaitCalendar();
		File file = context.getDatabasePath("db_telugu");
		// Deleting the file and making a directory at its path leaves a path that exists but
		// cannot be opened as a database, which pushes open() onto its fallback.
		file.delete();
		file.mkdirs();
		// the app database it falls back to is rebuilt from an older version
		SQLiteDatabase old = SQLiteDatabase
				.openOrCreateDatabase(context.getDatabasePath("db_appforever"), null);
		// The old survey table has no survey_name column; the later select on that column passes
		// only if the version-3 database is upgraded during the fallback.
		old.execSQL("CREATE TABLE survey (survey_id integer)");
		old.setVersion(3);
		old.close();
		// Cleared so that the "yes" asserted after open() can only come from this call.
		MyApplication.HINDU_CAL_READY = "";
		HinduDatabaseAdapter adapter = new HinduDatabaseAdapter(context).open();
		assertEquals("yes", MyApplication.HINDU_CAL_READY);
		assertNotNull(adapter.getResultFromSelect("SELECT survey_name FROM survey"));
		// The fallback database holds calendar rows too, e.g. 01-12-2026 stored as a Tuesday.
		assertEquals("Tuesday", adapter.getResultFromSelect("SELECT day FROM calendar WHERE cdate = '01-12-2026'")
				.getString(0));
		HinduMonth month = Robolectric.buildActivity(HinduMonth.class).setup().get();
		ListView list = month.findViewById(R.id.hinduList);
		Calendar now = TestData.today();
		// Months are compared as year*12+month; the last month with data is 2027*12+11 = 24335, so
		// the list is only checked while today falls within the data.
		if (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) <= 2027 * 12 + 11) {
			// A loaded month has one item per day plus one more, so a 31-day month gives 32.
			Host.waitFor(() -> list.getAdapter() != null
					&& list.getAdapter().getCount() == now.getActualMaximum(Calendar.DATE) + 1);
		}
	}

	@Test
	public void rowIconsAndFestivalTextFollowTheDayCodes() {
		// Slot 1 is the reminder for code "100" and slot 10 the Monday reminder, as the future-day
		// rows below show.
		MyApplication.reminders[1] = true;
		MyApplication.reminders[10] = false;
		// a past day never shows the reminder clock
		View amavasya = row("100", 0, "Monday", "2020", "0", "");
		assertEquals(View.VISIBLE, amavasya.findViewById(R.id.imageTithi).getVisibility());
		assertEquals(", అమావాస్య", text(amavasya, R.id.festival));
		assertEquals(View.GONE, amavasya.findViewById(R.id.hc_outer_clock_1).getVisibility());
		// 1000 and 11xx keep the thithi image but leave its name out; ashtami has no exclusion
		assertEquals("", text(row("1000", 0, "Monday", "2020", "0", ""), R.id.festival));
		assertEquals("", text(row("1101", 0, "Monday", "2020", "0", ""), R.id.festival));
		assertEquals(", అష్టమి", text(row("1104", 0, "Monday", "2020", "0", ""), R.id.festival));
		// Muhurtham flag 1 appends the muhurtham name and image; the krittika code shows its own
		// image and leaves the thithi image hidden.
		View krittika = row("108", 1, "Monday", "2020", "0", "దీపావళి");
		assertEquals("దీపావళి కృత్తిక, ముహూర్తం", text(krittika, R.id.festival));
		assertEquals(View.VISIBLE, krittika.findViewById(R.id.imageKrittika).getVisibility());
		assertEquals(View.VISIBLE, krittika.findViewById(R.id.imageMuhurth).getVisibility());
		assertEquals(View.GONE, krittika.findViewById(R.id.imageTithi).getVisibility());
		// a future day shows the clock for an enabled thithi or weekday reminder
		String future = "" + (TestData.today().get(Calendar.YEAR) + 1);
		assertEquals(View.VISIBLE, row("100", 0, "Tuesday", future, "0", "").findViewById(R.id.hc_outer_clock_1)
				.getVisibility());
		// Empty codes on a Monday leave only the weekday reminder, which is off in slot 10, so no
		// clock shows until that slot is turned on below.
		assertEquals(View.GONE, row("", 0, "Monday", future, "0", "").findViewById(R.id.hc_outer_clock_1)
				.getVisibility());
		MyApplication.reminders[10] = true;
		assertEquals(View.VISIBLE, row("", 0, "Monday", future, "0", "").findViewById(R.id.hc_outer_clock_1)
				.getVisibility());
	}

	@Test
	public void customViewsCarryTheAppFont() {
		// APP_FONT is set before the views are built, since each view is expected to take the font
		// when constructed.
		MyApplication.APP_FONT = Typeface.MONOSPACE;
		assertSame(Typeface.MONOSPACE, new CustomEditText(context).getTypeface());
		assertSame(Typeface.MONOSPACE, new daily.telugu.calendar.CustomTextView(context).getTypeface());
	}

	/**
	 * Builds one cursor row with every column HinduMonthAdapter reads and renders it through
	 * getView with a fresh parent, so one day's row can be checked without an activity or
	 * database; auspicious holds the comma-separated day codes, muhurth a numeric flag, and year
	 * the English year that decides past or future.
	 */
	private View row(String auspicious, int muhurth, String day, String year, String month, String festival) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "hidate", "himonth", "activedate", "hiday", "day",
				"hidayfestival", "hdayauspicious", "hiyear", "hmuhurth", "hidaypanchang", "hemonth", "date", "year",
				"reminders", "month", "engmonth" });
		cursor.addRow(new Object[] { "3", "మాఘం", "", "సోమవారం", day, festival, auspicious, "పరాభవ", muhurth,
				TestData.PANCHANG, "January", "5", year, "", month, "January" });
		return new HinduMonthAdapter(context, cursor).getView(0, null, new FrameLayout(context));
	}

	/**
	 * Two overloads are needed because Activity is not a View; both return a TextView's text as a
	 * plain String.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
