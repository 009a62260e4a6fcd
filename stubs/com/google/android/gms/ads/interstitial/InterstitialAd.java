// Stand-in for Google Mobile Ads (InterstitialAd), written for this project; not the library's code.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A placeholder full-screen ad: show() reports it shown, then dismissed, on the main thread.
 */
public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId))
                callback.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
            else
                callback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        Log.d("InterstitialAd", "Test ad: " + adUnitId);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (fullScreenContentCallback != null)
                fullScreenContentCallback.onAdShowedFullScreenContent();
        });
        handler.post(() -> {
            if (fullScreenContentCallback != null)
                fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
