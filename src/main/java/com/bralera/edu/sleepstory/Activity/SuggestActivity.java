/*
 * Feedback form that takes suggestion text and an optional contact field and saves them as a
 * UserSuggest record through Bmob. onClick sends the back icon to finish and the submit button
 * through an empty-text check. submitSuggestion then saves asynchronously. The screen closes only
 * after a successful save; after a failure it stays open so the user can retry.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.bmobObject.UserSuggest;

//建议页面
public class SuggestActivity extends Activity implements View.OnClickListener {
    private ImageView backButton=null;
    private EditText suggestEdit=null;
    private EditText qqEdit=null;
    private Button submitButton=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suggest_activity);
        initViews();
        initData();
    }
    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Both views are wired to this same listener in initViews, so the view id tells which
        // control was tapped.
        switch (v.getId()){
            case R.id.suggest_button_back:
                finish();
                break;
            case R.id.suggest_submit_button:
                // TextUtils.isEmpty is true only for null or zero length, so text made only of
                // spaces passes this check and is submitted.
                if (TextUtils.isEmpty(suggestEdit.getText().toString())) {
                    Toast.makeText(this, "建议内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submitSuggestion();
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
        /**
         * 初始化视图
         */

    private void initViews() {
        backButton=(ImageView)this.findViewById(R.id.suggest_button_back);
        backButton.setOnClickListener(this);
        suggestEdit=(EditText)this.findViewById(R.id.suggest_edit);
        qqEdit=(EditText)this.findViewById(R.id.qq_edit);
        submitButton=(Button) this.findViewById(R.id.suggest_submit_button);
        submitButton.setOnClickListener(this);
    }
    private void submitSuggestion() {
        UserSuggest userSuggest = new UserSuggest();
        userSuggest.setSuggest(suggestEdit.getText().toString());
        // The contact field is not validated and may be saved as an empty string.
        userSuggest.setQQ(qqEdit.getText().toString());
        // The save is asynchronous, and the result arrives in done(). Submit stays off until
        // then, so a second tap cannot save the suggestion twice.
        submitButton.setEnabled(false);
        userSuggest.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Closing on success returns the user to the previous screen and leaves no way
                    // to submit the same text again.
                    finish();
                } else {
                    // Submit is re-enabled only on failure, so the user can retry after the error
                    // toast shows the exception message.
                    submitButton.setEnabled(true);
                    Toast.makeText(SuggestActivity.this, "提交失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
