/*
 * Runs as an IntentService job that refreshes the app's server-driven state. It reads control
 * extras, asks the backend for the subscription status while the cached payment status is 0,
 * downloads the calendar database when the DOWNLOAD_CALENDAR flag is set, rebuilds the app
 * promotion lists when a network is available, and stamps the next server call 24 hours ahead.
 * State is shared through AppSharedPreference keys and static MyApplication fields, which the
 * payment and promotion threads both read and write. The payment check, promotion rebuild and
 * pending payment request each run on a new thread that onHandleIntent starts and never joins, so
 * they can still be running after it returns. Promotion data is kept as five tilde-separated
 * strings (package, name, text, url, image url) whose entries line up by position and are
 * rewritten together.
 */
package daily.telugu.calendar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.DataBaseHelper;
import daily.telugu.calendar.database.DatabaseAdapter;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;
import daily.telugu.calendar.utility.NetworkAvailability;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ServerUpdateService extends IntentService {
	/**
	 * Set at the start of each onHandleIntent and read by the threads it starts, so those threads
	 * use whatever context the latest run assigned.
	 */
	private Context appContext = null;
	private AppSharedPreference preference = null;
	Constants constants;
	DatabaseAdapter db;
	/**
	 * Working copies of the five promotion lists after splitting on '~'. appPromotionListBuild
	 * reassigns them on its thread, and index i in each array describes the same app.
	 */
	String promoted_appsArray[];
	String promoted_apps_nameArray[];
	String promoted_apps_textArray[];
	String promoted_apps_urlArray[];
	String promoted_apps_image_urlArray[];
    /**
     * Holds the last quote_app value read from the promotion reply. It is saved to preferences
     * only when the rest of that reply was accepted.
     */
    String quote_app ="";
	GoogleCloudMessaging gcm;
	String GCM_token;
	/**
	 * Directory that receives the downloaded calendar database. It is set only when a download is
	 * attempted.
	 */
	public File rootDir = null;
	File cachedFile;
	String GCM_NOTIFICATION="";
	String ACCOUNT_CHANGED="";
	String feature="";
	String default_method="";
	String device_name="";
	String log_level="";
	String app_prefs="";
	String feature_prefs="";
	String common_prefs="";
	String device_dtls="";
	String device_prefs="";
	static int size = 1024;
	/**
	 * Passed as context to the exception description in onHandleIntent. Nothing in this class
	 * assigns it, so it stays empty.
	 */
	private String userTrackInfo="";

	public ServerUpdateService() {
		// The name given to IntentService labels the worker thread on which onHandleIntent runs.
		super("ServerUpdateService");
	}
	// here we handle the data coming from the service
	@Override
	protected void onHandleIntent(Intent intent) {
		// Every step sits inside this try. Any Throwable ends the run, skips the next_server_call
		// stamp and the final registration, and is only reported to analytics.
		try {
			appContext = MyApplication.getMyContext();
			// Helpers are rebuilt on each intent from the context held by MyApplication, and the
			// threads started later read these same fields.
			preference = new AppSharedPreference(appContext);
			constants = new Constants(appContext);
			db = new DatabaseAdapter(appContext);

			try {
				// The three extras are read on every intent, so a missing one becomes null and
				// replaces the value from an earlier intent.
				GCM_NOTIFICATION = intent.getStringExtra("GCM_NOTIFICATION");
				ACCOUNT_CHANGED =intent.getStringExtra("ACCOUNT_CHANGED");
				feature =intent.getStringExtra("feature");
			} catch (Exception e) {
			}
			try {
				// Only a cached status of 0 triggers the backend check. After updatePaymentStattus
				// stores -1, 1 or 2, this step is skipped on later runs unless the status returns
				// to 0.
				if(MyApplication.USER_PAYMENT_STATUS==0){
					// If this registration stores a token, the registerGCM call at the end of the
					// run finds that token and does not register again.
					registerGCM();
					updatePaymentStattus();
				}
			} catch (Exception e) {
			}

			try {
				feature = intent.getStringExtra("feature");
				device_name = intent.getStringExtra("device_name");
				// Only the first of default_method, log_level and device_prefs that is present is
				// read. The others keep whatever values earlier intents gave this instance.
				if( intent.hasExtra("default_method")){
					default_method = intent.getStringExtra("default_method");
				}
				else if( intent.hasExtra("log_level")){
					log_level = intent.getStringExtra("log_level");
				}
				else if( intent.hasExtra("device_prefs")){
					device_prefs = intent.getStringExtra("device_prefs");
				}

				if(feature!=null && feature.equalsIgnoreCase("call_recorder")){

				}
			} catch (Exception e) {
			}

			// This tracking event is sent before the download and promotion steps, so it does not
			// show whether those steps later succeed.
			EasyTracker.send("app_action", "ServerUpdateService service",
					"ServerUpdateService service - end", 0l,
					3);
			try {
				// The flag is compared ignoring case. A null flag throws inside this try and is
				// swallowed, so the download is skipped.
				if(MyApplication.DOWNLOAD_CALENDAR.equalsIgnoreCase("yes")){
					Constants constants = new Constants(appContext);
					// The database goes under the app's private data directory in hindu_db. mkdirs
					// returns false when the folder already exists, and that result is ignored.
					File l_obj_dir = new File(
							getApplicationContext().getApplicationInfo().dataDir + "/hindu_db" + "/");
					l_obj_dir.mkdirs();
					rootDir = l_obj_dir;
					cachedFile = new File(
							rootDir.getPath() + File.separator
									+ "db_telugu.sqlite");
					// If downloadAndStore throws, the surrounding catch skips the rest, so
					// DOWNLOAD_CALENDAR stays yes and the download is tried again on the next run.
					constants.downloadAndStore("https://calendar-backend.example/db_telugu.sqlite",
							cachedFile);
					try {

						// The file is opened through DataBaseHelper and closed at once. The flag
						// is cleared in memory and in preferences only after that succeeds, so an
						// IOException leaves it at yes for another attempt.
						DataBaseHelper myDbHelper = new DataBaseHelper(
								appContext,cachedFile);
						myDbHelper.close();
						MyApplication.DOWNLOAD_CALENDAR="no";
						preference.strictPutString("DOWNLOAD_CALENDAR", "no");
						}
					catch (IOException e1) {

					}
				}
			} catch (Exception e) {

			}
			// Without a network only an analytics event is sent and the promotion rebuild is
			// skipped. The pending payment request, the next-call stamp and registration below
			// still run.
			boolean networkAvailability = NetworkAvailability.checkStatus(appContext);
			if(!networkAvailability){
				EasyTracker.send("app_action", "ServerUpdateService service",
						"No networkAvailability", 0l);
			}
			else{
			appPromotionListBuild();}
			// When payment_update_pending is true, the static Constants.sendRequest runs on a
			// separate thread. This method neither waits for it nor clears the flag.
			boolean p_update_pending = preference.getBoolean("payment_update_pending");
			if(p_update_pending){
				new Thread(new Runnable() {
					public void run() {
						Constants constants = new Constants(
								appContext);
						Constants.sendRequest();
					}
				}).start();}
			// Adding 24 to Calendar.HOUR moves the time exactly 24 hours ahead. For example, a run
			// at 09:00 stores the epoch milliseconds for 09:00 the next day under
			// next_server_call.
			Calendar next_call_cal = Calendar.getInstance();
			next_call_cal.add(Calendar.HOUR,
					24);
			preference.strictPutLong(
					"next_server_call", next_call_cal
							.getTimeInMillis());

			// Runs on every pass that reaches this point, so a token dropped by a version change
			// or a failed earlier registration is requested again.
			registerGCM();
		} catch (Throwable t) {
			EasyTracker.sendException(
					new AnalyticsExceptionParser()
							.getDescription(userTrackInfo, t), false);
		}

	}

	/**
	 * Strips at most one leading and one trailing '~', which the list builders leave because they
	 * prefix every entry with '~'. For example, "~a~b" becomes "a~b", so split gives [a, b]
	 * instead of [, a, b]. "~" becomes "", "~~a" keeps one tilde, and a null argument throws
	 * NullPointerException.
	 */
	public String removeTilde(String str) {
		String result = str;
		int indx_t = result.indexOf('~');
		if (indx_t == 0)
			result = result.substring(1);
		if (result.length() > 0 && result.charAt(result.length() - 1) == '~')
			result = result.substring(0, result.length() - 1);
		return result;
	}

	/**
	 * Asks the backend for this user's subscription state on a new thread and returns at once.
	 * Results reach other code only through MyApplication fields, preferences and a local
	 * broadcast.
	 */
	public void updatePaymentStattus() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String UN_ID = Constants.buildCommonParams(MyApplication.R_DEVICE_NAME, MyApplication.USER_EMAIL,
							"", "", MyApplication.PHONE_IMEI_NO, "", MyApplication.PHONE_IMEI_NO, MyApplication.ANDROID_ID,
							"", MyApplication.USER_SERVER_ID, "", "", "", "");
					// Each value is URL-encoded as a form field. The list starts with '&' and is
					// handed to Constants.executeHttpPost along with the action URL.
					String paramList = "" + "&app_lang="
							+ URLEncoder.encode(MyApplication.APP_LANG, "UTF-8")
							+ "&subscription_id="
							+ URLEncoder.encode("premium_telugucalendar_annual_199", "UTF-8")
							+ "&UN_ID="
							+ URLEncoder.encode(UN_ID, "UTF-8");
					String actionUrl = "http://calendar-backend.example/TeluguUserCheck";
					String l_out = Constants.executeHttpPost(actionUrl,
							paramList);

					// A reply counts only if it contains the literal text 'status_code':'0' with
					// single quotes. It is then parsed by org.json, which accepts single-quoted
					// JSON, and any missing key throws JSONException into the catch below, leaving
					// all state unchanged.
					if (l_out != null && l_out.contains("'status_code':'0'")) {
						JSONObject json_Obj = new JSONObject(l_out);
						String user_name = json_Obj.getString("user_name");
						String expiry_date = json_Obj.getString("expiry_date");
						String payment_status = json_Obj
								.getString("payment_status");
						int i_payment_status = Integer
								.parseInt(payment_status);
						// Each handled status is written both to the MyApplication field for this
						// process and to preferences. Values other than -1, 1 and 2 change nothing
						// but still trigger the broadcast.
						switch (i_payment_status) {
							case -1:
								MyApplication.USER_PAYMENT_STATUS = -1;
								preference.strictPutInt("USER_PAYMENT_STATUS", -1);
								break;
							case 1:
								MyApplication.USER_PAYMENT_STATUS = 1;
								preference.strictPutInt("USER_PAYMENT_STATUS", 1);
								break;
							case 2:
								// An expiry that is missing or not a number stays 0 and is
								// reported to analytics. The previously stored PAYMENT_EXPIRY_TIME
								// is kept, yet the user is still marked with status 2 and the name
								// is saved.
								long tempDate = 0;
								try {
									tempDate = Long.parseLong(expiry_date);
								} catch (Exception e) {
								}
								if(tempDate==0)
									EasyTracker.send("app_action", "ServerUpdateService_service",
											"USER_PAID_But_No_expiry_date", 0l);
								if (tempDate > 0) {
									MyApplication.PAYMENT_EXPIRY_TIME = tempDate;
									preference.strictPutLong("PAYMENT_EXPIRY_TIME", tempDate);
								}
								MyApplication.USER_PAYMENT_STATUS = 2;
								preference.strictPutInt("USER_PAYMENT_STATUS", 2);
								MyApplication.PAID_USER_NAME = user_name;
								preference.strictPutString("PAID_USER_NAME", user_name);
								break;
						}
						// Broadcast to refresh status.
						Intent localIntent = new Intent(
								"HINDU_REMINDER_STATUS_CHANGED");
						// Sent after every accepted reply so registered receivers can reload the
						// status. As a local broadcast, it is delivered only within this app's
						// process.
						LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);
					}
				} catch (Exception ex) {

				}
			}
		}).start();
	}

	//summary -
	//1.get installed apps list
	//2.check whether display of promoted app is completed.If not ,check whether installed apps has the promoted app
	//3. Remove the installed apps from promotion list

	public void appPromotionListBuild() {
		// The whole rebuild runs on one new thread. A Throwable inside it, including an index
		// error when the five lists have different entry counts, sets app_promotion_ready to no.
		new Thread(new Runnable() {
            public void run() {
				try {
					try {
						String installed_apps;
						String removal_from_promoted_apps = "";
						// our_apps defaults to this app's package name. Package matching below
						// uses String.contains, so a package name that is a substring of a listed
						// one also matches.
						String our_apps = preference.getString("our_apps", appContext.getPackageName());
						installed_apps = preference.getString("installed_apps",
								"");
						String str_promoted_apps, str_promoted_apps_name, str_promoted_apps_text,str_promoted_apps_url,str_promoted_apps_image_url;


							PackageManager pm = getPackageManager();
							List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

							int no_of_apps =0;
							// max_display_count is reset to 3 on each run and lowered to 1 once a
							// second package from our_apps is found installed. For example, this
							// app plus one sibling gives a count of 2 and a limit of 1.
							preference.strictPutInt("max_display_count", 3);
							for (ApplicationInfo packageInfo : packages) {
								if (our_apps.contains(packageInfo.packageName)) {
									no_of_apps++;
									if(no_of_apps>1){
										preference.strictPutInt("max_display_count", 1);
									}
									// Newly seen packages are appended with a '~' prefix and mark
									// the promotion list for filtering. Packages already recorded
									// are not added twice, and uninstalled ones are never removed
									// from installed_apps.
									if (!installed_apps.contains(packageInfo.packageName)) {
										installed_apps += "~"+packageInfo.packageName;
										removal_from_promoted_apps = "yes";
									}
								}
							}
							// An empty list is not written, so a previously stored value is never
							// cleared here.
							if (!installed_apps.equals("")) {
								preference.strictPutString("installed_apps", installed_apps);
							}


						String app_promotion_ready = preference.getString("app_promotion_ready","");
						// Only a list already marked ready is filtered locally. Any other value,
						// including none stored, falls to the server request in the else branch.
						if (preference.getString("app_promotion_ready")!=null
								&& preference.getString("app_promotion_ready")
								.equalsIgnoreCase("yes")) {
							String current_promoted_app = preference.getString("current_promoted_app",
									"");
							// This first filter runs only when this run found a newly installed
							// package from our_apps. Otherwise the stored lists pass unchanged to
							// the next stage.
							if (removal_from_promoted_apps
									.equalsIgnoreCase("yes")) {
								String promoted_apps = preference
										.getString("promoted_apps");
								str_promoted_apps = removeTilde(promoted_apps);
								promoted_appsArray = str_promoted_apps.split("~");
								List<String> promoted_appsList = new ArrayList<String>();

								for (int i = 0; i < promoted_appsArray.length; i++) {
									promoted_appsList.add(promoted_appsArray[i]);
								}

								String promoted_apps_name = preference
										.getString("promoted_apps_name");
								str_promoted_apps_name = removeTilde(promoted_apps_name);
								promoted_apps_nameArray = str_promoted_apps_name.split("~");
								List<String> promoted_apps_nameList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_nameArray.length; i++) {
									promoted_apps_nameList.add(promoted_apps_nameArray[i]);
								}

								String promoted_apps_text = preference
										.getString("promoted_apps_text");
								str_promoted_apps_text = removeTilde(promoted_apps_text);
								promoted_apps_textArray = str_promoted_apps_text.split("~");
								List<String> promoted_apps_textList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_textArray.length; i++) {
									promoted_apps_textList.add(promoted_apps_textArray[i]);
								}

								String promoted_apps_url = preference
										.getString("promoted_apps_url");
								str_promoted_apps_url = removeTilde(promoted_apps_url);
								promoted_apps_urlArray = str_promoted_apps_url.split("~");
								List<String> promoted_apps_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_urlArray.length; i++) {
									promoted_apps_urlList.add(promoted_apps_urlArray[i]);
								}
								String promoted_apps_image_url = preference
										.getString("promoted_apps_image_url");
								str_promoted_apps_image_url = removeTilde(promoted_apps_image_url);
								promoted_apps_image_urlArray = str_promoted_apps_image_url.split("~");
								List<String> promoted_apps_image_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_image_urlArray.length; i++) {
									promoted_apps_image_urlList.add(promoted_apps_image_urlArray[i]);
								}

								promoted_apps = "";
								promoted_apps_name = "";
								promoted_apps_text = "";
								promoted_apps_url = "";
								promoted_apps_image_url = "";
								// Entries are kept by position, so index i of promoted_appsArray
								// selects the same index in the other four arrays. A dropped entry
								// that is the current promotion clears current_promoted_app and
								// resets current_display_count to 0.
								for (int i = 0; i < promoted_appsArray.length; i++) {
									if (!installed_apps
											.contains(promoted_appsArray[i])) {
										promoted_apps += "~"+promoted_appsArray[i];
										promoted_apps_name += "~"+promoted_apps_nameArray[i];
										promoted_apps_text += "~"+promoted_apps_textArray[i];
										promoted_apps_url += "~"+promoted_apps_urlArray[i];
										promoted_apps_image_url += "~" + promoted_apps_image_urlArray[i];
									} else if (current_promoted_app
											.equalsIgnoreCase(promoted_appsArray[i])) {
										current_promoted_app = "";
										preference.strictPutString("current_promoted_app",
												current_promoted_app);
										preference.strictPutInt("current_display_count", 0);
									}
								}
								// If every promoted app is now installed, promotion is switched
								// off and the current app is cleared instead of saving empty
								// lists.
								if (!promoted_apps.equals("")) {
									preference.strictPutString("promoted_apps", promoted_apps);
									preference.strictPutString("promoted_apps_name",
											promoted_apps_name);
									preference.strictPutString("promoted_apps_text",
											promoted_apps_text);
									preference.strictPutString("promoted_apps_url",
											promoted_apps_url);
									preference.strictPutString("promoted_apps_image_url",
											promoted_apps_image_url);
								} else {
									preference.strictPutString("app_promotion_ready",
											"no");
									preference.strictPutString("current_promoted_app",
											"");
								}
							}
							String completed_apps = preference.getString("completed_apps", "");
							// The block runs only when the current promotion is empty or already
							// installed. Because String.contains("") is true, an empty current app
							// makes both tested conditions false. For example, a current "x" that
							// is not in installed_apps makes the first condition true, so the
							// block is skipped and x stays the app shown.
							if(!((!current_promoted_app.equals("") && current_promoted_app != null && !installed_apps.contains(current_promoted_app))
							|| (completed_apps.equals("") && !installed_apps.contains(current_promoted_app)))){
							

								// The lists are read again from preferences because the previous
								// block may have just rewritten them. This pass repeats the
								// installed-app filter with the same positional rule.
								String promoted_apps = preference.getString("promoted_apps");
								str_promoted_apps = removeTilde(promoted_apps);
								promoted_appsArray = str_promoted_apps.split("~");
								List<String> promoted_appsList = new ArrayList<String>();

								for (int i = 0; i < promoted_appsArray.length; i++) {
									promoted_appsList.add(promoted_appsArray[i]);
								}

								String promoted_apps_name = preference.getString("promoted_apps_name");
								str_promoted_apps_name = removeTilde(promoted_apps_name);
								promoted_apps_nameArray = str_promoted_apps_name.split("~");
								List<String> promoted_apps_nameList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_nameArray.length; i++) {
									promoted_apps_nameList.add(promoted_apps_nameArray[i]);
								}

								String promoted_apps_text = preference.getString("promoted_apps_text");
								str_promoted_apps_text = removeTilde(promoted_apps_text);
								promoted_apps_textArray = str_promoted_apps_text.split("~");
								List<String> promoted_apps_textList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_textArray.length; i++) {
									promoted_apps_textList.add(promoted_apps_textArray[i]);
								}

								String promoted_apps_url = preference.getString("promoted_apps_url");
								str_promoted_apps_url = removeTilde(promoted_apps_url);
								promoted_apps_urlArray = str_promoted_apps_url.split("~");
								List<String> promoted_apps_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_urlArray.length; i++) {
									promoted_apps_urlList.add(promoted_apps_urlArray[i]);
								}
								String promoted_apps_image_url = preference.getString("promoted_apps_image_url");
								str_promoted_apps_image_url = removeTilde(promoted_apps_image_url);
								promoted_apps_image_urlArray = str_promoted_apps_image_url.split("~");
								List<String> promoted_apps_image_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_image_urlArray.length; i++) {
									promoted_apps_image_urlList.add(promoted_apps_image_urlArray[i]);
								}

								promoted_apps = "";
								promoted_apps_name = "";
								promoted_apps_text = "";
								promoted_apps_url = "";
								promoted_apps_image_url = "";
								for (int i = 0; i < promoted_appsArray.length; i++) {
									if (!installed_apps.contains(promoted_appsArray[i])) {
										promoted_apps += "~"+promoted_appsArray[i];
										promoted_apps_name += "~"+promoted_apps_nameArray[i];
										promoted_apps_text += "~"+promoted_apps_textArray[i];
										promoted_apps_url += "~"+promoted_apps_urlArray[i];
										promoted_apps_image_url += "~" + promoted_apps_image_urlArray[i];
									} else if (current_promoted_app
											.equalsIgnoreCase(promoted_appsArray[i])) {
										current_promoted_app = "";
										preference.strictPutString("current_promoted_app",
												current_promoted_app);
										preference.strictPutInt("current_display_count", 0);
									}
								}
								// Unlike the earlier pass, an empty result here is neither saved
								// nor used to switch promotion off. The selection pass below
								// decides that.
								if (!promoted_apps.equals("")) {
									preference.strictPutString("promoted_apps", promoted_apps);
									preference.strictPutString("promoted_apps_name",
											promoted_apps_name);
									preference.strictPutString("promoted_apps_text",
											promoted_apps_text);
									preference.strictPutString("promoted_apps_url",
											promoted_apps_url);
									preference.strictPutString("promoted_apps_image_url",
											promoted_apps_image_url);
								}


								// Build current_promoted_app list
								str_promoted_apps = removeTilde(promoted_apps);
								// The strings filtered in this pass, not the stored ones, are
								// split again to choose the next promotion.
								promoted_appsArray = str_promoted_apps.split("~");
								promoted_appsList = new ArrayList<String>();

								for (int i = 0; i < promoted_appsArray.length; i++) {
									promoted_appsList.add(promoted_appsArray[i]);
								}

								str_promoted_apps_name = removeTilde(promoted_apps_name);
								promoted_apps_nameArray = str_promoted_apps_name.split("~");
								promoted_apps_nameList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_nameArray.length; i++) {
									promoted_apps_nameList.add(promoted_apps_nameArray[i]);
								}

								str_promoted_apps_text = removeTilde(promoted_apps_text);
								promoted_apps_textArray = str_promoted_apps_text.split("~");
								promoted_apps_textList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_textArray.length; i++) {
									promoted_apps_textList.add(promoted_apps_textArray[i]);
								}

								str_promoted_apps_url = removeTilde(promoted_apps_url );
								promoted_apps_urlArray = str_promoted_apps_url.split("~");
								promoted_apps_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_urlArray.length; i++) {
									promoted_apps_urlList.add(promoted_apps_urlArray[i]);
								}
								str_promoted_apps_image_url = removeTilde(promoted_apps_image_url);
								promoted_apps_image_urlArray = str_promoted_apps_image_url.split("~");
								promoted_apps_image_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_image_urlArray.length; i++) {
									promoted_apps_image_urlList.add(promoted_apps_image_urlArray[i]);
								}
								promoted_apps = "";
								promoted_apps_name = "";
								promoted_apps_text = "";
								promoted_apps_url = "";
								promoted_apps_image_url = "";
								// The loop runs over the text array's length. An entry whose text
								// is contained in current_promoted_app_text counts as already
								// shown and is dropped. The first entry kept becomes the new
								// current promotion with count 0; for example, lists a~b~c with
								// a's text current give current b and stored lists ~b~c.
								for (int i = 0; i < promoted_apps_textArray.length; i++) {
									if (!preference.getString(
											"current_promoted_app_text").contains(
											promoted_apps_textArray[i])) {
										if (promoted_apps.equals("")) {
											preference.strictPutString("current_promoted_app",
													promoted_appsArray[i]);
											preference.strictPutString("current_promoted_app_name",
													promoted_apps_nameArray[i]);
											preference.strictPutString("current_promoted_app_text",
													promoted_apps_textArray[i]);
											preference.strictPutString("current_promoted_app_url",
													promoted_apps_urlArray[i]);
											preference.strictPutString("current_promoted_app_image_url",
													promoted_apps_image_urlArray[i]);
											preference.strictPutInt("current_display_count",0);
										}
										promoted_apps += "~" + promoted_appsArray[i];
										promoted_apps_name += "~" + promoted_apps_nameArray[i];
										promoted_apps_text += "~" + promoted_apps_textArray[i];
										promoted_apps_url += "~" + promoted_apps_urlArray[i];
										promoted_apps_image_url += "~" + promoted_apps_image_urlArray[i];
									} else if (current_promoted_app
											.equalsIgnoreCase(promoted_appsArray[i])) {

										// When the dropped entry is the current app itself, its
										// stored text and display count are reset. Because the
										// preference is read on each iteration, later entries are
										// compared against this cleared text or any newly written
										// one.
										preference.strictPutString("current_promoted_app_text",
												"");
										preference.strictPutInt("current_display_count", 0);
									}
								}
								// If nothing is left, promotion is switched off, but the stored
								// lists keep their earlier contents.
								if (!promoted_apps.equals("")) {
									preference.strictPutString("promoted_apps", promoted_apps);
									preference.strictPutString("promoted_apps_name",
											promoted_apps_name);
									preference.strictPutString("promoted_apps_text",
											promoted_apps_text);
									preference.strictPutString("promoted_apps_url",
											promoted_apps_url);
									preference.strictPutString("promoted_apps_image_url",
											promoted_apps_image_url);
								} else {
									preference.strictPutString("app_promotion_ready",
											"no");
								}
							}
						}
						else {
						// The server path runs whenever app_promotion_ready is not yes. It sends
						// the installed list and this build's versionName.
						PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
						String l_version = pInfo.versionName;
						String actionUrl = "http://calendar-backend.example/app_promotion";
								String UN_ID = Constants.buildCommonParams(MyApplication.R_DEVICE_NAME, MyApplication.USER_EMAIL,
										"", "", MyApplication.PHONE_IMEI_NO, "", MyApplication.PHONE_IMEI_NO, MyApplication.ANDROID_ID,
										"", MyApplication.USER_SERVER_ID, "", "", "", "");
								String paramList = "&installed_apps="
								+ URLEncoder.encode(installed_apps, "UTF-8")
								+"&version_name="
								+ URLEncoder.encode(l_version, "UTF-8")
								+ "&UN_ID="
								+ URLEncoder.encode(UN_ID, "UTF-8");

							Calendar chk_cal = Calendar.getInstance();
							String l_out = null;
							// The server is asked at most once per 30 days. The next-call time is
							// stored before the reply is checked, so a failed or rejected request
							// also waits 30 days, and a skipped call ends with app_promotion_ready
							// set to no.
							if (chk_cal.getTimeInMillis() > MyApplication.NEXT_APP_PROMOTION_CALL) {
								l_out = Constants.executeHttpPost(actionUrl,
										paramList);
								chk_cal.add(Calendar.DAY_OF_YEAR, 30);
								preference.strictPutLong(
										"NEXT_APP_PROMOTION_CALL", chk_cal.getTimeInMillis());
								MyApplication.NEXT_APP_PROMOTION_CALL = chk_cal
										.getTimeInMillis();
						if (l_out != null
								&& l_out.contains("'status_code':'1'")) {
							String data_received = "";
							JSONObject json_Obj = new JSONObject(l_out);
							String our_apps1 = json_Obj.getString("str_our_apps");
							// An empty str_our_apps marks the reply incomplete. Otherwise the new
							// list is saved and installed_apps is rescanned against it, without
							// setting the removal flag that the local path uses.
							if (our_apps1 == null || our_apps1.equals("")) {
								data_received = "no";
							} else {
								if (!our_apps1.equals("")) {
									preference.strictPutString("our_apps",
											our_apps1);
								}
								PackageManager pm1 = getPackageManager();
								List<ApplicationInfo> packages1 = pm1.getInstalledApplications(PackageManager.GET_META_DATA);

								int no_of_apps1 =0;
								preference.strictPutInt("max_display_count", 3);
								installed_apps = preference.getString("installed_apps",
										"");

								for (ApplicationInfo packageInfo : packages1) {
									if (our_apps1.contains(packageInfo.packageName)) {
										no_of_apps1++;
										if(no_of_apps1>1){
											preference.strictPutInt("max_display_count", 1);
										}
										if (!installed_apps.contains(packageInfo.packageName)) {
											installed_apps += "~"+packageInfo.packageName;
										}
									}
								}
								if (!installed_apps.equals("")) {
									preference.strictPutString("installed_apps", installed_apps);
								}
							}

							String promoted_apps = json_Obj
									.getString("promoted_apps");
							// Once any field is empty, data_received becomes no and every later
							// field is left unsaved, but fields saved before that point stay
							// updated. For example, an empty promoted_apps_text keeps the new
							// package and name lists alongside the old text list.
							if (promoted_apps == null || promoted_apps.equals("")) {
								data_received = "no";
							} else {
								if(!data_received.equals("no")){
								if (!promoted_apps.equals("")) {
									preference.strictPutString("promoted_apps",
											promoted_apps);
							}
								}
						}

							String promoted_apps_name = json_Obj
									.getString("promoted_apps_name");
							if (promoted_apps_name == null || promoted_apps_name.equals("")) {
								data_received = "no";
							} else {
								if(!data_received.equals("no")){
								if (!promoted_apps_name.equals("")) {
									preference.strictPutString("promoted_apps_name",
											promoted_apps_name);

								}
								}
							}

							String promoted_apps_text = json_Obj
									.getString("promoted_apps_text");

							if (promoted_apps_text == null || promoted_apps_text.equals("") ||data_received.equals("no")) {
								data_received = "no";
							} else {
								if(!data_received.equals("no")){
								if (!promoted_apps_text.equals("")) {
									preference.strictPutString("promoted_apps_text",
											promoted_apps_text);

								}
								}
							}

							String promoted_apps_url = json_Obj
									.getString("promoted_apps_url");

							if (promoted_apps_url == null || promoted_apps_url.equals("") ||data_received.equals("no")) {
								data_received = "no";
							} else {
								if(!data_received.equals("no")){
								if (!promoted_apps_url.equals("")) {
									preference.strictPutString("promoted_apps_url",
											promoted_apps_url);

								}
								}
							}

							String promoted_apps_image_url = json_Obj
									.getString("promoted_apps_image_url");

							if (promoted_apps_image_url == null || promoted_apps_image_url.equals("") ||data_received.equals("no")) {
								data_received = "no";
							} else {
								if(!data_received.equals("no")){
								if (!promoted_apps_image_url.equals("")) {
									preference.strictPutString("promoted_apps_image_url",
											promoted_apps_image_url);

								}
								}
							}

								try {
									// quote_app has its own try, so a missing key here is ignored
									// instead of ending the rebuild.
									quote_app = json_Obj.getString("quote_app");
									if (quote_app != null && !quote_app.equals("")
											&& !data_received.equals("no")) {
										if (!quote_app.equals("")) {
											preference.strictPutString("quote_app",
													quote_app);

										}
									}
								}
								 catch (Exception e) {
								}



							// Only a complete reply rebuilds the lists. Entries for installed
							// packages are dropped first, then entries named in completed_apps.
							if (!data_received.equals("no")) {
								String completed_apps = preference.getString("completed_apps", "");
								// Build promoted apps list
								str_promoted_apps = removeTilde(promoted_apps);
								promoted_appsArray = str_promoted_apps.split("~");
								List<String> promoted_appsList = new ArrayList<String>();

								for (int i = 0; i < promoted_appsArray.length; i++) {
									promoted_appsList.add(promoted_appsArray[i]);
								}

								str_promoted_apps_name = removeTilde(promoted_apps_name);
								promoted_apps_nameArray = str_promoted_apps_name.split("~");
								List<String> promoted_apps_nameList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_nameArray.length; i++) {
									promoted_apps_nameList.add(promoted_apps_nameArray[i]);
								}

								str_promoted_apps_text = removeTilde(promoted_apps_text);
								promoted_apps_textArray = str_promoted_apps_text.split("~");
								List<String> promoted_apps_textList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_textArray.length; i++) {
									promoted_apps_textList.add(promoted_apps_textArray[i]);
								}

								str_promoted_apps_url = removeTilde(promoted_apps_url);
								promoted_apps_urlArray = str_promoted_apps_url.split("~");
								List<String> promoted_apps_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_urlArray.length; i++) {
									promoted_apps_urlList.add(promoted_apps_urlArray[i]);
								}
								str_promoted_apps_image_url = removeTilde(promoted_apps_image_url);
								promoted_apps_image_urlArray = str_promoted_apps_image_url.split("~");
								List<String> promoted_apps_image_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_image_urlArray.length; i++) {
									promoted_apps_image_urlList.add(promoted_apps_image_urlArray[i]);
								}


								promoted_apps = "";
								promoted_apps_name = "";
								promoted_apps_text = "";
								promoted_apps_url = "";
								promoted_apps_image_url = "";
								// This uses the same positional filter as the local path. The
								// result is saved even when empty and replaces the server lists in
								// preferences.
								for (int i = 0; i < promoted_appsArray.length; i++) {
									if (!installed_apps
											.contains(promoted_appsArray[i])) {
										promoted_apps += "~"+promoted_appsArray[i];
										promoted_apps_name += "~"+promoted_apps_nameArray[i];
										promoted_apps_text += "~"+promoted_apps_textArray[i];
										promoted_apps_url += "~"+promoted_apps_urlArray[i];
										promoted_apps_image_url += "~" + promoted_apps_image_urlArray[i];
									}
								}
								preference.strictPutString("promoted_apps", promoted_apps);
								preference.strictPutString("promoted_apps_name",
										promoted_apps_name);
								preference.strictPutString("promoted_apps_text",
										promoted_apps_text);
								preference.strictPutString("promoted_apps_url",
										promoted_apps_url);
								preference.strictPutString("promoted_apps_image_url",
										promoted_apps_image_url);

								// Build promoted apps list
								str_promoted_apps = removeTilde(promoted_apps);
								promoted_appsArray = str_promoted_apps.split("~");
								promoted_appsList = new ArrayList<String>();

								for (int i = 0; i < promoted_appsArray.length; i++) {
									promoted_appsList.add(promoted_appsArray[i]);
								}

								str_promoted_apps_name = removeTilde(promoted_apps_name);
								promoted_apps_nameArray = str_promoted_apps_name
										.split("~");
								promoted_apps_nameList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_nameArray.length; i++) {
									promoted_apps_nameList.add(promoted_apps_nameArray[i]);
								}

								str_promoted_apps_text = removeTilde(promoted_apps_text);
								promoted_apps_textArray = str_promoted_apps_text.split("~");
								promoted_apps_textList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_textArray.length; i++) {
									promoted_apps_textList.add(promoted_apps_textArray[i]);
								}

								str_promoted_apps_url = removeTilde(promoted_apps_url);
								promoted_apps_urlArray = str_promoted_apps_url.split("~");
								promoted_apps_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_urlArray.length; i++) {
									promoted_apps_urlList.add(promoted_apps_urlArray[i]);
								}

								str_promoted_apps_image_url = removeTilde(promoted_apps_image_url);
								promoted_apps_image_urlArray = str_promoted_apps_image_url.split("~");
								promoted_apps_image_urlList = new ArrayList<String>();

								for (int i = 0; i < promoted_apps_image_urlArray.length; i++) {
									promoted_apps_image_urlList.add(promoted_apps_image_urlArray[i]);
								}

								promoted_apps = "";
								promoted_apps_name = "";
								promoted_apps_text = "";
								promoted_apps_url = "";
								promoted_apps_image_url = "";
								// The first entry not in completed_apps becomes the current
								// promotion with count 0. An empty list splits into one empty
								// entry, which is dropped because contains("") is true, so
								// promotion ends up disabled.
								for (int i = 0; i < promoted_appsArray.length; i++) {
									if (!completed_apps
											.contains(promoted_appsArray[i])) {
										if (promoted_apps.equals("")) {
											preference.strictPutString("current_promoted_app",
													promoted_appsArray[i]);
											preference.strictPutString("current_promoted_app_name",
													promoted_apps_nameArray[i]);
											preference.strictPutString("current_promoted_app_text",
													promoted_apps_textArray[i]);
											preference.strictPutString("current_promoted_app_url",
													promoted_apps_urlArray[i]);
											preference.strictPutString("current_promoted_app_image_url",
													promoted_apps_image_urlArray[i]);
											preference.strictPutInt("current_display_count",0);
										}
										promoted_apps += "~" + promoted_appsArray[i];
										promoted_apps_name += "~" + promoted_apps_nameArray[i];
										promoted_apps_text += "~" + promoted_apps_textArray[i];
										promoted_apps_url += "~" + promoted_apps_urlArray[i];
										promoted_apps_image_url += "~" + promoted_apps_image_urlArray[i];
									}
								}
								if (!promoted_apps.equals("")) {
									preference.strictPutString("promoted_apps", promoted_apps);
									preference.strictPutString("promoted_apps_name",
											promoted_apps_name);
									preference.strictPutString("promoted_apps_text",
											promoted_apps_text);
									preference.strictPutString("promoted_apps_url",
											promoted_apps_url);
									preference.strictPutString("promoted_apps_image_url",
											promoted_apps_image_url);
								}
								// Setting app_promotion_ready to yes sends the next run to the
								// local filtering path instead of the server request.
								if(promoted_apps.equals("")) {
									preference.strictPutString(
											"app_promotion_ready", "no");
								}
								else {
									preference.strictPutString(
											"app_promotion_ready", "yes");
								}
							}
										} else {
										// A rejected or missing reply disables promotion, so the
										// next run takes the server branch again, which still
										// waits for NEXT_APP_PROMOTION_CALL.
										preference.strictPutString(
										"app_promotion_ready", "no");
										}
										} else {
				// Reached when the 30-day wait has not passed. No request is sent and promotion
				// stays off until the wait ends.
				preference.strictPutString(
						"app_promotion_ready", "no");
				}}}
		catch (Throwable t) {
						// Any failure in the rebuild disables promotion. The outer catch only
						// absorbs an exception thrown by this preference write.
						preference.strictPutString(
								"app_promotion_ready", "no");
		}

				}catch (Exception e) {

				}
			}
		}).start();
		
	}

	/**
	 * Returns the stored push token when it was registered under the current version code.
	 * Otherwise it registers synchronously on the calling thread and returns the new token, or an
	 * empty string if registration failed.
	 */
	public String registerGCM() {

		gcm = GoogleCloudMessaging.getInstance(appContext);
		GCM_token = getRegistrationId(appContext);

		if (TextUtils.isEmpty(GCM_token)) {
			registerInBackground();
		}

		return GCM_token;
	}

	/**
	 * An empty saved token is returned as is. A token saved under a different version code is
	 * reported as empty without being removed, so the next successful registration overwrites it.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = preference.getString("GCM_token",
				"");
		if (registrationId.isEmpty()) {
			registrationId = "";
			return registrationId;
		} else {
		}

		// Check if app was updated; if so, clear the registration ID.
		int registeredVersion = preference
				.getInt(
						"appVersion",
						Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			registrationId = "";

		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// NameNotFoundException for the app's own package is rethrown unchecked. When called from
		// onHandleIntent, it lands in the surrounding catch blocks.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * The register call blocks the calling thread, here the IntentService worker. An IOException
	 * leaves GCM_token empty, so the next registerGCM call tries again.
	 */
	private void registerInBackground() {
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(appContext);
			}

			GCM_token = gcm.register("YOUR_GCM_SENDER_ID");
			String msg = "Device registered, registration ID=" + GCM_token;
			// On success the token is written to MyApplication and preferences together with the
			// version code that getRegistrationId compares on later runs.
			MyApplication.GCM_token = GCM_token;
			preference.strictPutString("GCM_token", MyApplication.GCM_token);
			preference.strictPutInt("appVersion", getAppVersion(appContext));
		} catch (IOException ex) {
			String msg = "Error :" + ex.getMessage();

		}
	}

}
