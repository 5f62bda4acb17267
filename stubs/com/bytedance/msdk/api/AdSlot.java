// Stand-in for the GroMore ad SDK: a plain ad request slot.
package com.bytedance.msdk.api;

public class AdSlot {
    private int adCount = 1;

    public static class Builder {
        private final AdSlot s = new AdSlot();
        public Builder setAdCount(int v) { s.adCount = v; return this; }
        public AdSlot build() { return s; }
    }
}
