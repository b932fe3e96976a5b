package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics uncaught-exception reporter; this app never installs one, so it only
 * keeps the parser it is given and describes an exception with it.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private ExceptionParser parser = new StandardExceptionParser(null, null);

	public void setExceptionParser(ExceptionParser parser) {
		this.parser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Prints only; no hit is sent.
		System.err.println(parser.getDescription(thread.getName(), throwable));
	}
}
