// Stand-in for the GroMore ad SDK: SDK config loaded event.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
