/*
 * Phone-and-password login screen built on LoginBaseActivity. It prefills the stored phone number
 * and password, checks both locally, and hands a PhoneLoginParamsWrap to loginWithPhone. Its three
 * hook answers make the base class show its progress dialog, finish this screen rather than open
 * MainActivity after a complete-profile login, show a toast on failures, and omit the
 * sourceIsLogin extra.
 */
package com.fendetra.shaking.activity.userguide;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.ShakingApplication;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserMobileUtil;

public class LoginActivity extends LoginBaseActivity {
    private TextView title;
    private ImageButton btnBack;
    private EditText phoneInputEditText;
    private EditText pwdInputEditText;
    private TextView forgetPwdTextBtn;
    private TextView registTextBtn;
    private TextView mobleLoginBtn;
    private String pwd;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs LoginBaseActivity.onCreate first, which sets prefUtil; initView reads prefUtil to
        // prefill the fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yoyo_activity_login);
        ShakingApplication.getInstance().addActivity(this);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.activity_user_login_button_text);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        registTextBtn = (TextView) findViewById(R.id.tv_regist);
        mobleLoginBtn = (TextView) findViewById(R.id.tv_login);
        phoneInputEditText = (EditText) findViewById(R.id.et_number);
        pwdInputEditText = (EditText) findViewById(R.id.et_pwd);
        forgetPwdTextBtn = (TextView) findViewById(R.id.tv_forget);

        forgetPwdTextBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registTextBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneInputEditText.setText(prefUtil.getSpUserPhoneNumber());
        pwdInputEditText.setText(prefUtil.getSpUserLoginPwd());
        forgetPwdTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, UserResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        registTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivity.class);
                startActivity(intent);
            }
        });
        mobleLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone number must pass UserMobileUtil.isValidMobile before the password is
                // read; either failure shows a toast and sends nothing.
                phoneNumber = phoneInputEditText.getText().toString();
                if (!UserMobileUtil.isValidMobile(phoneNumber)) {
                    Toast.makeText(getApplicationContext(), R.string.activity_user_login_invalid_telno, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                pwd = pwdInputEditText.getText().toString();
                // Rejects an empty password, or one under six characters after trimming, but the
                // untrimmed text is what gets sent: " abc12 " trims to five characters and is
                // rejected, while " abcdef" passes and is sent with its leading space.
                if (StringUtil.isEmpty(pwd) || pwd.trim().length() < 6) {
                    Toast.makeText(getApplicationContext(), R.string.activity_user_login_invalid_pwd, Toast.LENGTH_SHORT).show();
                    return;
                }
                loginWithPhone(new PhoneLoginParamsWrap(phoneNumber, pwd));
            }
        });
    }

    /**
     * LoginBaseActivity's request delegate and its goCompleteUserInfoActivity read the three hooks
     * below.
     */
    @Override
    public boolean isNeedShowProgressDialog() {
        return true;
    }

    @Override
    public boolean isJumpToMainActivityDirect() {
        // False makes a complete-profile login finish this screen and makes failures show a toast
        // instead of opening MainActivity.
        return false;
    }

    @Override
    public boolean isNeedAddSourceIsLoginIdentify() {
        // Without the extra, GetUserBasicInfoForRegistActivity does not start MainActivity after
        // its upload.
        return false;
    }
}
