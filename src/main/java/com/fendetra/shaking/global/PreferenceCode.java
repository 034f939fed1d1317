/*
 * Defines the string keys used for local preference storage, grouped by the section comments into
 * base, login, device and message-setting keys. The string value, not the constant name, is what
 * identifies stored data, so renaming a value leaves data saved under the old string unreachable.
 * Names and values differ in places (USER_LOGIN_PASSWORD maps to "user_login_pwd",
 * IS_NEED_UPDATE_DISCOVER_FOCUS_TRENDS maps to "is_need_update_trends"), so match on the value
 * when tracing stored data.
 */
package com.fendetra.shaking.global;

/**
 * 定义本地数据存储常量
 * 摇摇app的一些基础配置常量
 *
 */
public class PreferenceCode {

	//====p_base ================================================
	/**
	 * 版本号
	 */
	public static final String CURRENT_VERSION_NAME = "current_version_name";
	
	//===== p_login ============================================
	/**
	 * 是否处于登录状态
	 */
	public static final String IS_LOGIN = "is_login";
	/**
	 * 用户的access id
	 */
	public static final String USER_ACCESS_ID = "user_access_id";
	/**
	 * 用户access token
	 */
	public static final String USER_ACCESS_TOKEN = "user_access_token";
	/**
	 * Each key string must stay unique within the class; two constants with the same value would
	 * read and write the same stored slot.
	 */
	public static final String USER_PHONE_NUMBER = "user_phone_number";
	public static final String USER_LOGIN_PASSWORD = "user_login_pwd";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_PHOTO_URL = "user_photo_url";
	public static final String USER_SEX = "user_sex";
	      
    public  static final  String USER_AGE = "user_age";
    
    /**
     * The two city keys, user_city_1 and user_city_2, are separate slots, and each is read and
     * written on its own.
     */
    public static final String USER_CITY1 = "user_city_1";
    
    public static final String USER_CITY2 = "user_city_2";
    
    public  static final  String USER_SIGNATURE = "user_signature";
    public  static final  String USER_INFO_RECEVIER_NOTICE = "user_info_recevier_notice";
    public static final String USER_SHAKING_TIMES = "user_shaking_times";
    public  static final  String USER_CHAT_REFUSE = "user_chat_refuse";
    /**
     * Keys are case-sensitive, so this mixed-case value must be matched exactly, including the
     * capital T.
     */
    public  static final  String USER_CREATETIME = "user_createTime";
	
	//====机器相关信息 p_device ==========================================
	public static final String USER_SOFT_CHECK_UPDAT = "user_soft_check_update";
	
	//消息设置有关 start =============================================
	public static final String USER_SET_VOICE = "user_set_voice";
	/**
	 * This key and the one on the next line store independent settings, so either can be read
	 * without the other.
	 */
	public static final String CHAT_NOTIFICATION_OPEN = "chat_notification_open";
	public static final String CHAT_NOTIFICATION_SHAKE_OPEN = "chat_notification_shake_open";
	//免打扰开始时间
	public static final String CHAT_NO_NOTIFICATION_BEGIN_TIME = "chat_no_notification_begin_time";
	//免打扰结束时间
	public static final String CHAT_NO_NOTIFICATION_END_TIME = "chat_no_notification_end_time";
	//聊天列表上显示未读消息的小红点
	public static final String CHAT_FRIEND_LIST_SHOW_RED_INDICATOR = "chat_friend_list_show_red_indicator";
	//消息设置有关 end  ===============================================
	//搜索的历史记录
	public static final String SEARCH_HISTORY_KEY = "search_history";
	//是否需要更新我的界面
	public static final String IS_NEED_UPDATE_MYSELF_VIEW = "is_need_update_myself_view";
	//是否需要更新发现-关注和发现-动态界面
	public static final String IS_NEED_UPDATE_DISCOVER_FOCUS_TRENDS = "is_need_update_trends";

}
