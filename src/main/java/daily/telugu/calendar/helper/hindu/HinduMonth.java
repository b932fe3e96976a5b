/*
 * Shows one month of Hindu calendar days as a list, loaded from the calendar table for the month
 * held in the static Calendar cal. The arrow buttons move cal by one month and start a backGround
 * task; onStart, onResume (when MyApplication.UiUpdatePending is "yes") and the local broadcast
 * "HINDU_REMINDER_STATUS_CHANGED" start one too. doInBackground posts the header text, picks a
 * column set by app language, queries the month's rows and builds a HinduMonthAdapter.
 * onPostExecute adds a footer once, attaches the adapter, scrolls to cal's day in default view and
 * sets arrow visibility from the MIN/MAX year and month. dayPanchang copies a row's texts into an
 * intent for the day panchang screen.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;

import daily.telugu.calendar.AppGlobalProp;
import daily.telugu.calendar.CustomTextView;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.HinduDatabaseAdapter;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Exceptions in the lifecycle and click methods are caught and reported through EasyTracker rather
 * than rethrown.
 */
public class HinduMonth extends Activity {

	private HinduDatabaseAdapter f_dbhelper = null;
	/**
	 * Cursor for the shown month; each load replaces it and onStop closes it.
	 */
	private Cursor f_cursor = null;
	private HinduMonthAdapter f_adapter = null;
	private int rowCount = 0;
	/**
	 * Lives on the activity, so the footer is added by the first load only and later loads reuse
	 * it.
	 */
	private boolean footerAdded = false;

	static String nakshatra = "not set";
	static String thithi = "not set";
	static String yamastart = "not set";
	String[] english_month;
	CustomTextView currentMonthYear;
	static String yamaend = "not set";
	static String kulistart = "not set";
	static String kuliend = "not set";
	static String raghustart = "not set";
	static String raghuend = "not set";
	static String sunrise = "not set";
	static String sunset = "not set";
	ImageView dec, inc;
	static String city = "";
	/**
	 * Static, so it is shared by every instance; each onCreate resets it to the current date.
	 */
	static Calendar cal;
	/**
	 * True means the next load scrolls to cal's day; arrow presses clear it and onStop sets it
	 * again.
	 */
	static boolean defaultView = true;
	static boolean monthchange = false;
	static ArrayList<String> tithiArr = null;
	static ArrayList<String> tithiArr2 = null;
	private HinduReminderStatusReceiver hinduReminderStatusReceiver = null;
	private PopupWindow l_popup;

	private String userTrackInfo = "";

	AppSharedPreference pref;
	Constants constants;

	private int f_arrsize = 0;
	private int f_mylocpnt = 0;
	private String f_locval = "";
	private Hashtable<String, String> f_allloc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Strict mode is enabled only from API 9 (GINGERBREAD) upward.
			MyStrictMode l_strict = new MyStrictMode();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				l_strict.enableStrictMode();
			super.onCreate(savedInstanceState);
			try {
				// A failure here is ignored and pref stays null.
				pref = new AppSharedPreference(this);
			} catch (Exception e) {
			}

			// When the default uncaught handler is Analytics' ExceptionReporter, crash reports are
			// described by AnalyticsExceptionParser.
			java.lang.Thread.UncaughtExceptionHandler uncaughtExceptionHandler = java.lang.Thread
					.getDefaultUncaughtExceptionHandler();
			if (uncaughtExceptionHandler instanceof ExceptionReporter) {
				ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
				exceptionReporter
						.setExceptionParser(new AnalyticsExceptionParser());
			}

			setContentView(R.layout.hindu_month_layout);
			l_strict.trackVisitedPages(this.getClass().getSimpleName());

			english_month = getResources().getStringArray(R.array.english_month);

			cal = Calendar.getInstance();

			dec = (ImageView) this.findViewById(R.id.decrementHindu);
			inc = (ImageView) this.findViewById(R.id.incrementHindu);

			dec.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Day is pinned to 1, so after an arrow press the selected row would be the
					// first; the arrow stays hidden until onPostExecute decides its visibility,
					// blocking repeat presses while a load runs.
					cal.add(Calendar.MONTH, -1);
					monthchange = true;
					defaultView = false;
					cal.set(Calendar.DAY_OF_MONTH, 1);
					new backGround().execute("");
					dec.setVisibility(View.INVISIBLE);
				}
			});
			inc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cal.add(Calendar.MONTH, 1);
					monthchange = true;
					defaultView = false;
					cal.set(Calendar.DAY_OF_MONTH, 1);
					new backGround().execute("");
					inc.setVisibility(View.INVISIBLE);

				}
			});

			constants = new Constants(this);
			// Included in every exception report this class sends.
			userTrackInfo = Constants.userTrackDetails();
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
	}

	/**
	 * Reads the texts of the tapped row's views; engDate and tamDate keep only the part before the
	 * first space, e.g. "12 Monday" becomes "12". Splitting empty text gives [""], so index 0
	 * exists.
	 */
	public void dayPanchang(View v) {
		try {
			TextView daypanchang = (TextView) v.findViewById(R.id.daypanchang);
			TextView engDate = (TextView) v.findViewById(R.id.engDate);
			TextView tamDate = (TextView) v.findViewById(R.id.tamDate);
			TextView festival = (TextView) v.findViewById(R.id.festival);
			TextView txt_dayauspicious = (TextView) v
					.findViewById(R.id.dayauspicious);

			String day_panchang = daypanchang.getText().toString();
			String eng_date = engDate.getText().toString();
			String tam_date = tamDate.getText().toString();
			String festival1 = festival.getText().toString();
			String dayauspicious = txt_dayauspicious.getText().toString();

			String[] eng_date_arr = eng_date.split(" ");
			String[] tam_date_arr = tam_date.split(" ");

			// Constructing a new Intent for storing the key value for calling
			// the new activity
			Intent intent = new Intent(this, HinduDayPachangActivity1.class);
			intent.putExtra("daypanchang", day_panchang);
			intent.putExtra("engDate", eng_date_arr[0]);
			intent.putExtra("tamDate", tam_date_arr[0]);
			intent.putExtra("festival", festival1);
			intent.putExtra("dayauspicious", dayauspicious);

			startActivity(intent);// Calling the new activity
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
	}

	/**
	 * Called from doInBackground, so the header update is posted to the UI thread. english_month
	 * is indexed by Calendar.MONTH, which starts at 0: March 2015 shows english_month[2] + "
	 * 2015".
	 */
	public void changeMonth() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					currentMonthYear
							.setText(english_month[cal.get(cal.MONTH)] + " "
									+ cal.get(cal.YEAR));
				}
			}
		});
	}

	/**
	 * Switches the parent TabActivity to tab index 1; a parent of another type fails the cast and
	 * is reported.
	 */
	public void toggleInnerClock1(View v) {
		try {
			TabActivity tabs = (TabActivity) this.getParent();
			tabs.getTabHost().setCurrentTab(1);
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
	}

	public void closeMyPopup(View v) {
		try {
			if (l_popup != null) {
				l_popup.dismiss();
			}
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
	}

	public void focusMyPopup(View v) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			EasyTracker.screen_name = getResources()
					.getString(R.string.helper_hindu_hinduMonth);
			EasyTracker.activityStart(this);
			// Every start reloads the month.
			new backGround().execute("");
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.activityStop(this);
			// Combined with the day-1 pin from arrow presses, a return after browsing scrolls to
			// the first row.
			defaultView = true;
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
		try {
			// Closed on stop; the load in onStart opens a new cursor.
			if (f_cursor != null)
				f_cursor.close();
			f_cursor = null;
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			currentMonthYear = (CustomTextView) this
					.findViewById(R.id.currentHinduMonth);
			// onPostExecute sets this flag to "no", so a reload happens here only when other code
			// asks for one.
			if (MyApplication.UiUpdatePending.equalsIgnoreCase("yes")) {
				new backGround().execute("");
			}
			IntentFilter hindu_reminder_status_changed = new IntentFilter(
					"HINDU_REMINDER_STATUS_CHANGED");
			// A new receiver replaces the one of the previous resume.
			LocalBroadcastManager.getInstance(HinduMonth.this)
					.unregisterReceiver(hinduReminderStatusReceiver);
			hinduReminderStatusReceiver = new HinduReminderStatusReceiver();
			LocalBroadcastManager.getInstance(HinduMonth.this)
					.registerReceiver(hinduReminderStatusReceiver,
							hindu_reminder_status_changed);

			try {
				// Failures of the app-activation event are ignored.
				AppEventsLogger.activateApp(this, AppGlobalProp.App_Id);
			} catch (Exception e) {
			}
		} catch (Throwable t) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo, t), false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the receiver registered in the last onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(hinduReminderStatusReceiver);
		super.onDestroy();
	}

	private class HinduReminderStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Any reminder change reloads the whole month.
			new backGround().execute("");
		}
	}

	class backGround extends AsyncTask<String, String, String> {
		ListView list;
		/**
		 * Day of month of cal, used as the list position after the load.
		 */
		int intCurDate = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Looked up on the UI thread before the background work starts.
			list = (ListView) findViewById(R.id.hinduList);

		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				changeMonth();

				// Locale.US keeps ASCII digits; March 2015 gives "-03-2015", and LIKE '%-03-2015'
				// matches cdate values ending in that month and year.
				SimpleDateFormat sdfDate2 = new SimpleDateFormat("-MM-yyyy",
						Locale.US);
				String curYearMonth = sdfDate2.format(cal.getTime());
				String curDate = "" + cal.get(Calendar.DAY_OF_MONTH);
				intCurDate = Integer.parseInt(curDate);

				f_dbhelper = new HinduDatabaseAdapter(HinduMonth.this);
				// When the calendar is not ready no query runs and f_adapter keeps its previous
				// value, null on the first load.
				if (MyApplication.HINDU_CAL_READY.equalsIgnoreCase("yes")) {
					f_dbhelper.open();
					// Default column set; codes "tn", "en", "xt", "hi" and "te" replace it, and
					// any other code keeps it. "hi" and "te" select 16 columns with an extra
					// engmonth, the others 15.
					String str_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders, month  FROM calendar WHERE cdate LIKE '%"
							+ curYearMonth + "' ORDER BY cdate;";
					if (MyApplication.APP_LANG.equalsIgnoreCase("tn")) {
						str_SQL = "SELECT tdate, tmonth, activedate, tday, day, tdayfestival, tdayauspicious, tyear, tmuhurth, tdaypanchang, engmonth, date, year, reminders, month FROM calendar WHERE cdate LIKE '%"
								+ curYearMonth + "' ORDER BY cdate;";

					} else if (MyApplication.APP_LANG.equalsIgnoreCase("en")) {

						str_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders, month FROM calendar WHERE cdate LIKE '%"
								+ curYearMonth + "' ORDER BY cdate;";

					} else if (MyApplication.APP_LANG.equalsIgnoreCase("xt")) {
						str_SQL = "SELECT tdate, temonth, activedate, day, day, tedayfestival, tdayauspicious, teyear, tmuhurth, tedaypanchang, engmonth, date, year, reminders, month FROM calendar WHERE cdate LIKE '%"
								+ curYearMonth + "' ORDER BY cdate;";

					} else if (MyApplication.APP_LANG.equalsIgnoreCase("hi")) {
						str_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, hemonth, date, year, reminders, month, engmonth  FROM calendar WHERE cdate LIKE '%"
								+ curYearMonth + "' ORDER BY cdate;";
					} else if (MyApplication.APP_LANG.equalsIgnoreCase("te")) {

						str_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, hemonth, date, year, reminders, month, engmonth  FROM calendar WHERE cdate LIKE '%"
								+ curYearMonth + "' ORDER BY cdate;";
					}
					// The same query is tried once more if the first call throws; a second failure
					// leaves f_cursor unchanged.
					try {
						f_cursor = f_dbhelper.getResultFromSelect(str_SQL);
					} catch (Exception e) {
						try {

							f_cursor = f_dbhelper.getResultFromSelect(str_SQL);

						} catch (Exception e1) {
						}
					}

					rowCount = f_cursor.getCount();
					// The adapter is built here but attached to the list only in onPostExecute on
					// the UI thread.
					f_adapter = new HinduMonthAdapter(HinduMonth.this,
							f_cursor);

				}
				f_dbhelper.close();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The footer is inflated against the list for layout params but not attached at
				// inflate time.
				if (!footerAdded) {
					LayoutInflater l_inflater = getLayoutInflater();
					ViewGroup l_footer = (ViewGroup) l_inflater.inflate(
							R.layout.hindu_month_footer, list, false);
					list.addFooterView(l_footer, null, false);
					list.setAdapter(null);
					footerAdded = true;
				}
				list.setAdapter(f_adapter);
				// Re-attaching the adapter on every load refreshes the list with the new cursor.
				f_adapter.notifyDataSetChanged();
				// Row position is day minus one, e.g. day 15 selects position 14, matching one row
				// per day in cdate order.
				if (defaultView) {
					list.setSelection(intCurDate - 1);
				}

				// The second check decides the result: dec ends hidden only when cal is at exactly
				// MIN_YEAR and MIN_MONTH, and visible otherwise.
				if (cal.get(cal.YEAR) < MyApplication.MIN_YEAR) {
					dec.setVisibility(View.INVISIBLE);
				} else {
					dec.setVisibility(View.VISIBLE);
				}
				if (cal.get(cal.YEAR) == MyApplication.MIN_YEAR) {
					if (cal.get(cal.MONTH) == MyApplication.MIN_MONTH) {
						dec.setVisibility(View.INVISIBLE);
					} else {
						dec.setVisibility(View.VISIBLE);
					}
				} else {
					dec.setVisibility(View.VISIBLE);
				}
				// Likewise inc ends hidden only at exactly MAX_YEAR and MAX_MONTH.
				if (cal.get(cal.YEAR) > MyApplication.MAX_YEAR) {
					inc.setVisibility(View.INVISIBLE);
				} else {
					inc.setVisibility(View.VISIBLE);
				}
				if (cal.get(cal.YEAR) == MyApplication.MAX_YEAR) {
					if (cal.get(cal.MONTH) == MyApplication.MAX_MONTH) {
						inc.setVisibility(View.INVISIBLE);
					} else {
						inc.setVisibility(View.VISIBLE);
					}
				} else {
					inc.setVisibility(View.VISIBLE);
				}
				// Marks the requested reload as done so onResume does not repeat it.
				MyApplication.UiUpdatePending = "no";
				super.onPostExecute(result);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The activity is finished before the default back handling runs.
			finish();
			super.onBackPressed();
		} catch (Exception e) {
			AnalyticsExceptionParser l_exceptparse = new AnalyticsExceptionParser();
			EasyTracker.sendException(
					l_exceptparse.getDescription(userTrackInfo + "", e), false);
		}
	}
}
