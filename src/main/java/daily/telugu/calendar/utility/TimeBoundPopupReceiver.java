/*
 * Runs as a wakeful broadcast that reschedules its own next run, refreshes today's calendar
 * details and clears pending alert state. When the Hindu calendar data is ready, it reads today's
 * row, picking the columns by MyApplication.APP_LANG. Each value is kept both in a MyApplication
 * static and in AppSharedPreference under a matching key. It then cancels the alert notifications
 * and releases the wake lock through completeWakefulIntent.
 */
package daily.telugu.calendar.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.HinduDatabaseAdapter;

import java.util.Calendar;

public class TimeBoundPopupReceiver extends WakefulBroadcastReceiver {
	Constants constants;
	public static AppSharedPreference preference;
	/**
	 * Cursor and adapter are fields so the cleanup after both inner try blocks can close whatever
	 * was opened.
	 */
	private Cursor f_cursor = null;
	private HinduDatabaseAdapter f_dbhelper = null;
	private String userTrackInfo = "";
	static Calendar cal ;	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			MyStrictMode l_strict = new MyStrictMode();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				l_strict.enableStrictMode();
			}
			f_dbhelper = new HinduDatabaseAdapter(context);
			preference = new AppSharedPreference(context);
			constants = new Constants(context);

			userTrackInfo = Constants.userTrackDetails();
			
			// Kept in the static and in preferences; UnlockReceiver compares the current time
			// against this static.
			MyApplication.NEXT_TIMEBOUND_ALARM_TIME = constants.nextAlarmTimeCreate(0, 1);
			preference.strictPutLong("NEXT_TIMEBOUND_ALARM_TIME", MyApplication.NEXT_TIMEBOUND_ALARM_TIME);
			
			EasyTracker.send("app_action", "TimeBoundPopupReceiver started", userTrackInfo, 0L );
			
			cal = Calendar.getInstance();
			int date = cal.get(Calendar.DATE);
			String remDate = "" + date;
			
			String curYear = "" + cal.get(Calendar.YEAR);
			
			// Calendar.MONTH counts from 0, so one is added to get 1 to 12.
			int month = cal.get(Calendar.MONTH) + 1;
			String curMonth = "" + month;

			// Day and month are zero-padded to two digits; day 5 of the third month gives "05-03-"
			// followed by the four-digit year.
			if (remDate.length() <= 1)
				remDate = "0" + remDate;

			if (curMonth.length() <= 1)
				curMonth = "0" + curMonth;

			String curYearMonth = remDate + "-" + curMonth + "-" + curYear;
			try{
				if (MyApplication.HINDU_CAL_READY.equalsIgnoreCase("yes")) {
					f_dbhelper.open();
					// The LIKE pattern has only a leading %, so it matches cdate values ending in
					// today's dd-MM-yyyy string. The default columns stay in use when APP_LANG
					// matches no branch, and "en" selects the same columns as the default.
					String str_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";	
					if (MyApplication.APP_LANG.equalsIgnoreCase("tn")) {
						str_SQL = "SELECT tdate, tmonth, activedate, tday, day, tdayfestival, tdayauspicious, tyear, tmuhurth, tdaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
					}
					else if (MyApplication.APP_LANG.equalsIgnoreCase("en")) {
						str_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";
					}
					else if (MyApplication.APP_LANG.equalsIgnoreCase("xt")) {
						str_SQL = "SELECT tdate, temonth, activedate, day, day, tedayfestival, tdayauspicious, teyear, tmuhurth, tedaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";	
					}
					else if (MyApplication.APP_LANG.equalsIgnoreCase("hi")) {
						str_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";	
					}
					else if (MyApplication.APP_LANG.equalsIgnoreCase("te")) {
						// "te" reads the same columns as "hi".
						str_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%" + curYearMonth + "' ORDER BY cdate;";	
					}
					// Fields are read by index from the cursor's current row, so every SELECT
					// above must keep the same column order.
					f_cursor = f_dbhelper.getResultFromSelect(str_SQL);
					if (f_cursor != null) {
						String activedate = f_cursor.getString(2);
						String day = f_cursor.getString(4);
						String tMonth = f_cursor.getString(1);
						String tday = f_cursor.getString(3);
						String tDate = f_cursor.getString(0);
						// A one-character local date gets the hin_num0 string resource as its
						// prefix instead of "0".
						if (tDate.length() == 1) {
							tDate = MyApplication.appContext.getResources().getString(R.string.hin_num0) +  tDate;
						}
						String eMonth = f_cursor.getString(10);
						String eDate = f_cursor.getString(11);
						if (eDate.length() == 1)
							eDate = "0" + eDate;
						String eYear = f_cursor.getString(12);
						String dayfestival = f_cursor.getString(5);
						String dayauspicious = f_cursor.getString(6);
						String tyear = f_cursor.getString(7);
						int muhurth = f_cursor.getInt(8);
						String daypanchang = f_cursor.getString(9);
						String txt_fes = "";
						if (dayfestival != null
								&& !dayfestival.equalsIgnoreCase("")) {
							txt_fes = txt_fes + dayfestival;
						}
						try{
							f_cursor.getString(13);
						}catch(Exception ee){
							
						}
						// Packs eight fields with "~" separators in this fixed order: panchang,
						// local year, English year, column 3 day, column 4 day, local month,
						// English month, muhurth.
						MyApplication.DAYPANCHANG = daypanchang + "~" + tyear + "~" + eYear + "~" + tday + "~" + day + "~" + tMonth + "~" + eMonth + "~" + muhurth;
						preference.strictPutString("DAYPANCHANG", MyApplication.DAYPANCHANG);
						MyApplication.ENGDATE = eDate;
						preference.strictPutString("ENGDATE", MyApplication.ENGDATE);
						MyApplication.TAMDATE = tDate;
						preference.strictPutString("TAMDATE", MyApplication.TAMDATE);
						MyApplication.FESTIVAL = txt_fes;
						preference.strictPutString("FESTIVAL", MyApplication.FESTIVAL);
						MyApplication.DAYAUSPICIOUS = dayauspicious;
						preference.strictPutString("DAYAUSPICIOUS", MyApplication.DAYAUSPICIOUS);
					}
				}
			}catch (Throwable t) {
				EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
			}
			try {
				// Resets the recorded-call counter, cancels notification IDs 1101 through 1104,
				// then drops the pending popup intent and popup lists, so UnlockReceiver has no
				// popup to relaunch.
				MyApplication.RECORDED_CALLS_COUNT = 0;
				for (int l_i = 1101; l_i <=1104; l_i++) {
					NotificationManager l_mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					l_mgr.cancel(l_i);
				}
				MyApplication.SHOW_CURRENT_POPUP_INTENT = null;
				MyApplication.UNLOCK_RECEIVER_POPUP_LIST = "";
				preference.strictPutString("alert_notification_list","");
			} catch (Throwable t) {
				EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
			}
			if (f_cursor != null)
				f_cursor.close();
			if (f_dbhelper != null)
				f_dbhelper.close();
			// completeWakefulIntent runs on the success path and in the outer catch, so the wake
			// lock held for this broadcast is released either way.
			completeWakefulIntent(intent);
		} catch (Throwable t) {
			completeWakefulIntent(intent);
			EasyTracker.sendException(	new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
		}
	}
}
