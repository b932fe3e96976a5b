package daily.telugu.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Test data: waits for the first start's calendar copy and puts the day rows a test needs into it.
 */
public class TestData {

	/**
	 * The popup and midnight tests compare DAYPANCHANG against this text, so its ~ and ; separated
	 * fields must stay as they are.
	 */
	public static final String PANCHANG = "09:00 - 10:30 AM,01:30 - 03:00 PM,06:00 - 07:30"
			+ "~08:24 - 09:54 AM;12:00 - 01:30 PM~06:00 - 07:30 AM;04:30 - 06:00 PM~శుక్ల తదియ~రోహిణి~సిద్ధి~బవ~1~3";

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits until the first start's database copy has been read by FindMax. */
	public static void awaitCalendar() throws InterruptedException {
		// Both flags are checked. A ready flag while WAITING is not yet "no" is not enough.
		Host.waitFor(() -> "yes".equals(MyApplication.HINDU_CAL_READY) && "no".equals(MyApplication.WAITING));
	}

	/** Replaces the row of the given day with one carrying these codes, muhurtham flag and festival. */
	public static void putDay(Calendar day, String auspicious, int muhurth, String festival) throws InterruptedException {
		awaitCalendar();
		// The date is written in dd-MM-yyyy with US digits. For example, the fifth of March gives
		// 05-03-yyyy, the form the calendar rows are looked up by.
		String cdate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("db_telugu").getPath(), null, 0);
		// Deleting first keeps one row per cdate, so a later putDay for the same day replaces the
		// earlier row.
		db.delete("calendar", "cdate = ?", new String[] { cdate });
		ContentValues row = new ContentValues();
		row.put("cdate", cdate);
		row.put("activedate", cdate);
		row.put("day", new SimpleDateFormat("EEEE", Locale.US).format(day.getTime()));
		row.put("date", "" + day.get(Calendar.DATE));
		row.put("year", "" + day.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so January is stored as 0.
		row.put("month", "" + day.get(Calendar.MONTH));
		row.put("engmonth", new SimpleDateFormat("MMMM", Locale.US).format(day.getTime()));
		row.put("hemonth", new SimpleDateFormat("MMMM", Locale.US).format(day.getTime()));
		row.put("reminders", "");
		row.put("hdayauspicious", auspicious);
		row.put("hmuhurth", muhurth);
		row.put("hidate", "3");
		row.put("himonth", "మార్గశిరం");
		row.put("hiday", "శనివారం");
		row.put("hidayfestival", festival);
		row.put("hiyear", "పరాభవ");
		row.put("hidaypanchang", PANCHANG);
		db.insert("calendar", null, row);
		db.close();
	}

	public static Calendar today() {
		return Calendar.getInstance();
	}

	/** Waits for the month list to show, then gives back the row of the given day. */
	public static View rowOf(ListView list, Calendar day) throws InterruptedException {
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row dates start with the two-digit day and a space, for example "05 ".
		String date = new SimpleDateFormat("dd ", Locale.US).format(day.getTime());
		// The last adapter row is not searched.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.engDate)).getText().toString().startsWith(date)) {
				return row;
			}
		}
		throw new AssertionError("no row for " + date);
	}
}
