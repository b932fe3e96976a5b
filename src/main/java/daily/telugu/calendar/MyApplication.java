package daily.telugu.calendar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import daily.telugu.calendar.database.DataBaseHelper;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.util.UUID;

/**
 * The Application: holds the app-wide state that the screens, receivers and services share, and
 * restores every stored part of it from preferences when the process starts.
 */
public class MyApplication extends Application {

	/**
	 * These statics last only as long as the process. The ones with a preference key are reloaded
	 * by restorePreferences on each start, and the rest go back to their initializers.
	 */
	public static Context appContext;
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	public static Typeface APP_FONT;

	// Actions and features named in the broadcasts
	public static final String HINDU_TODAY = "HINDU_TODAY";
	public static final String HINDU_PREVIOUS_DAY = "HINDU_PREVIOUS_DAY";
	public static final String HINDU_FEATURE = "HINDU_CALENDAR";
	public static final String REMINDER_SWITCH_ON = "REMINDER_SWITCH_ON";
	public static final String REMINDER_SWITCH_OFF = "REMINDER_SWITCH_OFF";
	public static int D_APP_LOG_LEVEL = 3;

	// Language
	public static String APP_LANG = "te";
	public static String APP_LANG_COUNTRY = "IN";

	// Ad switches
	public static String AD_HINDUDAYPACHANG_POPUP_BANNER = "yes";
	public static String AD_HINDUEVENT_POPUP_BANNER = "yes";

	// Device and user
	public static String ANDROID_ID = "";
	public static String PHONE_IMEI_NO = "";
	public static String PHONE_INSTALLATION_ID = "";
	public static String PHONE_EMAIL = "";
	public static String PHONE_MOBILE = "";
	public static String R_DEVICE_NAME = "";
	public static String USER_NAME = "";
	public static String USER_EMAIL = "";
	public static String USER_MOBILE = "";
	public static String USER_ID = "";
	public static String USER_SERVER_ID = "";
	public static String CURRENT_LOCATION = "";
	public static String GCM_token = "";

	// Payment
	public static int USER_PAYMENT_STATUS = 0;
	public static long PAYMENT_EXPIRY_TIME = 0;
	public static String PAID_USER_NAME = "";

	// Calendar database
	public static String HINDU_CAL_READY = "";
	public static String HINDU_DB_READY = "";
	public static String WAITING = "";
	public static String COPY_FAILED = "";
	public static String FIRST_TIME_LOADED = "";
	public static String DOWNLOAD_CALENDAR = "no";
	public static String DOWNLOAD_SERVER_ATTEMPT = "no";
	public static int MAX_MONTH = 0;
	public static int MAX_YEAR = 0;
	public static int MIN_MONTH = 0;
	public static int MIN_YEAR = 0;

	// Today's panchang
	public static String DAYPANCHANG = "";
	public static String ENGDATE = "";
	public static String TAMDATE = "";
	public static String FESTIVAL = "";
	public static String DAYAUSPICIOUS = "";

	// Reminders; slots 1 to 16 are the switches of HinduReminder
	public static boolean[] reminders = new boolean[17];
	public static String FIRST_TIME_REMINDER_SELECTION = "";
	public static String SHOW_REMINDER = "";
	public static String reminderName = "";
	public static String reminderName_day = "";
	public static String reminderName_nak = "";
	public static String hindu_reminders = "";
	public static String reminder_date = "";
	public static String previousday_reminder = "";

	// Alarms and broadcasts
	public static long NEXT_HINDUTODAY_ALARM_TIME = 0;
	public static long NEXT_HINDUPRE_DAY_ALARM_TIME = 0;
	public static long NEXT_TIMEBOUND_ALARM_TIME = 0;
	public static long ONE_TIME_UNLOCK_EVENT = 0;
	public static long OWN_BROADCAST_TIME = 0;
	public static long NEXT_APP_PROMOTION_CALL = 0;
	public static String HINDU_CALENDAR_BROADCAST_TIME_LIST = "";
	public static String BOOT_READY = "";

	// Popups and screens
	public static String UNLOCK_RECEIVER_POPUP_LIST = "";
	public static Intent SHOW_CURRENT_POPUP_INTENT = null;
	public static int SHOW_CURRENT_POPUP_ID = 0;
	public static boolean SHOW_HINDU_POPUP = true;
	public static String APP_READY_NOTIFY_POPUP = "";
	public static String UiUpdatePending = "no";
	public static boolean BACK_PRESSED = false;
	public static boolean end_popup_shown = false;
	public static int popupDisplayCount = 0;
	public static int OnToastPending = 0;
	public static int OffToastPending = 0;
	public static int RECORDED_CALLS_COUNT = 0;

	public static Context getMyContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is kept here instead of an activity, so holding it in a static
		// keeps no screen alive.
		appContext = getApplicationContext();
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		APP_FONT = Typeface.DEFAULT;

		AppSharedPreference preference = new AppSharedPreference(this);
		// Constants keeps the preference that setMyLocale writes through
		new Constants(this);
		// This must run before setMyLocale reads APP_LANG and before the HINDU_CAL_READY check
		// below. Otherwise both would see the field defaults, and the database copy would run even
		// when a copy is already recorded.
		restorePreferences(preference);

		// device and installation ids
		R_DEVICE_NAME = Build.MODEL;
		ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure.getString can return null. The empty string keeps the length check below
		// from throwing.
		if (ANDROID_ID == null) ANDROID_ID = "";
		PHONE_INSTALLATION_ID = preference.getString("installation_id", "");
		// The id is made once per install and stored, so later starts read back the same id
		// instead of making a new one.
		if (PHONE_INSTALLATION_ID.equals("")) {
			PHONE_INSTALLATION_ID = UUID.randomUUID().toString();
			preference.strictPutString("installation_id", PHONE_INSTALLATION_ID);
		}
		// An id of four characters or fewer, including the empty one set above, falls back to the
		// installation id.
		PHONE_IMEI_NO = ANDROID_ID.length() > 4 ? ANDROID_ID : PHONE_INSTALLATION_ID;

		Constants.setMyLocale(APP_LANG, APP_LANG_COUNTRY);

		// first start: copy the bundled calendar database
		if (!HINDU_CAL_READY.equalsIgnoreCase("yes")) {
			try {
				new DataBaseHelper(this);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The defaults match the field initializers, so a fresh install ends with the declared values.
	 * Some keys differ from the field names, and renaming a key loses what was stored under it.
	 * DOWNLOAD_SERVER_ATTEMPT, OWN_BROADCAST_TIME and the popup intent fields are not restored
	 * here.
	 */
	private void restorePreferences(AppSharedPreference preference) {
		APP_LANG = preference.getString("APP_LANG", "te");
		APP_LANG_COUNTRY = preference.getString("APP_LANG_COUNTRY", "IN");
		USER_NAME = preference.getString("s_user_name", "");
		GCM_token = preference.getString("GCM_token", "");
		USER_PAYMENT_STATUS = preference.getInt("USER_PAYMENT_STATUS", 0);
		PAYMENT_EXPIRY_TIME = preference.getLong("PAYMENT_EXPIRY_TIME", 0);
		PAID_USER_NAME = preference.getString("PAID_USER_NAME", "");
		HINDU_CAL_READY = preference.getString("HINDU_CAL_READY", "");
		HINDU_DB_READY = preference.getString("HINDU_DB_READY", "");
		WAITING = preference.getString("WAITING", "");
		COPY_FAILED = preference.getString("COPY_FAILED", "");
		FIRST_TIME_LOADED = preference.getString("first_time_loaded", "");
		DOWNLOAD_CALENDAR = preference.getString("DOWNLOAD_CALENDAR", "no");
		MAX_MONTH = preference.getInt("MAX_MONTH", 0);
		MAX_YEAR = preference.getInt("MAX_YEAR", 0);
		MIN_MONTH = preference.getInt("MIN_MONTH", 0);
		MIN_YEAR = preference.getInt("MIN_YEAR", 0);
		DAYPANCHANG = preference.getString("DAYPANCHANG", "");
		ENGDATE = preference.getString("ENGDATE", "");
		TAMDATE = preference.getString("TAMDATE", "");
		FESTIVAL = preference.getString("FESTIVAL", "");
		DAYAUSPICIOUS = preference.getString("DAYAUSPICIOUS", "");
		// Slots 1 to 16 read the keys hinduReminder1 to hinduReminder16. Slot 0 is never loaded.
		for (int i = 1; i < reminders.length; i++) {
			reminders[i] = preference.getBoolean("hinduReminder" + i);
		}
		SHOW_REMINDER = preference.getString("SHOW_REMINDER", "");
		// reminderName is stored under "THITHI", not under its own name.
		reminderName = preference.getString("THITHI", "");
		reminderName_day = preference.getString("ReminderName_day", "");
		reminderName_nak = preference.getString("ReminderName_nak", "");
		hindu_reminders = preference.getString("hindu_reminders", "");
		reminder_date = preference.getString("reminder_date", "");
		previousday_reminder = preference.getString("previousday_reminder", "");
		NEXT_HINDUTODAY_ALARM_TIME = preference.getLong("NEXT_HINDUTODAY_ALARM_TIME", 0);
		NEXT_HINDUPRE_DAY_ALARM_TIME = preference.getLong("NEXT_HINDUPRE_DAY_ALARM_TIME", 0);
		NEXT_TIMEBOUND_ALARM_TIME = preference.getLong("NEXT_TIMEBOUND_ALARM_TIME", 0);
		ONE_TIME_UNLOCK_EVENT = preference.getLong("ONE_TIME_UNLOCK_EVENT", 0);
		NEXT_APP_PROMOTION_CALL = preference.getLong("NEXT_APP_PROMOTION_CALL", 0);
		BOOT_READY = preference.getString("BOOT_READY", "");
		// This field is stored under "alert_notification_list".
		UNLOCK_RECEIVER_POPUP_LIST = preference.getString("alert_notification_list", "");
		SHOW_HINDU_POPUP = preference.getBoolean("SHOW_HINDU_POPUP", true);
		APP_READY_NOTIFY_POPUP = preference.getString("APP_READY_NOTIFY_POPUP", "");
	}
}
