/*
 * Stand-in for the ad network, which is not rebuilt here: showInterstitial() shows a plain "Ad"
 * Toast in place of the interstitial and starts the click count again.
 */
package com.jalvovik.digihudspeedometer.utility;

import android.content.Context;
import android.widget.Toast;

public class AdsManager {

    private static final AdsManager instance = new AdsManager();
    private Context context;

    public static AdsManager getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void showInterstitial() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        Utility.clicksCount = 0;
    }
}
