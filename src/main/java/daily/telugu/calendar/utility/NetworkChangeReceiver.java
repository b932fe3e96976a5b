/*
 * On a connectivity broadcast with an active WiFi or mobile network, flushes the locally stored
 * Google Analytics hits. It then starts the server update service once if any pending-sync or
 * pending-delete flag in preferences is set, or if MyApplication.USER_PAYMENT_STATUS is 0. A
 * BOOT_COMPLETED broadcast and the no-network state do nothing beyond the initial setup.
 */
package daily.telugu.calendar.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

import java.util.Calendar;

public class NetworkChangeReceiver extends BroadcastReceiver {

	Constants constants;
	Calendar cal;

	public static AppSharedPreference preference;

	String userTrackInfo = "";

	/**
	 * Returns 1 for WiFi, 2 for mobile and 0 for no active network; any other network type also
	 * returns 0 and is treated as offline.
	 */
	private static int getConnectivityStatus(Context context) {
		int nInfo = 0;
		ConnectivityManager cMngr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cMngr.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				nInfo = 1;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				nInfo = 2;

		}
		return nInfo;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		try {

			preference = new AppSharedPreference(context);
			cal = Calendar.getInstance();

			preference.getString("s_user_name");

			cal.get(Calendar.HOUR_OF_DAY);
			cal.get(Calendar.MINUTE);
			cal.get(Calendar.DAY_OF_MONTH);
			cal.get(Calendar.YEAR);
			cal.get(Calendar.MONTH);

			constants = new Constants(context);
			userTrackInfo = Constants.userTrackDetails();
			int netStatus = getConnectivityStatus(context);

			if ("android.intent.action.BOOT_COMPLETED".equals(intent
					.getAction())) {
			} else if (netStatus != 0) {
				// status 0 - No netwrk

				AppSharedPreference preference = new AppSharedPreference(
						context);
				// Runs on every connected broadcast, whatever the pending flags say.
				GoogleAnalytics.getInstance(context).dispatchLocalHits();
				// ORs five preference flags and the payment status; e.g. only rem_sync_pending
				// true still gives true, and several true flags still start the service just once.
				boolean flag = false;

				if (preference.getBoolean("payment_update_pending", false)
						|| MyApplication.USER_PAYMENT_STATUS == 0) {
					flag = true;

				}
				if (preference.getBoolean("rem_sync_pending", false)) {
					flag = true;

				}
				if (preference.getBoolean("rem_del_pending_flag", false)) {
					flag = true;
				}

				if (preference.getBoolean("spen_sync_pending", false)) {
					flag = true;

				}
				if (preference.getBoolean("spen_del_pending_flag", false)) {
					flag = true;
				}

				if (flag) {
					Constants constants = new Constants(context);
					constants.startServerUpdateServcie(context);
				}

			}

		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}

	}
}
