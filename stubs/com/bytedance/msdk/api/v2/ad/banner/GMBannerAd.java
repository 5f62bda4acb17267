// Stand-in for the GroMore ad SDK: a banner shown as a blank grey 50dp view.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import java.util.ArrayList;
import java.util.List;

public class GMBannerAd {
    private final Activity activity;
    private View view;
    private boolean destroyed;

    public GMBannerAd(Activity activity, String adUnitId) { this.activity = activity; }

    public void setAdBannerListener(GMBannerAdListener l) { }

    /**
     * Unlike the SDK, which loads over the network and can fail, this ignores the slot, never
     * fails, and posts onAdLoaded unless destroyed first. setAdBannerListener drops its listener,
     * so no display events fire.
     */
    public void loadAd(GMAdSlotBanner slot, GMBannerAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> { if (!destroyed) callback.onAdLoaded(); });
    }

    public View getBannerView() {
        if (view == null && !destroyed) {
            int h = (int) (50 * activity.getResources().getDisplayMetrics().density);
            view = new View(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, h));
            view.setBackgroundColor(Color.LTGRAY);
        }
        return view;
    }

    public List<Object> getAdLoadInfoList() { return new ArrayList<>(); }
    public int getAdNetworkPlatformId() { return 0; }
    public String getAdNetworkRitId() { return ""; }
    public String getPreEcpm() { return "0"; }
    public void destroy() { destroyed = true; view = null; }
}
