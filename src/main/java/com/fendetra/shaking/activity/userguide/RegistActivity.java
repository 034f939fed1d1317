/*
 * Signs up a new user by phone number: the user enters a number and asks the server to text a
 * verification code, and an SMS broadcast receiver fills the code field automatically when a
 * matching message arrives. Pressing one of the two sex buttons validates the form and posts the
 * number, sex, code and a device id to the register endpoint. A successful code request starts a
 * 60-second countdown thread that drives the resend button through the UI handler. A successful
 * registration saves the token and credentials to preferences before opening the basic-info
 * screen. The isNext and loadInvalid flags are read by the async callbacks to block
 * re-registration and to stop navigation after the user has backed out.
 */
package com.fendetra.shaking.activity.userguide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.ShakingApplication;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.UserMobileUtil;
import com.fendetra.shaking.vo.RegistResultVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.RegistResultBody;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends Activity implements View.OnClickListener {
	/**
	 * Created on the main thread, so runnables that the countdown thread posts to it update the
	 * button on the UI thread.
	 */
	private Handler handler = new Handler();
	private String telNo;
	private EditText pwdText;
	private EditText telNoText;
	private UserInfoPreUtil prefUtil;
	/**
	 * Set to true when the code request comes back with a server-side failure; after that,
	 * regist() refuses to submit.
	 */
	private boolean isNext = false;
	/**
	 * Cleared by the back button so that callbacks arriving after finish() neither start the
	 * countdown nor open the next screen.
	 */
	private boolean loadInvalid = true;
	/**
	 * Holds the contents of pwdText, captured when a sex button is clicked; it is sent as the
	 * registration code and later saved as the login password.
	 */
	private String code;
	private SmsRecevier recevier;
	private ImageButton btn_back;
	private TextView title;
	/**
	 * Set to 1 by the btn_nv click or 2 by the btn_nan click, just before regist(); it stays 0
	 * until one of them is pressed.
	 */
	private int sex;
	private Button nvRegistBtn;
	private Button nanRegistBtn;
	private Button btn_get_vericode;
	private CheckBox cb_agree;

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yoyo_activity_get_mobile_for_regist);
		
		ShakingApplication.getInstance().addActivity(this);
		prefUtil = UserInfoPreUtil.getInstance(this);
		initView();
		// The receiver must exist before regiset() registers it; onDestroy unregisters the same
		// instance.
		recevier = new SmsRecevier();
		regiset();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		cb_agree = (CheckBox)findViewById(R.id.cb_agree);
		btn_get_vericode = (Button)findViewById(R.id.btn_get_vericode);
		telNoText = (EditText) findViewById(R.id.edit_tel_no);
		pwdText = (EditText) findViewById(R.id.edit_password);
		nvRegistBtn = (Button) findViewById(R.id.btn_nv);
		nanRegistBtn = (Button) findViewById(R.id.btn_nan);
		// The button is disabled and greyed at once, so repeated taps cannot fire several code
		// requests; in this class it is re-enabled only by the countdown thread.
		btn_get_vericode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telNo = telNoText.getText().toString();
				if (!UserMobileUtil.isValidMobile(telNo)) {
					Toast.makeText(getApplicationContext(), R.string.activity_get_mobile_for_register_invalid_telno, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegistActivity.this, R.string.activity_get_mobile_for_register_tip3, Toast.LENGTH_LONG).show();
					btn_get_vericode.setBackgroundResource(R.drawable.yoyo_shape_round_corner_gray);
					btn_get_vericode.setText("等待请求");
					btn_get_vericode.setEnabled(false);
					getRegistVerificationCode();
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInvalid = false;
				finish();
			}
		});
		title.setText("注册");
		// Two prefill sources run in order: first the number from getRegistTelNo with its prefix
		// stripped, then the number saved after a successful code request, which overwrites the
		// first when present.
		telNo = UserMobileUtil.getRegistTelNo(this, prefUtil);
		if (!StringUtil.isEmpty(telNo)) {
			telNoText.setText(UserMobileUtil.strRemovePrefix(telNo));
		} else {
			telNoText.setHint("填写手机号");
		}
		nvRegistBtn.setOnClickListener(this);
		nanRegistBtn.setOnClickListener(this);
		
		telNo = prefUtil.getSpUserPhoneNumber();
		if (!StringUtil.isEmpty(telNo)) {
			telNoText.setText(telNo);
		}
	}
	
	private void getRegistVerificationCode() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("mobile", telNo);
		
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_PHONENUMBER_TYPE, bodyMap, new CodeRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}

	private void userRegist() {
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_REGISTER_TYPE, generateRegistParams(), R.string.progress_dialog_tip_type7, new RegistRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	/**
	 * When getIMEI returns empty, the MAC address is used for the imei field instead, so the key
	 * is always present in the body.
	 */
	private HashMap<String, String> generateRegistParams() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		
		String mIMEI = DeviceInfoUtil.getIMEI(this);
		if (StringUtil.isEmpty(mIMEI)) {
			mIMEI = DeviceInfoUtil.getLocalMacAddress(this);
		}
		bodyMap.put("imei", mIMEI);
		bodyMap.put("mobile", telNo);
		bodyMap.put("sex", String.valueOf(getSex()));
		bodyMap.put("code", code);
		 
		return bodyMap;
	}
	
	/**
	 * 注册监听短信广播
	 */
	public void regiset() {
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Priority 1000 places this receiver early among SMS_RECEIVED listeners; it never aborts
		// the broadcast, so other receivers still get the message.
		intentFilter.setPriority(1000);
		registerReceiver(recevier, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recevier != null) {
			unregisterReceiver(recevier);
		}
	}

	@Override
	public void onClick(View v) {
		// The code is read before the switch, so every click refreshes it from the field, even for
		// ids the switch ignores.
		code = pwdText.getText().toString();
		switch (v.getId()) {
		case R.id.btn_nv:
			setSex(1);
			regist();
			break;
		case R.id.btn_nan:
			setSex(2);
			regist();
			break;
			default:
				break;
		}
	}
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * The checks run in order and stop at the first failure: a valid number, the agreement box
	 * ticked, no earlier already-registered response, and a non-empty code. Only when all pass is
	 * the request posted.
	 */
	private void regist(){
		if (!UserMobileUtil.isValidMobile(telNoText.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), R.string.activity_get_mobile_for_register_invalid_telno, Toast.LENGTH_SHORT).show();
		} else if (!cb_agree.isChecked()) {
			Toast.makeText(getApplicationContext(), "需要同意注册协议", Toast.LENGTH_SHORT).show();
		} else if (isNext) {
			Toast.makeText(getApplicationContext(), "已注册账号", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isEmpty(code)) {
			userRegist();
		} else {
			Toast.makeText(getApplicationContext(), R.string.activity_get_password_for_register_invalid_pwd, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置发送验证信息倒计时按钮UI: 便于重新接收短信
	 * @param ifEnabled 是否可点击
	 * @param waitResendTime 倒计时时间
	 */
	private void setSendSmsBtnState(final boolean ifEnabled, final int waitResendTime) {
		// Posted through handler because the callers run on the countdown thread, and views may
		// only be touched on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				btn_get_vericode.setEnabled(ifEnabled);
				if (ifEnabled) {
					btn_get_vericode.setBackgroundResource(R.drawable.yoyo_shape_round_corner_blue);
					btn_get_vericode.setText("重新发送");
				} else {
					btn_get_vericode.setBackgroundResource(R.drawable.yoyo_shape_round_corner_gray);
					// For example, a waitResendTime of 42 gives a label that starts with "(42) "
					// followed by the resend text.
					String text = "(" + waitResendTime + ") 重新发送";
					btn_get_vericode.setText(text);
				}
			}
		});
	}
	
	// 广播接收短信验证码, 广播来了后不能截取掉
	private class SmsRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The raw PDUs come under the "pdus" extra; a long text can arrive split across
			// several PDUs, and each is turned into its own SmsMessage here.
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus != null && pdus.length > 0) {
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					byte[] pdu = (byte[]) pdus[i];
					messages[i] = SmsMessage.createFromPdu(pdu);
				}
				for (SmsMessage smg : messages) {
					String txtContent = smg.getMessageBody();
					// Only messages containing the fixed keyword are searched. Each run of digits
					// is tested, and the first run of exactly six digits fills the code field; for
					// example, in a body with 88 and 583917 the two-digit run is skipped and
					// 583917 is used. The break leaves only the digit loop, so a later matching
					// message in the same broadcast can overwrite the field.
					if (txtContent.contains("悠悠")) {
						// 如果短信内容包含"悠悠", 检索后填充到验证码, 短信验证码都是6位连续的数字
						Pattern p = Pattern.compile("[\\d]+");
				        Matcher m = p.matcher(txtContent);
				        while (m.find()) {
				        	String pwd = m.group();
				        	if (!StringUtil.isEmpty(pwd) && pwd.length() == 6) {
								pwdText.setText(pwd);
								break;
							}
				        }
					}
				}
			}
		}
	}

	// 设置重发短信按钮的状态
	class waitResendThread extends Thread {
		/**
		 * Counts down from 60: the label shows 60 through 1, one second apart, and after 60 sleeps
		 * the loop exits at 0 and the button is re-enabled.
		 */
		private int waitResendTime = 60;

		@Override
		public void run() {
			if (btn_get_vericode != null) {
				while (waitResendTime > 0) {
					try {
						if (waitResendTime > 0) {
							setSendSmsBtnState(false, waitResendTime);
						}
						sleep(1000);
						waitResendTime--;
					} catch (InterruptedException e) {
						e.printStackTrace();
						setSendSmsBtnState(true, waitResendTime);
					}
				}
				setSendSmsBtnState(true, waitResendTime);
			}
		}
	}

	// 获取验证码请求返回实现类
	private class CodeRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Saving the number here is what lets initView prefill it the next time the screen
			// opens.
			prefUtil.setSpUserPhoneNumber(RegistActivity.this.telNo);
			// Skips the countdown if the user has already left through the back button.
			if (loadInvalid) {
				new waitResendThread().start();
			}
		}

		@Override
		public void requestServerResponseResultFailure(Context cxt, String errorMsg) {
			super.requestServerResponseResultFailure(cxt, errorMsg);
			// A server failure is treated as the number being already registered: the flag blocks
			// regist() and the label changes, while the button stays disabled.
			isNext = true;
			btn_get_vericode.setText("已注册");
		}
	}

	// 注册后的处理
	private class RegistRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// The cast relies on the register request type producing a RegistResultBody.
			RegistResultVo registVo = ((RegistResultBody)resultBody).getBody();
			// Credentials are stored only when a non-empty token comes back; the activity finishes
			// either way.
			if (registVo != null && !StringUtil.isEmpty(registVo.getToken())) {
				prefUtil.setSpUserAccessToken(registVo.getToken());
				
				// The SMS code is stored as the login password, which WelcomeActivity later reads
				// for automatic login.
				prefUtil.setSpUserLoginPwd(code);
				prefUtil.setSpUserPhoneNumber(telNo);
				prefUtil.setSpUserSex(String.valueOf(RegistActivity.this.getSex()));
				if (loadInvalid) {
					startActivity(new Intent(getApplicationContext(), GetUserBasicInfoForRegistActivity.class));
				}
			}
			finish();
		} 
	}
}
