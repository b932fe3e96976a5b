/*
 * Handles the morning alarm. It saves today's 05:30 as the one-time unlock time and tomorrow's
 * 05:30 as the next alarm time, writing each to preferences and to the matching MyApplication
 * static. It then hands the intent to the shared broadcast task for the today feature.
 */
package daily.telugu.calendar.helper.hindu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.util.Calendar;

public class HinduReceiver extends WakefulBroadcastReceiver{
	public String show_reminder="no";
	int visitCount=0;
	Constants constants;
	private String userTrackInfo="";

    @Override
    public void onReceive(Context context, Intent intent) {
    	AppSharedPreference pref;
    	pref=new AppSharedPreference(context);

    	constants = new Constants(context);
    	userTrackInfo=Constants.userTrackDetails();
    	// completeWakefulIntent runs on both the success and failure paths, so the wake lock is
    	// released even when the task throws; errors are reported to analytics instead of
    	// escaping.
    	try {
			Calendar cal_tmr = Calendar.getInstance();
			cal_tmr.set(Calendar.HOUR_OF_DAY,5);
			cal_tmr.set(Calendar.MINUTE,30);
			cal_tmr.set(Calendar.SECOND,0);
			pref.strictPutLong("ONE_TIME_UNLOCK_EVENT", cal_tmr.getTimeInMillis());
			MyApplication.ONE_TIME_UNLOCK_EVENT = cal_tmr.getTimeInMillis();


			//Tomorrow at 05:30
			cal_tmr.add(Calendar.HOUR_OF_DAY,24);
			pref.strictPutLong("NEXT_HINDUTODAY_ALARM_TIME", cal_tmr.getTimeInMillis());
			MyApplication.NEXT_HINDUTODAY_ALARM_TIME = cal_tmr.getTimeInMillis();


	    	constants.commonTriggeredBroadcastTask(context, intent, MyApplication.HINDU_TODAY, MyApplication.HINDU_FEATURE);

	        completeWakefulIntent(intent);
		}catch (Throwable t){
			completeWakefulIntent(intent);
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,t), false);
		}
    }
}
