// Stand-in for the GDT ad SDK: an interstitial shown as a plain dialog with a blank view.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private boolean shown;

    public UnifiedInterstitialAD(Activity a, String posId, UnifiedInterstitialADListener l) { activity = a; listener = l; }

    /**
     * The media listener is ignored, so no video events ever arrive; loadAD always ends in
     * onADReceive and never in onNoAD, unlike the real SDK.
     */
    public void setMediaListener(UnifiedInterstitialMediaListener l) { }
    public void loadAD() { new Handler(Looper.getMainLooper()).post(listener::onADReceive); }
    public boolean isValid() { return !shown; }

    public void show() {
        if (shown || activity.isFinishing()) return;
        shown = true;
        float d = activity.getResources().getDisplayMetrics().density;
        View v = new View(activity);
        v.setBackgroundColor(Color.LTGRAY);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(v, new ViewGroup.LayoutParams((int) (300 * d), (int) (250 * d)));
        dialog.setOnDismissListener(x -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }
}
