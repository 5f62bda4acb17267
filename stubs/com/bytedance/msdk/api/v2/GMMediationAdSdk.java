// Stand-in for the GroMore ad SDK: SDK config, ready at once.
package com.bytedance.msdk.api.v2;

import java.util.HashSet;
import java.util.Set;

public class GMMediationAdSdk {
    private static final Set<GMSettingConfigCallback> CALLBACKS = new HashSet<>();

    public static boolean configLoadSuccess() { return true; }
    public static void registerConfigCallback(GMSettingConfigCallback c) { if (c != null) CALLBACKS.add(c); }
    public static void unregisterConfigCallback(GMSettingConfigCallback c) { CALLBACKS.remove(c); }
}
