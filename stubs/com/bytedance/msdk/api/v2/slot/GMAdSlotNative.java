// Stand-in for the GroMore ad SDK: native feed request settings, kept as given.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    private int adStyleType, width, height, downloadType, adCount = 1;

    public int getAdCount() { return adCount; }

    public static class Builder {
        private final GMAdSlotNative s = new GMAdSlotNative();
        public Builder setAdStyleType(int v) { s.adStyleType = v; return this; }
        public Builder setImageAdSize(int w, int h) { s.width = w; s.height = h; return this; }
        public Builder setAdCount(int v) { s.adCount = v; return this; }
        public Builder setDownloadType(int v) { s.downloadType = v; return this; }
        public GMAdSlotNative build() { return s; }
    }
}
