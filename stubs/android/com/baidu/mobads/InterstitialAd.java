// Stand-in for the Baidu ads SDK's interstitial ad: no ad is ever served, every load fails.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String adPlaceId) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	// Reports onAdFailed on the main thread.
	public void loadAd() {
		final InterstitialAdListener l = listener;
		if (l != null) {
			main.post(new Runnable() {
				public void run() {
					l.onAdFailed("no ad");
				}
			});
		}
	}

	public boolean isAdReady() {
		return false;
	}

	// Shows nothing: there never is an ad.
	public void showAd(Activity activity) {
	}
}
