/*
 * Wraps one SharedPreferences file in typed getters and setters for the signed-in user's profile,
 * login credentials, chat notification settings, push server address and a few UI refresh flags.
 * Every accessor delegates to PrefUtilBase helpers such as addString and the
 * getStringWithDefaultValue... family, which reach the file through getSp(). The value returned
 * for a missing key depends on which helper a getter uses. The class is a lazily created
 * process-wide singleton. clearSpUserInfo resets the account fields on logout and leaves device
 * and notification settings alone.
 */
package com.fendetra.shaking.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendetra.shaking.global.PreferenceCode;
import com.fendetra.shaking.vo.UserVo;

/**
 * 用户信息的sharedpreferences工具类
 * 
 *
 */
public class UserInfoPreUtil extends PrefUtilBase{
	/**
	 * File name used when callers give none; getInstance(context) opens this file in MODE_PRIVATE.
	 */
	private static final String DEFAULT_PREF_NAME = "shakePref";
	private static UserInfoPreUtil instance;
	/**
	 * Static and assigned by every constructor call, so constructing another object directly
	 * repoints the preferences used by every instance, including the singleton.
	 */
	private static SharedPreferences sp;
	
	public UserInfoPreUtil(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
	}
	
	/**
	 * Only the first call's name and mode take effect; later calls return the cached instance even
	 * when they pass a different file name or mode.
	 */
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
	
	/**
	 * PrefUtilBase's helpers read and write through this hook, so every accessor in this class
	 * uses the file opened at construction.
	 */
	@Override
	public SharedPreferences getSp() {
		return sp;
	}
	
	/**
	 * 获取存储的用户信息
	 */
	public UserVo getSpUserInfo() {
		// Only nickname, sex, age, cities and registration time are copied. The stored age value
		// goes into the birthday field, and token, id and photo are not included.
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
		// The login flag is cleared first. The string fields are then reset with
		// resetStringToQuote, the same family the ...Quote getters fall back to, and the chat
		// refuse flag goes back to "1", matching getSpUserChatRefuseStatus's default. Phone
		// number, device ids, XMPP address and notification settings are not touched and survive
		// logout.
		setIsLogin(false);
		resetStringToQuote(PreferenceCode.USER_ACCESS_TOKEN);
		resetStringToQuote(PreferenceCode.USER_LOGIN_PASSWORD);
		resetStringToQuote(PreferenceCode.USER_ACCESS_ID);
		resetStringToQuote(PreferenceCode.USER_PHOTO_URL);
		resetStringToQuote(PreferenceCode.USER_SHAKING_TIMES);
		resetStringToQuote(PreferenceCode.USER_SEX);
		resetStringToQuote(PreferenceCode.USER_AGE);
		resetStringToQuote(PreferenceCode.USER_CITY1);
		resetStringToQuote(PreferenceCode.USER_CITY2);
		resetStringToQuote(PreferenceCode.USER_NICKNAME);
		resetStringToQuote(PreferenceCode.USER_CREATETIME);
		resetStringToQuote(PreferenceCode.USER_SIGNATURE);
		resetStringTo1(PreferenceCode.USER_CHAT_REFUSE);
	}
	public void setSpUserPhoneNumber(String phoneNum) {
		addString(PreferenceCode.USER_PHONE_NUMBER, phoneNum);
	}
	public String getSpUserPhoneNumber() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_PHONE_NUMBER);
	}
	public void setSpUserLoginPwd(String pwd) {
		addString(PreferenceCode.USER_LOGIN_PASSWORD, pwd);
	}
	public String getSpUserLoginPwd() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_LOGIN_PASSWORD);
	}
	public void setSpUserAccessToken(String accessToken) {
		addString(PreferenceCode.USER_ACCESS_TOKEN, accessToken);
	}
	public String getSpUserAccessToken() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_ACCESS_TOKEN);
	}
	public void setSpUserAccessId(String accessId) {
		addString(PreferenceCode.USER_ACCESS_ID, accessId);
	}
	public String getSpUserAccessId() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_ACCESS_ID);
	}
	public String getSpUserAccessIdWithDefaultValue() {
		// Unlike getSpUserAccessId, a missing id yields the literal "10000" rather than the Quote
		// default.
		return getString(PreferenceCode.USER_ACCESS_ID, "10000");
	}
	public void setSpUserPhotoUrl(String photoUrl) {
		addString(PreferenceCode.USER_PHOTO_URL, photoUrl);
	}
	public String getSpUserPhotoUrl() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_PHOTO_URL);
	}
	public void setSpUserShakeTimes(String shakeTimes) {
		addString(PreferenceCode.USER_SHAKING_TIMES, shakeTimes);
	}
	public String getSpUserShakeTimes() {
		// The shake count is stored as a string, and the 0 helper supplies the value when the key
		// is unset.
		return getStringWithDefaultValue0(PreferenceCode.USER_SHAKING_TIMES);
	}
	public void setSpUserName(String nickName) {
		addString(PreferenceCode.USER_NICKNAME, nickName);
	}
	public String getSpUserName() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_NICKNAME);
	}
	public void setSpUserSex(String sex) {
		addString(PreferenceCode.USER_SEX, sex);
	}
	public String getSpUserSex() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_SEX);
	}
	public void setSpUserAge(String age) {
		addString(PreferenceCode.USER_AGE, age);
	}
	public String getSpUserAge() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_AGE);
	}
	public void setSpUserCity_1(String city_1) {
		addString(PreferenceCode.USER_CITY1, city_1);
	}
	public String getSpUserCity_1() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_CITY1);
	}
	public void setSpUserCity_2(String city_2) {
		addString(PreferenceCode.USER_CITY2, city_2);
	}
	public String getSpUserCity_2() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_CITY2);
	}
	public void setSpUserRegsitTime(String regsitTime) {
		addString(PreferenceCode.USER_CREATETIME, regsitTime);
	}
	public String getSpUserRegsitTime() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_CREATETIME);
	}
	public void setSpUserSignature(String signature) {
		addString(PreferenceCode.USER_SIGNATURE, signature);
	}
	public String getSpUserSignature() {
		return getStringWithDefaultValueQuote(PreferenceCode.USER_SIGNATURE);
	}
	/**
	 * 设置用户是否拒绝被聊天
	 * @param status 0表示接受 1表示拒绝
	 */
	public void setSpUserChatRefuseStatus(String status) {
		addString(PreferenceCode.USER_CHAT_REFUSE, status);
	}
	public String getSpUserChatRefuseStatus() {
		// A missing key falls back through the 1 helper, the same value clearSpUserInfo writes
		// back.
		return getStringWithDefaultValue1(PreferenceCode.USER_CHAT_REFUSE);
	}
	/**
	 * 设置搜索历史关键字
	 */
	public void setSpSearchHistoryKey(String key) {
		addString(PreferenceCode.SEARCH_HISTORY_KEY, key);
	}
	public String getSpSearchHistoryKey() {
		return getStringWithDefaultValueNull(PreferenceCode.SEARCH_HISTORY_KEY);
	}
	public void setSpShakeVoiceOpen(String open) {
		addString(PreferenceCode.USER_SET_VOICE, open);
	}
	public String isSpShakeVoiceOpen() {
		// Although named like a boolean check, it returns the stored string, with the ...True
		// helper supplying the value when unset.
		return getStringWithDefaultValueTrue(PreferenceCode.USER_SET_VOICE);
	}
	public void setSpNoNotificationBeginTime(int beginTime) {
		addInt(PreferenceCode.CHAT_NO_NOTIFICATION_BEGIN_TIME, beginTime);
	}
	public int getSpNoNotificationBeginTime() {
		// The begin and end of the quiet period are stored as ints, with defaults from the 24 and
		// 8 helpers respectively.
		return getIntWithDefaultValue24(PreferenceCode.CHAT_NO_NOTIFICATION_BEGIN_TIME);
	}
	public void setSpNoNotificationEndTime(int endTime) {
		addInt(PreferenceCode.CHAT_NO_NOTIFICATION_END_TIME, endTime);
	}
	public int getSpNoNotificationEndTime() {
		return getIntWithDefaultValue8(PreferenceCode.CHAT_NO_NOTIFICATION_END_TIME);
	}
	public void setSpChatNotificationOpen(boolean open) {
		addBoolean(PreferenceCode.CHAT_NOTIFICATION_OPEN, open);
	}
	public boolean isSpChatNotificationOpen() {
		return getBooleanWithDefaultValueTrue(PreferenceCode.CHAT_NOTIFICATION_OPEN);
	}
	public void setSpChatNotificationShakeOpen(boolean open) {
		addBoolean(PreferenceCode.CHAT_NOTIFICATION_SHAKE_OPEN, open);
	}
	/**
	 * These two readers of the same key differ only in the value used when the key was never
	 * written.
	 */
	public boolean isSpChatNotificationShakeOpenWithDefaultValueTrue() {
		return getBooleanWithDefaultValueTrue(PreferenceCode.CHAT_NOTIFICATION_SHAKE_OPEN);
	}
	public boolean isSpChatNotificationShakeOpenWithDefaultValueFalse() {
		return getBooleanWithDefaultValueFalse(PreferenceCode.CHAT_NOTIFICATION_SHAKE_OPEN);
	}
	public void setSpUserRecevierNoticeNum(int num) {
		addInt(PreferenceCode.USER_INFO_RECEVIER_NOTICE, num);
	}
	public int getSpUserRecevierNoticeNum() {
		return getIntWithDefaultValue0(PreferenceCode.USER_INFO_RECEVIER_NOTICE);
	}
	public void setSpCurrentVersionName(String versionName) {
		addString(PreferenceCode.CURRENT_VERSION_NAME, versionName);
	}
	public String getSpCurrentVersionName() {
		return getStringWithDefaultValueQuote(PreferenceCode.CURRENT_VERSION_NAME);
	}
	public void setNeedSoftUpdateCheck(boolean isNeedCheck) {
		addBoolean(PreferenceCode.USER_SOFT_CHECK_UPDAT, isNeedCheck);
	}
	public boolean isNeedSoftUpdateCheck() {
		return getBooleanWithDefaultValueTrue(PreferenceCode.USER_SOFT_CHECK_UPDAT);
	}
	public void setSpXmppHost(String xmppHost) {
		addString("XMPP_HOST", xmppHost);
	}
	public String getSpXmppHost() {
		// Returns the saved host, or the built-in address string when none was saved. Keys here
		// are literal strings rather than PreferenceCode constants.
		return getString("XMPP_HOST", "203.0.113.70");
	}
public void setSpXmppPort(int xmppPort) {
	addInt("XMPP_PORT", xmppPort);
}
public int getSpXmppPort() {
	// Same pattern for the port, which falls back to 7099 when unset.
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
		addString(PreferenceCode.CHAT_FRIEND_LIST_SHOW_RED_INDICATOR, showRedIndicator);
	}
	public String getShowRedIndicator() {
		// The red indicator is a "0"/"1" string. XmppMessageHandleUtil.updateLocalDatabase writes
		// "1" when a pushed message has follow "0".
		return getStringWithDefaultValue0(PreferenceCode.CHAT_FRIEND_LIST_SHOW_RED_INDICATOR);
	}

	/**
	 * clearSpUserInfo writes false here, and isLogin reads the flag back.
	 */
	public void setIsLogin(boolean value) {
		addBoolean(PreferenceCode.IS_LOGIN, value);
	}

	/**
	 * return true to indicate whether the app is logged in
	 */
	public synchronized boolean isLogin() {
		// The flag methods below are synchronized on this instance; setIsLogin is not.
		return getBooleanWithDefaultValueFalse(PreferenceCode.IS_LOGIN);
	}
	/**
	 * return true to indicate whether we need to update the information display to user
	 */
	public synchronized boolean isNeedUpdateDiscoverFocusTrends() {
		// The flag is stored as the string "1" or "0", and a missing key reads through the 0
		// helper. The result is true only after enableUpdateDiscoverFocusTrends and before the
		// next disable.
		return "1".equals(getStringWithDefaultValue0(PreferenceCode.IS_NEED_UPDATE_DISCOVER_FOCUS_TRENDS));
	}
	/**
	 * turn on flag to indicate the information display need update
	 */
	public synchronized void enableUpdateDiscoverFocusTrends() {
		resetStringTo1(PreferenceCode.IS_NEED_UPDATE_DISCOVER_FOCUS_TRENDS);
	}
	/**
	 * turn off flag to indicate the information display do not need update
	 */
	public synchronized void disableUpdateDiscoverFocusTrends() {
		resetStringTo0(PreferenceCode.IS_NEED_UPDATE_DISCOVER_FOCUS_TRENDS);
	}
	public synchronized boolean isNeedUpdateMyselfView() {
		// Same "1"/"0" string flag scheme, here for the profile view.
		return "1".equals(getStringWithDefaultValue0(PreferenceCode.IS_NEED_UPDATE_MYSELF_VIEW));
	}
	public synchronized void enableUpdateMyselfView() {
		resetStringTo1(PreferenceCode.IS_NEED_UPDATE_MYSELF_VIEW);
	}
	public synchronized void disableUpdateMyselfView() {
		resetStringTo0(PreferenceCode.IS_NEED_UPDATE_MYSELF_VIEW);
	}
}
