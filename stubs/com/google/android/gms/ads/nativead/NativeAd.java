// Stand-in for Google Mobile Ads (NativeAd), written for this project; not the library's code.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A placeholder native ad whose headline names the ad unit it was loaded for.
 */
public class NativeAd {
    private final String headline;
    private final Image icon;

    public NativeAd(String adUnitId) {
        headline = "Test ad: " + adUnitId;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xFF9E9E9E);
        shape.setSize(48, 48);
        icon = new Image(shape);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
