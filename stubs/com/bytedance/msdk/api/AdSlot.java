// Stand-in for the GroMore ad SDK: a plain ad request slot; nothing reads it.
package com.bytedance.msdk.api;

public class AdSlot {
    public static class Builder {
        public Builder setAdCount(int v) { return this; }
    }
}
