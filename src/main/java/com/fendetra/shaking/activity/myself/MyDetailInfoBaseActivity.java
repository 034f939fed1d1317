/*
 * Base for profile-editing screens. It holds the shared view fields, preferences, user info, and
 * the sex and birthday select dialogs, whose delegates write chosen values into userSex and
 * userBirthday. submitUserInfo reads nickname, sex text and birthday text back from those views,
 * validates the nickname, and keeps the built UserVo in a field. It then posts that UserVo to the
 * profile update endpoint. On success the request delegate copies the submitted values into
 * preferences and finishes with UPDATE_TAG true. Subclasses must assign the view fields after
 * setting their layout, before a submit or a dialog callback, because onCreate here only creates
 * helpers.
 */
package com.fendetra.shaking.activity.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.CompleteUserInfoResultVo;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.CompleteUserInfoResultBody;

import java.util.Calendar;
import java.util.HashMap;

public class MyDetailInfoBaseActivity extends Activity {
	/**
	 * Extra key under which callers receive whether the profile changed.
	 */
	protected static final String UPDATE_TAG = "isNeedUpdate";

	protected UserInfoPreUtil prefUtil;
	protected UserVo userInfo;
	/**
	 * Set to this in onCreate; subclasses can use it only after calling super.onCreate.
	 */
	protected Context context;
	
	// 控件父容器
	protected LinearLayout container;
	protected FrameLayout userPhotoContainer;
	protected LayoutInflater inflate;
	protected ImageView userPhoto;
	protected TextView userBirthday;
	protected TextView userSex;
	protected EditText userNickName;
	protected TextView userLocation;
	protected TextView userRegistTime;

	// 选择用户性别信息
	private UserSexSelectDialogWrap userSexSelectDialogWrap;
	private UserBirthdaySelectDialogWrap userBirthdaySelectDialogWrap;
	/**
	 * Holds what was last sent, so the success callback can save exactly those values.
	 */
	private UserVo submitUserInfo;

	protected Handler handler = new Handler();
	// 更新标志
	protected boolean isNeedUpdateMySelf = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflate = LayoutInflater.from(context);

		prefUtil = UserInfoPreUtil.getInstance(this);
		
		// The dialogs exist only after this runs; the getters return null before onCreate.
		userSexSelectDialogWrap = new UserSexSelectDialogWrap(MyDetailInfoBaseActivity.this,
				new UserSexSelectDialogWrapDelegateImpl());
		userBirthdaySelectDialogWrap = new UserBirthdaySelectDialogWrap(MyDetailInfoBaseActivity.this,
				new UserBirthdaySelectDialogWrapDelegateImpl());
	}

	public UserBirthdaySelectDialogWrap getUserBirthdaySelectDialogWrap() {
		return userBirthdaySelectDialogWrap;
	}

	public UserSexSelectDialogWrap getUserSexSelectDialogWrap() {
		return userSexSelectDialogWrap;
	}

	public UserVo getSubmitUserInfo() {
		return submitUserInfo;
	}

	public void setSubmitUserInfo(UserVo submitUserInfo) {
		this.submitUserInfo = submitUserInfo;
	}

	/**
	 * 提交用户信息：昵称、性别、生日
	 */
	protected void submitUserInfo() {
		UserVo userVo = new UserVo();
		String nickName = userNickName.getText().toString();
		nickName = nickName.trim();
		// The nickname is trimmed first: "  Tom  " becomes "Tom" (3 chars) and passes. An empty
		// result or one over 10 chars shows a toast and sends nothing.
		if (!StringUtil.isEmpty(nickName)) {
			if (nickName.length() <= 10) {
				userVo.setNickname(nickName);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.activity_get_user_basicinfo_for_register_edittext_input_over_length, Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.activity_get_user_basicinfo_for_register_edittext_input_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// Sex is mapped back from the displayed text ("1" woman, "2" man); text matching neither
		// string leaves sex unset, and an empty birthday is left unset too.
		String sexStr = getTextViewString(userSex);
		if (getString(R.string.user_sex_woman_tip).equals(sexStr)) {
			userVo.setSex("1");
		} else if (getString(R.string.user_sex_man_tip).equals(sexStr)) {
			userVo.setSex("2");
		}
		String birthday = getTextViewString(userBirthday);
		if (!StringUtil.isEmpty(birthday)) {
			userVo.setBirthday(birthday);
		}

		// Stored before posting so the asynchronous success callback reads the same object that
		// was sent.
		setSubmitUserInfo(userVo);
		HashMap<String, String> bodyMap = InterfaceResultParser.getCompleteUserInfoBodyMap(userVo);
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context, InterfaceUrlDefine.F_SERVER_UPDATE_PROFILE_TYPE, bodyMap,
				R.string.progress_dialog_tip_type2, new SubmitUserInfoRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	private class SubmitUserInfoRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			CompleteUserInfoResultVo completeUserInfoResultVo = ((CompleteUserInfoResultBody) resultBody).getBody();
			if (completeUserInfoResultVo != null) {
				// Shake times come from the response; a null body skips only this step and the
				// rest is still saved.
				prefUtil.setSpUserShakeTimes(String.valueOf(completeUserInfoResultVo.getTimes()));
			}
			// Only non-empty submitted fields overwrite preferences; the birthday string is what
			// is passed to setSpUserAge.
			if (!StringUtil.isEmpty(getSubmitUserInfo().getSex())) {
				prefUtil.setSpUserSex(getSubmitUserInfo().getSex());
			}
			if (!StringUtil.isEmpty(getSubmitUserInfo().getBirthday())) {
				prefUtil.setSpUserAge(getSubmitUserInfo().getBirthday());
			}
			if (!StringUtil.isEmpty(getSubmitUserInfo().getNickname())) {
				prefUtil.setSpUserName(getSubmitUserInfo().getNickname());
			}
			Intent intent = new Intent();
			// Reports true on every successful submit, whatever isNeedUpdateMySelf holds.
			intent.putExtra(UPDATE_TAG, true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private class UserSexSelectDialogWrapDelegateImpl implements UserSexSelectDialogWrap.UserSexSelectDialogWrapDelegate {
		
		@Override
		public void showUserSexSelect(String sexString) {
			// The shown text is what submitUserInfo maps back to a code, so it must equal one of
			// the two sex strings to be sent.
			userSex.setText(sexString);
		}
	}
	
	private class UserBirthdaySelectDialogWrapDelegateImpl implements UserBirthdaySelectDialogWrap.UserBirthdaySelectDialogWrapDelegate {

		@Override
		public void updateSelectDate(Calendar selectedDate) {
			// The formatted date text is later sent as the birthday by submitUserInfo.
			userBirthday.setText(userBirthdaySelectDialogWrap.getDateStrFromCalendar(selectedDate));
		}
	}
	
	private String getTextViewString(TextView textView) {
		return textView.getText().toString();
	}
}
