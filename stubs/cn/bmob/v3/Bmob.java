// Stand-in for the Bmob cloud data service: entry point. Tables are local files (see BmobObject),
// so there is no app id or server domain to use.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    public static void initialize(Context context, String appId) {
    }

    public static void resetDomain(String domain) {
    }
}
