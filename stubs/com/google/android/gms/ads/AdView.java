// Stand-in for Google Mobile Ads (AdView), written for this project; not the library's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner: loadAd shows a placeholder text for its unit id (posted to the main thread) and
 * tells the listener set at that moment; an empty unit id fails.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (adListener != null)
                    adListener.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Test ad: " + adUnitId);
            text.setGravity(Gravity.CENTER);
            int height = adSize != null ? adSize.getHeightInPixels(getContext()) : LayoutParams.WRAP_CONTENT;
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }
}
