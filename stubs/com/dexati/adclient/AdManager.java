/*
 * Stand-in for the ad client's AdManager, which no package registry serves. It loads no ads: no ad
 * is ever available or ready, so every caller takes its no-ad path.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static void showAd(Activity activity) {
    }
}
