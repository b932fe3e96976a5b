/*
 * Receives the delete intent that AlertMngr.createNotification attaches to alert notifications.
 * When one is dismissed, it removes that id from the "sep"-delimited list in MyApplication and in
 * the "alert_notification_list" preference. It then broadcasts "close_<id>" so that components
 * listening for that alert can react.
 */
package daily.telugu.calendar.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

public class NotificationDeleteReceiver extends BroadcastReceiver {
	private AppSharedPreference preference;
	private String f_anlist;
	private String userTrackInfo = "";
	Constants constants;

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			preference = new AppSharedPreference(context);
			constants = new Constants(context);
			userTrackInfo = Constants.userTrackDetails();

			// read the id of the dismissed notification
			Bundle l_extras = intent.getExtras();
			if (l_extras != null) {
				String l_data = l_extras.getString("alert_notify_id");

				if (l_data != null) {
					// A non-numeric extra throws NumberFormatException, which the outer catch
					// reports.
					final int l_id = Integer.parseInt(l_data);
					f_anlist = MyApplication.UNLOCK_RECEIVER_POPUP_LIST;
					if (f_anlist == null || f_anlist.equals(""))
						f_anlist = "sep";
					// Same removal as AlertMngr.cancelAlertNotification, so that both paths leave
					// the list in the same format.
					f_anlist = f_anlist.replaceAll("sep" + l_id + "sep", "sep");
					MyApplication.UNLOCK_RECEIVER_POPUP_LIST = f_anlist;
					try {
						// The thread reads the f_anlist field when it runs, not the value at this
						// point.
						new Thread(new Runnable() {
							@Override
							public void run() {
								preference.strictPutString(
										"alert_notification_list", f_anlist);
							}
						}).start();

					} catch (Exception e) {

					}
					// notify to receiver
					Intent l_local = new Intent();
					// e.g. id 7 gives the action "close_7", which is sent as an implicit
					// broadcast.
					l_local.setAction("close_" + l_id);
					// broadcast it
					context.sendBroadcast(l_local);
				}
			}

		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}
	}
}
