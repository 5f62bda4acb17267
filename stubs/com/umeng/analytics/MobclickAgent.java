// Stand-in for the Umeng analytics SDK: page collection setting; no-op, no network.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) { }
}
