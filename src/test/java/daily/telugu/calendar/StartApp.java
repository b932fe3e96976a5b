package daily.telugu.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daily.telugu.calendar.helper.hindu.Hindu;
import daily.telugu.calendar.helper.hindu.HinduMonth;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: boots the app in Robolectric (the host) through MyApplication, launches the
 * launcher Hindu, starts its first tab's activity as the real TabHost would, and prints the screen.
 */
public class StartApp {

	public static void main(String[] args) {
		// The exit status is 0 only when the screen test passed, so a caller can check the run.
		System.exit(JUnitCore.runClasses(Screen.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws Exception {
			StubServer.start();
			Hindu hindu = Robolectric.buildActivity(Hindu.class).setup().get();
			Intent month = shadowOf(shadowOf(hindu.getTabHost()).getSpecByTag("month")).getContentAsIntent();
			// The month screen is built from the tab's own intent, as the TabHost would start it.
			HinduMonth screen = Robolectric.buildActivity(HinduMonth.class, month).setup().get();
			ListView list = screen.findViewById(R.id.hinduList);
			// The list fills off the main thread. Waiting for more than one row means at least one
			// day row is in, since the last row is left out below.
			Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
			System.out.println(((TextView) screen.findViewById(R.id.currentHinduMonth)).getText());
			ListAdapter rows = list.getAdapter();
			// The last adapter row is skipped, as in TestData.rowOf, so only day rows are printed.
			for (int i = 0; i < rows.getCount() - 1; i++) {
				View row = rows.getView(i, null, list);
				System.out.println(text(row, R.id.engDate) + " | " + text(row, R.id.engDay) + " | "
						+ text(row, R.id.festival));
			}
		}

		private static String text(View row, int id) {
			return ((TextView) row.findViewById(id)).getText().toString();
		}
	}
}
