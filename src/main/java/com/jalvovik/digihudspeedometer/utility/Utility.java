package com.jalvovik.digihudspeedometer.utility;

public class Utility {
    // Clicks counted by the screen's handlers; an interstitial is due once it passes clicksPerAd.
    public static int clicksCount = 0;
    public static int clicksPerAd = 5;
}
