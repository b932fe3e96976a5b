package com.google.android.gms.ads;

/**
 * Stand-in for the ad sizes (width and height in dp; -1 is full width, -2 is automatic height).
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	public final int width;
	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
