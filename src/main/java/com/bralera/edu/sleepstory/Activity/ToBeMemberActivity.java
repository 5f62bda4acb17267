/*
 * Shows the membership benefits page with no title bar; its back button closes it.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralera.edu.sleepstory.R;

//成为会员页面：说明会员权益
public class ToBeMemberActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as window features can't be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.to_be_member_activity);
        findViewById(R.id.member_back).setOnClickListener(this);
    }

    /**
     * Only member_back is registered, so every click here closes the page.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
