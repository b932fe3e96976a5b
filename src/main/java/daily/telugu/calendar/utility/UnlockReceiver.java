/*
 * Runs on each broadcast it receives: it relaunches a waiting popup, then checks the stored next
 * alarm times against the current time. If any of the three times has passed, it may show today's
 * panchang popup and marks BOOT_READY "no". That mark sends control into a block that re-enables
 * all three alarms through Constants, stores their new times and loads today's data. The
 * MyApplication statics are shared with TimeBoundPopupReceiver, which sets the time-bound alarm
 * time and clears the popup intent.
 */
package daily.telugu.calendar.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.helper.hindu.HinduDayPachangPopup;

import java.util.Calendar;

public class UnlockReceiver extends BroadcastReceiver {
	Constants constants;
	private String userTrackInfo = "";
	public static AppSharedPreference preference;
	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar l_cal = Calendar.getInstance();
		long l_cur_time_ms = l_cal.getTimeInMillis();
		 try{
			 preference = new AppSharedPreference(context);
			 constants = new Constants(context);
			 // Logs the start event only once the current time reaches ONE_TIME_UNLOCK_EVENT. It
			 // then moves that threshold to the next today-alarm time, so later unlocks before
			 // that time are not logged again.
			 if(l_cur_time_ms >= MyApplication.ONE_TIME_UNLOCK_EVENT){
				 EasyTracker.send("app_action", "UnlockReceiver started", userTrackInfo, 0L );
				 MyApplication.ONE_TIME_UNLOCK_EVENT = MyApplication.NEXT_HINDUTODAY_ALARM_TIME;
				 preference.strictPutLong("ONE_TIME_UNLOCK_EVENT", MyApplication.ONE_TIME_UNLOCK_EVENT);
			 }
			 // A waiting popup intent is started, and its notification, identified by
			 // SHOW_CURRENT_POPUP_ID, is cancelled.
			 if(MyApplication.SHOW_CURRENT_POPUP_INTENT != null){
				 context.startActivity(MyApplication.SHOW_CURRENT_POPUP_INTENT);	
				 AlertMngr.cancelAlertNotification(context, MyApplication.SHOW_CURRENT_POPUP_ID);
			 }
				MyStrictMode	l_strict = new MyStrictMode();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					l_strict.enableStrictMode();
				}
			try{
				userTrackInfo = Constants.userTrackDetails();
				String package_name = context.getPackageName();
			}catch (Throwable t) {
				EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
				return;
			}
			try{		
			if(l_cur_time_ms < MyApplication.NEXT_HINDUTODAY_ALARM_TIME && 
					l_cur_time_ms < MyApplication.NEXT_HINDUPRE_DAY_ALARM_TIME && 
								l_cur_time_ms < MyApplication.NEXT_TIMEBOUND_ALARM_TIME){
				EasyTracker.send("app_action", "HinduReceiver_alarms no need to recreate", "UnlockReceiver", 0L );
				//no need to recreate all alarms now
			}else{
						// The != 0 check keeps the popup from opening when no today-alarm time has
						// been set yet. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
						// a receiver's Context.
						if(l_cur_time_ms >= MyApplication.NEXT_HINDUTODAY_ALARM_TIME  && MyApplication.NEXT_HINDUTODAY_ALARM_TIME != 0){
							Intent hin_l_int = new Intent(context,HinduDayPachangPopup.class);
							hin_l_int.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							hin_l_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(hin_l_int);	
							
						}
						// Setting "no" here makes the recreation block below run during this same
						// call.
						MyApplication.BOOT_READY = "no";
						preference.strictPutString("BOOT_READY", "no");
			
				}
			}catch (Throwable t) {
				EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(t), false);
			}
			try{
			// BOOT_READY becomes "yes" only after all three alarms are enabled and stored, so an
			// Exception partway leaves it "no" and the next broadcast tries again. Such exceptions
			// are swallowed, while other Throwables are reported.
			if (!MyApplication.BOOT_READY.equalsIgnoreCase("yes")) {
				EasyTracker.send("app_action", "HinduReceiver_alarms_recreation", "UnlockReceiver", 0L );
				
				constants.enablePreviousDayReminder();
				MyApplication.NEXT_HINDUPRE_DAY_ALARM_TIME = constants.nextAlarmTimeCreate(20, 30);
				preference.strictPutLong("NEXT_HINDUPRE_DAY_ALARM_TIME", MyApplication.NEXT_HINDUPRE_DAY_ALARM_TIME);
				
				constants.enableCurrentDayAlarm();
				MyApplication.NEXT_HINDUTODAY_ALARM_TIME = constants.nextAlarmTimeCreate(5, 30);
				preference.strictPutLong("NEXT_HINDUTODAY_ALARM_TIME", MyApplication.NEXT_HINDUTODAY_ALARM_TIME);
				
				constants.enableTimeBoundReceiver(); 
				MyApplication.NEXT_TIMEBOUND_ALARM_TIME = constants.nextAlarmTimeCreate(0, 1);
				preference.strictPutLong("NEXT_TIMEBOUND_ALARM_TIME", MyApplication.NEXT_TIMEBOUND_ALARM_TIME);

				MyApplication.BOOT_READY = "yes";
				preference.strictPutString("BOOT_READY", "yes");
				
				if (MyApplication.HINDU_CAL_READY.equalsIgnoreCase("yes")) {
					constants.loadTodayData();
					}
				
			}
			}catch (Exception e) {
				// exceptions while recreating alarms are ignored
			}catch (Throwable t) {
				EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
			}
		}catch (Exception e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}
}
