// Stand-in for the Baidu ads SDK's splash ad: no ad is ever served. Once the welcome animation's
// 4 s have run, it reports onAdFailed on the main thread, so the welcome screen moves on.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
	private static final long DELAY_MS = 4000;

	public enum SplashType { REAL_TIME }

	public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String adPlaceId,
			boolean canClick, SplashType type) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					listener.onAdFailed("no ad");
				}
			}, DELAY_MS);
		}
	}
}
