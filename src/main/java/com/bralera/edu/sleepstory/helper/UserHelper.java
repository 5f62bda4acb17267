/*
 * Reads and writes one private preferences file through static methods that take any Context. Each
 * setter writes with apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a set sees the new value.
 */
package com.bralera.edu.sleepstory.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored settings: privacy accepted, the one-time permission prompt, the channel ad
 * flags, the user name and the member flag. Every flag starts false and the name starts empty.
 */
public class UserHelper {
    /**
     * Every key lives in this one file, so renaming it would lose every stored setting.
     */
    private static final String PREFS = "user_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isPrivacyAccepted(Context context) {
        return prefs(context).getBoolean("privacy_accepted", false);
    }

    /**
     * PrivacyPolicyActivity calls this with true when its button is pressed.
     */
    public static void setPrivacyAccepted(Context context, boolean accepted) {
        putBoolean(context, "privacy_accepted", accepted);
    }

    /**
     * The first start is done once the permission prompt has been answered, so both names read
     * and write one flag.
     */
    public static boolean isPermissionRequested(Context context) {
        return prefs(context).getBoolean("permission_requested", false);
    }

    public static void setFirstLaunchDone(Context context, boolean done) {
        putBoolean(context, "permission_requested", done);
    }

    public static boolean isHuaweiAdEnabled(Context context) {
        return prefs(context).getBoolean("huawei_flag", false);
    }

    public static boolean isVivoAdEnabled(Context context) {
        return prefs(context).getBoolean("vivo_flag", false);
    }

    public static boolean isOppoAdEnabled(Context context) {
        return prefs(context).getBoolean("oppo_flag", false);
    }

    public static void setHuaweiFlag(Context context, boolean enabled) {
        putBoolean(context, "huawei_flag", enabled);
    }

    public static void setVivoFlag(Context context, boolean enabled) {
        putBoolean(context, "vivo_flag", enabled);
    }

    public static void setOppoFlag(Context context, boolean enabled) {
        putBoolean(context, "oppo_flag", enabled);
    }

    public static String getUserName(Context context) {
        // An unset name comes back as an empty string, so callers test for emptiness, not null.
        return prefs(context).getString("user_name", "");
    }

    public static void setUserName(Context context, String userName) {
        // Stores the name as given, with no trimming or checks; LoginActivity trims the name and
        // refuses a blank one before calling this.
        prefs(context).edit().putString("user_name", userName).apply();
    }

    /**
     * Nothing in the app makes a user a member: no payment service is part of it.
     */
    public static boolean isMember(Context context) {
        return prefs(context).getBoolean("member", false);
    }
}
