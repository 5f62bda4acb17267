/*
 * A Robolectric shadow that makes isSdkSandboxActivityIntent answer false for any context and
 * intent, so every launch is treated as an ordinary activity. isInAndroidSdk = false marks the
 * shadowed class as outside the public SDK.
 */
package com.bralera.edu.sleepstory.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ActivityThread.performLaunchActivity (SDK 35) asks this; Robolectric's package manager can't answer. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandboxShadow {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
