/*
 * Collects small shared helpers: the ad switch that AppInit writes and isAdEnabled reads, a
 * minutes:seconds formatter, and the installed version code lookup.
 */
package com.bralera.edu.sleepstory.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bralera.edu.sleepstory.MyApplication;

import java.util.Locale;

public class TimeUtils {
    /**
     * This start's ad decision, set by AppInit.initAppData. No ads until it has run.
     */
    static boolean adEnabled = false;

    /**
     * Milliseconds as "mm:ss", e.g. 90000 gives "01:30".
     */
    public static String formatTime(long millis) {
        // Integer division drops the partial second and minutes are not wrapped at 60, e.g. 90999
        // gives "01:30" and 6,000,000 gives "100:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The installed versionCode, or 0 if the package can't be read.
     */
    public static int getVersionCode() {
        Context context = MyApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }
}
