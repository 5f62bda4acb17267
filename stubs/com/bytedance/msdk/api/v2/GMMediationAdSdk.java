// Stand-in for the GroMore ad SDK: SDK config, ready at once, so no config callback is ever due.
package com.bytedance.msdk.api.v2;

public class GMMediationAdSdk {
    public static boolean configLoadSuccess() { return true; }
    public static void registerConfigCallback(GMSettingConfigCallback c) { }
    public static void unregisterConfigCallback(GMSettingConfigCallback c) { }
}
