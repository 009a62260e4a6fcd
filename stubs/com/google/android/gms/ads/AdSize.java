// Stand-in for Google Mobile Ads (AdSize), written for this project; not the library's code.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    // Full width, 50dp high: the placeholder banner's size.
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
