/*
 * Takes a user name, refuses a blank one and stores the trimmed name through UserHelper before
 * closing; the back button closes without storing anything.
 */
package com.bralera.edu.sleepstory.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.helper.UserHelper;

//登录页面：保存用户名
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Looked up once in onCreate and read only when the login button is pressed.
     */
    private EditText userNameEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        userNameEdit = (EditText) findViewById(R.id.login_user_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_button:
                // Trimming first means a name made only of spaces counts as empty and is refused,
                // and a name with outer spaces is stored without them.
                String userName = userNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored before finish, and apply updates the in-memory preferences at once,
                    // so a page that reads the name after this one closes sees it.
                    UserHelper.setUserName(this, userName);
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
