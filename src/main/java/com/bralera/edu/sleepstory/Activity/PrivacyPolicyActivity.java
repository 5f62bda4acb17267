/*
 * Shows the privacy policy page with no title bar. Tapping the agree button stores the acceptance
 * through UserHelper, then closes the page.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.helper.UserHelper;

//隐私政策页面
public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_policy_activity);
        findViewById(R.id.privacy_agree_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Agreeing is recorded, so StartingActivity goes on when this page closes.
        UserHelper.setPrivacyAccepted(this, true);
        finish();
    }
}
