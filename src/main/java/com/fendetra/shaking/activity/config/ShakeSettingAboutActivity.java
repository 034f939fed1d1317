/*
 * About screen: shows the app version, opens the feedback and user agreement screens, and runs an
 * update check. The check is given this activity's handler, which receives download progress as
 * messages with what == 1. Each message names a part index 0 to 2, that part's amount and the
 * total length; the three part amounts are summed into the progress bar, and installation is
 * started once the sum reaches the total.
 */
package com.fendetra.shaking.activity.config;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.soft.update.SoftCheckUpdateUtil;
import com.fendetra.shaking.widget.SoftUpdateView;

/**
 * 摇一摇设置关于activity
 */
public class ShakeSettingAboutActivity extends TopBarBaseActivity{

	private SoftUpdateView process;
	private Button confirmBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shake_setting_about;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_shake_setting_soft_about_tip);
	}
	
	private void initView() {
		TextView verisonName = (TextView) findViewById(R.id.activity_shake_setting_about_version);
		String appVersionName = DeviceInfoUtil.getAppVersionName(this);
		// Prefixes the version name with "v", e.g. "1.2" shows as "v1.2".
		verisonName.setText("v"+appVersionName);
		
		// 意见反馈按钮 的监听
		RelativeLayout suggestion = (RelativeLayout) findViewById(R.id.activity_shake_setting_about_suggestion);
		suggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShakeSettingAboutActivity.this, UserFeedbackActivity.class));
			}
		});

		// 版本更新 按钮监听
		RelativeLayout updateButton = (RelativeLayout) findViewById(R.id.activity_shake_setting_about_check_update);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// process and confirmBtn are read only after checkSoftUpdate returns. Progress
				// messages handled before then see process as null and skip the bar.
				// A new download starts from nothing: the parts of an earlier one are not counted.
				count = count1 = count2 = count3 = 0;
				SoftCheckUpdateUtil checkUpdateUtil = new SoftCheckUpdateUtil();
				checkUpdateUtil.checkSoftUpdate(ShakeSettingAboutActivity.this,handler,true,Global.SCREEN_WIDTH);
				process = checkUpdateUtil.getProcess();
				confirmBtn = checkUpdateUtil.getconfirmBtn();
			}
		});

		// 设置关于。用户协议按钮监听
		RelativeLayout agreement = (RelativeLayout) findViewById(R.id.activity_shake_setting_about_agreement);
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShakeSettingAboutActivity.this, UserAgreementActivity.class));
			}
		});
	}
	
	
	/**
	 * 用于下载进度显示。
	 */
	int count = 0, count2 = 0, count3 = 0, count1 = 0;
	/**
	 * Created with the default constructor on the main thread, so handleMessage runs there and may
	 * update the views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Each index 0, 1 or 2 keeps the latest amount for its part and other indexes are
				// ignored. E.g. 100, 200 and 50 with fileLength 350 give count 350, which starts
				// installation.
				int index = msg.getData().getInt("index");
				int len = msg.getData().getInt("step");
				int fileLength = msg.getData().getInt("fileLength");
				if (process != null) {
					process.setVisibility(View.VISIBLE);
					process.setMax (fileLength);
					if(index==0){
						count1 = len;
					}
					if(index==1){
						count2 = len;
					}
					if(index==2){
						count3 = len;
					}
					
					count = count1 + count2 + count3;
					process.setProgress (count);
				}

				// Checked even when process is null, using the last computed count; once reached,
				// every later progress message calls installFuction again.
				if (count >= fileLength) {
					// 安装软件
					DeviceInfoUtil.installFuction(ShakeSettingAboutActivity.this,confirmBtn);
				}
			}
		}
	};
}
