/*
 * Holds app-wide constants shared across the app: tab tags, broadcast action names, notification
 * type codes, cache directory names, interface settings and app state values. The fields that are
 * not final (screen size, directories, photo paths, current app state and the push flag) act as
 * process-wide state that other code assigns at run time and reads later.
 */
package com.fendetra.shaking.global;

/**
 * 包含一些系统常量
 * 摇摇app的一些基础配置常量
 *
 */
public class Global {
	//获取msg的key
	public static final String MESSAGE_TYPE_KEY = "msgType";
	/**
	 * Holds the same string as BASE_ADMIN_NO below, but the two are separate constants, so
	 * changing one leaves the other as it is.
	 */
	public static final String DATA_BASE_DEFAULT_TEL_NO = "10000";
	public static final String TAB_WHISPER = "whisper";
	public static final String TAB_YO = "yo";
	public static final String TAB_THEME = "theme";
	public static final String TAB_MYSELF = "myself";
	public static final String TAB_PLUS = "plus";
	/**
	 * These are only defaults of 480 by 800; they are not final, so code may overwrite them, and
	 * readers see these numbers until it does.
	 */
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 800;
	/**
	 * Has no initializer, so it stays null until assigned at run time, and so does IMAGE_TEMP_DIR.
	 */
	public static String CACHE_DIR;
	public static String IMAGE_TEMP_DIR;
	public static final String CACHE_FILE_DIR = "caches";
	public static final String SHAKING_BASE_DIR = "YoYo";
	public static final String WHISPER_REFRESH_ACTION = "yoyo.refresh.whisper";
	public static final String TO_TAB_YO = "attention_update_nofication";
	public static final String TO_NOTIFY_CENTER = "whisper_nofication";
	public static final String TO_MESSAGE_CENTER = "msg";
	public static final String TO_OTHER_USER_PROFILE = "user_detail_nofication";
	public static final String TO_THEME_DETAIL_VIEW = "theme_detail_nofication";
	public static final String TO_WHISPER_DETAIL_VIEW = "whisper_detail_nofication";
	//新来消息的action名称
	public static final String MESSAGE_ARRIVED = "yoyo.msg.arrived";
	public static final String BASE_ADMIN_NO = "10000";
	/**
	 * The codes are strings, so they must be compared with equals, and they are not contiguous: 1,
	 * 6, 7, 9 and 10.
	 */
	public static final String SHAKE_NOTIFICATION_TYPE_FRIEND_MESSAGES = "1";
	public static final String SHAKE_NOTIFICATION_TYPE_FRIEND_COMMENTED = "6";
	public static final String SHAKE_NOTIFICATION_TYPE_FRIEND_LIKEED = "7";
	public static final String SHAKE_NOTIFICATION_TYPE_FRIEND_COMMENTED_REPLY = "9";
	public static final String SHAKE_NOTIFICATION_TYPE_FRIEND_SHARED = "10";
	public static final int PAGE_SIZE = 12;
	public static final String MY_PERSONAL_BIND_QQ_APP_ID = "YOUR_QQ_APP_ID";
	//摇摇app当前状态，
	public static int SHAKE_APP_CURRENT_STATE  = 1;
	/**
	 * 正在进行聊天
	 */
	public static final int SHAKE_APP_STATE_ON_CHATTING = 0;
	/**
	 * app状态为在app中
	 */
	public static final int SHAKE_APP_STATE_IN_APP = 1;
	/**
	 * Both photo paths start as null until some code sets them.
	 */
	public static String UPLOAD_USER_PHOTO_TEMP_FILE_PATH;
	public static String UPLOAD_USER_PHOTO_CLIPED_FILE_PATH;
	
	/**
	 * Not persisted, so every new process starts with false.
	 */
	public static boolean isMiPushStart = false;

}
