/*
 * Stand-in for the ad client's interstitial entry point, which no package registry serves. No ad
 * is ever ready, so show() is never reached by the app.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdClient {

    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
