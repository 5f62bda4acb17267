// Stand-in for the GDT ad SDK: start-up entry point, no-op.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) { }
}
