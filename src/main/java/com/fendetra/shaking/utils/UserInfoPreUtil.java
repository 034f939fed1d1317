package com.fendetra.shaking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendetra.shaking.vo.UserVo;

/**
 * 用户信息的sharedpreferences工具类
 * 
 *
 */
public class UserInfoPreUtil extends PrefUtilBase{
	private static final String DEFAULT_PREF_NAME = "shakePref";
	private static UserInfoPreUtil instance;
	private static SharedPreferences sp;
	
	public UserInfoPreUtil(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
	}
	
	public static UserInfoPreUtil getInstance(Context context, String name, int mode) {
		if (instance == null)
			instance = new UserInfoPreUtil(context, name, mode);
		return instance;
	}
	public static UserInfoPreUtil getInstance(Context context, String name) {
		return getInstance(context, name, Context.MODE_PRIVATE);
	}
	public static UserInfoPreUtil getInstance(Context context) {
		return getInstance(context, DEFAULT_PREF_NAME);
	}
	
	@Override
	public SharedPreferences getSp() {
		return sp;
	}
	
	/**
	 * 获取存储的用户信息
	 */
	public UserVo getSpUserInfo() {
		UserVo userVo = new UserVo();
		userVo.setNickname(getSpUserName());
		userVo.setSex(getSpUserSex());
		userVo.setBirthday(getSpUserAge());
		userVo.setCity_1(getSpUserCity_1());
		userVo.setCity_2(getSpUserCity_2());
		userVo.setCreatetime(getSpUserRegsitTime());
		return userVo;
	}

	public void clearSpUserInfo() {
		setIsLogin(false);
		resetStringToQuote("user_access_token");
		resetStringToQuote("user_login_pwd");
		resetStringToQuote("user_access_id");
		resetStringToQuote("user_photo_url");
		resetStringToQuote("user_shaking_times");
		resetStringToQuote("user_sex");
		resetStringToQuote("user_age");
		resetStringToQuote("user_city_1");
		resetStringToQuote("user_city_2");
		resetStringToQuote("user_nickname");
		resetStringToQuote("user_createTime");
		resetStringToQuote("user_signature");
		resetStringTo1("user_chat_refuse");
	}
	public void setSpUserPhoneNumber(String phoneNum) {
		addString("user_phone_number", phoneNum);
	}
	public String getSpUserPhoneNumber() {
		return getStringWithDefaultValueQuote("user_phone_number");
	}
	public void setSpUserLoginPwd(String pwd) {
		addString("user_login_pwd", pwd);
	}
	public String getSpUserLoginPwd() {
		return getStringWithDefaultValueQuote("user_login_pwd");
	}
	public void setSpUserAccessToken(String accessToken) {
		addString("user_access_token", accessToken);
	}
	public String getSpUserAccessToken() {
		return getStringWithDefaultValueQuote("user_access_token");
	}
	public void setSpUserAccessId(String accessId) {
		addString("user_access_id", accessId);
	}
	public String getSpUserAccessId() {
		return getStringWithDefaultValueQuote("user_access_id");
	}
	public String getSpUserAccessIdWithDefaultValue() {
		return getString("user_access_id", "10000");
	}
	public void setSpUserPhotoUrl(String photoUrl) {
		addString("user_photo_url", photoUrl);
	}
	public String getSpUserPhotoUrl() {
		return getStringWithDefaultValueQuote("user_photo_url");
	}
	public void setSpUserShakeTimes(String shakeTimes) {
		addString("user_shaking_times", shakeTimes);
	}
	public String getSpUserShakeTimes() {
		return getStringWithDefaultValue0("user_shaking_times");
	}
	public void setSpUserName(String nickName) {
		addString("user_nickname", nickName);
	}
	public String getSpUserName() {
		return getStringWithDefaultValueQuote("user_nickname");
	}
	public void setSpUserSex(String sex) {
		addString("user_sex", sex);
	}
	public String getSpUserSex() {
		return getStringWithDefaultValueQuote("user_sex");
	}
	public void setSpUserAge(String age) {
		addString("user_age", age);
	}
	public String getSpUserAge() {
		return getStringWithDefaultValueQuote("user_age");
	}
	public void setSpUserCity_1(String city_1) {
		addString("user_city_1", city_1);
	}
	public String getSpUserCity_1() {
		return getStringWithDefaultValueQuote("user_city_1");
	}
	public void setSpUserCity_2(String city_2) {
		addString("user_city_2", city_2);
	}
	public String getSpUserCity_2() {
		return getStringWithDefaultValueQuote("user_city_2");
	}
	public void setSpUserRegsitTime(String regsitTime) {
		addString("user_createTime", regsitTime);
	}
	public String getSpUserRegsitTime() {
		return getStringWithDefaultValueQuote("user_createTime");
	}
	public void setSpUserSignature(String signature) {
		addString("user_signature", signature);
	}
	public String getSpUserSignature() {
		return getStringWithDefaultValueQuote("user_signature");
	}
	/**
	 * 设置用户是否拒绝被聊天
	 * @param status 0表示接受 1表示拒绝
	 */
	public void setSpUserChatRefuseStatus(String status) {
		addString("user_chat_refuse", status);
	}
	public String getSpUserChatRefuseStatus() {
		return getStringWithDefaultValue1("user_chat_refuse");
	}
	/**
	 * 设置搜索历史关键字
	 */
	public void setSpSearchHistoryKey(String key) {
		addString("search_history", key);
	}
	public String getSpSearchHistoryKey() {
		return getStringWithDefaultValueNull("search_history");
	}
	public void setSpShakeVoiceOpen(String open) {
		addString("user_set_voice", open);
	}
	public String isSpShakeVoiceOpen() {
		return getStringWithDefaultValueTrue("user_set_voice");
	}
	public void setSpNoNotificationBeginTime(int beginTime) {
		addInt("chat_no_notification_begin_time", beginTime);
	}
	public int getSpNoNotificationBeginTime() {
		return getIntWithDefaultValue24("chat_no_notification_begin_time");
	}
	public void setSpNoNotificationEndTime(int endTime) {
		addInt("chat_no_notification_end_time", endTime);
	}
	public int getSpNoNotificationEndTime() {
		return getIntWithDefaultValue8("chat_no_notification_end_time");
	}
	public void setSpChatNotificationOpen(boolean open) {
		addBoolean("chat_notification_open", open);
	}
	public boolean isSpChatNotificationOpen() {
		return getBooleanWithDefaultValueTrue("chat_notification_open");
	}
	public void setSpChatNotificationShakeOpen(boolean open) {
		addBoolean("chat_notification_shake_open", open);
	}
	public boolean isSpChatNotificationShakeOpenWithDefaultValueTrue() {
		return getBooleanWithDefaultValueTrue("chat_notification_shake_open");
	}
	public boolean isSpChatNotificationShakeOpenWithDefaultValueFalse() {
		return getBooleanWithDefaultValueFalse("chat_notification_shake_open");
	}
	public void setSpUserRecevierNoticeNum(int num) {
		addInt("user_info_recevier_notice", num);
	}
	public int getSpUserRecevierNoticeNum() {
		return getIntWithDefaultValue0("user_info_recevier_notice");
	}
	public void setSpCurrentVersionName(String versionName) {
		addString("current_version_name", versionName);
	}
	public String getSpCurrentVersionName() {
		return getStringWithDefaultValueQuote("current_version_name");
	}
	public void setNeedSoftUpdateCheck(boolean isNeedCheck) {
		addBoolean("user_soft_check_update", isNeedCheck);
	}
	public boolean isNeedSoftUpdateCheck() {
		return getBooleanWithDefaultValueTrue("user_soft_check_update");
	}
	public void setSpXmppHost(String xmppHost) {
		addString("XMPP_HOST", xmppHost);
	}
	public String getSpXmppHost() {
		return getString("XMPP_HOST", "203.0.113.70");
	}
public void setSpXmppPort(int xmppPort) {
	addInt("XMPP_PORT", xmppPort);
}
public int getSpXmppPort() {
	return getInt("XMPP_PORT", 7099);
}
	public void setSpDeviceId(String deviceId) {
		addString("DEVICE_ID", deviceId);
	}
	public String getSpDeviceId() {
		return getStringWithDefaultValueQuote("DEVICE_ID");
	}
	public void setSpEmulatorDeviceId(String emulatorDeviceId) {
		addString("EMULATOR_DEVICE_ID", emulatorDeviceId);
	}
	public String getSpEmulatorDeviceId() {
		return getStringWithDefaultValueQuote("EMULATOR_DEVICE_ID");
	}
	public void setSpShowRedIndicator(String showRedIndicator) {
		addString("chat_friend_list_show_red_indicator", showRedIndicator);
	}
	public String getShowRedIndicator() {
		return getStringWithDefaultValue0("chat_friend_list_show_red_indicator");
	}

	public void setIsLogin(boolean value) {
		addBoolean("is_login", value);
	}

	/**
	 * return true to indicate whether the app is logged in
	 */
	public synchronized boolean isLogin() {
		return getBooleanWithDefaultValueFalse("is_login");
	}
	/**
	 * return true to indicate whether we need to update the information display to user
	 */
	public synchronized boolean isNeedUpdateDiscoverFocusTrends() {
		return "1".equals(getStringWithDefaultValue0("is_need_update_trends"));
	}
	/**
	 * turn on flag to indicate the information display need update
	 */
	public synchronized void enableUpdateDiscoverFocusTrends() {
		resetStringTo1("is_need_update_trends");
	}
	/**
	 * turn off flag to indicate the information display do not need update
	 */
	public synchronized void disableUpdateDiscoverFocusTrends() {
		resetStringTo0("is_need_update_trends");
	}
	public synchronized boolean isNeedUpdateMyselfView() {
		return "1".equals(getStringWithDefaultValue0("is_need_update_myself_view"));
	}
	public synchronized void enableUpdateMyselfView() {
		resetStringTo1("is_need_update_myself_view");
	}
	public synchronized void disableUpdateMyselfView() {
		resetStringTo0("is_need_update_myself_view");
	}
}
