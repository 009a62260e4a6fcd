// Stand-in for Google Mobile Ads (MobileAds), written for this project; not the library's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.d("MobileAds", "ad-service stand-in initialised");
    }
}
