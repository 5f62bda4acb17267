// Stand-in for the GroMore ad SDK: banner request settings, kept as given.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner {
    private int bannerSize, width, height, refreshTime, downloadType;
    private boolean allowShowCloseBtn;

    public static class Builder {
        private final GMAdSlotBanner s = new GMAdSlotBanner();
        public Builder setBannerSize(int v) { s.bannerSize = v; return this; }
        public Builder setImageAdSize(int w, int h) { s.width = w; s.height = h; return this; }
        public Builder setRefreshTime(int v) { s.refreshTime = v; return this; }
        public Builder setAllowShowCloseBtn(boolean v) { s.allowShowCloseBtn = v; return this; }
        public Builder setDownloadType(int v) { s.downloadType = v; return this; }
        public GMAdSlotBanner build() { return s; }
    }
}
