/*
 * Exposes the platform's manufacturer string, which AppInit matches against brand names.
 */
package com.bralera.edu.sleepstory.util;

import android.os.Build;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
