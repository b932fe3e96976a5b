package daily.telugu.calendar.util;

/**
 * Billing stand-in: a billing call that failed.
 */
public class IabException extends Exception {
	public IabException(IabResult result) {
		super(result.toString());
	}
}
