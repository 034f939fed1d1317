/*
 * Shared phone-login flow for activities. A subclass calls loginWithPhone, which stores the
 * credentials, clears the unread notice count and posts them to the login interface through
 * CommonRequestWrap. The inner delegate handles the reply: it saves the login when a token is
 * present, then routes by whether nickname, birthday and photo are all filled. Three abstract
 * hooks let each subclass decide whether to show a progress dialog, whether a complete login and
 * all failures go straight to MainActivity, and whether the profile screen gets the sourceIsLogin
 * extra.
 */
package com.fendetra.shaking.activity.userguide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.RequestProgressDialogWrap;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.user.UserLoginInfoSaveUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.UserBody;

import java.util.HashMap;

/**
 * 登录基类
 *
 * 页面新增登录功能时，可直接继承此类
 *
 */
public abstract class LoginBaseActivity extends Activity {
    protected UserInfoPreUtil prefUtil;
    protected ProgressDialog progressDialog;
    /**
     * Held between loginWithPhone and the reply, so generatePhoneLoginParams and requestSuccess
     * read the same phone number and password.
     */
    private PhoneLoginParamsWrap phoneLoginParamsWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefUtil = UserInfoPreUtil.getInstance(this);
    }

    /**
     * Creates a dialog only when none exists, so msg takes effect only on the first show after a
     * hide.
     */
    protected void showProgressDialog(int msg) {
        if (progressDialog == null) {
            progressDialog = RequestProgressDialogWrap.createProgressDialog(this, msg);
        }
        RequestProgressDialogWrap.showProgressDialog(progressDialog);
    }

    protected void hideProgressDialog() {
        RequestProgressDialogWrap.dismissProgressDialog(progressDialog);
        // Cleared so the next showProgressDialog builds a new dialog with its own message.
        progressDialog = null;
    }

    protected void loginWithPhone(PhoneLoginParamsWrap phoneLoginParamsWrap) {
        // Must be stored before generatePhoneLoginParams runs below, since that method reads this
        // field.
        this.phoneLoginParamsWrap = phoneLoginParamsWrap;
        resetNoticeCount();
        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_LOGIN_TYPE,
                generatePhoneLoginParams(), new PhoneLoginRequestWrapDelegateImpl());
        commonRequestWrap.postCommonRequest();
    }

    private class PhoneLoginRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

        @Override
        public void requestStart(ProgressDialog progressDialog) {
            if (isNeedShowProgressDialog()) {
                showProgressDialog(R.string.progress_dialog_tip_type8);
            }
        }

        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            UserBody userBody = (UserBody) resultBody;
            UserVo userVo = userBody.getBody();
            // A reply with no user or with an empty token saves nothing and leaves the screen
            // open.
            if (userVo != null && !StringUtil.isEmpty(userVo.getToken())) {
                UserLoginInfoSaveUtil.saveUserLoginInfo(userVo, phoneLoginParamsWrap.getPhoneNum(),
                        phoneLoginParamsWrap.getPassword(), prefUtil, LoginBaseActivity.this);
                // The profile counts as complete only when nickname, birthday and photo are all
                // non-empty; if any one is missing, the user goes to
                // GetUserBasicInfoForRegistActivity.
                if (!StringUtil.isEmpty(userVo.getNickname()) && !StringUtil.isEmpty(userVo.getBirthday())
                        && !StringUtil.isEmpty(userVo.getPhoto())) {
                    // 已经完善了用户基本资料
                    if (isJumpToMainActivityDirect()) {
                        goMainActivity();
                    } else {
                        finish();
                    }
                } else {
                    // 未完善用户基本资料
                    goCompleteUserInfoActivity();
                }
            }
        }

        @Override
        public void requestServerFailure() {
            // When the hook returns true, this handler and the other two failure handlers open
            // MainActivity instead of showing a toast.
            if (isJumpToMainActivityDirect()) {
                goMainActivity();
            } else {
                Toast.makeText(getApplicationContext(), R.string.request_failure, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void requestServerResponseResultFailure(Context mContext, String failMsg) {
            if (isJumpToMainActivityDirect()) {
                goMainActivity();
            } else {
                // Shows the server's own failure text, unlike the other two handlers, which use
                // request_failure.
                Toast.makeText(getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void requestNetWorkError(Context mContext) {
            if (isJumpToMainActivityDirect()) {
                goMainActivity();
            } else {
                Toast.makeText(getApplicationContext(), R.string.request_failure, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void requestFinish(ProgressDialog progressDialog) {
            // Gated by the same hook as requestStart, so a dialog is hidden only when this class
            // could have shown one.
            if (isNeedShowProgressDialog()) {
                hideProgressDialog();
            }
        }
    }

    /**
     * The body carries imei, mobile and passwd; imei falls back to the local MAC address when the
     * IMEI lookup is empty.
     */
    private HashMap<String, String> generatePhoneLoginParams() {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        String imei = DeviceInfoUtil.getIMEI(this);
        if (StringUtil.isEmpty(imei)) {
            imei = DeviceInfoUtil.getLocalMacAddress(this);
        }
        bodyMap.put("imei", imei);
        bodyMap.put("mobile", phoneLoginParamsWrap.getPhoneNum());
        bodyMap.put("passwd", phoneLoginParamsWrap.getPassword());
        return bodyMap;
    }

    private void resetNoticeCount() {// 清除未读通知数
        prefUtil.setSpUserRecevierNoticeNum(0);
    }

    protected void goMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // 跳转去完善用户资料
    private void goCompleteUserInfoActivity() {
        Intent intent = new Intent();
        // The extra makes GetUserBasicInfoForRegistActivity start MainActivity after its upload
        // succeeds.
        if (isNeedAddSourceIsLoginIdentify()) {
            intent.putExtra("sourceIsLogin", true);
        }
        intent.setClass(this, GetUserBasicInfoForRegistActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * True makes requestStart and requestFinish show and hide the progress dialog.
     */
    public abstract boolean isNeedShowProgressDialog();

    /**
     * True sends a complete-profile login and all three failure cases to MainActivity; false
     * finishes on success and shows a toast on failure.
     */
    public abstract boolean isJumpToMainActivityDirect();

    /**
     * True adds sourceIsLogin=true to the intent for the profile-completion screen.
     */
    public abstract boolean isNeedAddSourceIsLoginIdentify();
}
