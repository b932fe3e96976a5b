package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for an ad request.
 */
public final class PublisherAdRequest {

	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
