// Stand-in for the GroMore ad SDK: native feed request settings; only the ad count is used.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    private int adCount = 1;

    public int getAdCount() { return adCount; }

    public static class Builder {
        private final GMAdSlotNative s = new GMAdSlotNative();
        public Builder setAdStyleType(int v) { return this; }
        public Builder setImageAdSize(int w, int h) { return this; }
        public Builder setAdCount(int v) { s.adCount = v; return this; }
        public Builder setDownloadType(int v) { return this; }
        public GMAdSlotNative build() { return s; }
    }
}
