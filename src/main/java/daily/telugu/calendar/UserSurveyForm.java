/*
 * An Android activity that collects a name, an email or phone entry and feedback text, checks that
 * each is filled in, and posts them over HTTP from a background task while a popup shows progress.
 * onCreate wires the four CustomEditText fields, and submitUserData copies their trimmed text into
 * instance fields that MySurvey.doInBackground later URL-encodes into the request body.
 * onPostExecute replaces the progress popup with either a no-network popup or the success layer.
 * The single l_popup field holds whichever popup is current, so closeMyPopup has to run before
 * openMyPopup replaces it, or the earlier window stays on screen with nothing left to dismiss it.
 * The public void methods that take a View match the signature Android uses for layout onClick
 * handlers.
 */
package daily.telugu.calendar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;

import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;
import daily.telugu.calendar.utility.AppSharedPreference;
import daily.telugu.calendar.utility.Constants;

import java.net.URLEncoder;
import java.util.UUID;

public class UserSurveyForm extends Activity {

	/**
	 * The only reference to the shown popup; each openMyPopup call overwrites it.
	 */
	private PopupWindow l_popup;
	/**
	 * Visited-page trail read once in onCreate; submitUserData cuts it to its last 3500
	 * characters.
	 */
	private String l_vpages = "";
	private String userTrackInfo = "";
   private String l_version="";
 	/**
 	 * Filled by submitUserData just before MySurvey runs; fd_your holds the feedback text taken
 	 * from fd_like.
 	 */
 	private String fd_name="",fd_email="",fd_your="";
	  Constants constants;
	    CustomEditText fd_name_text,fd_email_text,fd_like_text,fd_mobile_text;	
@Override
protected void onCreate(Bundle savedInstanceState) {
	// Enable strict mode
	MyStrictMode l_strict = new MyStrictMode();
	l_strict.enableStrictMode();

	super.onCreate(savedInstanceState);
	setContentView(R.layout.user_survey_form_activity);
    constants = new Constants(this);
   
	
	userTrackInfo = Constants.userTrackDetails();
	// Both nested try blocks swallow any Throwable, so a missing view or a failed strict-mode call
	// leaves the form partly wired with no report, while the page tracking below still runs.
	try {
		// Relax strict mode on API level 10 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
			l_strict.permitStrictMode();  
		try {
			
			fd_name_text   = (CustomEditText) findViewById(R.id.fd_name);  
			 // Makes the field focusable on touch and returns false so the EditText's own touch
			 // handling still runs. The other three fields repeat this pattern.
			 fd_name_text.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			            v.setFocusable(true);
			            v.setFocusableInTouchMode(true);
			            v.performClick();
			            return false;           
			        }
			 });
			// Clearing the hint on focus hides the placeholder while the user edits; losing focus
			// restores it from a string resource, here R.string.fd_name.
			fd_name_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	fd_name_text.setHint("");
	                } else {
	                	fd_name_text.setHint(getString(R.string.fd_name));
	                }
	            }
			});
			
			fd_email_text   = (CustomEditText) findViewById(R.id.fd_email); 
			fd_email_text.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            v.setFocusable(true);
		            v.setFocusableInTouchMode(true);
		            v.performClick();
		            return false;           
		        }
		    });
			fd_email_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	fd_email_text.setHint("");
	                } else {
	                	fd_email_text.setHint(getString(R.string.email_phone));
	                }
	            }
			});
			
			fd_like_text   = (CustomEditText) findViewById(R.id.fd_like); 
			fd_like_text.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            v.setFocusable(true);
		            v.setFocusableInTouchMode(true);
		            v.performClick();
		            return false;           
		        }
		    });
			fd_like_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	fd_like_text.setHint("");
	                } else {
	                	fd_like_text.setHint(getString(R.string.fd_quest));
	                }
	            }
			});
			
			fd_mobile_text   = (CustomEditText) findViewById(R.id.fd_mobile); 
			fd_mobile_text.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            v.setFocusable(true);
		            v.setFocusableInTouchMode(true);
		            v.performClick();
		            return false;           
		        }
		    });
			fd_mobile_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                	fd_mobile_text.setHint("");
	                } else {
	                	fd_mobile_text.setHint(getString(R.string.fd_mobile));
	                }
	            }
			});
			if(MyApplication.PHONE_EMAIL!=null){
			if(MyApplication.PHONE_EMAIL.equals("No google account")==false){
			}
			}
			// Prefills the mobile field only when PHONE_MOBILE is non-null and is not the "Number
			// not available" marker.
			if(MyApplication.PHONE_MOBILE!=null){
			if(MyApplication.PHONE_MOBILE.equals("Number not available")==false){
				fd_mobile_text.setText(MyApplication.PHONE_MOBILE);
			}
			}
			// The mobile field is hidden after the prefill, so the user only sees the name, email
			// and feedback inputs.
			fd_mobile_text.setVisibility(View.GONE);
		 	  
		} catch (Throwable e) {
		
		}
		
		
	} catch (Throwable e) {
	
	}


	// This screen is recorded before the trail is read, so l_vpages includes it.
	l_strict.trackVisitedPages(getClass().getSimpleName());
	l_vpages = l_strict.getAllVisitedPages();
	
}


@Override
 public void onBackPressed() { 
 	try { 
 		// Sets the shared BACK_PRESSED flag before finishing, as goToHomePage does; finishThis
 		// finishes without setting it.
 		MyApplication.BACK_PRESSED=true;
 		finish();
 		 
 	} catch (Exception e) { 
 		// update track info to analytics
 		EasyTracker.sendException(new AnalyticsExceptionParser().getDescription("" + userTrackInfo, e), false);
 	} 
 } 

/**
 * Inflates the layout with no parent and shows it as a full-screen, focusable PopupWindow centred
 * on screen with the dialog animation.
 */
private void openMyPopup(int layoutId) { 
	// Inflate the popup layout
	View l_layout = this.getLayoutInflater().inflate(layoutId,null);
	// Initialize a new instance of popup window
	l_popup = new PopupWindow(l_layout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
	l_popup.setAnimationStyle(android.R.style.Animation_Dialog);
	// Show the popup window centered
	l_popup.showAtLocation(l_layout, Gravity.CENTER, 0, 0);
	
} 

/**
 * onPreExecute and onPostExecute run on the UI thread around doInBackground. The result string is
 * either "completed" or "error".
 */
private class MySurvey extends AsyncTask<String,String,String>{

	protected void onPreExecute() {
		// Show the progress popup
		openMyPopup(R.layout.popup_surveyprogress);
		
		
	}
	
	@Override
	protected String doInBackground(String... l_params) {
		String l_status="";
	 
		try {
			// Status is set before the request and the response is not inspected, so any run that
			// finishes without throwing counts as success.
			l_status = "completed";
			 
			String strUrl = "https://feedback.example/smarthelp";
			
			
			String UN_ID;
			// UN_ID is whatever buildCommonParams returns for the user name, mobile, entered
			// email, IMEI and Android ID, with the rest passed empty. It is sent as one encoded
			// parameter.
			UN_ID = Constants.buildCommonParams("",
					MyApplication.USER_NAME, MyApplication.USER_MOBILE,
					fd_email, MyApplication.PHONE_IMEI_NO,
					MyApplication.USER_NAME, MyApplication.PHONE_IMEI_NO,
					MyApplication.ANDROID_ID, "", "", "", "", "", "");
			// Each value is encoded as UTF-8 form data: the name "Ravi Kumar" becomes
			// "&full_name=Ravi+Kumar", and the body starts with '&'.
			String params = "";
			// fd_name, fd_your and l_version are read from fields that submitUserData sets just
			// before execute(), so a retry resends the latest form values; any field still null
			// here throws and the task reports "error".
			params = "&full_name=" + URLEncoder.encode(fd_name, "UTF-8") + "&feed_back=" + URLEncoder.encode(fd_your, "UTF-8")
					+ "&version_name=" + URLEncoder.encode(l_version, "UTF-8")+ "&location=" + URLEncoder.encode(MyApplication.CURRENT_LOCATION, "UTF-8")+ "&UN_ID=" + URLEncoder.encode(UN_ID, "UTF-8")
	;	
			
			Constants.executeHttpPost(strUrl,
				params);	 
    		    
    		  } catch (Throwable t) {
    		
    			// Any failure is reported with userTrackInfo and turned into "error", which
    			// onPostExecute shows as the no-network popup.
    			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
    			l_status = "error";

    		}
    		
    		return l_status;
    	}

    	@Override
    	protected void onProgressUpdate(String... l_text) {

    	}

    	@Override
    	protected void onPostExecute(String l_result) {
    		try {
    			// The progress popup is dismissed first so the result popup does not stack on it.
    			// isFinishing keeps the code from touching views of an activity that is closing.
    			closeMyPopup(null);
    			if (isFinishing() == false) {
    				if (l_result.equals("error")) {
    					// show warn msg
    					openMyPopup(R.layout.popup_surveynonet);
    				} else {
    					 
    					// show success msg
    					LinearLayout l_surveylayer = (LinearLayout) findViewById(R.id.survey_layer);
    					// On success the survey and support layers are hidden and only the success
    					// layer is shown.
    					l_surveylayer.setVisibility(View.GONE);
    					
    					LinearLayout l_au = (LinearLayout) findViewById(R.id.support_layer);
    					l_au.setVisibility(View.GONE);
    					LinearLayout l_sc = (LinearLayout) findViewById(R.id.success_layer);
    					l_sc.setVisibility(View.VISIBLE);
    					
    					// Clears the trail kept by MyStrictMode; this activity's own l_vpages copy
    					// is left as it was.
    					MyStrictMode l_strict = new MyStrictMode();
    					l_strict.clearVisitedPages();
    				}
    			}
    		} catch (Exception e) {
    			

    		}
    	}

    }

 

 

public void closeMyPopup(View view) { 
	 	
	// Null before the first openMyPopup; the reference is kept after dismissal.
	if (l_popup != null) {
		l_popup.dismiss();
	}
 
} 

public void focusMyPopup(View view) { 
 
} 
// Validate the form and send the survey
	public void submitUserData(View view) {
		// The version name is looked up on each submit; if the lookup fails, l_version keeps its
		// previous value, which starts as "".
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			l_version = pInfo.versionName;
		} catch (Throwable t) {

		}
		TextView l_tv = (TextView) findViewById(R.id.fd_name);
		// Trimming makes whitespace-only input empty: a name of "   " becomes "" and fails the
		// check below.
		fd_name=l_tv.getText().toString().trim();
		TextView l_tv1 = (TextView) findViewById(R.id.fd_email);
		fd_email=l_tv1.getText().toString().trim();
		TextView l_tv2 = (TextView) findViewById(R.id.fd_like);
		String fd_like=l_tv2.getText().toString().trim();
		fd_your=fd_like;
		
		TextView l_tv3 = (TextView) findViewById(R.id.fd_mobile);
		
		// Checks run in order name, email, feedback; the first empty one shows a toast and stops.
		// Only the name and email checks move focus.
		if(fd_name==null || fd_name.equals("")){
			TextView l_tx1 = (TextView) findViewById(R.id.fd_name);
			l_tx1.requestFocus();
			Toast.makeText(this, R.string.wc_alert_name, Toast.LENGTH_SHORT).show();
			return;
		}
		if(fd_email==null || fd_email.equals("")){
			TextView l_tx2 = (TextView) findViewById(R.id.fd_email);
			l_tx2.requestFocus();
			Toast.makeText(this, R.string.wc_alert_email, Toast.LENGTH_SHORT).show();
			return;
		}
		if(fd_your==null || fd_your.equals("")){
			Toast.makeText(this, R.string.fd_quest_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// prepare the user track details for surveys

		String l_insid = MyApplication.PHONE_INSTALLATION_ID;
		String l_imeino = MyApplication.PHONE_IMEI_NO;
		String l_emailaddr = "";
		if(MyApplication.PHONE_EMAIL!=null){
			if(MyApplication.PHONE_EMAIL.equals("No google account")==false){
				l_emailaddr = MyApplication.PHONE_EMAIL;
			}
		}
		int l_maxsize=3500;
		
		// keep only the most recent visited pages
		if(this.l_vpages.length()>l_maxsize){
			// Keeps the tail: a 4000-character trail becomes substring(500, 4000).
			this.l_vpages = this.l_vpages.substring(this.l_vpages.length()-l_maxsize,this.l_vpages.length());
		}
	
		// Runs when the installation id or IMEI is missing or 4 characters or shorter. It tries
		// the telephony device id, then ANDROID_ID, then a random UUID, and accepts each only if
		// it is longer than 4 characters.
		if (l_insid == null || l_insid.length() <= 4
				|| l_imeino == null || l_imeino.length() <= 4) {
				// General Device Identity Problem
				TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				l_imeino = tManager.getDeviceId();
				
				
				if (l_imeino == null || l_imeino.length() <= 4) {
			        l_imeino = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				
				// If all are not returning then generate a random number
				if (l_imeino == null || l_imeino.length() <= 4) {
					l_imeino = UUID.randomUUID().toString();
					
				} 
				
		}
	
		
		// A new task is created on each submit because an AsyncTask instance can be executed only
		// once.
		MySurvey l_mytask = new MySurvey();
		l_mytask.execute();

	}
	public void clickCall(View view) {
		 
		try {
			// ACTION_CALL dials the customer care number directly instead of opening the dialer;
			// any failure, such as a missing permission, is silently ignored.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+this.getString(R.string.customer_care_no)));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
 
		} catch (Exception e) {
			 
		}
	}
	
	 public void clickEmail(View v) { 
		 try { 
	 			// Sends a plain-text intent through a chooser with the support address and an
	 			// empty subject and body; if no app can handle it, a toast is shown.
	 			Intent email = new Intent(Intent.ACTION_SEND);
		 			email.setType("text/plain"); 
		 			email.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getString(R.string.setting_support_mail)}); 
		 			email.putExtra(Intent.EXTRA_SUBJECT, ""); 
		 			email.putExtra(Intent.EXTRA_TEXT, ""); 
		 			startActivity(Intent.createChooser(email, "Sending Email"));
	 
	  } catch (ActivityNotFoundException ex) { 
	   try { 
	    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show(); 
	         
	   } catch (Exception e) { 
	    
	   } 
	  } catch (Exception e) { 
	  } 
	 } 
	 public void retrySubmission(View v) { 
		closeMyPopup(v); 
		// The popup closes first so that submitUserData can open a new progress popup in l_popup.
		submitUserData(v);
	 	 
	 } 
	 /**
	  * Closes the current popup, then opens the system wireless settings; a failure to start them
	  * is ignored.
	  */
	 public void connectWireless(View v) { 
		 closeMyPopup(v); 
			
			try{
				
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				 
				startActivity(intent);
				
			} catch(Throwable t){}
	 	 
	 } 
	 
	 public void goToHomePage(View v) { 
		 MyApplication.BACK_PRESSED=true;
		 	finish();
	 	 
	 } 
	 
	 
	 /**
	  * Only the preference is written; the screen and popup stay as they are.
	  */
	 public void executeTempAction(View v) { 
		 // mark the user payment status as ad enabled
		AppSharedPreference appRak = new AppSharedPreference(this);
		appRak.strictPutString("user_payment_status", "ad_enabled");
	 	 
	 } 
	 
	@Override
	 protected void onStart() {
	  super.onStart();
	  
	  try{
		   // The static screen name is set before activityStart is called; both steps report any
		   // failure with userTrackInfo.
		   EasyTracker.screen_name = getResources().getString(R.string.userSurveyForm);
		   
		// move to foreground	
		  EasyTracker.activityStart(this);
		  } catch(Throwable t){
			  EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
		  }
	 }
	
	public void finishThis(View v) { 
		
  	 	try {
  	 		finish();
  	  	} catch (Throwable t) {
  			EasyTracker.sendException(new AnalyticsExceptionParser().getDescription(userTrackInfo, t), false);
  		}
  	  
  } 
	
	@Override
	protected void onStop() {
	  super.onStop();
	  
	  // Pairs with activityStart in onStart; exceptions here are ignored.
	  try{
	  // move to background
	  EasyTracker.activityStop(this);
	  } catch(Exception e){
		  
	  }
	}

	@Override
	  protected void onResume() {
	    super.onResume();
	    // Runs on every resume with AppGlobalProp.App_Id; any exception is ignored.
	    try {
	      // Logs 'install' and 'app activate' App Events.
	      AppEventsLogger.activateApp(this,AppGlobalProp.App_Id);
	    } catch (Exception e) {}
	  }

	  @Override
	  protected void onPause() {
	    super.onPause();
	  }
	 
	  
}
