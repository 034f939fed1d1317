/*
 * Signature editing screen. It prefills from the stored signature, trims and checks the input
 * (non-empty, at most 40 characters), and posts it as the only field to the profile update
 * endpoint. On success it saves the signature to preferences and finishes with
 * "isNeedRefreshSignatureInfo" true. signatureStr is shared by the listener, the request and the
 * success callback.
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
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

/**
 * @description: 个人形象：个性信息填写页面
 */
public class MyselfSignatureSubmitActivity extends TopBarBaseActivity {

	private EditText editUserSignature;
	private UserInfoPreUtil prefUtil;
	private String signatureStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editUserSignature = (EditText) findViewById(R.id.edit_user_signature);
		prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
		signatureStr = prefUtil.getSpUserSignature();
		// With no stored signature the field keeps the layout's initial content.
		if (!StringUtil.isEmpty(signatureStr)) {
			editUserSignature.setText(signatureStr);
		}
		initSubmi();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_myself_signature_submit;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_myself_signature_submit_view_title);
	}

	private void initSubmi() {
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signatureStr = editUserSignature.getText().toString();
				signatureStr = signatureStr.trim();
				if (!StringUtil.isEmpty(signatureStr)) {
					// Counts String.length() chars of the trimmed text: 40 passes, 41 shows the
					// over-length toast and nothing is sent.
					if (signatureStr.length() > 40) {
						Toast.makeText(getApplicationContext(),
								R.string.activity_myself_signature_submit_over_length_signature_tip,
								Toast.LENGTH_SHORT).show();
						return;
					}

					submitSignature();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.activity_myself_signature_submit_empty_signature_tip,
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}
	
	private void submitSignature() {
		UserVo userVo = new UserVo();
		userVo.setSign(signatureStr);
		HashMap<String, String> bodyMap = InterfaceResultParser.getCompleteUserInfoBodyMap(userVo);
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_UPDATE_PROFILE_TYPE, bodyMap,
				R.string.progress_dialog_tip_type2, new SubmitUserSignatureRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	private class SubmitUserSignatureRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Saves the trimmed value that was sent, so later prefills match the server.
			prefUtil.setSpUserSignature(signatureStr);
			Intent intent = new Intent();
			intent.putExtra("isNeedRefreshSignatureInfo", true);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
