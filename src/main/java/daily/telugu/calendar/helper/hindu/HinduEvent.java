/*
 * Shows a reminder popup over the lock screen, fills up to three text rows from names held in
 * MyApplication's static fields, and plays the default notification sound. onCreate picks a mode
 * from MyApplication.previousday_reminder: "PREVIOUS_DAY" uses advance-notice labels,
 * "TimeBoundPopupReceiver" cancels notifications and hands off to HinduDayPachangPopup, and any
 * other value, null included, is treated as today. closeThisLayer and onBackPressed end the popup.
 * closeThisLayer opens HinduDayPachangPopup unless the popup is in previous-day mode. The
 * MediaPlayer started by playRingTone on a worker thread is stopped and released in onDestroy, and
 * caught errors go to EasyTracker.sendException.
 */
package daily.telugu.calendar.helper.hindu;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;

import daily.telugu.calendar.AppBasePopupActivity;
import daily.telugu.calendar.AppGlobalProp;
import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;
import daily.telugu.calendar.utility.NetworkAvailability;

public class HinduEvent extends AppBasePopupActivity {
	/**
	 * Static and replaced on every onCreate, so all instances share the most recently created
	 * preference wrapper; onBackPressed relies on it having been set.
	 */
	public static AppSharedPreference preference;
	static String thithiname ="";
	MediaPlayer mediaPlayer;
	
	private String f_event = null;
	private String userTrackInfo ="";
	LinearLayout thithi_layer = null;
	LinearLayout day_layer = null;
	LinearLayout nak_layer = null;
	ImageView img_thithi;
	ImageView img_karthigai;
	ImageView img_day;
	/**
	 * Only the PREVIOUS_DAY branch sets this to true; closeThisLayer reads it to skip opening the
	 * day popup.
	 */
	public boolean previous_day_reminder =false;
	String previousday_reminder = "";
	String today_previousday_popup="";
	Constants constants;
	NetworkAvailability networkAvailability;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        preference = new AppSharedPreference(this);
        constants = new Constants(this);
        networkAvailability = new NetworkAvailability(); 
        // When the default handler is an ExceptionReporter, uncaught crashes are described by
        // AnalyticsExceptionParser; any other handler is left untouched.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

   	 if (uncaughtExceptionHandler instanceof ExceptionReporter) {
   		    	            ExceptionReporter reporter = (ExceptionReporter) uncaughtExceptionHandler;
   		    	            reporter.setExceptionParser(new AnalyticsExceptionParser()); 	          
   		    	        }
        Window window = getWindow();
        // show the popup over the lock screen and wake the display
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.hindu_activity_event);
        constants.enableTimeBoundReceiver();
    	userTrackInfo = Constants.userTrackDetails();
       IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close_1013");
		thithi_layer = (LinearLayout) findViewById(R.id.thithi_layer);
		day_layer = (LinearLayout) findViewById(R.id.day_layer);
		nak_layer = (LinearLayout) findViewById(R.id.nak_layer);
		img_thithi =(ImageView)findViewById(R.id.img_thithi);		
		img_karthigai =(ImageView)findViewById(R.id.img_karthigai);
		img_day =(ImageView)findViewById(R.id.img_day);
		String thithi_popup = "";
		String day_popup ="";
		String nak_popup ="";
		previousday_reminder = "";	
		String thithi = MyApplication.reminderName; 
		String reminderName_day = MyApplication.reminderName_day; 
		String reminderName_nak = MyApplication.reminderName_nak; 
		previousday_reminder = MyApplication.previousday_reminder;
		// equalsIgnoreCase lets "previous_day" match too, and the null check keeps a missing mode
		// out of this branch and the next one.
		if(previousday_reminder !=null && previousday_reminder.equalsIgnoreCase("PREVIOUS_DAY")){
			thithi_popup = getResources().getString(R.string.hindu_alert_t_thithi);
			day_popup = getResources().getString(R.string.hindu_alert_t_sday);
	        nak_popup = getResources().getString(R.string.hindu_alert_t_nak);	
			previous_day_reminder =true;	
			constants.enablePreviousDayReminder();
			today_previousday_popup = previousday_reminder;
		}else if(previousday_reminder != null && previousday_reminder.equalsIgnoreCase("TimeBoundPopupReceiver"))
		{
			 // Cancels notification ids 1101, 1102 and 1103. finish() does not return, so the
			 // steps after this if/else still run with the three labels left as empty strings.
			 for(int j=1101; j<=1103 ; j++){
				 NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				 mgr.cancel(j);
			 }
			 Intent l_int1 = new Intent(HinduEvent.this,HinduDayPachangPopup.class);
			 l_int1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			 l_int1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 l_int1.putExtra("daypanchang", "TimeBoundPopupReceiver");
			 startActivity(l_int1); 
			 finish();
		}else{
			today_previousday_popup = "TODAY";
			thithi_popup = getResources().getString(R.string.hindu_alert_thithi);
       	 	day_popup = getResources().getString(R.string.hindu_alert_sday);
       	 	nak_popup = getResources().getString(R.string.hindu_alert_nak);
       	 	constants.enableCurrentDayAlarm();
   		}	
			// Each row is shown only when its name is non-null and non-empty, so a reminder with
			// only a day name shows one row. The text is label, " - ", name, e.g. label "A" and
			// name "B" give "A - B".
			if(thithi != null && !thithi.equalsIgnoreCase("")){
				TextView ctext = (TextView)findViewById(R.id.ctext);
				ctext.setText(thithi_popup+" - "+thithi);
				thithi_layer.setVisibility(View.VISIBLE);
			}
			if(reminderName_day != null && !reminderName_day.equalsIgnoreCase("")){
				TextView ctext1 = (TextView)findViewById(R.id.ctext1);
				ctext1.setText(day_popup+" - "+reminderName_day);
				day_layer.setVisibility(View.VISIBLE);
			}
			if(reminderName_nak != null && !reminderName_nak.equalsIgnoreCase("")){
				TextView ctext2 = (TextView)findViewById(R.id.ctext2);
				ctext2.setText(nak_popup+" - "+reminderName_nak);				
				nak_layer.setVisibility(View.VISIBLE);
			}
			
			try{
				// Adds one to the stored view count on each popup, e.g. 4 becomes 5. Any exception
				// is swallowed so a preference failure cannot stop the popup or ringtone.
				int l_int_count = preference.getInt("hindu_alert_view_count");
				l_int_count = l_int_count+1;
				if(preference.getBoolean("default_layer_hindualert"))
				{
				}
				preference.putInt("hindu_alert_view_count", l_int_count);
			}catch(Exception e){}
			
			// Joins the mode and a string resource with "|", e.g. "TODAY|" followed by that
			// resource, or "PREVIOUS_DAY|" followed by it.
			EasyTracker.screen_name = today_previousday_popup+"|"+getResources().getString(R.string.helper_hindu_hinduEvent);
			playRingTone();
			
        }catch (Throwable t) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, t), false);
		}
	}
	public void focusMyPopup(View v){
		try{
			f_event="hindu_calendar_content";
			EasyTracker.send("ui_action","focusMyPopup button_click", userTrackInfo+" "+f_event, (long) 0);
			new Intent(HinduEvent.this,Hindu.class);
		}catch (Throwable t) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, t), false);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		try{
			AppEventsLogger.activateApp(this, AppGlobalProp.App_Id);
		}catch (Throwable t) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, t), false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		try{
		super.onStop();
		 EasyTracker.activityStop(this);
    }catch (Throwable t) {
		EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, t), false);
	}
	}
	
	@Override
	public void onBackPressed(){
		try {
			// previousday_reminder is null only when MyApplication.previousday_reminder was null
			// at onCreate; that case stores "no" for SHOW_REMINDER, and every other case stores an
			// empty string.
			if (previousday_reminder == null) {
				MyApplication.SHOW_REMINDER = "no";
				preference.strictPutString("SHOW_REMINDER",MyApplication.SHOW_REMINDER);
			} else {
				MyApplication.SHOW_REMINDER = "";
				preference.strictPutString("SHOW_REMINDER",MyApplication.SHOW_REMINDER);
			}
			this.finish();
			super.onBackPressed();
		} catch (Exception e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, e), false);
		}
	}
	public void closeThisLayer(View v){
		try{
			f_event="hindu_calendar_close_button";
			EasyTracker.send("ui_action","closeThisLayer button_click", userTrackInfo+" "+f_event, (long) 0);
			
			// In today mode, and after a TimeBoundPopupReceiver hand-off, closing also brings up
			// HinduDayPachangPopup; in previous-day mode it just closes.
			if(!previous_day_reminder)
        	  {
				Intent l_int = new Intent(HinduEvent.this,HinduDayPachangPopup.class);
				l_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				l_int.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(l_int); 
        	  }
			 // Cancels ids 1101 to 1104, one more id than the TimeBoundPopupReceiver branch of
			 // onCreate.
			 for(int j=1101; j<=1104 ; j++){
				 NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				 mgr.cancel(j);
			 }
			 finish();
		}catch (Throwable t) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, t), false);
		}
	}
	@Override
	protected void onDestroy() {
		try{
		super.onDestroy();
		// The field stays null if playRingTone's worker has not assigned it yet, and it is reset
		// to null when playback setup fails, so the check avoids stopping a missing player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		}catch (Throwable t) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(""+userTrackInfo, t), false);
		}
	}
	
	

	/**
	 * Runs on a new thread because prepare() blocks until the sound is loaded. The notification
	 * stream is first set to its maximum volume, and that setting is not restored. The default
	 * notification sound then plays once, without looping.
	 */
	public void playRingTone() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
							am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
					// Written on the worker thread and read by onDestroy on the main thread, with
					// no synchronisation between them.
					mediaPlayer = new MediaPlayer();
					try {

						mediaPlayer.setVolume(1, 1);
						mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(RingtoneManager.getDefaultUri(
								RingtoneManager.TYPE_NOTIFICATION).toString()));
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						mediaPlayer.setLooping(false);
						mediaPlayer.prepare();
						mediaPlayer.start();

					} catch (Exception e) {
						// A failed setup releases the player and clears the field, so onDestroy
						// does not call stop on it. The outer catch also silently drops failures
						// from AudioManager.
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}

	
}
