package daily.telugu.calendar;

import java.util.function.BooleanSupplier;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The host's part that Robolectric leaves to a run: the main looper is paused, and the app does
 * its work on its own threads, so a run idles the looper until what it waits for has happened.
 */
public class Host {

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The wait gives up after 20000 ms. Each 20 ms pass idles the paused main looper so posted
		// work can run.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idleMainLooper();
		}
	}
}
