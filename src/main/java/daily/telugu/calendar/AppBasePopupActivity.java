/*
 * Base activity for popup screens that sets up strict mode, page tracking and crash reporting in
 * onCreate, and shows a bottom banner ad for only two subclasses. onCreate decides whether a
 * banner is allowed, and leaves thisClassName empty for any other subclass. onStart loads the
 * banner only when that name is non-empty, ads are enabled and the payment status is not 2. A
 * failed load hides the ad box and triggers one retry with a fixed banner size. Lifecycle
 * callbacks forward pause and resume to the ad view, and most errors are sent to the tracker
 * instead of being thrown.
 */
package daily.telugu.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.ExceptionReporter;

import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

public abstract class AppBasePopupActivity extends Activity {
	
	
	protected Context context;
	private boolean isAdEnabled=true;
	private PublisherAdView mAdView;
	private String thisClassName="";
	private LinearLayout layoutAdView;
	/**
	 * Static and shared by all subclasses, so it holds whichever instance ran onCreate last.
	 */
	protected static Activity cur_activity;
	protected AppSharedPreference preference;
	/**
	 * Cleared on the first retry and never set back, so each activity instance retries a failed
	 * banner at most once.
	 */
	private boolean reTryAdRequest=true;
	protected static String userTrackInfo="";
	protected MyStrictMode l_strict;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			
			l_strict=new MyStrictMode();
	        // StrictMode exists only from API 9 up, so older devices skip the call.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	            l_strict.enableStrictMode();
	        }
	        
            							
			cur_activity=this;
			context=this;
			
			
 
			//If the default handler is Google Analytics' ExceptionReporter, give it the app's exception parser.
    		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    		if(handler instanceof ExceptionReporter) {
    			ExceptionReporter reporter = (ExceptionReporter)handler;
    		    reporter.setExceptionParser(new AnalyticsExceptionParser());
    		}
    		
			l_strict.trackVisitedPages(this.getClass().getSimpleName());
			
			preference= new AppSharedPreference(this);
			
			userTrackInfo=Constants.userTrackDetails();
			
		}catch (Throwable e){
        	EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,e), false, 1);        	
		}
		
		thisClassName=""+ this.getClass().getSimpleName();
		
		// Only these two subclass names can show a banner, and a MyApplication flag of "no" turns
		// it off for that screen; for every other subclass the name is emptied, which onStart
		// reads as no ad.
		if(thisClassName.equals("HinduDayPachangPopup") || thisClassName.equals("HinduEvent")){
			
			if(thisClassName.equals("HinduDayPachangPopup") && MyApplication.AD_HINDUDAYPACHANG_POPUP_BANNER.equals("no")){
				isAdEnabled=false;
			}else if(thisClassName.equals("HinduEvent") && MyApplication.AD_HINDUEVENT_POPUP_BANNER.equals("no")){
				isAdEnabled=false;
			}
						
			
		}else{
			thisClassName="";
		}
		
	}

	@Override
	protected void onStart() {
	    super.onStart();
        try{
        	EasyTracker.activityStart(this);
        }catch (Throwable e){
        	EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,e), false, 1);
		}
        
        try{
        	// All three conditions must hold: HinduEvent with its flag not "no" and payment status
        	// 0 loads the ad, while status 2 skips it. Errors here, such as a layout without the
        	// ad views, are ignored silently.
        	if(isAdEnabled && MyApplication.USER_PAYMENT_STATUS!=2 && !thisClassName.equals("")){
        		
        		loadBannerAd();
        		
        	}
        }catch(Throwable e){
        	
        }
	}

	@Override
	protected void onStop() {
	    super.onStop();
        try{
        	EasyTracker.activityStop(this);
        }catch (Throwable e){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,e), false);
			
		}        
	}
		
	
	
	@Override
    protected void onResume() {
        super.onResume();
        try{
        	// mAdView is null before the first load and after a failed load, so the check is
        	// needed.
        	if (mAdView != null) {
        		mAdView.resume();
        	}
        	AppEventsLogger.activateApp(this, AppGlobalProp.App_Id);
        }catch (Throwable e){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,e), false);
		}
    }

	@Override
    protected void onPause() {
		super.onPause();
        try{
        	
           
	        if (mAdView != null) {
	        		mAdView.pause();
	        }
	        
	        AppEventsLogger.deactivateApp(this);
        }catch (Throwable e){
            EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo,e), false);
		}
    }

	private boolean isLandscape(){
		
		Display dsp=getWindowManager().getDefaultDisplay();
		Point pnt=new Point();
		
		dsp.getSize(pnt);
		
		// Compares pixel width with height, so a square display counts as portrait.
		if(pnt.x>pnt.y){
			return true;
		}else{
			return false;
		}		
		
	}
	
	
	/**
	 * Runs from the listener after a load fails. The first call shows the box again and reloads
	 * the same view with a plain BANNER. The listener set in loadBannerAd stays on that view, so a
	 * second failure comes back here and only logs, leaving the box hidden.
	 */
	private  void reTryBannerAdOnFailed() {
		if(reTryAdRequest){
			reTryAdRequest=false;
			layoutAdView.setVisibility(View.VISIBLE);
			mAdView=null;
			mAdView=(PublisherAdView)findViewById(R.id.ad_view);
			mAdView.setAdSizes(AdSize.BANNER);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			mAdView.loadAd(adRequest);
	        EasyTracker.send(	"app_action", "retry loadAd called for +"+thisClassName+"_bottom Ad", "", 0L);
										
		}else{
				 EasyTracker.send("app_action", "retry loadAd failed for +"+thisClassName+"_bottom Ad", "", 0L);				
		}		
		
	}	
	
	/**
	 * Needs the current content view to hold R.id.bottom_ad_box and R.id.ad_view; otherwise
	 * findViewById returns null and the call throws.
	 */
	public  void loadBannerAd() {
		
		layoutAdView = (LinearLayout) findViewById(R.id.bottom_ad_box);
		layoutAdView.setVisibility(View.VISIBLE);
		
			mAdView=null;
			mAdView=(PublisherAdView)findViewById(R.id.ad_view);
					
			mAdView.setAdListener(new AdListener() {
				
				@Override
			    public void onAdLoaded() {					
			    	   EasyTracker.send(	"app_action", "Ad loaded for +"+thisClassName+"_bottom Ad", "", 0L);
			    }
				
				
			    @Override
			    public void onAdClosed() {
			    		
			    }
			    
				
				@Override
				public void onAdFailedToLoad(int errorcode) { 
					// Clearing the field stops onPause, onResume and onConfigurationChanged from
					// touching the failed view until the retry looks it up again.
					mAdView=null;
					layoutAdView.setVisibility(View.GONE);
					reTryBannerAdOnFailed();
					
				}
				
			});
			
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int deviceWidth = displayMetrics.widthPixels;
			
			// Landscape always gets BANNER, and portrait uses BANNER only above 720 px wide: 1080
			// px gets BANNER, while 720 px gets SMART_BANNER.
			if(isLandscape()){
				mAdView.setAdSizes(AdSize.BANNER);
			}else{				
				if(deviceWidth > 720) {
					mAdView.setAdSizes(AdSize.BANNER);
				}else {					
					mAdView.setAdSizes(AdSize.SMART_BANNER);
				}
			}
			
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();				
			mAdView.loadAd(adRequest);		
	        EasyTracker.send(	"app_action", "loadAd called for +"+thisClassName+"_bottom Ad", "", 0L);	        
	        
	}	
	
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Reloads with the sizes already set; they are not recomputed for the new orientation.
		if(mAdView!=null){
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			EasyTracker.send("app_action", "Config change loadAd called for +"+thisClassName+"_bottom Ad", "", 0L);
		}
		
	}
	
	
	
}
