// Stand-in for the GroMore ad SDK: a native ad rendered as a blank grey 50dp view.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.bytedance.msdk.api.v2.GMDislikeCallback;

public class GMNativeAd {
    private final Context context;
    private GMNativeExpressAdListener listener;
    private View view;

    GMNativeAd(Context context) { this.context = context; }
    public boolean hasDislike() { return false; }
    /**
     * The dislike callback is dropped and hasDislike() is always false, so no dislike menu ever
     * shows; onAdShow and onAdClick are never called, unlike the real SDK, which reports them.
     */
    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) { }
    public void setNativeAdListener(GMNativeExpressAdListener l) { listener = l; }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view == null) {
                int h = (int) (50 * context.getResources().getDisplayMetrics().density);
                view = new View(context) {
                    @Override
                    protected void onMeasure(int ws, int hs) {
                        setMeasuredDimension(getDefaultSize(0, ws), resolveSize(h, hs));
                    }
                };
                view.setBackgroundColor(Color.LTGRAY);
            }
            if (listener != null) listener.onRenderSuccess(-1, -2);
        });
    }

    public View getExpressView() { return view; }
    public int getAdNetworkPlatformId() { return 0; }
    public String getAdNetworkRitId() { return ""; }
    public String getPreEcpm() { return "0"; }
}
