/*
 * Sets the start-wide ad switch in TimeUtils from the device manufacturer: each of three brand
 * groups copies its own stored flag from UserHelper, and the first matching branch wins.
 */
package com.bralera.edu.sleepstory.util;

import android.content.Context;

import com.bralera.edu.sleepstory.helper.UserHelper;

/**
 * Prepares this start's app data before the third-party SDKs start.
 */
public class AppInit {

    /**
     * Decides whether ads show in this start. Huawei/Honor, vivo and OPPO/OnePlus devices follow
     * their channel flag; every other brand shows ads.
     */
    public static void initAppData(Context context) {
        // Uppercasing makes the checks case-insensitive, e.g. a manufacturer of "vivo" becomes
        // "VIVO" and takes the second branch; contains also matches a brand name inside a longer
        // string.
        String brand = DeviceUtils.getManufacturer().toUpperCase();
        if (brand.contains("HUAWEI") || brand.contains("HONOR")) {
            TimeUtils.adEnabled = UserHelper.isHuaweiAdEnabled(context);
        } else if (brand.contains("VIVO")) {
            TimeUtils.adEnabled = UserHelper.isVivoAdEnabled(context);
        } else if (brand.contains("OPPO") || brand.contains("ONEPLUS")) {
            TimeUtils.adEnabled = UserHelper.isOppoAdEnabled(context);
        } else {
            TimeUtils.adEnabled = true;
        }
    }
}
