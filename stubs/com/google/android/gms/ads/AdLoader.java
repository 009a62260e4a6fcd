// Stand-in for Google Mobile Ads (AdLoader), written for this project; not the library's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads a placeholder native ad for its unit id on the main thread; an empty unit id fails.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted twice, so the ad arrives after the work already queued, as a network load does
        handler.post(() -> handler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (adListener != null)
                    adListener.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
                return;
            }
            if (nativeAdListener != null)
                nativeAdListener.onNativeAdLoaded(new NativeAd(adUnitId));
            if (adListener != null)
                adListener.onAdLoaded();
        }));
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
