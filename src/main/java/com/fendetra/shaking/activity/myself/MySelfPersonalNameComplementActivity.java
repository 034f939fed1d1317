/*
 * Nickname-only editing screen. It prefills from the UserVo in the "userInfo" extra and sends the
 * trimmed nickname to the profile update endpoint. On success it saves the nickname to preferences
 * and returns it in the "nickName" extra. The click listener sets the nickName field, which both
 * the request and the success callback read.
 */
package com.fendetra.shaking.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.SoftInputUtils;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

/**
 * 类说明：个人信息——输入昵称的业务功能实现类
 */
public class MySelfPersonalNameComplementActivity extends TopBarBaseActivity {
	private EditText editText;
	private String nickName;
	private UserInfoPreUtil prefUtil;
	private UserVo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the caller passes no "userInfo"; the field then starts empty and the keyboard
		// is not opened.
		userInfo = (UserVo) getIntent().getSerializableExtra("userInfo");
		initSubmit();
		initView();
		// Assigned after the listener is set up, but it is only read in the success callback,
		// after a click and a request.
		prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_personal_name_complement_view;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_myself_personal_name_complement_view_title);
	}

	private void initSubmit() {
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Trimmed and not length-limited here; empty text shows a toast and nothing is
				// sent.
				nickName = editText.getText().toString().trim();
				if (!StringUtil.isEmpty(nickName)) {
					// Stored on the passed-in userInfo when there is one; submitUserInfo sends
					// nickName.
					if (userInfo != null) {
						userInfo.setNickname(nickName);
					}
					submitUserInfo();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.activity_myself_signature_submit_empty_signature_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.myselft_personal_name_complement_et);
		if(userInfo != null){
			editText.setText(userInfo.getNickname());
			editText.requestFocus();
			SoftInputUtils.openInput(this, editText);
		}
	}
	
	private void submitUserInfo() {
		// The body carries only the nickname, so other profile fields are not part of this
		// request.
		UserVo userVo = new UserVo();
		userVo.setNickname(nickName);

		HashMap<String, String> bodyMap = InterfaceResultParser.getCompleteUserInfoBodyMap(userVo);
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_UPDATE_PROFILE_TYPE, bodyMap,
				R.string.progress_dialog_tip_type2, new CompleteNameRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	private class CompleteNameRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Reads nickName at callback time, so it saves and returns the value from the latest
			// click.
			prefUtil.setSpUserName(nickName);
			Intent intent = new Intent();
			intent.putExtra("nickName", nickName);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
