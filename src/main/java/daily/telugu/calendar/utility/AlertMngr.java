/*
 * Posts a custom-layout alert notification and tracks alert ids in a "sep"-delimited string held
 * in MyApplication.UNLOCK_RECEIVER_POPUP_LIST and mirrored to the "alert_notification_list"
 * preference. setAlertNotificationHinduNonIntrusive builds the notification and then appends its
 * id, while cancelAlertNotification removes the id, cancels the notification and clears
 * MyApplication.SHOW_CURRENT_POPUP_INTENT. The notification's delete intent goes to
 * NotificationDeleteReceiver, which removes the id from the same string, so the list format must
 * match in all three places. Most failures are caught and ignored.
 */
package daily.telugu.calendar.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.R;

public class AlertMngr {
	private boolean f_notification = false;
	private boolean f_forceopen = false;

	public void setNotification(boolean l_flag) {
		f_notification = l_flag;

	}

	public void setAlertNotificationHinduNonIntrusive(Context context,
			String contentTitle, String contentText, String reminder_name,
			Intent l_int, int l_id) {
		// createNotification catches its own errors, so the id is still recorded even when posting
		// the notification fails.
		try {
			createNotification(context, contentTitle, contentText,
					reminder_name, l_int, l_id);
			activityMoveToUnlockReceiver(context, l_id);
		} catch (Exception e) {

		}
	}

	public void setAlertNotificationIntrusive(Context context, Intent l_int) {
		try {

			context.startActivity(l_int);
		} catch (Exception e) {

		}
	}

	public static void cancelAlertNotification(Context context, int l_id) {
		try {
			AppSharedPreference preference = new AppSharedPreference(context);
			String l_anlist = MyApplication.UNLOCK_RECEIVER_POPUP_LIST;
			// An empty or missing list is normalised to "sep", so every stored id is wrapped as
			// "sep<id>sep".
			if (l_anlist == null || l_anlist.equals(""))
				l_anlist = "sep";
			// Removes one id while keeping the delimiters, e.g. "sep3sep7sep" with id 3 becomes
			// "sep7sep"; an id not in the list leaves it unchanged.
			l_anlist = l_anlist.replaceAll("sep" + l_id + "sep", "sep");
			MyApplication.UNLOCK_RECEIVER_POPUP_LIST = l_anlist;
			preference.strictPutString("alert_notification_list", l_anlist);
		} catch (Exception e) {
			// On any failure the list is reset to "sep", which drops every tracked id.
			AppSharedPreference preference = new AppSharedPreference(context);
			MyApplication.UNLOCK_RECEIVER_POPUP_LIST = "sep";
			preference.strictPutString("alert_notification_list", "sep");
		}
		// Runs whether or not the list update succeeded, so the notification is always cancelled.
		destroyNotification(context, l_id);
		MyApplication.SHOW_CURRENT_POPUP_INTENT = null;
		Constants.getCurrentIntent();
	}

	// Alert Notification
	public void createNotification(Context context, String contentTitle,
			String contentText, String reminder_name, Intent l_int, int l_id) {
		try {
			NotificationManager l_nmngr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// The id travels as a String extra; NotificationDeleteReceiver parses it back with
			// Integer.parseInt.
			Intent l_cint = new Intent(context, NotificationDeleteReceiver.class);
			l_cint.putExtra("alert_notify_id", "" + l_id);

			// Using l_id as the request code gives each alert its own PendingIntent, and
			// FLAG_UPDATE_CURRENT replaces the extras when an alert with the same id is posted
			// again.
			PendingIntent l_pi = PendingIntent.getActivity(context, l_id,
					l_int, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.customnotification); // Defining RemoteViews

			int iconImage;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				iconImage = R.drawable.ic_launcher_notif1;
			} else {
				iconImage = R.drawable.ic_launcher;
			}
			NotificationCompat.Builder l_notify = new NotificationCompat.Builder(
					context)
					.setSmallIcon(iconImage)
					.setContentTitle(contentTitle)
					.setContent(remoteViews)
					.setContentIntent(l_pi)
					.setDeleteIntent(
							PendingIntent.getBroadcast(context, l_id, l_cint,
									PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true);

			remoteViews.setImageViewResource(R.id.imagenotileft,
					R.drawable.ic_launcher);
			remoteViews.setTextViewText(R.id.title, contentTitle); // Text
			remoteViews.setTextViewText(R.id.text, contentText);
			remoteViews.setTextViewText(R.id.reminder_for, reminder_name);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				remoteViews.setTextColor(R.id.title, Color.BLACK);
				remoteViews.setTextColor(R.id.text, Color.BLACK);
				remoteViews.setTextColor(R.id.reminder_for, Color.BLACK);
			}

			// Posting under l_id replaces any earlier notification with that id;
			// destroyNotification cancels by the same id.
			l_nmngr.notify(l_id, l_notify.build());

		} catch (Exception e) {

		}
	}

	private static void destroyNotification(Context context, int l_id) {
		try {
			NotificationManager l_nmngr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			l_nmngr.cancel(l_id);
		} catch (Exception e) {

		}
	}

	// Move Activity
	public void activityMoveToUnlockReceiver(Context context, int l_id) {
		try {

			AppSharedPreference preference = new AppSharedPreference(context);

			String l_anlist = MyApplication.UNLOCK_RECEIVER_POPUP_LIST;
			if (l_anlist == null || l_anlist.equals(""))
				l_anlist = "sep";
			// The delimiters around the id stop partial matches, e.g. "sep17sep" does not contain
			// "sep7sep"; adding 3 to "sep7sep" gives "sep7sep3sep", and adding 7 again changes
			// nothing.
			if (l_anlist.indexOf("sep" + l_id + "sep") == -1)
				l_anlist += l_id + "sep";
			MyApplication.UNLOCK_RECEIVER_POPUP_LIST = l_anlist;
			preference.strictPutString("alert_notification_list", l_anlist);
			Constants.getCurrentIntent();

		} catch (Exception e) {

		}
	}
}
