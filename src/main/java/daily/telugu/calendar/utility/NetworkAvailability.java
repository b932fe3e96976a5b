package daily.telugu.calendar.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkAvailability {

	/**
	 * True when the active network is connected.
	 */
	public static boolean checkStatus(Context context) {
		ConnectivityManager l_cmngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo l_info = l_cmngr.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so the null check must come
		// first.
		return l_info != null && l_info.isConnected();
	}
}
