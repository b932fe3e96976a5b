/*
 * Checked exception with an optional message; it adds no state or behaviour beyond Exception.
 */
package daily.telugu.calendar.util;

/**
 * base64 decoder exception
 * 
 * */
public class Base64DecoderException extends Exception {
	public Base64DecoderException() {
		super();
	}

	public Base64DecoderException(String s) {
		super(s);
	}
}
