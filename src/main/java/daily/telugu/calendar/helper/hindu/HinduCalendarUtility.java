/*
 * Turns the calendar database row for today or tomorrow into reminder notifications. Each receiver
 * method formats a DD-MM-YYYY key, picks language-specific columns from MyApplication.APP_LANG and
 * reads the matching row. It matches the row's auspicious-day codes and weekday against the user's
 * MyApplication.reminders switches, then posts a notification through AlertMngr. The reminder
 * names are mirrored into both AppSharedPreference and MyApplication static fields. Both receivers
 * write the same preference keys, so whichever ran last defines the stored reminder state; a
 * separate method scans installed packages to set the SHOW_HINDU_POPUP flag.
 */
package daily.telugu.calendar.helper.hindu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.HinduDatabaseAdapter;
import daily.telugu.calendar.utility.AlertMngr;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.util.Calendar;
import java.util.List;

/**
 * The cursor and database adapter live in fields that each receiver call replaces and then closes,
 * so overlapping calls on one instance would share and close the same cursor.
 */
public class HinduCalendarUtility {

	/**
	 * Used only by isHinduCalendarInstalled; the receiver methods take their own Context
	 * parameter, which shadows this field.
	 */
	Context context;
	/**
	 * Static, so it is shared by every instance; each receiver method replaces it with a fresh
	 * Calendar.getInstance() before reading date fields.
	 */
	static Calendar cal;
	private Cursor f_cursor = null;

	AppSharedPreference preference;
	/**
	 * Working copy of the s_visit_count preference, incremented once per hinduReceiverOnreceive
	 * run and written straight back.
	 */
	int visitCount = 0;
	Constants constants;

	private String userTrackInfo = "";
	/**
	 * Set to "yes" or "no" by hinduReceiverOnreceive and copied into MyApplication.SHOW_REMINDER
	 * and the SHOW_REMINDER preference.
	 */
	public String show_reminder = "no";

	private HinduDatabaseAdapter f_dbhelper = null;
	/**
	 * Year and zero-based month (January = 0) captured by hinduReceiverOnreceive and compared
	 * afterwards, as they are, with MyApplication.MAX_YEAR and MAX_MONTH.
	 */
	int cur_year, cur_month;
	/**
	 * Result of the last package scan; keeps its previous value when the installed list is empty,
	 * because the loop then never runs.
	 */
	boolean is_hinud_nn_install = false;

	/**
	 * Keeps the context for isHinduCalendarInstalled; an exception thrown while building the
	 * preference wrapper is swallowed.
	 */
	public HinduCalendarUtility(Context cont) {
		try {
			context = cont;
			preference = new AppSharedPreference(context);
		} catch (Exception e) {
		}

	}
	/**
	 * Prepares the next day's reminder ahead of time: looks up tomorrow's row, collects the
	 * enabled tithi and weekday reminders, records them under the PREVIOUS_DAY marker and, only
	 * when at least one matched, posts an intrusive notification that opens HinduEvent. Any
	 * Throwable, such as an empty result or a month value shorter than three characters, ends the
	 * run and is reported to EasyTracker.
	 */
	public void hinduReceiverPreviousDayOnReceive(Context context, Intent intent) {
		try {
			constants = new Constants(context);
			f_dbhelper = new HinduDatabaseAdapter(context);
			cal = Calendar.getInstance();
			preference = new AppSharedPreference(context);
			AlertMngr f_amngr = new AlertMngr();
			userTrackInfo = Constants.userTrackDetails();
			EasyTracker.send("app_action", "HinduReceiver_PreviousDay started", userTrackInfo, 0);
			// look up tomorrow's entry
			cal.add(Calendar.HOUR, 24);
			// Fields are read after the 24-hour shift. MONTH is zero-based, hence the +1, and both
			// day and month are zero-padded, so day 5 of March gives "05-03-" followed by the
			// year, the DD-MM-YYYY tail the query searches for.
			String remDate = "" + cal.get(Calendar.DATE);
			String curYear = "" + cal.get(Calendar.YEAR);
			String curMonth = "" + (cal.get(Calendar.MONTH) + 1);
			if (remDate.length() <= 1) remDate = "0" + remDate;
			if (curMonth.length() <= 1) curMonth = "0" + curMonth;
			String curYearMonth = remDate + "-" + curMonth + "-" + curYear;
			f_dbhelper.open();
			// The leading % makes this a suffix match on cdate, and ORDER BY cdate fixes which row
			// comes first when several match; only that first row is read. This default uses the
			// t-prefixed columns with temonth.
			String STR_SQL = "SELECT tdate, temonth, activedate, tday, day, tdayfestival, tdayauspicious, tyear, tmuhurth, tdaypanchang, engmonth, date, year, reminders" +
							" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			// Every branch keeps the same 14-column order, so the index-based reads below work for
			// all languages; hi and te select identical columns, and en and xt repeat day in
			// positions 3 and 4.
			if (MyApplication.APP_LANG.equalsIgnoreCase("tn")) {
				STR_SQL = "SELECT tdate, tmonth, activedate, tday, day, tdayfestival, tdayauspicious, tyear, tmuhurth, tdaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("en")) {
				STR_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("xt")) {
				STR_SQL = "SELECT tdate, temonth, activedate, day, day, tedayfestival, tdayauspicious, teyear, tmuhurth, tedaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("hi")) {
				STR_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("te")) {
				STR_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			}

			// A failure here leaves f_cursor unchanged (null on a fresh instance), so the next
			// line throws and the outer catch reports it.
			try {
				f_cursor = f_dbhelper.getResultFromSelect(STR_SQL);
			} catch (Exception e) {
			}
			// Only the first matching row is used; on an empty result the getString calls throw
			// and the outer catch takes over.
			f_cursor.moveToFirst();
			String activedate = f_cursor.getString(2);
			String day = f_cursor.getString(4);
			String tMonth = f_cursor.getString(1);
			String tday = f_cursor.getString(3);
			String tDate = f_cursor.getString(0);
			// A one-character native date is prefixed with the localized zero digit from the
			// hin_num0 resource rather than an ASCII 0.
			if (tDate.length() == 1) tDate = MyApplication.appContext.getResources().getString(R.string.hin_num0) + tDate;
			String eMonth = f_cursor.getString(10);
			// Keeps the first three characters of the English month column.
			eMonth = changeMonth(eMonth);
			String eDate = f_cursor.getString(11);
			if (eDate.length() == 1) eDate = "0" + eDate;

			String eYear = f_cursor.getString(12);
			String dayfestival = f_cursor.getString(5);
			String dayauspicious = f_cursor.getString(6);
			String tyear = f_cursor.getString(7);

			// Column 8 is read as an int, unlike the other columns.
			int muhurth = f_cursor.getInt(8);
			String daypanchang = f_cursor.getString(9);

			String reminders = "";
			// Column 13 is read on its own, so an error there leaves reminders empty instead of
			// aborting the whole run.
			try
			{
				reminders = f_cursor.getString(13);
			}
			catch (Exception e)
			{
			}

			String ReminderName = "", ReminderName_day = "", ReminderName_nak = "";
			Intent l_int = new Intent(context, HinduEvent.class);
			l_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			l_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String value[] = reminders.split("~");
			// From here on, reminders collects the matched codes instead, each wrapped as A<n>A.
			reminders = "";
			// Codes 100 to 108 are substring checks on the auspicious column, each gated by
			// MyApplication.reminders[1..9]. Several can match: ReminderName keeps only the last
			// match while the codes accumulate. For example, a column containing both 101 and 106,
			// with both switches on, yields the ekadashi text and codes "A2AA7A".
			if (dayauspicious != null && !dayauspicious.equalsIgnoreCase("")) {
				if (dayauspicious.contains("100") && MyApplication.reminders[1]) {
					ReminderName = context.getResources().getString(R.string.hsr_amavasya);
					reminders += "A1A";
				}
				if (dayauspicious.contains("101") && MyApplication.reminders[2]) {
					ReminderName = context.getResources().getString(R.string.hsr_purnima);
					reminders += "A2A";
				}
				if (dayauspicious.contains("102") && MyApplication.reminders[3]) {
					ReminderName = context.getResources().getString(R.string.hsr_chaturthi);
					reminders += "A3A";
				}
				if (dayauspicious.contains("103") && MyApplication.reminders[4]) {
					ReminderName = context.getResources().getString(R.string.hsr_shashti);
					reminders += "A4A";
				}
				if (dayauspicious.contains("104") && MyApplication.reminders[5]) {
					ReminderName = context.getResources().getString(R.string.hsr_ashtami);
					reminders += "A5A";
				}
				if (dayauspicious.contains("105") && MyApplication.reminders[6]) {
					ReminderName = context.getResources().getString(R.string.hsr_navami);
					reminders += "A6A";
				}
				if (dayauspicious.contains("106") && MyApplication.reminders[7]) {
					ReminderName = context.getResources().getString(R.string.hsr_ekadashi);
					reminders += "A7A";
				}
				if (dayauspicious.contains("107") && MyApplication.reminders[8]) {
					ReminderName = context.getResources().getString(R.string.hsr_pradosham);
					reminders += "A8A";
				}
				if (dayauspicious.contains("108") && MyApplication.reminders[9]) {
					// Code 108 fills ReminderName_nak instead of ReminderName, so it can sit
					// alongside a tithi name.
					ReminderName_nak = context.getResources().getString(R.string.hsr_karthigai);
					reminders += "A9A";
				}
			}
			// The weekday comes from the English day column; the else-if chain allows at most one
			// weekday code, A10A for Monday through A16A for Sunday, gated by reminders[10..16].
			if (day.contains("Mon")) {
				if (MyApplication.reminders[10]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_montxt);
					reminders += "A10A";
				}
			} else if (day.contains("Tue")) {
				if (MyApplication.reminders[11]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_tuetxt);
					reminders += "A11A";
				}
			} else if (day.contains("Wed")) {
				if (MyApplication.reminders[12]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_wedtxt);
					reminders += "A12A";
				}
			} else if (day.contains("Thu")) {
				if (MyApplication.reminders[13]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_thutxt);
					reminders += "A13A";
				}
			} else if (day.contains("Fri")) {
				if (MyApplication.reminders[14]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_fritxt);
					reminders += "A14A";
				}
			} else if (day.contains("Sat")) {
				if (MyApplication.reminders[15]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_sattxt);
					reminders += "A15A";
				}
			} else if (day.contains("Sun")) {
				if (MyApplication.reminders[16]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_suntxt);
					reminders += "A16A";
				}
			}

			l_int.putExtra("THITHI", ReminderName);
			l_int.putExtra("ReminderName_day", ReminderName_day);
			l_int.putExtra("ReminderName_nak", ReminderName_nak);
			l_int.putExtra("reminders", reminders);
			l_int.putExtra("reminder_date", curYearMonth);
			// Carries the same PREVIOUS_DAY marker that is stored in preferences below.
			l_int.putExtra("Previousday_reminder", "PREVIOUS_DAY");

			// Each value goes both to preferences and to the matching MyApplication static,
			// keeping the two copies in step; hinduReceiverOnreceive writes the same keys, so a
			// later run of it overwrites these.
			preference.strictPutString("THITHI", ReminderName);
			MyApplication.reminderName = ReminderName;

			preference.strictPutString("ReminderName_day", ReminderName_day);
			MyApplication.reminderName_day = ReminderName_day;

			preference.strictPutString("ReminderName_nak", ReminderName_nak);
			MyApplication.reminderName_nak = ReminderName_nak;

			preference.strictPutString("hindu_reminders", reminders);
			MyApplication.hindu_reminders = reminders;


			preference.strictPutString("reminder_date",curYearMonth);
			MyApplication.reminder_date = curYearMonth;

			preference.strictPutString("previousday_reminder", "PREVIOUS_DAY");
			MyApplication.previousday_reminder = "PREVIOUS_DAY";

			String DAYPANCHANG = daypanchang + "~" + tyear + "~" + eYear + "~" + tday + "~" + day;
			// The notification is posted only when a name matched; otherwise the state above is
			// still stored, nothing is shown and SHOW_REMINDER keeps its earlier value.
			if (!ReminderName.equalsIgnoreCase("") || !ReminderName_day.equalsIgnoreCase("") || !ReminderName_nak .equalsIgnoreCase("")) {
				MyApplication.SHOW_REMINDER = "yes";
				preference.strictPutString("SHOW_REMINDER", MyApplication.SHOW_REMINDER);
				f_amngr.setAlertNotificationIntrusive(context, l_int);
				EasyTracker.send("app_action", "Hindu_PreviousDay_Receiver started reminder popup", userTrackInfo + " " + ReminderName + "|" + ReminderName_nak + "|" + ReminderName_day, 0, 3);
			}

			// Cleanup runs only on the success path; an exception earlier in the method skips it.
			try {
				f_dbhelper.close();
				if (f_cursor != null) f_cursor.close();
				f_cursor = null;
			} catch (Exception e) {
			}
		}
		catch (Throwable e) {
			// userTrackInfo, filled at the start of the method, is folded into the exception
			// description.
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}

	/**
	 * Handles today's entry. It counts the run, clears SHOW_REMINDER and reads today's row. It
	 * builds a festival line from the festival column plus every matching tithi name. It then
	 * posts either a non-intrusive panchang notification or, if any enabled reminder matched, an
	 * intrusive HinduEvent notification. The calendar-update check after the try block runs even
	 * when the body throws.
	 */
	public void hinduReceiverOnreceive(Context context, Intent intent) {
		try {
			constants = new Constants(context);
			f_dbhelper = new HinduDatabaseAdapter(context);
			cal = Calendar.getInstance();
			preference = new AppSharedPreference(context);

			AlertMngr f_amngr = new AlertMngr();

			// Captured before the query, so the update check at the end has them even if the
			// lookup fails.
			cur_year = cal.get(Calendar.YEAR);
			cur_month = cal.get(Calendar.MONTH);

			// Left empty here, whereas the previous-day method fills it from
			// Constants.userTrackDetails().
			userTrackInfo = "";
			EasyTracker.send("app_action", "HinduReceiver started", userTrackInfo, 0);
			visitCount = preference.getInt("s_visit_count", 0);
			visitCount++;
			preference.strictPutInt("s_visit_count", visitCount);
			// Cleared up front, so a run that throws later leaves SHOW_REMINDER empty instead of
			// holding the previous result.
			MyApplication.SHOW_REMINDER = "";
			preference.strictPutString("SHOW_REMINDER", MyApplication.SHOW_REMINDER);

			// Today's date, formatted as DD-MM-YYYY with the same padding as the previous-day
			// method.
			String remDate = "" + cal.get(Calendar.DATE);
			String curYear = "" + cal.get(Calendar.YEAR);
			String curMonth = "" + (cal.get(Calendar.MONTH) + 1);
			if (remDate.length() <= 1) remDate = "0" + remDate;
			if (curMonth.length() <= 1) curMonth = "0" + curMonth;
			String curYearMonth = remDate + "-" + curMonth + "-" + curYear;
			f_dbhelper.open();
			// For an APP_LANG outside the five listed codes, this default uses the h-prefixed
			// columns, whereas the previous-day method defaults to the t-prefixed ones.
			String STR_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders" +
							" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			if (MyApplication.APP_LANG.equalsIgnoreCase("tn")) {
				STR_SQL = "SELECT tdate, tmonth, activedate, tday, day, tdayfestival, tdayauspicious, tyear, tmuhurth, tdaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("en")) {
				STR_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("xt")) {
				STR_SQL = "SELECT tdate, temonth, activedate, day, day, tedayfestival, tdayauspicious, teyear, tmuhurth, tedaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("hi")) {
				STR_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			} else if (MyApplication.APP_LANG.equalsIgnoreCase("te")) {
				STR_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders" +
						" FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
			}


			try {
				f_cursor = f_dbhelper.getResultFromSelect(STR_SQL);
			} catch (Exception e) {
			}

			// Same 14-column layout as in the other method; these reads need the cursor already
			// positioned on a row.
			String activedate = f_cursor.getString(2);
			String day = f_cursor.getString(4);
			String tMonth = f_cursor.getString(1);
			String tday = f_cursor.getString(3);
			String tDate = f_cursor.getString(0);
			if (tDate.length() == 1)
				tDate = MyApplication.appContext.getResources().getString(R.string.hin_num0) + tDate;
			String eMonth = f_cursor.getString(10);
			eMonth = changeMonth(eMonth);
			String eDate = f_cursor.getString(11);
			if (eDate.length() == 1) eDate = "0" + eDate;

			String eYear = f_cursor.getString(12);
			String dayfestival = f_cursor.getString(5);
			String dayauspicious = f_cursor.getString(6);
			String tyear = f_cursor.getString(7);

			int muhurth = f_cursor.getInt(8);
			String daypanchang = f_cursor.getString(9);

			String txt_reminders = "";
			String txt_fes = "";

			// txt_fes starts from the festival column and becomes the notification body when no
			// reminder matches.
			if (dayfestival != null && !dayfestival.equalsIgnoreCase("")) {
				txt_fes += dayfestival;
			}
			String reminders = "";

			try {
				reminders = f_cursor.getString(13);
			} catch (Exception e) {
			}

			String FULL_PANCHA = daypanchang + "~" + tyear + "~" + eYear + "~" + tday + "~" + day + "~" + tMonth + "~" + eMonth + "~" + muhurth;

			String ReminderName = "", ReminderName_day = "", ReminderName_nak = "";

			// Every matching code adds its tithi name to txt_fes regardless of the user's
			// switches, skipping a name already present; the switches only control the reminder. A
			// non-empty txt_fes gets ", name" and an empty one gets " name", so an empty festival
			// column with code 100 gives a leading space.
			if (dayauspicious != null && !dayauspicious.equalsIgnoreCase("")) {
				if (dayauspicious.contains("100")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_amavasya))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_amavasya);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_amavasya))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_amavasya);
					}
					if (MyApplication.reminders[1]) {
						ReminderName = context.getResources().getString(R.string.hsr_amavasya);
						txt_reminders += "A1A";
					}
				}
				if (dayauspicious.contains("101")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_purnima))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_purnima);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_purnima))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_purnima);
					}
					if (MyApplication.reminders[2]) {
						ReminderName = context.getResources().getString(R.string.hsr_purnima);
						txt_reminders += "A2A";
					}
				}
				if (dayauspicious.contains("102")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_chaturthi))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_chaturthi);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_chaturthi))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_chaturthi);
					}
					if (MyApplication.reminders[3]) {
						ReminderName = context.getResources().getString(R.string.hsr_chaturthi);
						txt_reminders += "A3A";
					}
				}
				if (dayauspicious.contains("103")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_shashti))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_shashti);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_shashti))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_shashti);
					}
					if (MyApplication.reminders[4]) {
						ReminderName = context.getResources().getString(R.string.hsr_shashti);
						txt_reminders += "A4A";
					}
				}
				if (dayauspicious.contains("104")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_ashtami))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_ashtami);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_ashtami))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_ashtami);
					}
					if (MyApplication.reminders[5]) {
						ReminderName = context.getResources().getString(R.string.hsr_ashtami);
						txt_reminders += "A5A";
					}
				}
				if (dayauspicious.contains("105")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_navami))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_navami);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_navami))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_navami);
					}
					if (MyApplication.reminders[6]) {
						ReminderName = context.getResources().getString(R.string.hsr_navami);
						txt_reminders += "A6A";
					}
				}
				if (dayauspicious.contains("106")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_ekadashi))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_ekadashi);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_ekadashi))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_ekadashi);
					}
					if (MyApplication.reminders[7]) {
						ReminderName = context.getResources().getString(R.string.hsr_ekadashi);
						txt_reminders += "A7A";
					}
				}
				if (dayauspicious.contains("107")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_pradosham))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_pradosham);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_pradosham))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_pradosham);
					}
					if (MyApplication.reminders[8]) {
						ReminderName = context.getResources().getString(R.string.hsr_pradosham);
						txt_reminders += "A8A";
					}
				}
				if (dayauspicious.contains("108")) {
					if (txt_fes != null && !txt_fes.equalsIgnoreCase("") && !txt_fes.contains(context.getResources().getString(R.string.hsr_karthigai))) {
						txt_fes += ", " + context.getResources().getString(R.string.hsr_karthigai);
					} else if (!txt_fes.contains(context.getResources().getString(R.string.hsr_karthigai))) {
						txt_fes += " " + context.getResources().getString(R.string.hsr_karthigai);
					}
					if (MyApplication.reminders[9]) {
						ReminderName_nak = context.getResources().getString(R.string.hsr_karthigai);
						txt_reminders += "A9A";
					}
				}
			}
			if (day.contains("Mon")) {
				if (MyApplication.reminders[10]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_montxt);
					txt_reminders += "A10A";
				}
			} else if (day.contains("Tue")) {
				if (MyApplication.reminders[11]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_tuetxt);
					txt_reminders += "A11A";
				}
			} else if (day.contains("Wed")) {
				if (MyApplication.reminders[12]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_wedtxt);
					txt_reminders += "A12A";
				}
			} else if (day.contains("Thu")) {
				if (MyApplication.reminders[13]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_thutxt);
					txt_reminders += "A13A";
				}
			} else if (day.contains("Fri")) {
				if (MyApplication.reminders[14]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_fritxt);
					txt_reminders += "A14A";
				}
			} else if (day.contains("Sat")) {
				if (MyApplication.reminders[15]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_sattxt);
					txt_reminders += "A15A";
				}
			} else if (day.contains("Sun")) {
				if (MyApplication.reminders[16]) {
					ReminderName_day = context.getResources().getString(R.string.hsr_suntxt);
					txt_reminders += "A16A";
				}

			}
			// Built unconditionally because it is also the target of the final intrusive
			// notification; the block below swaps in an intent with the same class and flags when
			// column 13 is non-empty.
			Intent l_int = new Intent(context, HinduEvent.class);
			l_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			l_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (reminders != null && !reminders.equalsIgnoreCase("")) {
				l_int = new Intent(context, HinduEvent.class);
				l_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				l_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String value[] = reminders.split("~");
			}
			// Each name assignment above is paired with a code append, so txt_reminders is empty
			// exactly when all three names are. On a run that completes, exactly one of this
			// branch and the intrusive notification at the end fires.
			if (txt_reminders.equalsIgnoreCase("")) {
				Intent day_pachang = new Intent(context, HinduDayPachangPopup.class);
				day_pachang.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				day_pachang.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				show_reminder = "no";
				EasyTracker.send("app_action", "Hindu_Today_Receiver started HinduDayPachangPopup", userTrackInfo, 0);
				// setNotification(true) precedes the non-intrusive alert here, and
				// setNotification(false) precedes the intrusive one at the end.
				f_amngr.setNotification(true);
				// For languages other than hi and en the subtext is native date, month and
				// weekday, so tDate "05", month M and weekday W give "05 M, W". For hi and en it
				// is weekday, then year followed by the hin_year label.
				if (!MyApplication.APP_LANG.equalsIgnoreCase("hi") && !MyApplication.APP_LANG.equalsIgnoreCase("en")) {
					f_amngr.setAlertNotificationHinduNonIntrusive(context, "" + context.getString(R.string.app_allinone), txt_fes, tDate + " " + tMonth + ", " + tday, day_pachang, 1104);
				} else {
					f_amngr.setAlertNotificationHinduNonIntrusive(context, "" + context.getString(R.string.app_allinone), txt_fes, tday + ", " + tyear + " " + context.getResources().getString(R.string.hin_year), day_pachang, 1104);
				}
			}
			// The extras go onto l_int only in this case; the reminders extra carries the computed
			// codes, not column 13.
			if (!txt_reminders.equalsIgnoreCase("")) {

				l_int.putExtra("THITHI", ReminderName);
				l_int.putExtra("ReminderName_day", ReminderName_day);
				l_int.putExtra("ReminderName_nak", ReminderName_nak);
				l_int.putExtra("reminders", txt_reminders);
				l_int.putExtra("reminder_date", curYearMonth);

				show_reminder = "yes";
				EasyTracker.send("app_action", "Hindu_Today_Receiver started reminder popup", userTrackInfo + " " + ReminderName + "|" + ReminderName_nak + "|" + ReminderName_day, 0, 3);
			}

			preference.strictPutString("THITHI", ReminderName);
			MyApplication.reminderName = ReminderName;

			preference.strictPutString("ReminderName_day", ReminderName_day);
			MyApplication.reminderName_day = ReminderName_day;

			preference.strictPutString("ReminderName_nak", ReminderName_nak);
			MyApplication.reminderName_nak = ReminderName_nak;

			// The preference and static receive the raw column-13 value, while the intent extra
			// above carries the computed codes.
			preference.strictPutString("hindu_reminders", reminders);
			MyApplication.hindu_reminders = reminders;

			preference.strictPutString("reminder_date",curYearMonth);
			MyApplication.reminder_date = curYearMonth;

			// TODAY marks the stored state as written by this same-day receiver, replacing any
			// PREVIOUS_DAY marker.
			preference.strictPutString("previousday_reminder", "TODAY");
			MyApplication.previousday_reminder = "TODAY";
			l_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			l_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// One of the two branches above always sets show_reminder, so this stores this run's
			// "yes" or "no".
			MyApplication.SHOW_REMINDER = show_reminder;
			preference.strictPutString("SHOW_REMINDER", show_reminder);
			if (!ReminderName.equalsIgnoreCase("") || !ReminderName_day.equalsIgnoreCase("") || !ReminderName_nak .equalsIgnoreCase("")) {
				f_amngr.setNotification(false);
				f_amngr.setAlertNotificationIntrusive(context, l_int);
			}

			try {
				f_dbhelper.close();
				if (f_cursor != null) f_cursor.close();
				f_cursor = null;
			} catch (Exception e) {
			}
		}
		catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	    // Runs outside the try/catch, so even a failed lookup reaches it. When DOWNLOAD_CALENDAR
	    // is set but not "yes", the update service starts only when cur_year and cur_month equal
	    // MAX_YEAR and MAX_MONTH, and that run flips the flag to "yes". When the flag is null or
	    // already "yes", the service starts on every run.
	    if(MyApplication.DOWNLOAD_CALENDAR!=null && !MyApplication.DOWNLOAD_CALENDAR.equalsIgnoreCase("yes")) {
			if(cur_year==MyApplication.MAX_YEAR && cur_month==MyApplication.MAX_MONTH) {
				MyApplication.DOWNLOAD_CALENDAR = "yes";
				preference.strictPutString("DOWNLOAD_CALENDAR","yes");
				Constants constants = new Constants(context);
				constants.startServerUpdateServcie(context);
			}
		} else {
			Constants constants = new Constants(context);
			constants.startServerUpdateServcie(context);
		}
	}

	/**
	 * Returns the first three characters, so a value starting "Jan" gives "Jan". A null or shorter
	 * value throws, and inside the receivers the outer catch absorbs it.
	 */
	public String changeMonth(String month) {
		String temp = "";
		for (int i = 0; i < 3; i++) {
			temp += month.charAt(i);
		}
		return temp;
	}

	/**
	 * Relies on the context and preference set by the constructor. Scans the installed
	 * applications for either of two package names and stores the inverse as SHOW_HINDU_POPUP, so
	 * the popup is enabled only when neither is found.
	 */
	public void isHinduCalendarInstalled() {
		final List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		ApplicationInfo packageInfo;
		// The break on a match stops the else branch from resetting the flag, so the result is
		// true if any listed package matches.
		for (int i = 0; i < packages.size(); i++) {
			packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase("daily.tamil.calendar") || packageInfo.packageName.equalsIgnoreCase("daily.telugu.calendar")) {
				is_hinud_nn_install = true;
				break;
			} else
				is_hinud_nn_install = false;

		}
		// Written to both the static and preferences, so readers of either copy see the same
		// value.
		if (is_hinud_nn_install) {
			MyApplication.SHOW_HINDU_POPUP = false;
			preference.strictPutBoolean("SHOW_HINDU_POPUP", MyApplication.SHOW_HINDU_POPUP);
		} else {
			MyApplication.SHOW_HINDU_POPUP = true;
			preference.strictPutBoolean("SHOW_HINDU_POPUP", MyApplication.SHOW_HINDU_POPUP);
		}
	}
}
