/*
 * Handles the evening alarm. It computes tomorrow's 20:30 as the next alarm time, saves it to
 * preferences and the MyApplication static, and then runs the shared broadcast task for the
 * previous-day feature.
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

public class HinduReceiver_PreviousDay extends WakefulBroadcastReceiver{
	int visitCount=0;
	Constants constants;
	private String userTrackInfo="";

	@Override
    public void onReceive(Context context, Intent intent) {
		AppSharedPreference pref;
		pref=new AppSharedPreference(context);

		constants = new Constants(context);
    	userTrackInfo=Constants.userTrackDetails();
    	try {

			// This starts from today's date with the clock set to 20:30:00 and then adds 24 hours,
			// so the result does not depend on how late the alarm fired.
			Calendar cal_cur = Calendar.getInstance();
			cal_cur.set(Calendar.HOUR_OF_DAY, 20);
			cal_cur.set(Calendar.MINUTE,30);
			cal_cur.set(Calendar.SECOND, 0);

			//Tomorrow at 20:30
			cal_cur.add(Calendar.HOUR_OF_DAY,24);
			pref.strictPutLong("NEXT_HINDUPRE_DAY_ALARM_TIME", cal_cur.getTimeInMillis());
			MyApplication.NEXT_HINDUPRE_DAY_ALARM_TIME = cal_cur.getTimeInMillis();


			constants.commonTriggeredBroadcastTask(context, intent, MyApplication.HINDU_PREVIOUS_DAY, MyApplication.HINDU_FEATURE);

	        // The wake lock is released on both paths, even if the shared task throws; in the
	        // failure case the error is then sent to analytics.
	        completeWakefulIntent(intent);
    	}catch(Throwable t){
    		completeWakefulIntent(intent);
    		EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,t), false);
    	}
    }
}
