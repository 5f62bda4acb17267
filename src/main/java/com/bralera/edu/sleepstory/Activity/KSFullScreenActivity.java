/*
 * Opens MainTabActivity and finishes at once, so it never shows a screen and Back from the tabs
 * does not come back to it.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 开屏广告页：no splash ad is loaded here, so it goes straight on to the main tabs.
 */
public class KSFullScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }
}
