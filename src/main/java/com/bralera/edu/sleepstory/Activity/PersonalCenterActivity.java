/*
 * Hub of the personal area: each of its three buttons opens one page, either the collected
 * stories, the collected albums or the suggestion form.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bralera.edu.sleepstory.R;

//我的页面
public class PersonalCenterActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_center_activity);
        findViewById(R.id.my_collect_story_button).setOnClickListener(this);
        findViewById(R.id.my_collect_edition_button).setOnClickListener(this);
        findViewById(R.id.suggest_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case starts a page without finishing this one, so Back from it returns here; only
        // these three views are registered in onCreate, and the switch has no default.
        switch (v.getId()) {
            case R.id.my_collect_story_button:
                startActivity(new Intent(this, MyCollectStoryListsActivity.class));
                break;
            case R.id.my_collect_edition_button:
                startActivity(new Intent(this, MyCollectEditionListsActivity.class));
                break;
            case R.id.suggest_button:
                startActivity(new Intent(this, SuggestActivity.class));
                break;
        }
    }
}
