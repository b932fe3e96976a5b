package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for the analytics default exception parser: the exception's class and message, where
 * it was thrown, and the thread.
 */
public class StandardExceptionParser implements ExceptionParser {

	/**
	 * Both arguments are ignored.
	 */
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	@Override
	public String getDescription(String threadName, Throwable throwable) {
		StackTraceElement[] trace = throwable.getStackTrace();
		String where = trace.length > 0 ? " (@" + trace[0] + ")" : "";
		return throwable + where + " {" + threadName + "}";
	}
}
