/*
 * Asks the server to reset a forgotten password for a phone number. onCreate prefills the field
 * from UserMobileUtil.getTelNo with its prefix removed, or shows a hint when no number is known.
 * The next button validates the typed number and posts it to the reset endpoint while a progress
 * message is shown. The activity closes as soon as the server reports success; failures are left
 * to the inherited delegate methods, and the screen stays open.
 */
package com.fendetra.shaking.activity.userguide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.UserMobileUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

/** 用户忘记密码 **/
public class UserResetPasswordActivity extends Activity {
	private ImageButton back;
	private ImageButton next;
	private TextView title;
	private UserInfoPreUtil prefUtil;
	private EditText editTelNo;

	private String telNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reset_pwd);
		
		prefUtil = UserInfoPreUtil.getInstance(this);

		back = (ImageButton) findViewById(R.id.btn_back);
		next = (ImageButton) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.activity_user_reset_pwd_top_bar_title);
		
		editTelNo = (EditText) findViewById(R.id.edit_tel_no);

		telNo = UserMobileUtil.getTelNo(this, prefUtil);
		if (!StringUtil.isEmpty(telNo)) {
			editTelNo.setText(UserMobileUtil.strRemovePrefix(telNo));
		} else {
			editTelNo.setHint(R.string.activity_get_mobile_for_register_view_input_tip);
		}
		initBtnClick();
	}

	private void initBtnClick() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserResetPasswordActivity.this.finish();
			}
		});
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// telNo is read again from the field on every click, so any edits made after the
				// prefill are what gets validated and sent.
				telNo = editTelNo.getText().toString();
				if (!UserMobileUtil.isValidMobile(telNo)) {
					Toast.makeText(getApplicationContext(), R.string.activity_get_mobile_for_register_invalid_telno, Toast.LENGTH_SHORT).show();
				} else {
					userResetPwd();
				}
			}
		});
	}

	private void userResetPwd() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		// The body carries only the mobile number; no new password is sent from this screen.
		bodyMap.put("mobile", telNo);
		
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_RESETPWD_TYPE, bodyMap, R.string.progress_dialog_tip_type2,new ResetPwdRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}

	//重置密码后的结果返回
	private class ResetPwdRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestSuccess(CommonResultBody resultBody) {	
			// Nothing in the response body is used; success just closes the screen.
			UserResetPasswordActivity.this.finish();
		}
	}
}
