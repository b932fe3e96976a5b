/*
 * Shows a popup with one day's Hindu panchang: a "~"-separated record, taken from intent extras or
 * from cached values in MyApplication, is split and spread over text rows and icons, and rows are
 * hidden when their fields are empty. onCreate either renders at once or first runs LoadTodayData,
 * which waits for a background load and then calls updateUI on the UI thread. onStart sets up an
 * IabHelper and, for paid users whose stored expiry has passed, re-queries the subscription and
 * rewrites the status and expiry in both MyApplication and shared preferences. Upgrade buttons go
 * through a Google account picker before the subscription purchase flow. Close buttons cancel
 * notifications 1101 to 1104 and may show an interstitial ad.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.common.AccountPicker;

import daily.telugu.calendar.AppBasePopupActivity;
import daily.telugu.calendar.AppGlobalProp;
import daily.telugu.calendar.CustomTextView;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.util.IabException;
import daily.telugu.calendar.util.IabHelper;
import daily.telugu.calendar.util.IabResult;
import daily.telugu.calendar.util.Inventory;
import daily.telugu.calendar.util.Purchase;
import daily.telugu.calendar.utility.AlertMngr;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;
import daily.telugu.calendar.utility.NetworkAvailability;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds view references, the parsed panchang strings and billing state for one popup. preference
 * is static, so all instances share it and each onCreate replaces it.
 */
public class HinduDayPachangPopup extends AppBasePopupActivity {

	/**
	 * daypanchang is the raw "~"-separated record. The other strings are filled in updateUI, and
	 * tamDate is rewritten there after it has been displayed.
	 */
	String daypanchang, thithi = "", engDate, tamDate, festival,dayauspicious;
	TextView txt_festival, txt_content_4, txt_content_5, txt_content_6,
			txt_content_7, txt_eng_month,txt_eng_year;
	/**
	 * Cleared when dayauspicious contains "100" or "101"; img_thithi then stays hidden even though
	 * its image was set.
	 */
	public boolean view_thithi = true;
	ImageView img_thithi,img_karthigai,img_naal,img_pirai,img_muhurtham;
	LinearLayout date_layer,ll_ad_txt;
	CustomTextView txt_eng_date;
	CustomTextView txt_tam_month;
	CustomTextView txt_tam_date;
	public static AppSharedPreference preference;
	NetworkAvailability networkAvailability;
	TableRow tableRow6, tableRow3, tableRow3a;
	View tamilFestivalView,tamilFestivalView1;
	Constants constants;
	String reminderName_day = "",reminderName_nak = "";
	private IabHelper mHelper;
	private LinearLayout layoutSuccess;
	/**
	 * Account name returned by the picker; it is also copied into MyApplication.USER_NAME and the
	 * s_user_name preference.
	 */
	static String mEmail;
	private PublisherInterstitialAd mPublisherInterstitialAd;
	String SKU;
	private String userTrackInfo = "";

	/**
	 * Set only when MyApplication.USER_PAYMENT_STATUS is 2 at onStart. It decides whether
	 * cancelThis may show an ad and whether the billing setup callback checks expiry.
	 */
	private boolean paidUser = false;

	/**
	 * Full day names searched by setEngDay; index 0 is Sunday.
	 */
	String[] eng_days = new String[] { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole of onCreate is in one try, so a throwable is only reported, and the activity
		// keeps whatever views were set up before it.
		try {
			MyStrictMode l_strict = new MyStrictMode();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				l_strict.enableStrictMode();
			}
			super.onCreate(savedInstanceState);

			// When the default handler is the Analytics ExceptionReporter, its parser is swapped
			// so crash reports use AnalyticsExceptionParser, as the catch blocks in this class do.
			Thread.UncaughtExceptionHandler myHandler = Thread
					.getDefaultUncaughtExceptionHandler();
			if (myHandler instanceof ExceptionReporter) {
				ExceptionReporter exceptionReporter = (ExceptionReporter) myHandler;
				exceptionReporter
						.setExceptionParser(new AnalyticsExceptionParser());
			}
			// ---------------------------------------------------------
			setContentView(R.layout.hindu_day_panchang_popup);

			l_strict.trackVisitedPages(this.getClass().getSimpleName());
			// ---------------------------------------------------------

			preference = new AppSharedPreference(this);
			constants = new Constants(this);
			networkAvailability = new NetworkAvailability();
			// Most analytics events here append userTrackInfo. It stays "" until this line, so
			// failures thrown earlier are reported without it.
			userTrackInfo = Constants.userTrackDetails();

			layoutSuccess = (LinearLayout) findViewById(R.id.success_layout);
			date_layer = (LinearLayout) findViewById(R.id.date_layer);
			ll_ad_txt = (LinearLayout) findViewById(R.id.ll_ad_txt);
			txt_content_4 = (TextView) findViewById(R.id.txt_content_4);
			txt_content_5 = (TextView) findViewById(R.id.txt_content_5);
			txt_content_6 = (TextView) findViewById(R.id.txt_content_6);
			tableRow6 = (TableRow) findViewById(R.id.tableRow6);
			txt_content_7 = (TextView) findViewById(R.id.txt_content_7);
			tableRow3 = (TableRow) findViewById(R.id.tableRow3);
			tamilFestivalView1 = findViewById(R.id.tamilFestivalView1);

			txt_eng_date = (CustomTextView) findViewById(R.id.txt_eng_date);
			txt_tam_date = (CustomTextView) findViewById(R.id.txt_tam_date);
			txt_festival = (TextView) findViewById(R.id.txt_festival);
			tableRow3a = (TableRow) findViewById(R.id.tableRow3a);
			tamilFestivalView = findViewById(R.id.tamilFestivalView);
			txt_eng_month = (TextView) findViewById(R.id.txt_eng_month);
			txt_eng_year = (TextView) findViewById(R.id.txt_eng_year);
			txt_tam_month = (CustomTextView) findViewById(R.id.txt_tam_month);
			img_pirai = (ImageView)  findViewById(R.id.img_pirai);
			img_naal = (ImageView)  findViewById(R.id.img_naal);
			img_thithi = (ImageView)  findViewById(R.id.img_thithi);
			img_karthigai = (ImageView)  findViewById(R.id.img_karthigai);
			img_muhurtham = (ImageView)  findViewById(R.id.img_muhurtham);
			
			// Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so token [2] is the
			// two-digit day of the month; "Tue Mar 05 …" gives "05". Only that day is compared
			// with MyApplication.ENGDATE; month and year are not part of the comparison.
			Date curDate = new Date(new java.util.Date().getTime());
			// ====== to check if date with today, then display date wise data without service call
			if(curDate.toString().split(" ")[2].equalsIgnoreCase(MyApplication.ENGDATE)){
				updateUI();
			} else {
				// No cached data for today's day number, so LoadTodayData loads it first and calls
				// updateUI from onPostExecute.
				HinduDayPachangPopup.LoadTodayData load_toady_data = new HinduDayPachangPopup.LoadTodayData();
				load_toady_data.execute("start");
			}
			// Counts popups for the whole process; cancelThis shows an ad when this count is a
			// multiple of 4.
			MyApplication.popupDisplayCount++;
		} catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e),
					false);
		}
	}

	/**
	 * Picks a source from the "daypanchang" extra. A non-empty value other than
	 * "TimeBoundPopupReceiver" brings its own record and dates as extras. "TimeBoundPopupReceiver"
	 * only logs and cancels notifications. A missing or empty extra falls back to MyApplication's
	 * cached values, and only that branch sets dayauspicious.
	 */
	private void updateUI() {
		Intent i = getIntent();
		daypanchang = i.getStringExtra("daypanchang");
		if (daypanchang != null && !daypanchang.equalsIgnoreCase("") &&!daypanchang.equalsIgnoreCase("TimeBoundPopupReceiver")) {
			engDate = i.getStringExtra("engDate");
			tamDate = i.getStringExtra("tamDate");
			thithi = i.getStringExtra("THITHI");
			reminderName_day = i.getStringExtra("ReminderName_day");
			reminderName_nak = i.getStringExtra("ReminderName_nak");
			festival = i.getStringExtra("festival");
		} else if(daypanchang != null && daypanchang.equalsIgnoreCase("TimeBoundPopupReceiver")){
			EasyTracker.send("app_action", "TimeBound HinduDayPachangPopup closed", userTrackInfo, 0L);
			// Cancels the four notification IDs 1101, 1102, 1103 and 1104.
			for (int j = 1101; j <= 1104; j++) {
				NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				mgr.cancel(j);
			}
		}else {
			// =============== Logic to get Data for Current Date Begin ===========
			daypanchang = MyApplication.DAYPANCHANG;
			engDate = MyApplication.ENGDATE;
			tamDate = MyApplication.TAMDATE;
			festival = MyApplication.FESTIVAL;
			dayauspicious = MyApplication.DAYAUSPICIOUS;
		}

		if (daypanchang != null) {
			// Indexes used below: 3–6 are texts, 7 is the naal icon code, 8 the moon-phase code, 9
			// the year name, 10 the English year, 11 the day name, 13 the month name, 14 the
			// English month and 15 the muhurtham flag. split drops trailing empty strings, so the
			// record must reach index 15 with a non-empty element at 15 or beyond. Otherwise
			// indexing throws and the exception reaches the caller's catch.
			String[] txt_contents = daypanchang.split("~");
			for (int k = 0; k < txt_contents.length; k++) {
			}
			if(txt_contents.length>1){
				String[] festivalString = txt_contents[0].split(",");
				txt_content_4.setText(txt_contents[3]);
				txt_content_5.setText(txt_contents[4]);
				txt_content_6.setText(txt_contents[5]);

				// An empty field 5 hides the whole tableRow6.
				if(!txt_contents[5].equalsIgnoreCase("")){
					txt_content_6.setText(txt_contents[5]);
				}else{
					tableRow6.setVisibility(View.GONE);
				}
				txt_content_7.setText(getResources().getString(
						R.string.hin_event7)
						+ ": " + txt_contents[6]);
				// An empty field 6 hides row 3 and its divider. The text set just above is built
				// either way and includes the hin_event7 label.
				if(txt_contents[6] == null || txt_contents[6].equalsIgnoreCase("")){
					tableRow3.setVisibility(View.GONE);
					tamilFestivalView1.setVisibility(View.GONE);
				}

				// Keeps the incoming tamDate before it is rebuilt below; the hi/en/te layout shows
				// it as the purnimanta month line.
				String hi_date = tamDate;
				// For hi, en and te, date_layer is hidden and the date appears inside
				// txt_tam_month instead.
				if(MyApplication.APP_LANG.equalsIgnoreCase("hi") || MyApplication.APP_LANG.equalsIgnoreCase("en") || MyApplication.APP_LANG.equalsIgnoreCase("te")){
					date_layer.setVisibility(View.GONE);
				}else{
					txt_tam_date.setText(tamDate);
				}
				// tamDate must be non-null here, or trim() throws. The new value is "<field 9>,
				// <trimmed date>, <hin_year>"; txt_tam_date has already received the old one.
				tamDate = txt_contents[9] +", " + tamDate.trim()+", "+getResources().getString(R.string.hin_year);
				// Codes are found with contains(), and each match overwrites img_thithi's image,
				// so the last matching check wins: "102,106" shows ekadashi. Any string with "100"
				// or "101" keeps the icon hidden. Code 108 independently reveals img_karthigai.
				if(dayauspicious != null && !dayauspicious.equalsIgnoreCase("")){
					if(dayauspicious.contains("100")){
						view_thithi = false;
						img_thithi.setImageResource(R.drawable.hindu_amavasai);	
					}
					if(dayauspicious.contains("101")){
						view_thithi = false;
						img_thithi.setImageResource(R.drawable.hindu_pournami);	
					}
					if(dayauspicious.contains("102")){
						img_thithi.setImageResource(R.drawable.hindu_chathurthi);	
					}
					if(dayauspicious.contains("103")){
						img_thithi.setImageResource(R.drawable.hindu_shashti);	
					}
					if(dayauspicious.contains("104")){
						img_thithi.setImageResource(R.drawable.hindu_ashtami);	
					}
					if(dayauspicious.contains("105")){
						img_thithi.setImageResource(R.drawable.hindu_navami);	
					}
					if(dayauspicious.contains("106")){
						img_thithi.setImageResource(R.drawable.hindu_ekadashi);	
					}
					if(dayauspicious.contains("107")){
						img_thithi.setImageResource(R.drawable.hindu_pradosham);	
					}
					
					if(dayauspicious.contains("108")){
						img_karthigai.setVisibility(View.VISIBLE);
					}
					if(view_thithi){
						img_thithi.setVisibility(View.VISIBLE);
					}
				}
				
				// Codes are compared with the string resources hin_num0 to hin_num3, not with
				// literal digits, so the record's digits must match those resources' text for the
				// current locale.
				if(txt_contents[15].equalsIgnoreCase(getString(R.string.hin_num1))){
					img_muhurtham.setVisibility(View.VISIBLE);
				}
				// Field 7 values 0, 1 and 2 pick one of three images and reveal img_naal; any
				// other value leaves it as the layout set it.
				if(txt_contents[7].equalsIgnoreCase(getString(R.string.hin_num0))){
					img_naal.setImageResource(R.drawable.hindu_kelnoku);	
					img_naal.setVisibility(View.VISIBLE);
				}
				if(txt_contents[7].equalsIgnoreCase(getString(R.string.hin_num1))){
					img_naal.setImageResource(R.drawable.hindu_samanoku);	
					img_naal.setVisibility(View.VISIBLE);
				}
				if(txt_contents[7].equalsIgnoreCase(getString(R.string.hin_num2))){
					img_naal.setImageResource(R.drawable.hindu_malnoku);	
					img_naal.setVisibility(View.VISIBLE);
				}
				// Field 8 picks one of four moon images; no match leaves img_pirai unchanged.
				if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num0))){
					img_pirai.setImageResource(R.drawable.hindu_amavasai);	
				}else if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num1))){
					img_pirai.setImageResource(R.drawable.hindu_valarpirai);	
				}else if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num2))){
					img_pirai.setImageResource(R.drawable.hindu_pournami);	
				}else if(txt_contents[8].equalsIgnoreCase(getString(R.string.hin_num3))){
					img_pirai.setImageResource(R.drawable.hindu_theipirai);	
				}
				
				// hi/en/te produce three lines: "<day>, <year name> <hin_year>", then
				// "<hin_aman_mont> <month>", then "<hin_purni_mont> <incoming tamDate>". Other
				// languages show "<month>, <day>".
				if(MyApplication.APP_LANG.equalsIgnoreCase("hi") || MyApplication.APP_LANG.equalsIgnoreCase("en") || MyApplication.APP_LANG.equalsIgnoreCase("te")){
					txt_tam_month.setText(setEngDay(txt_contents[11]) +", " + txt_contents[9]+" "+getResources().getString(R.string.hin_year) +"\n"+getString(R.string.hin_aman_mont)+" "+txt_contents[13] +"\n"+getString(R.string.hin_purni_mont)+" "+hi_date);
				}else{
					txt_tam_month.setText(txt_contents[13] +", " + setEngDay(txt_contents[11]));
				}
				
				txt_eng_year.setText(txt_contents[10]);
				// "January" becomes "Jan" in changeMonth, then "JAN" here.
				txt_eng_month.setText(changeMonth(txt_contents[14]).toUpperCase());
				txt_eng_date.setText(engDate);
				// ",Diwali" splits to ["", "Diwali"] and shows "Diwali". A festival string that
				// does not start with a comma is shown whole, commas included.
				if (festival != null && !festival.equalsIgnoreCase("")) {
					StringBuilder str_fes = new StringBuilder(festival);
					String temp_festival[] = festival.split(",");
					if (temp_festival[0].equalsIgnoreCase("")) {
						txt_festival.setText(temp_festival[1]);
					} else {
						txt_festival.setText(festival);
					}
					tableRow3a.setVisibility(View.VISIBLE);
					tamilFestivalView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Clears SHOW_REMINDER in memory and in preferences once the popup is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			MyApplication.SHOW_REMINDER = "";
			preference.strictPutString("SHOW_REMINDER", MyApplication.SHOW_REMINDER);
		}catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e),
					false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			EasyTracker.activityStart(this);
		}
		catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e),
					false);
		}
		try {
			int v_visit_count = preference.getInt("s_visit_count");
			// Prepares the rate/promotion state that closeMyPopup later displays through
			// displayRateMyAppOrPromotionApp.
			constants.calculateRateMyAppOrPromotionApp();
			String l_app_promotion_ready = preference.getString("app_promotion_ready", "");
			// As this class uses them, 2 means paid, 0 means the status is not known yet, and -1
			// is stored when the expiry query returns -1.
			int l_user_paid = MyApplication.USER_PAYMENT_STATUS;
			if(l_user_paid == 2){
				paidUser = true;
			}
			
			long l_payment_expiry_time = preference.getLong("payment_expiry_time", 0L);
			// With an unknown status, the server update service is started to fetch it. Failures
			// are ignored so that onStart continues.
			if(!paidUser && l_user_paid == 0){
				try{
					Constants constants = new Constants(getApplicationContext());
					constants.startServerUpdateServcie(getApplicationContext());
					EasyTracker.send("app_action", "Payment status not available", userTrackInfo, 0L);
				} catch(Exception e4){
					
				}
			}

			EasyTracker.screen_name = getResources().getString(R.string.helper_hindu_hinduDayPachangPopup);
			
			try{
				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
				// Setup is asynchronous. The listener runs later, reads paidUser as set by this
				// onStart, and does not check the setup result.
				mHelper = new IabHelper(this, base64EncodedPublicKey);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
					@Override
					public void onIabSetupFinished(IabResult result) {
						if(paidUser){
							Calendar curCal = new GregorianCalendar();
							Date curDate = new Date(curCal.getTimeInMillis());
							Date expDate = new Date(MyApplication.PAYMENT_EXPIRY_TIME);
							// once the stored expiry time has passed, re-check the subscription
							if (curDate.after(expDate)) {
								int statusExpiry = 0;
								EasyTracker.send("app_action", "Expiry verification start", userTrackInfo, 0L);
								try{
									// If the query throws, statusExpiry stays 0: nothing is stored
									// and no request is sent.
									statusExpiry = mHelper.queryExpiry(); //this is check with google for if user have canceled the subscription.
								} catch (Throwable e) {

								}
								// A result of 2 renews locally. A check made on day D stores D
								// plus one year plus ten days, the same rule updatePaymentStatus
								// uses.
								if(statusExpiry == 2){
									Calendar myCal = new GregorianCalendar();
									myCal.add(Calendar.YEAR, 1);
									myCal.add(Calendar.DATE, 10);
									MyApplication.PAYMENT_EXPIRY_TIME = myCal.getTimeInMillis();
									preference.strictPutLong("PAYMENT_EXPIRY_TIME", MyApplication.PAYMENT_EXPIRY_TIME);
									MyApplication.USER_PAYMENT_STATUS = 2;
									preference.strictPutInt("USER_PAYMENT_STATUS", 2);
								} else if(statusExpiry == -1){
									MyApplication.USER_PAYMENT_STATUS = -1;
									preference.strictPutInt("USER_PAYMENT_STATUS", -1);
								}
								EasyTracker.send("app_action", "Expiry verification done", userTrackInfo +" "+ statusExpiry, 0L, 3);

								// Any known result is pushed with Constants.sendRequest on a new
								// thread, keeping the network call off the UI thread.
								if (statusExpiry != 0) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Constants.sendRequest();
										}
									}).start();
								}

							}
						}
					}
				});
			}catch (Throwable e){

			}

			try {
				EasyTracker.activityStart(this);
			} catch (Exception e) {
			}
		}catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e),
					false);
		}
	}

	/**
	 * Logs an event, then goes through upgradeLater, which logs again and closes the popup.
	 */
	public void closeAdView(View v) {
		try {
			EasyTracker.send("ui_action", "button_click","reminder_popup_adview_upgrade_later", 0L);
			upgradeLater(v);
		}catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}
	
	/**
	 * This button and upgradeInterstitialAd both lead to upgradeNow and differ only in the logged
	 * event.
	 */
	public void removeAdView(View v) {
		try {
			EasyTracker.send("ui_action", "Payment attempt by clicking Remove Ads", userTrackInfo, 0L);
			upgradeNow(v);
		} catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}
	public void showInterstitialAd(View v) {
		try {
			EasyTracker.send("ui_action", "showInterstitialAd button_click", userTrackInfo +" reminder_popup_interstitial_upgrade_later", 0L);
			displayInterstitialAd(v);
		} catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}
	public void upgradeInterstitialAd(View v) {
		try {
			EasyTracker.send("ui_action", "Payment attempt by clicking Upgrade", userTrackInfo, 0L);
			upgradeNow(v);
		} catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}

	public void upgradeLater(View v){
		try {
			EasyTracker.send("ui_action", "upgradeLater button_click", userTrackInfo + " reminder_popup_upgrade_later", 0L);
	        closeMyPopup(v);
		} catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}

	View v1;
	/**
	 * The picker's result arrives later in onActivityResult. v1 is assigned right after launch, so
	 * it is set by the time subscriptionClick needs it.
	 */
	public void upgradeNow(View v){
		try {
			EasyTracker.send("ui_action", "HinduDayPachangPopup_upgrade_now", MyApplication.USER_ID+"", 0L, 3);
			pickUserAccount();
			v1 = v;
		}catch (Throwable e) {
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Request 1000 is the account picker. Other codes go to mHelper, which handles the
		// purchase flows started with 10001; codes it does not claim go to super.
		if (requestCode == 1000) {
			if (responseCode == Activity.RESULT_OK) {
				try{
					// "authAccount" is the account-name key the picker returns in its result
					// intent.
					mEmail = intent.getStringExtra("authAccount");
					MyApplication.USER_NAME = mEmail;
					preference.strictPutString("s_user_name", MyApplication.USER_NAME);
					EasyTracker.send("ui_action", "Pick", userTrackInfo+" Picked "+MyApplication.USER_NAME, 0L);
					try{
				        	EasyTracker.send("app_action", "HinduDayPachangPopup_pay_attempt_click", MyApplication.USER_ID+"", 0L, 3);
				        	// The subscription flow starts only after an account was picked with
				        	// RESULT_OK; a cancelled picker ends the upgrade without a message.
				        	subscriptionClick(v1);
				    	} catch (Throwable t) {
				    		EasyTracker.sendException(
									new StandardExceptionParser(MyApplication.getMyContext(), null)
											.getDescription(
													Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
													t), // The exception.
											false); // not fatal
				    	}
				}  catch (Throwable e) {
				}
			}
		} else {
			try{
     			if (!mHelper.handleActivityResult(requestCode, responseCode, intent)) {
	     			super.onActivityResult(requestCode, responseCode, intent);
	     		}
	     	} catch (Throwable e) {
	     	}
		}
	}

	private void pickUserAccount() {
		String[] accountTypes = new String[]{"com.google"};
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Plain failures only log and return. An already-owned result is treated like success: the
	 * status is updated and the popup finishes before the SKU is read.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				if(!result.isAlreadyOwned()){
					EasyTracker.send("app_action", "payment_failure", userTrackInfo +" "+result.getResponse(), 0L, 3);
					return;
				} else {
					updatePaymentStatus();
					EasyTracker.send("app_action", "AlreadyOwned", userTrackInfo +" "+result.getResponse(), 0L, 3);
				}
			} else{
				updatePaymentStatus();
				EasyTracker.send("app_action", "payment_successfully_paid", userTrackInfo +" "+result.getResponse(), 0L, 3);
			}
			SKU = purchase.getSku();
			
		}
	};

	/**
	 * Every purchase entry point uses request code 10001, so its result comes back through
	 * onActivityResult to mPurchaseFinishedListener.
	 */
	public void buyClick(View v) {
		try {
			mHelper.launchPurchaseFlow(this, "dev.smsreminder.purchase", 10001, mPurchaseFinishedListener,
					"mypurchasetoken");
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}

	public void subscriptionClick(View v) {
		try {
			mHelper.launchSubscriptionPurchaseFlow(this, "premium_telugucalendar_annual_199", 10001, mPurchaseFinishedListener,
					"mysubscriptiontoken");
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}

	public void buyTest(View v) {
		try {
			mHelper.launchPurchaseFlow(this, "android.test.purchased", 10001, mPurchaseFinishedListener,
					"mypurchasetoken");
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
											 Inventory inventory) {
		}
	};

	/**
	 * Records a paid status with a one-year-ten-day expiry in memory and preferences, sets
	 * payment_update_pending, sends the update on a new thread, then consumes and closes. A
	 * throwable is swallowed, so a failure midway can leave only part of these values written.
	 */
	private void updatePaymentStatus(){
		try{
			Calendar myCal = new GregorianCalendar();
			myCal.add(Calendar.YEAR, 1);
			myCal.add(Calendar.DATE, 10);
			MyApplication.PAYMENT_EXPIRY_TIME = myCal.getTimeInMillis();
			preference.strictPutLong("PAYMENT_EXPIRY_TIME", MyApplication.PAYMENT_EXPIRY_TIME);
			MyApplication.USER_PAYMENT_STATUS = 2;
			preference.strictPutInt("USER_PAYMENT_STATUS", 2);

			EasyTracker.send("ui_action", "USER_PAYMENT_STATUS updated", userTrackInfo +" "+2, 0L);

			preference.putBoolean("payment_update_pending", true);
			new Thread(new Runnable() { public void run() { Constants.sendRequest(); } }).start();

			consumeItem1();
			finishThisAlert();
		}catch (Throwable e) {
		}
	}

	/**
	 * Consumes the fixed test SKU's token. On IabException it closes the popup;
	 * updatePaymentStatus finishes afterwards anyway.
	 */
	public void consumeItem1() {
		final String sku = "android.test.purchased";
		final String token = "inapp:" + getPackageName() + ":android.test.purchased";
		try {
			mHelper.consumeToken(token, sku);
		} catch (final IabException e) {
			finishThisAlert();
		}
	}
	/**
	 * Finishes the popup whether or not the consume succeeded.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(IabResult result, final Purchase purchase1) {
			if (result.isSuccess()) {
				finishThisAlert();
			} else {
				finishThisAlert();
			}
		}
	};
	private void finishThisAlert(){
		finish();
	}

	/**
	 * Shows the rate/promotion prompt, resets end_popup_shown, cancels notifications 1101 to 1104
	 * and the current popup's alert, then finishes. v is never read, so callers pass null.
	 */
	public void closeMyPopup(View v) {
		try {

			EasyTracker.send("ui_action", "button_click", "popup_ok_click", 0L);
			//start rate my app
			constants.displayRateMyAppOrPromotionApp();
			MyApplication.end_popup_shown = false;

			for (int j = 1101; j <= 1104; j++) {
				NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				mgr.cancel(j);
			}

			AlertMngr.cancelAlertNotification(context, MyApplication.SHOW_CURRENT_POPUP_ID);
			finish();
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}

	/**
	 * Paid users always close. Otherwise a count of 8 gives 8 % 4 == 0, so an ad is tried; a count
	 * of 7 closes.
	 */
	public void cancelThis(View v) {
		try {
			EasyTracker.send("ui_action", "cancelThis button_click", userTrackInfo +" hindupachangpopup_close_click", 0L);
			if(paidUser){
				closeMyPopup(null);
			} else if(MyApplication.popupDisplayCount%4 == 0) {
				displayInterstitialAd(null);
			} else {
				closeMyPopup(null);
			}
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}
	
	/**
	 * With no loaded ad this falls back to closing. When an ad is shown, the popup stays open.
	 */
	public void displayInterstitialAd(View v) {
		try {
			if (mPublisherInterstitialAd != null && mPublisherInterstitialAd.isLoaded()) {
				mPublisherInterstitialAd.show();
			} else {
				closeMyPopup(null);
			}
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}
	
	public void focusMyPopup(View v) {
	}

	/**
	 * doInBackground waits with join() for the thread returned by constants.loadTodayData(), so
	 * the UI thread is not blocked. Errors are ignored, and onPostExecute still renders from
	 * whatever MyApplication holds.
	 */
	private class LoadTodayData extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				constants.loadTodayData().join();
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			updateUI();
			super.onPostExecute(result);
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.activityStop(this);
		} catch (Throwable e) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, e),
					false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			AppEventsLogger.activateApp(this, AppGlobalProp.App_Id);
		} catch (Throwable e) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, e),
					false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cancels only notification 1104, unlike closeMyPopup, which cancels 1101 to 1104.
	 */
	public void closeThisLayer(View v) {
		try {
			NotificationManager mNotificationManager = 
						(NotificationManager) getSystemService(HinduDayPachangPopup.this.NOTIFICATION_SERVICE); 
			mNotificationManager.cancel(1104);
			finish();
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}
	/**
	 * Cancels notification 1104 and opens the Hindu screen in a new task before closing the popup.
	 */
	public void openHinduActivity(View v) {
		try {
			NotificationManager mNotificationManager = 
						(NotificationManager) getSystemService(HinduDayPachangPopup.this.NOTIFICATION_SERVICE); 
			mNotificationManager.cancel(1104);
			EasyTracker.send("ui_action", "start HinduDayPachangActivity by clicking more", userTrackInfo,0L);
			Intent l_in = new Intent(this, Hindu.class);
			l_in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(l_in);
			finish();
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser().getDescription(userTrackInfo, t),
					false);
		}
	}
	public void closeThisPopup(View v) {
		try{
			finish();
		}catch(Exception e){
			
		}
	}

	/**
	 * The input needs at least three characters, or charAt throws; longer names are cut to their
	 * first three.
	 */
	public String changeMonth(String month) {
		String month_name = "";
		for (int i = 0; i < 3; i++) {
			month_name += month.charAt(i);
		}
		return month_name;
	}
	/**
	 * Returns the first full name containing the input: "Tue" gives "Tuesday", and "day" or ""
	 * gives "Sunday". With no match the input is returned unchanged.
	 */
	public String setEngDay(String day) {
		for (int i = 0; i < eng_days.length; i++) {
			if (eng_days[i].contains(day)) {
				day = eng_days[i];
				break;
			}
		}
		return day;
	}
}
