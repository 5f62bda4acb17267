/*
 * Hosts four child screens as tabs in one window and, when enabled, requests an interstitial ad on
 * start. onCreate removes the title bar and sets the tab layout. initTabs then builds each tab
 * from an inflated indicator view (an icon plus a label) and an Intent for the child activity,
 * keeping the icon and label views in fields. onTabChanged restyles all eight of those views by
 * matching the tab tag, so the tags set in initTabs and the strings tested there must stay
 * identical. The ad is created, given its listeners and asked to load in one method, and it is
 * shown only from the receive callback.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.util.TimeUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * Extends ActivityGroup so that its local activity manager can run the child activities whose
 * Intents fill the tabs.
 */
public class MainTabActivity extends ActivityGroup implements TabHost.OnTabChangeListener {

    private TabHost tabHost = null;
    /**
     * Indicator views, one icon and label pair per tab, taken from each inflated tab bar layout in
     * initTabs and restyled in onTabChanged; they are null until initTabs has run.
     */
    private ImageView mainIcon = null;
    private TextView mainLabel = null;
    private ImageView classIcon = null;
    private TextView classLabel = null;
    private ImageView txStoryIcon = null;
    private TextView txStoryLabel = null;
    private ImageView mineIcon = null;
    private TextView mineLabel = null;

    /**
     * Kept in a field so the receive callback can reach the same instance to check it and show it;
     * each call of loadInterstitialAd replaces it.
     */
    UnifiedInterstitialAD interstitialAd;

    /**
     * 初始化广点通全插屏广告
     */
    private void loadInterstitialAd() {

        // Only onADReceive and onNoAD do anything; the other callbacks are empty bodies that the
        // listener interface requires.
        interstitialAd = new UnifiedInterstitialAD(this, "YOUR_INTERSTITIAL_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Shows the ad as soon as it arrives, but only if the field still holds an
                // instance that reports itself valid; otherwise the received ad is dropped without
                // notice.
                if(interstitialAd != null && interstitialAd.isValid()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // When no ad is available nothing is shown, and only the error code and message
                // are logged; no new request is made.
                Log.e("MainTabActivity", String.format("onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }
        });
        // Video events are received but none of them changes any state; the listener is attached
        // before loadAD, so it is in place for this request.
        interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady(long l) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError(AdError adError) {

            }

            @Override
            public void onVideoPageOpen() {

            }

            @Override
            public void onVideoPageClose() {

            }
        });
        interstitialAd.loadAD();    // 加载广告
    }

    /**
     * 初始化Tab
     */
    private void initTabs() {
        // The layout set in onCreate must contain a TabHost with the id main_tab.
        this.tabHost = (TabHost) this.findViewById(R.id.main_tab);
        this.tabHost.setup();
        // The overload that takes the local activity manager is what lets a tab use an Intent as
        // its content; without it the setContent(Intent) calls below would fail.
        this.tabHost.setup(this.getLocalActivityManager());

        Intent mainIntent = new Intent(this,MainActivity.class);
        View mainViewLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_bar_1, null);
        this.mainIcon = (ImageView) mainViewLayout.findViewById(R.id.main_tab_bar_main_icon);
        this.mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
        this.mainLabel = (TextView) mainViewLayout.findViewById(R.id.main_tab_bar_main_label);
        // The starting colours are set by hand here because the change listener is attached only
        // after setCurrentTab(0); they match the MAIN branch of onTabChanged, with a black label
        // for this tab and cadet blue for the other three.
        this.mainLabel.setTextColor(getResources().getColor(R.color.black));
        // Tags are MAIN, CLASS, TX_STORY and MINE; onTabChanged compares against these exact
        // strings, so renaming one here alone leaves that tab's styling unchanged.
        tabHost.addTab(tabHost.newTabSpec("MAIN").setIndicator(mainViewLayout).setContent(mainIntent));

        Intent classIntent = new Intent(this,PlayClassListsActivity.class);
        View classViewLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_bar_2, null);
        this.classIcon = (ImageView) classViewLayout.findViewById(R.id.main_tab_bar_class_icon);
        this.classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_class));
        this.classLabel = (TextView) classViewLayout.findViewById(R.id.main_tab_bar_class_label);
        this.classLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
        tabHost.addTab(tabHost.newTabSpec("CLASS").setIndicator(classViewLayout).setContent(classIntent));

        Intent txStoryIntent = new Intent(this,TxStoryListsActivity.class);
        // The third tab uses layout main_tab_bar_5 and the fourth uses main_tab_bar_4; the order
        // of the addTab calls, not the layout number, sets the tab index.
        View txStoryViewLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_bar_5, null);
        this.txStoryIcon = (ImageView) txStoryViewLayout.findViewById(R.id.main_tab_bar_tx_story_icon);
        this.txStoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tx_story));
        this.txStoryLabel = (TextView) txStoryViewLayout.findViewById(R.id.main_tab_bar_tx_story_label);
        this.txStoryLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
        tabHost.addTab(tabHost.newTabSpec("TX_STORY").setIndicator(txStoryViewLayout).setContent(txStoryIntent));

        Intent mineIntent = new Intent(this,PersonalCenterActivity.class);
        View mineViewLayout = LayoutInflater.from(this).inflate(R.layout.main_tab_bar_4, null);
        this.mineIcon = (ImageView) mineViewLayout.findViewById(R.id.main_tab_bar_mine_icon);
        this.mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal));
        this.mineLabel = (TextView) mineViewLayout.findViewById(R.id.main_tab_bar_mine_label);
        this.mineLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
        tabHost.addTab(tabHost.newTabSpec("MINE").setIndicator(mineViewLayout).setContent(mineIntent));

        // Selecting index 0 (MAIN) before registering the listener means the first selection
        // produces no onTabChanged call.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main_tab);
        // initTabs runs only after setContentView because it looks up the TabHost in that layout.
        this.initTabs();
        this.initExtras();
        // The ad is requested only when TimeUtils.isAdEnabled() returns true for this launch.
        if(TimeUtils.isAdEnabled()) {
            this.loadInterstitialAd();
        }
    }

    private void initExtras() {
    }
    /**
     * TabHost calls this with the tag of the newly selected tab. Each branch resets all four
     * indicators: the selected tab's label turns black, the other three labels turn cadet blue,
     * and each icon gets the drawable written in that branch. An unknown tag matches no branch and
     * leaves the indicators as they were. Example: switching to CLASS turns the class label black
     * and the main, story and mine labels cadet blue.
     */
    @Override
    public void onTabChanged(String tabID) {
        Log.i("MainTabActivity",tabID);
        if (tabID.equals("MAIN")) {
            this.mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
            this.mainLabel.setTextColor(getResources().getColor(R.color.black));
            this.classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_class));
            this.classLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.txStoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tx_story));
            this.txStoryLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal));
            this.mineLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
        } else if (tabID.equals("CLASS")) {
            // Outside the MAIN branch the home icon is switched to its gray drawable; only the
            // MAIN branch restores ic_home.
            this.mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_gray));
            this.mainLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_class_gray));
            this.classLabel.setTextColor(getResources().getColor(R.color.black));
            this.txStoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tx_story));
            this.txStoryLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal));
            this.mineLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
        } else if (tabID.equals("TX_STORY")) {
            this.mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_gray));
            this.mainLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_class));
            this.classLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.txStoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tx_story_gray));
            this.txStoryLabel.setTextColor(getResources().getColor(R.color.black));
            this.mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal));
            this.mineLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
        } else if (tabID.equals("MINE")) {
            this.mainIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_gray));
            this.mainLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_class));
            this.classLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.txStoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tx_story));
            this.txStoryLabel.setTextColor(getResources().getColor(R.color.cadet_blue));
            this.mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_gray));
            this.mineLabel.setTextColor(getResources().getColor(R.color.black));
        }
    }

}
