package com.fendetra.shaking.activity.config;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.UpdatePasswordVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.UpdatePasswordBody;

import java.util.HashMap;

/**
 * 修改密码
 */
public class UserUpdatePasswordActivity extends TopBarBaseActivity {
	/**
	 * Supplies the saved login password that is sent as the old one, and receives the new token
	 * and password on success.
	 */
	private UserInfoPreUtil prefUtil;
	
	private Button btnConfirmUpdatePwd;
	private EditText userNewPassword;
	private EditText cofirmUserNewPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefUtil = UserInfoPreUtil.getInstance(this);
		findView();
		initView();
	}
	
	protected int getLayoutId() {
		return R.layout.activity_user_update_password;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_user_update_password_view_title);
	}

	private void findView() {
		userNewPassword = (EditText) findViewById(R.id.user_new_password);
		cofirmUserNewPassword = (EditText) findViewById(R.id.cofirm_user_new_password);
		btnConfirmUpdatePwd = (Button) findViewById(R.id.btn_confirm_update_pwd);
	}
	
	private void initView() {
		btnConfirmUpdatePwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newPwd = userNewPassword.getText().toString();
				String confirmNewPwd = cofirmUserNewPassword.getText().toString();
				
				// The length counts raw, untrimmed characters. For example, "abc12" (5 characters)
				// is rejected here, while "abc123" (6 characters) moves on to the match check.
				if (StringUtil.isEmpty(newPwd) || newPwd.length() < 6) {
					Toast.makeText(getApplicationContext(), R.string.activity_user_update_password_input_pwd_invalid, Toast.LENGTH_SHORT).show();
				} else if (newPwd.equals(confirmNewPwd)) {
					submitNewPwd(newPwd);
				} else {
					Toast.makeText(getApplicationContext(), R.string.activity_user_update_password_input_pwd_inconsistent, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void submitNewPwd(String newPwd) {
		// The old password comes from preferences, so the user is never asked for it on this
		// screen.
		String oldPwd = prefUtil.getSpUserLoginPwd();
		
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("oldpsw", oldPwd);
		bodyMap.put("newpsw", newPwd);
		
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, "F00.00.01.17",
				bodyMap, R.string.progress_dialog_tip_type1, new UpdatePwdRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	private class UpdatePwdRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Assumes the response for this request type is parsed into UpdatePasswordBody; any
			// other subtype would throw ClassCastException here.
			UpdatePasswordVo upVo = ((UpdatePasswordBody) resultBody).getBody();
			
			// Without a token nothing is saved, no toast appears and the screen stays open.
			if (upVo != null && !StringUtil.isEmpty(upVo.getToken())) {
				prefUtil.setSpUserAccessToken(upVo.getToken());
				// Reads the field again when the reply arrives. The stored value becomes the old
				// password that a later submitNewPwd sends.
				prefUtil.setSpUserLoginPwd(userNewPassword.getText().toString());
				Toast.makeText(getApplicationContext(), R.string.activity_user_update_password_submit_pwd_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
