package daily.telugu.calendar.anal;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an exception for analytics: the given text, the exception, and where it was thrown.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String p_text, Throwable p_throwable) {
		return p_text + " " + getDescription(p_throwable);
	}

	/**
	 * Only the top frame is kept, as "<exception> at <frame>". An empty trace gives the exception
	 * text alone.
	 */
	public String getDescription(Throwable p_throwable) {
		StackTraceElement[] l_trace = p_throwable.getStackTrace();
		if (l_trace.length == 0) {
			return p_throwable.toString();
		}
		return p_throwable.toString() + " at " + l_trace[0];
	}
}
