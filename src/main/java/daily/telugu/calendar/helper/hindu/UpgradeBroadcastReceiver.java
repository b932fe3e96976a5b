/*
 * Broadcast handler that clears the app's first-load and Hindu-calendar-ready flags, opens the
 * database and loads today's data, then, only when the "SmartSilent" preference file holds
 * USER_PAYMENT_STATUS, copies reminder switches 1–16 and the payment fields from it into
 * AppSharedPreference and MyApplication's static fields. It then re-enables reminder alarms
 * through Constants, sends HINDU_REMINDER_STATUS_CHANGED as a local broadcast and starts the Hindu
 * activity as a new task. Any Throwable is reported to EasyTracker and does not leave the method.
 */
package daily.telugu.calendar.helper.hindu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.database.DataBaseHelper;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.io.IOException;
import java.util.Calendar;

public class UpgradeBroadcastReceiver extends BroadcastReceiver 
{
	public static AppSharedPreference preference; 
	Constants constants;
	
	private String userTrackInfo = "";
	static Calendar cal;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Set before any step that can throw, so the flag holds even when the rest of the
			// method fails.
			MyApplication.UiUpdatePending = "yes";
			
			// Lifts all StrictMode checks on this thread so the disk and database work below runs
			// without policy violations.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
			// Both static fields are replaced on every broadcast, so they always refer to the
			// latest receive.
			preference = new AppSharedPreference(context);
			constants = new Constants(context);
			cal = Calendar.getInstance();
			userTrackInfo = Constants.userTrackDetails();
			
			EasyTracker.send("app_action", "UpgradeBroadcastReceiver started", userTrackInfo, 0l);
			
			MyApplication.FIRST_TIME_LOADED = "no";
			preference.strictPutString("first_time_loaded", "no");
			
			MyApplication.HINDU_CAL_READY = "";
			preference.strictPutString("HINDU_CAL_READY", "");
						
			// Only IOException is swallowed here, so the preference copy still runs; other
			// exceptions reach the outer catch and skip everything after them.
			try
			{				
				new DataBaseHelper(context);
				
				Constants.setMyLocale("te", "IN");
				constants.loadTodayData();				
			}
			catch(IOException mioe){}
			
			SharedPreferences l_pref = context.getSharedPreferences("SmartSilent", Context.MODE_PRIVATE);
		
			if(l_pref != null && l_pref.contains("USER_PAYMENT_STATUS"))
			{
				EasyTracker.send("app_action", "Existing preference updated", "UpgradeBroadcastReceiver", 0l);
				
				// Every slot from 1 to 16 is overwritten, true or false, so no earlier value
				// survives; absent keys count as false.
				for (int i=1 ; i<=16 ;  i++)
				{
					if (l_pref.getBoolean("hinduReminder"+i, false))
					{
						preference.strictPutBoolean("hinduReminder"+i, true);
						MyApplication.reminders[i] = true;				
					}
					else
					{
						preference.strictPutBoolean("hinduReminder"+i, false);
						MyApplication.reminders[i] = false;
					}
				}
				
				// Missing keys fall back to 0 for the expiry time and status and to an empty name.
				MyApplication.PAYMENT_EXPIRY_TIME = l_pref.getLong("PAYMENT_EXPIRY_TIME", 0l);
				preference.strictPutLong("PAYMENT_EXPIRY_TIME", MyApplication.PAYMENT_EXPIRY_TIME);
					
				MyApplication.USER_PAYMENT_STATUS = l_pref.getInt("USER_PAYMENT_STATUS", 0);
				preference.strictPutInt("USER_PAYMENT_STATUS", MyApplication.USER_PAYMENT_STATUS);
				
				MyApplication.PAID_USER_NAME = l_pref.getString("PAID_USER_NAME", "");
				preference.strictPutString("PAID_USER_NAME", MyApplication.PAID_USER_NAME);
			}
			else	
			{
				EasyTracker.send("app_action", "No Existing preference", "UpgradeBroadcastReceiver", 0l);
			}
			
				
			// These run after the reminder flags and payment fields above have been written.
			constants.enablePreviousDayReminder();
			constants.enableCurrentDayAlarm();
			constants.enableTimeBoundReceiver();
			
			Intent localIntent = new Intent("HINDU_REMINDER_STATUS_CHANGED");  
		    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent); 
		    
		    // Started from the application context rather than an Activity, which is why
		    // FLAG_ACTIVITY_NEW_TASK is added.
		    Intent l_int = new Intent(MyApplication.appContext, Hindu.class);
			l_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.appContext.startActivity(l_int);		    
		}
		catch(Throwable t)
		{
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
		}
				      
	}
}
