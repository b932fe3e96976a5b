package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics exception parser interface.
 */
public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
