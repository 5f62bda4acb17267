// Stand-in for the GroMore ad SDK: banner request settings; the placeholder banner needs none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner {
    public static class Builder {
        public Builder setBannerSize(int v) { return this; }
        public Builder setImageAdSize(int w, int h) { return this; }
        public Builder setRefreshTime(int v) { return this; }
        public Builder setAllowShowCloseBtn(boolean v) { return this; }
        public Builder setDownloadType(int v) { return this; }
        public GMAdSlotBanner build() { return new GMAdSlotBanner(); }
    }
}
