package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in banner view: no ad service is reachable, so every request answers, on the main thread,
 * that no ad is available.
 */
public class PublisherAdView extends View {

	public static final int ERROR_CODE_NO_FILL = 3;
	private AdListener adListener;
	private AdSize[] adSizes;

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	/**
	 * Ignores the request and the set sizes; unlike the real view, nothing is fetched or drawn.
	 */
	public void loadAd(PublisherAdRequest request) {
		final AdListener listener = adListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			});
		}
	}

	public void resume() {
	}

	public void pause() {
	}
}
