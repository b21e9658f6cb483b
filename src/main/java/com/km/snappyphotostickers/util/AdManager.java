package com.km.snappyphotostickers.util;

import android.app.Activity;

import java.util.Locale;

/**
 * Activity hooks for the ad client, and the two parts of the clock text that the time frame draws:
 * the hours and minutes ("10:45") and the half of the day ("PM").
 */
public class AdManager {

    public static void onActivityCreated(Activity activity) {
        com.dexati.adclient.AdManager.init(activity.getApplication());
    }

    public static void start(Activity activity) {
        com.dexati.adclient.AdManager.init(activity.getApplication());
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void stop(Activity activity) {
    }

    /**
     * On a 12-hour clock midnight and noon read 12; padHour gives the hour two digits.
     */
    public static String formatHourText(int hourOfDay, int minute, boolean is24Hour, boolean padHour) {
        int hour = is24Hour ? hourOfDay : (hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
        return String.format(Locale.US, padHour ? "%02d:%02d" : "%d:%02d", hour, minute);
    }

    /**
     * "AM" before noon, "PM" from noon on; lower case unless upperCase.
     */
    public static String formatAmPmText(int hourOfDay, int minute, boolean upperCase) {
        String text = hourOfDay < 12 ? "AM" : "PM";
        return upperCase ? text : text.toLowerCase(Locale.US);
    }
}
