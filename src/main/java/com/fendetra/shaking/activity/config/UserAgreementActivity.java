/*
 * Shows the user agreement screen: the top-bar layout holds a TextView filled in onCreate from a
 * string resource, and the title also comes from a string resource.
 */
package com.fendetra.shaking.activity.config;

import android.os.Bundle;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;

/**
 * 用户协议界面
 */
public class UserAgreementActivity extends TopBarBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The agreement text is set in code from R.string.activity_shake_setting_agreement_tx
		// rather than left to the layout.
		TextView agreementTextView = (TextView) findViewById(R.id.activity_shake_setting_agreement_tx);
		
		String string = getResources().getString(R.string.activity_shake_setting_agreement_tx);
		agreementTextView.setText(string);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shake_setting_agreement;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_chake_setting_user_suggestion);
	}

	

}
