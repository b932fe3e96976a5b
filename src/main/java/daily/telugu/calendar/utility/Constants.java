/*
 * Shared helpers for app actions that hang off static state: the constructor sets a Context and an
 * AppSharedPreference that the static methods also read, so a Constants instance must exist before
 * sendRequest, parseSQLDB, setMyLocale or getCurrentIntent run. Server calls go through
 * executeHttpPost, which puts encrypted authentication and app identity fields ahead of the
 * caller's form fields; sendRequest builds its payload with buildCommonParams and stores parts of
 * the JSON reply. Daily repeating alarms are registered for three receivers, and two AsyncTask
 * downloads fetch either a SQLite file or a script of one SQL statement per line that parseSQLDB
 * replays. loadTodayData copies today's calendar row into MyApplication fields and preferences.
 * commonTriggeredBroadcastTask and hinduCalendarReminder compare a broadcast timestamp with a list
 * of times to decide whether the reminder handlers run.
 */
package daily.telugu.calendar.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.ServerUpdateService;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.DataBaseHelper;
import daily.telugu.calendar.database.HinduDatabaseAdapter;
import daily.telugu.calendar.helper.hindu.HinduCalendarUtility;
import daily.telugu.calendar.helper.hindu.HinduDayPachangPopup;
import daily.telugu.calendar.helper.hindu.HinduReceiver;
import daily.telugu.calendar.helper.hindu.HinduReceiver_PreviousDay;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import org.jasypt.util.text.BasicTextEncryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
	
	/**
	 * Shared by every instance and by the static methods; each constructor call replaces it, so
	 * the Context passed most recently is the one used everywhere.
	 */
	static Context context;
	/**
	 * Replaced by each constructor call and again inside loadTodayData's thread; static methods
	 * use it with no null check.
	 */
	public static AppSharedPreference preference;
	
	
	/**
	 * Set by calculateRateMyAppOrPromotionApp and read by displayRateMyAppOrPromotionApp: 0 shows
	 * nothing, 1 opens RateMyApp, 2 opens AppPromotion.
	 */
	public static int statusRateMyAppOrPromotionApp = 0;
	
	/**
	 * Destination of DownloadCalendar; downloadCalendarFromServer sets it before the task starts,
	 * because doInBackground reads it.
	 */
	File cachedFile;
	static Configuration config;
	static Resources res;
	public File rootDir = null;
	
	static BasicTextEncryptor basicTextEncryptor;
	/**
	 * Written by hinduCalendarReminder and read on the background thread of
	 * commonTriggeredBroadcastTask; it keeps its last value between calls on the same instance.
	 */
	boolean call_server = true;
	HinduCalendarUtility hinduCalendarUtility;
	
	
	/**
	 * Replaces the shared context and preference for all users of the class. If
	 * HinduCalendarUtility cannot be built, the exception is dropped and the field stays null, so
	 * the handlers in commonTriggeredBroadcastTask then throw inside that method's catch.
	 */
	public Constants(Context context) {
		
		Constants.context = context;
		preference = new AppSharedPreference(context);
		
		try{
			hinduCalendarUtility = new HinduCalendarUtility(context); 
		}catch(Exception ex){
			
		}
		
	}
	
	
	/**
	 * Returns the response body with '\r' after each line, or "" on any exception, HTTP error
	 * statuses included. param_list is appended straight after the common fields, so each of its
	 * fields must start with '&'. The context comes from MyApplication, but preference is the
	 * static field, so a Constants instance must already exist.
	 */
	public static String executeHttpPost(String action_url, String param_list){
		HttpURLConnection conn = null;
		String log_params = param_list;
		
		try{
			String app_version = "";
			Context context = MyApplication.getMyContext();
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		    PackageManager manager = context.getPackageManager();
            try{
            	PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            	app_version = info.versionName;
            }catch(PackageManager.NameNotFoundException ex){} 
					
		    // A new encryptor is built on each call; jasypt's basic text encryptor uses a random
		    // salt, so the authentication value differs from one request to the next.
		    basicTextEncryptor = new BasicTextEncryptor();
			basicTextEncryptor.setPassword("<ENCRYPTION_PASSWORD>");
			String authentication = basicTextEncryptor.encrypt("<AUTHENTICATION_SECRET>"); 
			
			// Example: param_list "&x=1" becomes
			// "&token=…&authentication=…&app_name=…&installation_id=…&x=1", so the body itself
			// begins with '&'.
			param_list = "&token="+URLEncoder.encode(MyApplication.GCM_token,"UTF-8") + 
					"&authentication="+URLEncoder.encode(authentication,"UTF-8") + 
					"&app_name="+URLEncoder.encode(app_version + " "+
					context.getResources().getString(R.string.gae_app_name),"UTF-8") + 
					"&installation_id="+URLEncoder.encode(preference.getString("installation_id", ""), "UTF-8") +
					param_list;
											
													
			URL url = new URL(action_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// The body must stay ASCII: writeBytes sends only the low byte of each char, while
			// this length counts encoded bytes, and the two agree only for ASCII. URLEncoder
			// output is ASCII.
			conn.setRequestProperty("Content-Length", ""+ Integer.toString(param_list.getBytes().length));
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
		
			// Send request
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(param_list);
			wr.flush();
			wr.close();
		
			// Get Response
			InputStream is = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			
			StringBuffer response_line = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				response_line.append(line);
				response_line.append('\r');
			}
			rd.close();
			 
			// Logging has its own try, so a tracker failure cannot turn a good response into "".
			try{
				String options = "target="+action_url+", params="+log_params+", response="+response_line.toString();
				EasyTracker.send("app_action","executehttppost_success",options,(long)0,3);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			return ""+response_line.toString();
		}catch(Exception e){
			try{
				String options = "target="+action_url+", params="+log_params+", exception="+e.getMessage();
				EasyTracker.send("app_action","executehttppost_failure",options,(long)0,3);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return "";
		}finally{
			// Runs on both the success and the failure path.
			if(conn != null){ conn.disconnect(); }
		}
	}
	
	
	/**
	 * Picks at most one popup and records it in statusRateMyAppOrPromotionApp, resetting it to 0
	 * first. Rating is chosen on visits 5 to 7 until rate_now_launch is set. Otherwise a promotion
	 * is chosen when it is ready, the visit count has reached next_show, and the promoted app and
	 * its text are both non-empty. With no network the visit count is decremented, so the same
	 * visit comes up again next time.
	 */
	public void calculateRateMyAppOrPromotionApp(){
	    
	    statusRateMyAppOrPromotionApp = 0;
		try{
			EasyTracker.send("ui_action","button_click","SmartSilentFinishPopup_ok_click",(long)0);
	        boolean rate_my_app_show = false;
	        int visit_count = preference.getInt("s_visit_count");
	        int completed_apps_count = preference.getInt("current_display_count", 0);
	        // rate_now_launch becomes true on visit 7, so the rating branch is offered on at most
	        // three visits.
	        if(!preference.getBoolean("rate_now_launch")){
	        	if(visit_count == 5 || visit_count == 6 || visit_count == 7){
	        		rate_my_app_show = true;
	        	}
	        	if(visit_count == 7){
	        		preference.strictPutBoolean("rate_now_launch", true);
	        	}
	        }	        
	        boolean networkAvailability = NetworkAvailability.checkStatus(context);
	  		 
	        if(rate_my_app_show){
	        	if(!networkAvailability){
	        		// Undoes this visit's count so the rating popup is tried again once the
	        		// network is back.
	        		visit_count = visit_count - 1;
					preference.strictPutInt("s_visit_count", visit_count);
					EasyTracker.send("app_action","app_rating_popup_cancel","No networkAvailability",(long)0,3);
	        	}else{	        		
	        		statusRateMyAppOrPromotionApp = 1;		        		
	        		EasyTracker.send("app_action","app_rating_popup_start","visit_count= "+visit_count,(long)0,3);
	        	}
	        }else{
				if(!networkAvailability){
					visit_count = visit_count - 1;
					preference.strictPutInt("s_visit_count", visit_count);
					EasyTracker.send("app_promotion","app_promotion_popup_cancel","No networkAvailability",(long)0,3);
				}else{					
					String app_promotion_ready = preference.getString("app_promotion_ready","");
					String completed_apps = preference.getString("completed_apps","");
					if(app_promotion_ready != null && app_promotion_ready.equalsIgnoreCase("yes")){
						// next_show defaults to 8. Raising it to visit_count when it is lower
						// means the check below cancels only while visit_count is still below the
						// stored value. Example: next_show 8 and visit 6 cancels; visit 9 raises
						// next_show to 9 and goes on.
						int next_show = preference.getInt("next_show",8);
												
						if(next_show < visit_count){
							next_show = visit_count;
						}
						if(visit_count < next_show){
							EasyTracker.send("app_promotion","app_promotion_popup_cancel",visit_count+"!="+next_show,(long)0,3);
						}else{
							String current_promoted_app = preference.getString("current_promoted_app","");
							if(current_promoted_app.equals("") || current_promoted_app == null){		
								// Setting ready to "no" makes later calls stop at the ready check
								// until something sets it back to "yes".
								preference.strictPutString("app_promotion_ready", "no");
								EasyTracker.send("app_promotion","app_promotion_popup_cancel","current_promoted_app is empty completed_apps"+completed_apps,(long)0,3);	
							}else{
								// The display count is incremented and saved before the text
								// check, so it rises even when the empty text then cancels the
								// popup.
								completed_apps_count++;
								preference.strictPutInt("current_display_count", completed_apps_count);
								String apps_text = preference.getString("current_promoted_app_text","");
								if(apps_text.equals("")){
									preference.strictPutString("app_promotion_ready", "no");
									EasyTracker.send("app_promotion","app_promotion_popup_cancel","apps_text is empty ",(long)0,3);
								}else{
									statusRateMyAppOrPromotionApp = 2;
									EasyTracker.send("app_promotion","app_promotion_popup_start "+completed_apps_count,"Promoted_app="+apps_text,(long)0,3);
								}													
							}	
						}
						
					}else{
						EasyTracker.send("app_promotion","app_promotion_popup_cancel","app_promotion_not_ready completed_apps"+completed_apps,(long)0,3);
					}
				}
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
	}
	
	/**
	 * Acts on the status left by the last calculateRateMyAppOrPromotionApp call. NEW_TASK is
	 * needed because the shared context need not be an Activity, and NO_HISTORY keeps the popup
	 * off the back stack.
	 */
	public void displayRateMyAppOrPromotionApp(){
		
		if(statusRateMyAppOrPromotionApp == 1){
			Intent reteMyApp = new Intent(context, RateMyApp.class);
			reteMyApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reteMyApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(reteMyApp);
		}
		else if(statusRateMyAppOrPromotionApp == 2){
			
			Intent reteMyApp = new Intent(context,AppPromotion.class);
			reteMyApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			reteMyApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(reteMyApp);
			
		}
		   
	}
	
/**
 * Posts the subscription fields with an encrypted UN_ID whose fields include the IMEI twice, the
 * user name and the Android ID. The paid user name and the pending flag change only when the reply
 * parses as JSON and holds all four keys read below. An empty reply from a failed post throws
 * JSONException, so nothing is stored.
 */
public static void sendRequest()
{
	String action_Url = "http://calendar-server.example/TeluguPaidUser";
	String paramList="";
	String UN_ID = "";
	try
	{
		UN_ID = buildCommonParams("","","","",MyApplication.PHONE_IMEI_NO, MyApplication.USER_NAME, 
				MyApplication.PHONE_IMEI_NO, MyApplication.ANDROID_ID, "", "", "", "", "", "");
		// UTF-8 is always supported, so the catch below does not run in practice; if it did,
		// paramList would stay "".
		paramList = paramList + "&subscription_id="+URLEncoder.encode("premium_telugucalendar_annual_199" , "UTF-8")+
		"&expiry_date="+ URLEncoder.encode( MyApplication.PAYMENT_EXPIRY_TIME + "" , "UTF-8")+
		"&payment_status="+ URLEncoder.encode( MyApplication.USER_PAYMENT_STATUS + "" , "UTF-8")+
		"&UN_ID=" + URLEncoder.encode(UN_ID, "UTF-8");		
	}
	catch(UnsupportedEncodingException uee)
	{}
	
	
	String request_l_out = executeHttpPost(action_Url, paramList);
	String user_name ="";
	
	try{
		JSONObject result = new JSONObject(request_l_out);
		user_name = result.getString("user_name");
		// The values are unused, but getString throws when a key is missing, which makes these
		// keys required before anything is saved.
		result.getString("status_code");
		result.getString("user_id");
		result.getString("payment_status");
		MyApplication.PAID_USER_NAME = user_name;
		preference.strictPutString("PAID_USER_NAME",""+MyApplication.PAID_USER_NAME);
		preference.putBoolean("payment_update_pending", false);	
		} catch (JSONException e) {
			
		}
}

	/**
	 * Starts at the next 20:30: at 20:45 it moves to tomorrow, at 19:10 it stays today. The
	 * interval is 86,400,000 ms. Request code 1002 with FLAG_UPDATE_CURRENT gives the same
	 * PendingIntent each time, so calling again replaces the alarm rather than adding one.
	 */
	public void enablePreviousDayReminder(){
		Calendar cal = Calendar.getInstance();
        int cur_hour = cal.get(Calendar.HOUR_OF_DAY);
        int cur_min = cal.get(Calendar.MINUTE);
        if(cur_hour > 20){
        	cal.add(Calendar.DATE, 1);
        }else if(cur_hour == 20 && cur_min >= 30){
        	cal.add(Calendar.DATE, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 20); //Set hours in 24 hrs formate
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        
        Intent intent = new Intent(context, HinduReceiver_PreviousDay.class);					
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (1000 * 60 * 60 * 24), pendingIntent);
				
	}
	
	/**
	 * Same scheme as the previous-day reminder, at 05:30 with request code 1013. At exactly 05:30
	 * the first trigger moves to tomorrow, because the minute test uses >=.
	 */
	public void enableCurrentDayAlarm(){
		
	    Calendar cal = Calendar.getInstance();
        int cur_hour = cal.get(Calendar.HOUR_OF_DAY);
        int cur_min = cal.get(Calendar.MINUTE);
        if(cur_hour > 5){
        	cal.add(Calendar.DATE, 1);
        }else if(cur_hour == 5 && cur_min >= 30){
        	cal.add(Calendar.DATE, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 5); //Set hours in 24 hrs formate
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        
        Intent intent = new Intent(context, HinduReceiver.class);					
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1013, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (1000 * 60 * 60 * 24), pendingIntent);
		
	}
	

	/**
	 * Always starts tomorrow at 00:01, whatever the current time, then repeats daily; request code
	 * 1005 keeps it a single alarm.
	 */
	public void enableTimeBoundReceiver(){
		
		Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0); //Set hours in 24 hrs formate
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        
        Intent intent = new Intent(context, TimeBoundPopupReceiver.class);					
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (1000 * 60 * 60 * 24), pendingIntent);
		
	}
	
	
	/**
	 * Loads today's row on its own thread, which it returns so that a caller can wait for it.
	 */
	public Thread loadTodayData(){
		Thread loader = new Thread(new Runnable() {
	        public void run(){
	        	Cursor f_cursor  = null;
	        	try{
	        		// Rebuilds the shared preference from the static context on this thread before
	        		// any value is saved.
	        		preference = new AppSharedPreference(context);
	        		Calendar my_cal = Calendar.getInstance() ;      	
			        int date = my_cal.get(Calendar.DATE);
			        String remDate = "" + date;
			        String curYear = "" + my_cal.get(Calendar.YEAR);
			        int month = my_cal.get(Calendar.MONTH)+1;
			        String curMonth = "" + month ;
			        // Builds dd-MM-yyyy: the 3rd of the 7th month gives "03-07-" followed by the
			        // four-digit year. LIKE '%…' matches any cdate that ends with that text.
			        if(remDate.length() <= 1){ remDate = "0"+remDate; }
			        if(curMonth.length() <= 1){ curMonth = "0"+curMonth; }
			        String curYearMonth = "";
			        curYearMonth = remDate+"-"+curMonth+"-"+curYear;
			        
					HinduDatabaseAdapter f_dbhelper = new HinduDatabaseAdapter(MyApplication.appContext);
					if(f_dbhelper != null){
						f_dbhelper.open();
						// Used for "en" and any language not listed. Every variant must keep this
						// column order, because the reads below go by index: 0 native date, 1
						// month, 3 day name, 4 day, 5 festival, 6 auspicious codes, 7 year, 8
						// muhurth, 9 panchang, 10–12 English month, date and year, 13 reminders.
						String str_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%"+curYearMonth+"' ORDER BY cdate;";		
						if(MyApplication.APP_LANG.equalsIgnoreCase("tn")){ 
							str_SQL = "SELECT tdate, tmonth, activedate, tday, day, tdayfestival, tdayauspicious, tyear, tmuhurth, tdaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%"+curYearMonth+"' ORDER BY cdate;";
						}else if(MyApplication.APP_LANG.equalsIgnoreCase("en")){ 
							str_SQL = "SELECT hdate, hMonth, activedate, day, day, hdayfestival, hdayauspicious, hyear, hmuhurth, hdaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%"+curYearMonth+"' ORDER BY cdate;";
						}else if(MyApplication.APP_LANG.equalsIgnoreCase("xt")){ 
							str_SQL = "SELECT tdate, temonth, activedate, day, day, tedayfestival, tdayauspicious, teyear, tmuhurth, tedaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%"+curYearMonth+"' ORDER BY cdate;";
						}else if(MyApplication.APP_LANG.equalsIgnoreCase("hi")){
							str_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%"+curYearMonth+"' ORDER BY cdate;";
						}else if(MyApplication.APP_LANG.equalsIgnoreCase("te")){
							str_SQL = "SELECT hidate, himonth, activedate, hiday, day, hidayfestival, hdayauspicious, hiyear, hmuhurth, hidaypanchang, engmonth, date, year, reminders FROM calendar WHERE cdate LIKE '%"+curYearMonth+"' ORDER BY cdate;";
						}
				 		
						// If the query throws, f_cursor stays null and the reads below throw. The
						// outer Throwable handler catches that, so no field or preference is
						// written.
						try { f_cursor = f_dbhelper.getResultFromSelect(str_SQL); } catch (Exception e) {}
						
						f_cursor.getString(2);
						String day = f_cursor.getString(4);
						String tMonth = f_cursor.getString(1);
						String tday = f_cursor.getString(3);
						
						String tDate = f_cursor.getString(0);
						// A one-character native date gets the hin_num0 resource as a leading
						// digit, just as the English date gets "0" below.
						if(tDate.length() == 1 ){ tDate = MyApplication.appContext.getResources().getString(R.string.hin_num0) + tDate; }
						
						String eMonth = f_cursor.getString(10);
						String eDate = f_cursor.getString(11);
						if(eDate.length() == 1){ eDate = "0" + eDate; }
						String eYear = f_cursor.getString(12);
						
						String dayfestival = f_cursor.getString(5);
						String dayauspicious = f_cursor.getString(6);
						String tyear = f_cursor.getString(7);
						int muhurth = f_cursor.getInt(8);
						String daypanchang = f_cursor.getString(9);
						
						String txt_fes = "";		
						if(dayfestival == null || dayfestival.equalsIgnoreCase("")){}else{
							txt_fes = txt_fes + dayfestival;
						}
						
						try{ f_cursor.getString(13); }catch(Exception ex){}
						
						// Fixes the '~'-joined layout: panchang, native year, English year, day
						// name, day, native month, English month, muhurth.
						daypanchang = daypanchang + "~" + tyear + "~" + eYear + "~" + tday + "~" + day + "~" + tMonth + "~" + eMonth + "~" + muhurth ;
						
						if(dayauspicious != null){
						if(!dayauspicious.equalsIgnoreCase("")){							
							// Codes are matched as substrings, so each check excludes a longer
							// code that contains it. "1000" alone contains "100" yet adds no
							// amavasya, while "100,1104" adds amavasya. "108" has no such
							// exclusion. Each match appends ", " plus a label, so the text starts
							// with ", " when there is no festival.
							if (dayauspicious.contains("100") && !dayauspicious.contains("1000")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_amavasya); }
							if (dayauspicious.contains("101") && !dayauspicious.contains("1101")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_purnima); }
							if (dayauspicious.contains("102") && !dayauspicious.contains("1102")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_chaturthi); }
							if (dayauspicious.contains("103") && !dayauspicious.contains("1103")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_shashti); }
							if (dayauspicious.contains("104") && !dayauspicious.contains("1104")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_ashtami); }
							if (dayauspicious.contains("105") && !dayauspicious.contains("1105")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_navami); }
							if (dayauspicious.contains("106") && !dayauspicious.contains("1106")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_ekadashi); }
							if (dayauspicious.contains("107") && !dayauspicious.contains("1107")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_pradosham); }
							if (dayauspicious.contains("108")){ txt_fes =  txt_fes +", "+ MyApplication.appContext.getResources().getString(R.string.hsr_karthigai); }
						}}
						
						// Each value is kept in memory in MyApplication and also saved to
						// preferences.
						MyApplication.DAYPANCHANG = daypanchang;
						preference.strictPutString("DAYPANCHANG", MyApplication.DAYPANCHANG);
						MyApplication.ENGDATE = eDate;
						preference.strictPutString("ENGDATE", MyApplication.ENGDATE);
						MyApplication.TAMDATE = tDate;
						preference.strictPutString("TAMDATE", MyApplication.TAMDATE);
						MyApplication.FESTIVAL = txt_fes;
						preference.strictPutString("FESTIVAL", MyApplication.FESTIVAL);
						MyApplication.DAYAUSPICIOUS = dayauspicious;
						preference.strictPutString("DAYAUSPICIOUS", MyApplication.DAYAUSPICIOUS);
						
						f_dbhelper.close();
						if(f_cursor != null){ try{ f_cursor.close(); }catch(Exception ex){} }
					}
	        	}catch(Throwable e){
	        		EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(e), false);
				}
			}
		});
		loader.start();
		return loader;
	}
	
	/**
	 * Copies the URL's body one byte at a time into cachedFile, overwriting it. Any failure is
	 * rethrown to the caller. getInputStream has already thrown for error statuses before
	 * getResponseCode is called.
	 */
	public void downloadAndStore(String p_File, File cachedFile) throws Exception{
	    try{
	        URL url = new URL(p_File);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        InputStream inputStream = urlConnection.getInputStream();
	        urlConnection.getResponseCode();
	        FileOutputStream fileOutput = new FileOutputStream(cachedFile); 
	        int data;
	        while ((data = inputStream.read()) != -1){
	        	fileOutput.write(data);
	        	
			} 
	        inputStream.close();
			fileOutput.close();
	    }catch(Exception e){
	    	throw e;
	    }
	}
	

	/**
	 * Runs the SQL script download on an AsyncTask thread; errors starting the task are dropped.
	 */
	public void downloadSQLDB() {
		try{
			DownloadCalendarDB download_db = new DownloadCalendarDB();
			download_db.execute("start");
		}catch(Exception ex){		
		}
	}

	
	/**
	 * parseSQLDB reads the stream. Exceptions from connecting or parsing are caught here, so
	 * callers never see one despite the throws clause.
	 */
	public void downloadAndStoreDB(String p_File) throws Exception{
	    try{
	        URL url = new URL(p_File);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        InputStream inputStream = urlConnection.getInputStream();
	        urlConnection.getResponseCode();
	        parseSQLDB(inputStream);	       
	    }catch(Exception e){
	    }
	}
	
	
	/**
	 * Only doInBackground does work, and its result is always null.
	 */
	private class DownloadCalendarDB extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {

            try {  
            	downloadAndStoreDB("https://calendar-server.example/telugu_calendar_db.sql");        
            } catch (Exception e) { }
	        return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {  	
        }
        @Override
        protected void onPostExecute(String result) {}
    }
	
	
	/**
	 * Treats each trimmed, non-blank line as one statement. A statement that fails is printed and
	 * skipped, so the run goes on and the ready flags below are still set. Uses the static
	 * context, so a Constants instance must exist. A null stream does nothing.
	 */
	private static void parseSQLDB(InputStream is){
		
		if(is != null){
			try{
			
				Scanner s = new Scanner(is);
				@SuppressWarnings("resource")
				HinduDatabaseAdapter db = new HinduDatabaseAdapter(context);
				db.open();
				
				while(s.hasNextLine()){
					try{
						String sql = s.nextLine().trim();			
						if(!"".equals(sql)){
							db.storeCalendarDB(sql);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				db.close();
				// Scanner keeps a read error to itself: a broken download is not marked ready.
				if(s.ioException() != null){ throw s.ioException(); }
				
				// Reached only after every line has been read without a read error; the flags go
				// both to MyApplication and to preferences.
				MyApplication.WAITING = "no";
				preference.strictPutString("WAITING",MyApplication.WAITING);
				MyApplication.HINDU_CAL_READY = "yes";
				preference.strictPutString("HINDU_CAL_READY","yes");
				MyApplication.HINDU_DB_READY = "yes";
				preference.strictPutString("HINDU_DB_READY","yes");
			          
				if(s != null){ s.close(); }
			}
			catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	
	}
	
	
	/**
	 * Maps a locale string to a language code by substring, checking in the order hi, tn, xt, te
	 * and defaulting to "en". "hi_IN" gives "hi", "en_US" gives "en", and "tnte" gives "tn"
	 * because tn is checked first. A null argument throws NullPointerException.
	 */
	public static String getMyLocaleLang(String locale){
		String my_locale = "en";
		if(locale.contains("hi")){ my_locale = "hi"; }
		else if (locale.contains("tn")){ my_locale = "tn"; }
		else if (locale.contains("xt")){ my_locale = "xt"; }
		else if (locale.contains("te")){ my_locale = "te"; }
		return my_locale;
	}
	
	/**
	 * Normalises and saves the language and country, then applies them. An exception, for example
	 * while preference is still null, is swallowed after APP_LANG may already have changed.
	 */
	public static void setMyLocale(String APP_LANG,String APP_LANG_c){
		try{
			MyApplication.APP_LANG = getMyLocaleLang(APP_LANG);	        
	        MyApplication.APP_LANG_COUNTRY = APP_LANG_c;
	        preference.strictPutString("APP_LANG",MyApplication.APP_LANG);
	        preference.strictPutString("APP_LANG_COUNTRY",MyApplication.APP_LANG_COUNTRY);		       
		    setMyLocale();
		}catch(Exception ex){}
	}
	
	/**
	 * Copies the current configuration, sets the chosen locale on it, and pushes it to the
	 * application's resources, so later resource lookups use that language.
	 */
	private static void setMyLocale(){
		try{
	        res = MyApplication.appContext.getResources();
	        config = new Configuration(res.getConfiguration());
	        if(config != null){
	        	config.locale = new Locale(MyApplication.APP_LANG,MyApplication.APP_LANG_COUNTRY);
		        if(res != null){
		        	res.updateConfiguration(config, res.getDisplayMetrics());
		        }
	        }
		}catch(Exception ex){}
	}
	
	/**
	 * Creates hindu_db under the app's data directory and points cachedFile there. This must
	 * happen before execute, because the task reads cachedFile on its thread.
	 * DOWNLOAD_SERVER_ATTEMPT is set to "yes" even if the download later fails.
	 */
	public void downloadCalendarFromServer(Context context){
		MyApplication.DOWNLOAD_SERVER_ATTEMPT = "yes";
		File dbDir = new File(context.getApplicationInfo().dataDir + "/hindu_db/");
		dbDir.mkdirs();
		rootDir = dbDir;
																
		cachedFile = new File(rootDir.getPath() + File.separator + "db_telugu.sqlite");		
		DownloadCalendar download = new DownloadCalendar();
		download.execute("start");
	}
		
	/**
	 * The service is started only when NetworkAvailability reports a connection; otherwise the
	 * call does nothing.
	 */
	public void startServerUpdateServcie(Context context){	
		if(NetworkAvailability.checkStatus(context)){
			Intent intent = new Intent(context, ServerUpdateService.class);				
			context.startService(intent);	
		}
	}
	
	/**
	 * Downloads the SQLite file, then opens and closes a DataBaseHelper on it. Failures from
	 * either step are dropped and the result is always null.
	 */
	private class DownloadCalendar extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... params) {

            try {  
            	downloadAndStore("https://calendar-server.example/db_telugu.sqlite", cachedFile);
            	try {
		            DataBaseHelper myDbHelper = new DataBaseHelper(context, cachedFile);
		            myDbHelper.close();    
		        } catch (IOException ioe) {}
            } catch (Exception e) {  }
	        return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {  	
        }
        @Override
        protected void onPostExecute(String result) {}
    }
	
	/**
	 * Skips the lookup once the flag is "no". getPackageInfo throws NameNotFoundException for a
	 * package that is not installed rather than returning null, so the catch is what sets "no".
	 */
	public void checkInstalledApp(Context context){
		try{
			if(!MyApplication.APP_READY_NOTIFY_POPUP.equalsIgnoreCase("no")){
				 PackageManager pm = context.getPackageManager();
				 PackageInfo info= pm.getPackageInfo(context.getResources().getString(R.string.hindu_nalla_neram_pack), 0);
				 if(info != null){ 
					 MyApplication.APP_READY_NOTIFY_POPUP = "yes";
					 preference.strictPutString("APP_READY_NOTIFY_POPUP",MyApplication.APP_READY_NOTIFY_POPUP);
				 }
			}
		}catch(Exception ex){
			MyApplication.APP_READY_NOTIFY_POPUP = "no";
			preference.strictPutString("APP_READY_NOTIFY_POPUP",MyApplication.APP_READY_NOTIFY_POPUP);
		}
	}
	
	public static String userTrackDetails(){
		return "";
	}

	/**
	 * Only receivers holding the named permission get this broadcast. The param_list extra is left
	 * out when the list is null or empty.
	 */
	public void callOurBroadCastReceiver(String received_time, String action, 
			String feature, ArrayList<String> param_list){
		Intent broad_cast = new Intent("akmin.apps.broadcast");
		broad_cast.putExtra("received_time", received_time);
		broad_cast.putExtra("action", action);
		broad_cast.putExtra("feature", feature);
		broad_cast.putExtra("app_name", context.getResources().getString(R.string.app_name));
		if(param_list != null && param_list.size() > 0){
			broad_cast.putStringArrayListExtra("param_list", param_list);
		}		
		context.sendBroadcast(broad_cast,"akmin.apps.ourpermission");		
	}
	
	/**
	 * Saves the current time and broadcasts it with a trailing comma, the comma-separated form
	 * that hinduCalendarReminder splits. After 10 seconds on a new thread, the two Hindu actions
	 * first ask hinduCalendarReminder whether to go on. Only HINDU_TODAY and HINDU_PREVIOUS_DAY
	 * reach a handler. Any exception on the thread, a null action included, is dropped.
	 */
	public void commonTriggeredBroadcastTask(final Context context, final Intent intent, final String action, final String feature){
		long current_time = System.currentTimeMillis();									
		MyApplication.OWN_BROADCAST_TIME = current_time;
		callOurBroadCastReceiver(MyApplication.OWN_BROADCAST_TIME+",",action,feature,null);	
		
		 new Thread(new Runnable() {
	            public void run() {
	            	try{
	            		Thread.sleep(10000);
	            		if(action.equalsIgnoreCase("HINDU_PREVIOUS_DAY") || action.equalsIgnoreCase("HINDU_TODAY")){
	            			call_server = hinduCalendarReminder();
	            		}
	 				
	            		if(call_server){
		            		switch (action) {	        
		    	            case "HINDU_TODAY": hinduCalendarUtility.hinduReceiverOnreceive(context, intent); break;
		    	            case "HINDU_PREVIOUS_DAY": hinduCalendarUtility.hinduReceiverPreviousDayOnReceive(context, intent); break;
	            		}
	            	}
	            		
	            	}catch(Exception ex){}
	            }
		 }).start();
	}
	
	
	
	/**
	 * Splits the list on commas and returns false, clearing the list, at the first non-empty time
	 * at or before OWN_BROADCAST_TIME. Example: list "500,900," with own time 800 gives false,
	 * while own time 400 gives true. With no non-empty entry, the previous call_server value is
	 * returned. A non-numeric entry throws NumberFormatException.
	 */
	public boolean hinduCalendarReminder(){
		String[] time_list = MyApplication.HINDU_CALENDAR_BROADCAST_TIME_LIST.trim().split(",");
		if(time_list.length > 0){
			for(int i=0;i<time_list.length;i++){
				if(time_list[i] != null && !time_list[i].equalsIgnoreCase("")){
					if(Long.parseLong(time_list[i]) <= MyApplication.OWN_BROADCAST_TIME){
						call_server = false;		
						MyApplication.HINDU_CALENDAR_BROADCAST_TIME_LIST = "";
						break;
					}else{
						call_server = true;
					}
				}
			}
		}
		return call_server;
	}
	
	/**
	 * Returns today's hour:minute:00 plus 24 hours, so always tomorrow at that time, whatever the
	 * current time. hour 6, minute 15 gives tomorrow at 06:15:00. Calendar is lenient, so minute
	 * 75 rolls into the next hour.
	 */
	public Long nextAlarmTimeCreate(int hour, int minute_update_count_int){	
		 Calendar calendar = Calendar.getInstance();
		 try{
	        calendar.set(Calendar.HOUR_OF_DAY, hour);
	        calendar.set(Calendar.MINUTE, minute_update_count_int);
	        calendar.set(Calendar.SECOND, 0);
	        calendar.add(Calendar.HOUR_OF_DAY, 24);
	        
		 }catch(Exception ex){}
        return calendar.getTimeInMillis();
	}
	
	
	/**
	 * Runs only while no popup intent is pending. The list is split on "sep" and index 0, the text
	 * before the first separator, is skipped: "sep1104sep7" yields entries "1104" and "7". Only
	 * 1104 maps to a popup, and the first match is stored and stops the loop. A null or empty list
	 * becomes "sep", which splits to nothing usable. A non-numeric entry throws
	 * NumberFormatException to the caller.
	 */
	public static void getCurrentIntent(){
		
		if(MyApplication.SHOW_CURRENT_POPUP_INTENT == null){
			
			String anList = MyApplication.UNLOCK_RECEIVER_POPUP_LIST;
			if(anList == null || anList.equals("")){ anList = "sep"; }
			String answers[] = anList.split("sep");
			
			for(int i=1;i<answers.length;i++){
				int alert = Integer.parseInt(answers[i]);
				Intent intent = null;		
				
				if(alert == 1104){ intent = new Intent(context, HinduDayPachangPopup.class);
				MyApplication.SHOW_REMINDER = "";
				preference.strictPutString("SHOW_REMINDER", MyApplication.SHOW_REMINDER);
				EasyTracker.send("app_action","HinduDayPachangPopup_open","HinduDayPachangPopup_open_when_unlock_screen",(long)0,3);
				}
							
				if(intent != null){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MyApplication.SHOW_CURRENT_POPUP_INTENT = intent;
					MyApplication.SHOW_CURRENT_POPUP_ID = alert;
					break;
				}
			}	
		}	
	
		
	}

	/**
	 * Joins the fourteen arguments, five always-empty slots and a fixed marker into twenty
	 * '~'-separated fields, then encrypts the result with a fresh encryptor. A null argument
	 * appears as "null". A '~' inside an argument shifts the position of every later field.
	 */
	public static String buildCommonParams(String device_name, String user_email, String phone_no, String email_phone,
			 String imei_no, String user_name,String dev_no, String device_ID, String spending_user_id,
			 String user_id, String previous_user_id,String member_id, String sender_id, String group_id) {
		String i1 = "", i2 = "", i3 = "", i4 = "", i5 = "", i6 = "", i7 = "", i8 = "", i9 = "", i10 = "", i11 = "", i12 = ""
				, i13 = "", i14 = "", i15 = "", i16 = "", i17 = "", i18 = "", i19 = "";
		
		String dummy = "vendor_dummy_params";
		i1 = device_name; //dev_name
		i2 = user_email;
		i3 = phone_no;
		i4 = email_phone;
		i5 = imei_no;
		i6 = user_name;
		i7 = dev_no;
		i8 = device_ID;
		i9 = spending_user_id;
		i10 = user_id;
		i11 = previous_user_id;
		i12 = member_id;
		i13 = sender_id;
		i14 = group_id;	
		
		String params = i1+"~"+i2+"~"+i3+"~"+i4+"~"+i5+"~"+i6+"~"+i7+"~"+i8+"~"+i9+"~"+i10+"~"+i11+"~"+i12+"~"+i13+"~"+i14+"~"+
						i15+"~"+i16+"~"+i17+"~"+i18+"~"+i19+"~"+dummy;
		basicTextEncryptor = new BasicTextEncryptor();
		basicTextEncryptor.setPassword("<ENCRYPTION_PASSWORD>");
		return basicTextEncryptor.encrypt(params); 
	}

	

	
}
