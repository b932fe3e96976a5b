/*
 * Handles package-added and package-removed broadcasts. It reads the promotion state from
 * preferences and turns off the Hindu popup when either of two calendar packages is installed.
 * When an installed package appears in the "our_apps" preference string, it logs an app_promotion
 * event and, if the package is not yet in "installed_apps", starts the server update service. A
 * second app_promotion event is logged after these branches for both actions, and any throwable is
 * reported through EasyTracker.sendException.
 */
package daily.telugu.calendar.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import daily.telugu.calendar.MyApplication;
import daily.telugu.calendar.anal.AnalyticsExceptionParser;
import daily.telugu.calendar.anal.EasyTracker;

public class AppInstallReceiver extends BroadcastReceiver {
	public static AppSharedPreference preference;
	Constants constants;
	private String userTrackInfo = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Uri data = intent.getData();
			// The package name is the scheme-specific part of the broadcast's package URI; a
			// missing URI throws here and ends up in the catch below.
			String str_Package = data.getSchemeSpecificPart();

			preference = new AppSharedPreference(context);

			constants = new Constants(context);
			userTrackInfo = Constants.userTrackDetails();

			String installed_apps = preference
					.getString("installed_apps", "");
			String current_promoted_app = preference.getString(
					"current_promoted_app", "");
			int current_display_count = preference.getInt(
					"current_display_count", 0);
			String our_apps = preference.getString("our_apps", "");

			if (intent.getAction().equalsIgnoreCase(
					Intent.ACTION_PACKAGE_REMOVED)) {
				// User has removed an app
				if (str_Package != null
						&& !str_Package.equalsIgnoreCase("")
						&& str_Package
								.equalsIgnoreCase("akmin.smartsilent")) {
				}

			} else if (intent.getAction().equalsIgnoreCase(
					Intent.ACTION_PACKAGE_ADDED)) {
				// user has installed new app

				if (str_Package != null
						&& !str_Package.equalsIgnoreCase("")
						&& str_Package
								.equalsIgnoreCase("akmin.smartsilent")) {

				} else if (str_Package.equalsIgnoreCase("daily.tamil.calendar")
						|| str_Package.equalsIgnoreCase("daily.telugu.calendar")) {
					// Set in memory for the running process and persisted so the choice still
					// holds after a restart.
					MyApplication.SHOW_HINDU_POPUP = false;
					preference.strictPutBoolean("SHOW_HINDU_POPUP",
							MyApplication.SHOW_HINDU_POPUP);
				} else if (str_Package.equalsIgnoreCase("honest.call.recorder")) {

				}

			}

			// contains is a plain substring test on the stored string, so any package name found
			// anywhere inside "our_apps" counts as one of the listed apps.
			if (our_apps.contains(str_Package) && intent.getAction().equalsIgnoreCase(
					Intent.ACTION_PACKAGE_ADDED)) {
				if (str_Package.equalsIgnoreCase("akmin.smartsilent")) {
				} else if (str_Package
						.equalsIgnoreCase("honest.call.recorder")) {

				}

				EasyTracker.send("app_promotion", str_Package
						+ " installed ", userTrackInfo
						+ " installed_apps " + installed_apps + " "
						+ current_display_count + " "
						+ "current_promoted_app " + current_promoted_app,
						0l, 3);

				// ask the server for an update when the package is not yet
				// recorded in installed_apps

				if (!installed_apps.contains(str_Package)) {

					Constants constants = new Constants(context);
					constants.startServerUpdateServcie(context);
				}

			}

			// Runs for removals as well as installs, with the same "installed over" wording.
			EasyTracker
					.send("app_promotion",
							str_Package + " installed over " + installed_apps,
							current_display_count + " "
									+ "current_promoted_app "
									+ current_promoted_app, 0l, 3);

		} catch (Throwable t) {

			EasyTracker.sendException(new AnalyticsExceptionParser()
					.getDescription(userTrackInfo, t), false);
		}

	}

}
