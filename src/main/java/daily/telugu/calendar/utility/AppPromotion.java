/*
 * Popup activity that promotes the app whose package id is stored under "current_promoted_app",
 * showing the text from "current_promoted_app_text". setID loads the id, closes the popup when no
 * app is promoted or the text is missing (asking the server update service for data in the latter
 * case), and rotates to the next app once the display count reaches the stored maximum. The rate
 * button opens the store page for id and the not-now button closes the popup, and both log to
 * EasyTracker. onStart and onStop report the screen to EasyTracker.
 */
package daily.telugu.calendar.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import daily.telugu.calendar.CustomTextView;
import daily.telugu.calendar.R;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

public class AppPromotion extends Activity {
	String id = "";
	String userTrackInfo = "";
	public static AppSharedPreference preference;
	Constants constants;

	CustomTextView txtAppsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.popup_app_promotion);
			preference = new AppSharedPreference(AppPromotion.this);
			// Taps outside the popup do not close it, so only the buttons dismiss it.
			setFinishOnTouchOutside(false);
			constants = new Constants(this);

			userTrackInfo = Constants.userTrackDetails();

			txtAppsText = (CustomTextView) findViewById(R.id.txt_apps_text);

			// Must run after txtAppsText is found, because setID writes the promotion text into
			// it.
			setID();

		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}

	private void setID() {
		try {
			// if current display count is already reached max display limit
			// replace next
			// app as an current app to show

			id = preference.getString("current_promoted_app", "");
			if (id.equalsIgnoreCase("")) {
				finish();
				return;
			}

			String apps_text = preference.getString("current_promoted_app_text",
					"");
			// Reads the same key again; the check above already found a non-empty value there.
			id = preference.getString("current_promoted_app");

			// Missing text starts an update and finishes the activity, but there is no return, so
			// the rotation check below still runs.
			if (apps_text == null || apps_text.equalsIgnoreCase("")) {

				Constants constants = new Constants(getApplicationContext());
				constants.startServerUpdateServcie(getApplicationContext());

				finish();
			} else {
				txtAppsText.setText(apps_text);
			}

			// A missing maximum defaults to -1, which is at or below any count, so rotation
			// happens every time; with a maximum of 3 and a count of 3 the app is rotated.
			int maxDisplayCount = preference
					.getInt("max_display_count", -1);
			int currentDisplayCount = preference.getInt(
					"current_display_count", 0);

			if (maxDisplayCount <= currentDisplayCount) {
				String completed_apps = preference.getString("completed_apps",
						"");
				String current_promoted_app = preference.getString(
						"current_promoted_app", "");
				// Completed apps accumulate with "~" separators, e.g. "" plus "a.b" gives "~a.b".
				completed_apps = completed_apps + "~" + current_promoted_app;
				preference.strictPutString("completed_apps", completed_apps);
				// Resets the counter and clears the current app, so a later setID closes the popup
				// unless a new id has been stored; these writes are asynchronous, so reads that
				// follow at once may still see the old values.
				preference.strictPutInt("current_display_count", 0);
				preference.strictPutString("current_promoted_app", "");
				Constants constants = new Constants(AppPromotion.this);
				constants.startServerUpdateServcie(AppPromotion.this);
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// setID is repeated only while no id has been loaded.
			if (id.equalsIgnoreCase(""))
				setID();
		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}

	public void closeMyPopup1(View v) {
	}

	public void triggerRateFive(View v) {
		try {

			String current_promoted_app = preference.getString(
					"current_promoted_app", "");
			int current_display_count = preference.getInt(
					"current_display_count", 0);

			EasyTracker.send(
					"ui_action",
					"app_promotion_ok_click",
					userTrackInfo + " " + current_display_count + " "
							+ "current_promoted_app "
							+ current_promoted_app, 0l, 3);

			// The popup finishes right after handing the store page to another activity.
			String myUrl = getGooglePlayStoreUrl();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));

			finish();

		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}

	public void triggerNotNow(View v) {

		try {

			EasyTracker.send("ui_action", "button_click", userTrackInfo
					+ " promotion_not_now_click", 0l, 3);

			finish();
		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}

	private String getGooglePlayStoreUrl() {
		PackageManager packageManager = getPackageManager();
		String l_rurl;
		Uri marketUri = Uri.parse("market://details?id=" + id);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);

		// Uses the market scheme when some installed app can open it, and otherwise falls back to
		// the web store page for the same id.
		if (marketIntent.resolveActivity(packageManager) != null)
			l_rurl = "market://details?id=" + id;
		else
			l_rurl = "https://play.google.com/store/apps/details?id=" + id;

		return l_rurl;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The screen name is set before activityStart so the start is reported under it.
			EasyTracker.screen_name = getResources().getString(
					R.string.appPromotion);
			EasyTracker.activityStart(this);
		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.activityStop(this);
		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}

}
