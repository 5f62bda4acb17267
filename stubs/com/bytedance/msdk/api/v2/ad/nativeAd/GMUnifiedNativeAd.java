// Stand-in for the GroMore ad SDK: loads the slot's count of placeholder native ads.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import java.util.ArrayList;
import java.util.List;

public class GMUnifiedNativeAd {
    private final Context context;
    private boolean destroyed;

    public GMUnifiedNativeAd(Context context, String adUnitId) { this.context = context; }

    /**
     * Every load succeeds with exactly the slot's ad count and never calls onAdLoadedFail, unlike
     * the real SDK, which reports a failure when no ad is filled.
     */
    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            List<GMNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) ads.add(new GMNativeAd(context));
            callback.onAdLoaded(ads);
        });
    }

    public void destroy() { destroyed = true; }
}
