/*
 * Shows a rate-the-app screen with two choices, each logged to EasyTracker before it acts.
 * Choosing five stars records a preference flag, opens the app's store listing and finishes;
 * choosing not now only finishes. onCreate fills the preference, Constants and userTrackInfo
 * fields that the handlers read, and onStart and onStop report the screen's lifetime to the
 * tracker. Every method catches Throwable and sends it as an analytics exception tagged with
 * userTrackInfo.
 */
package daily.telugu.calendar.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import daily.telugu.calendar.MyStrictMode;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

import java.util.Calendar;

public class RateMyApp extends Activity {
	public static AppSharedPreference preference;
	private PopupWindow l_popup1;
	Constants constants ;
	Calendar cal ;
	/**
	 * Starts empty, so exception reports sent before onCreate assigns it still carry a non-null
	 * string.
	 */
	String userTrackInfo = "" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.popup_settingrateapp);
		MyStrictMode	l_strict = new MyStrictMode();
		// The check keeps enableStrictMode off devices older than Gingerbread, where StrictMode
		// does not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			l_strict.enableStrictMode();
		}
			preference = new AppSharedPreference(this);
			// Keeps the activity open when the user touches outside its window.
			setFinishOnTouchOutside(false);
			constants = new Constants(this);
			userTrackInfo = Constants.userTrackDetails();
			cal = Calendar.getInstance();			
		}catch(Throwable e){
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}

	public void triggerRateFive(View v) {
		try{
			EasyTracker.send("ui_action", "triggerRateFive button_click", userTrackInfo + " rate_five_star_click", 0L, 3);
			closeMyPopup1(v);
			// Written before startActivity, so the flag is stored even if launching the store
			// throws and the catch below runs.
			preference.strictPutBoolean("rate_now_launch", true);
			final String myUrl = getGooglePlayStoreUrl();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
			finish();
		}catch(Throwable ee){
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, ee), false);
		}		
	}
	

	public void closeMyPopup1(View v) {
		try{
			if (l_popup1 != null)
				l_popup1.dismiss();
		}catch(Throwable e){
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}

	public void triggerNotNow(View v) {
		try{
			EasyTracker.send("ui_action", "triggerNotNow button_click", userTrackInfo + " rate_not_now_click", 0L, 3);
			finish();
		}catch(Throwable e){
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		}
	}
	private String getGooglePlayStoreUrl() {
		final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		final PackageManager packageManager = getPackageManager();
		String l_rurl = null;
		Intent l_rate_intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appPackageName));
		if (l_rate_intent.resolveActivity(packageManager) != null) {
		    // Google Play app is installed. It will handle the intent
			l_rurl = "market://details?id=" + appPackageName;
		}
		else {
			l_rurl = "https://play.google.com/store/apps/details?id=" + appPackageName;
		}
		return l_rurl;
	}

	 @Override
	 protected void onStart() {
	    super.onStart();
	    try{
		// The screen name is assigned before activityStart so the value is already in place when
		// that call runs.
		EasyTracker.screen_name = getResources().getString(R.string.rateMyApp);
	    EasyTracker.activityStart(this); 
	    }catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		} 
	  }
	 

	 @Override
	 protected void onStop() {
	   super.onStop();
	   try{
		   EasyTracker.activityStop(this);  
	   }catch (Throwable e) {
			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, e), false);
		} 
	  }
	 
}
