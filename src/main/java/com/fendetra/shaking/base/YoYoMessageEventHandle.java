/*
 * Turns incoming chat messages and push notices into status-bar notifications and, when one is
 * tapped, routes the app to the matching screen. A single shared instance keeps the vibrator, the
 * vibration pattern and the preference helper. notifiUserMsgArrived checks the app state, the
 * chat-alert setting and the quiet hours before calling pushMessage with type 1. pushMessage
 * builds the notification, adds push badges to the stored notice count, and tags an intent for
 * MainActivity with a tab name and, for some types, the post. The static notifiJump later reads
 * that tab name and opens the screen.
 */
package com.fendetra.shaking.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TabHost;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.ChatFriendFocusActivity;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.myself.NoticeCenterActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.theme.ThemeDetailActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.push.PushMessageVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>
 * 功能说明: 消息提醒声音+震动处理类 
 */
public class YoYoMessageEventHandle {

    /**
     * 无法生成需要推送的摇一摇的Handle
     */
    private static final int NEW_FRIEND_MESSAGE_NOTIFY_ID = 121241;// 新的朋友消息的通知id
    private static final int WHISPER_COMMENTED_RECEIVED_NOTIFY_ID = 121244;// 收到评论的提醒
    private static final int WHISPER_PRAISED_RECEIVED_NOTIFY_ID = 121245;// 收到赞的提醒
    private static final int WHISPER_REPLY_COMMENT_RECEIVED_NOTIFY_ID = 121246;// 收到回复评论的提醒
    /**
     * 根据消息推送进行跳转的Handle
     */
    private static final int WHISPER_SHARED_RECEIVED_NOTIFY_ID = 121247;// 收到分享的提醒
    /**
     * Each message type that pushMessage handles has its own id, so a new notice of one type
     * replaces the one already shown for that type while notices of other types stay.
     */
    private static final int WHISPER_DETAIL_RECEIVED_NOTIFY_ID = 121248;// 打开摇一摇细节的通知id
    private static final int THEME_DETAIL_RECEIVED_NOTIFY_ID = 121249;// 打开用户主题细节的通知id
    private static final int USER_DETAIL_RECEIVED_NOTIFY_ID = 121250;// 打开某个用户信息细节的通知id
    private static final int ATTENTION_RECEIVED_NOTIFY_ID = 121251;// 收到关注的提醒

    /**
     * 消息推送的跳转中存放的key
     */
    private static final String WHISPER_VO_KEY = "whisper";// 动态类型对象的key，附带到消息推送的附加数据中
    /**
     * Fetched on the first pushMessage and kept for later ones.
     */
    private NotificationManager mNotificationManager = null;
    private UserInfoPreUtil prefUtil;
    /**
     * Created by the first getInstance call and kept from then on, holding whatever context that
     * first call passed in.
     */
    private static YoYoMessageEventHandle yoYoMessageEventHandle;
    private Context context;
    private Vibrator vibrator;
    /**
     * Vibrator pattern in milliseconds, alternating off and on: wait 200, vibrate 50, wait 100,
     * vibrate 200; the -1 passed with it plays the pattern once without repeating.
     */
    private long[] patterns;

    /******************************** getInstance method *******************************************/

    public YoYoMessageEventHandle(Context cxt) {
        context = cxt;
        initPushMessageHandle();
    }

    /**
     * 单实例模式处理声音
     * @param cxt 上下文
     * @return 实例对象
     */
    public static YoYoMessageEventHandle getInstance(Context cxt) {
        if (yoYoMessageEventHandle == null) {
            yoYoMessageEventHandle = new YoYoMessageEventHandle(cxt);
        }
        return yoYoMessageEventHandle;
    }

    /******************************** tool methods *******************************************/

    /**
     * 初始化震动器、震动模式和SP配置工具
     */
    private void initPushMessageHandle() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        patterns = new long[]{200, 50, 100, 200};
        prefUtil = UserInfoPreUtil.getInstance(context);
    }

    /**
     * 接收到私信消息的时候进行其他的通知,需要查看用户的一些设定：
     * (1) 当前是否推送了微聊的提醒
     * (2) 当前是否设置的是免打扰状态
     */
    public void notifiUserMsgArrived() {

        // Nothing is shown while the app is in the chatting state.
        if (Global.SHAKE_APP_CURRENT_STATE != Global.SHAKE_APP_STATE_ON_CHATTING) {
            /* ____(1)判断是否提醒_______________________________________________________________________*/
            boolean chatNotifyIsOpen = prefUtil.isSpChatNotificationOpen();
            if (chatNotifyIsOpen) {
                /* ____(2)判断是否处于免打扰_______________________________________________________________________*/
                int noMsgBeginTime = prefUtil.getSpNoNotificationBeginTime();
                int noMsgEndTime = prefUtil.getSpNoNotificationEndTime();
                int curTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                boolean isAlertNotify = false;
                // Hours come from HOUR_OF_DAY, 0 to 23. When the start hour is above the end hour,
                // the alert fires only for hours from end to start inclusive: start 23 and end 7
                // alert at 12 and at 7, not at 3. Otherwise it fires outside the open span: start
                // 8 and end 22 stay quiet at 10 but alert at 8, 22 and 23.
                if (noMsgBeginTime > noMsgEndTime) {
                    if (noMsgBeginTime >= curTime && curTime >= noMsgEndTime) {
                        isAlertNotify = true;
                    }
                } else {
                    if (noMsgBeginTime < curTime && curTime < noMsgEndTime) {
                        isAlertNotify = false;
                    } else {
                        isAlertNotify = true;
                    }
                }
                // 符合条件才可以提醒
                if (isAlertNotify) {
                    // A null push message and post are allowed for type 1: the badge count is
                    // untouched, no post is attached, and the given text becomes the notice text.
                    pushMessage(null, null, 1, "收到一条来信");
                }
            }
        }
    }

    /**
     * 推送消息处理
     * @param pushMessageVo 接收到的推送的消息
     * @param msgType 消息推送的类型，后台判定
     */
    public void pushMessage(PushMessageVo pushMessageVo, WhisperHomePhotoVo whisperVo, int msgType, String messageNotifyContent) {

        // Built first because this call also starts or stops vibration at once. The text shown is
        // the given text, except that an empty text with a push message present takes that
        // message's text.
        Notification notifi = generateNotification();

        // 更新在本地的数据中，新的提醒消息的数目
        updateLocalNoticeCount(msgType, pushMessageVo);
        // 获取需要推送出的消息
        String tickertext = StringUtil.isEmpty(messageNotifyContent) && pushMessageVo != null ? pushMessageVo.getMessage() : messageNotifyContent;
        // 将消息推送到通知栏上
        Intent notifyIntent = generateNotifyIntent(msgType, whisperVo);
        // Each notification id has its own request code, so each notice shown keeps its own extras.
        notifi = Notification.Builder.recoverBuilder(context, notifi).setContentTitle(context.getString(R.string.message_fetcher_ticker_text)).setContentText(tickertext).setContentIntent(PendingIntent.getActivity(context, generateNotifyId(msgType), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 发送通知
        mNotificationManager.notify(generateNotifyId(msgType), notifi);
    }

    /**
     * 生成一个基本的通知类型
     * @return 固定的Android通知实体对象
     */
    private Notification generateNotification() {
        // 用SP进行配置判定是否需要震动
        boolean chatShakeIsOpen = prefUtil.isSpChatNotificationShakeOpenWithDefaultValueTrue();
        // This setting drives vibration right away through the vibrator service, apart from the
        // notification's own defaults, which are set below from a second setting.
        if (chatShakeIsOpen) {
            vibrator.vibrate(patterns, -1);
        } else {
            vibrator.cancel();
        }

        // 设定消息
        // 声音 + 震动 默认值是0， 声音=1 震动=2
        boolean isShakeOpen = false;

        if (prefUtil != null) {
            isShakeOpen = prefUtil.isSpChatNotificationShakeOpenWithDefaultValueFalse();
        }

        Notification notifi = new Notification();
        String tickerText = context.getString(R.string.message_fetcher_ticker_text);
        notifi.icon = R.drawable.ic_launcher_yoyo;
        notifi.tickerText = tickerText;
        // Exactly one of sound or vibration is requested from the system defaults: sound, unless
        // the second shake setting is on.
        if (!isShakeOpen) {
            notifi.defaults = Notification.DEFAULT_SOUND;
        } else {
            notifi.defaults = Notification.DEFAULT_VIBRATE;
        }
        notifi.when = System.currentTimeMillis();
        // Auto-cancel removes the notice once the user taps it.
        notifi.flags = Notification.FLAG_AUTO_CANCEL;
        return notifi;
    }

    /**
     * 生成一个基本的通知栏对应的跳转类型数据
     * @return 固定的通知栏跳转对应的意图对象
     */
    private Intent generateNotifyIntent(int msgType, WhisperHomePhotoVo whisperVo) {
        // MainActivity.class
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the intent start from a non-activity context, and CLEAR_TOP brings back an
        // existing MainActivity by closing screens above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String showTab = null;
        // Types 8, 11 and 13 also attach the post, which notifiJump reads back under the same key;
        // a type not listed here leaves the tab extra out, so the tap only opens MainActivity.
        if (msgType == 1) {// 有新的来信
            showTab = Global.TO_MESSAGE_CENTER;
        } else if (msgType == 6) { // 通知中心 - 来自于好友和陌生人的评论
            showTab = Global.TO_NOTIFY_CENTER;
        } else if (msgType == 7) {// 通知中心 - 来自于好友和陌生人的赞
            showTab = Global.TO_NOTIFY_CENTER;
        } else if (msgType == 8) {// 通知中心 - 跳转到摇一摇 插入响应的Type用于判定跳转中请求参数
            showTab = Global.TO_WHISPER_DETAIL_VIEW;// 生成摇一摇的细节的通知的跳转Tab名
            intent.putExtra(WHISPER_VO_KEY, whisperVo);
        } else if (msgType == 9) {// 回复当前我的摇一摇的评论挤压的消息
            showTab = Global.TO_NOTIFY_CENTER;
        } else if (msgType == 10) {// 分享我的摇一摇的消息挤压
            showTab = Global.TO_NOTIFY_CENTER;
        } else if (msgType == 11) {// 跳转到用户主题的细节 参数跳转的时候
            showTab = Global.TO_THEME_DETAIL_VIEW;// 跳转到用户主题的详细
            intent.putExtra(WHISPER_VO_KEY, whisperVo);
        } else if (msgType == 12) { // 有新的被关注信息
            showTab = Global.TO_TAB_YO;
        } else if (msgType == 13) {// 跳转到某个用户的信息
            showTab = Global.TO_OTHER_USER_PROFILE;// 跳转到用户信息细节界面
            intent.putExtra(WHISPER_VO_KEY, whisperVo);
        }
        if (!StringUtil.isEmpty(showTab)) {
            intent.putExtra(Global.MESSAGE_TYPE_KEY, showTab);
        }
        return intent;
    }

    /**
     * 生成一个基本的通知栏id标示
     * @return 固定的通知栏跳转对应的id
     */
    private int generateNotifyId(int msgType) {
        // Types not listed below all share id 100, so they replace one another.
        int notificationId = 100;
        if (msgType == 1) {// 有新的来信
            notificationId = NEW_FRIEND_MESSAGE_NOTIFY_ID;
        } else if (msgType == 6) { // 通知中心 - 来自于好友和陌生人的评论
            notificationId = WHISPER_COMMENTED_RECEIVED_NOTIFY_ID;
        } else if (msgType == 7) {// 通知中心 - 来自于好友和陌生人的赞
            notificationId = WHISPER_PRAISED_RECEIVED_NOTIFY_ID;
        } else if (msgType == 8) {// 通知中心 - 跳转到摇一摇 插入响应的Type用于判定跳转中请求参数
            notificationId = WHISPER_DETAIL_RECEIVED_NOTIFY_ID;
        } else if (msgType == 9) {// 通知中心 - 自己摇一摇的评论回复 信息
            notificationId = WHISPER_REPLY_COMMENT_RECEIVED_NOTIFY_ID;
        } else if (msgType == 10) {// 通知中心 - 通知自己的摇一摇被分享
            notificationId = WHISPER_SHARED_RECEIVED_NOTIFY_ID;
        } else if (msgType == 11) {// 跳转到用户主题的细节
            notificationId = THEME_DETAIL_RECEIVED_NOTIFY_ID;
        } else if (msgType == 12) { // 有新的被关注
            notificationId = ATTENTION_RECEIVED_NOTIFY_ID;
        } else if (msgType == 13) {// 跳转到用户信息摇一摇
            notificationId = USER_DETAIL_RECEIVED_NOTIFY_ID;
        }
        return notificationId;
    }

    /***
     * <p>
     * 功能描述: 更新本地保存的新提醒消息的数目
     */
    private void updateLocalNoticeCount(int msgType, PushMessageVo pushMessageVo) {
        // Only comment, praise, reply and share pushes add to the count. The badge text is added
        // as a number: a stored 3 with badge "2" becomes 5. A missing message or a non-numeric
        // badge throws, the exception is caught, and the count is written back unchanged.
        if (msgType == 6 || msgType == 7 || msgType == 9 || msgType == 10) {
            int notice = prefUtil.getSpUserRecevierNoticeNum();
            try {
                notice += Integer.parseInt(pushMessageVo.getBadge());
            } catch (Exception e) {
            }
            prefUtil.setSpUserRecevierNoticeNum(notice);
        }
    }

    /**
     * <p>
     * 功能描述:</br> 处理跳转
     */
    public static void notifiJump(String msgType, TabHost mTabHost, Activity context, Intent data) {
        // msgType here is the tab name stored under the message-type key by generateNotifyIntent,
        // not the numeric push type.
        if (Global.TO_MESSAGE_CENTER.equals(msgType)) {
            // 收到用户的微聊信息进行的提醒
            mTabHost.setCurrentTabByTag(Global.TAB_MYSELF);
            // 跳转到微聊的消息界面
            context.startActivity(new Intent(context, ChatFriendFocusActivity.class));
        } else if (Global.TO_NOTIFY_CENTER.equals(msgType)) {
            // The own tab is selected first, so the main screen sits on that tab beneath the
            // screen opened next.
            mTabHost.setCurrentTabByTag(Global.TAB_MYSELF);
            // 跳转到通知中心界面
            context.startActivity(new Intent(context, NoticeCenterActivity.class));
        } else if (Global.TO_WHISPER_DETAIL_VIEW.equals(msgType)) {
            // If the post extra is absent, this branch opens nothing.
            WhisperHomePhotoVo whisperVo = data.getParcelableExtra(WHISPER_VO_KEY);
            if (whisperVo != null) {
                ArrayList<WhisperHomePhotoVo> whisperPhotoArray = new ArrayList<WhisperHomePhotoVo>();
                whisperPhotoArray.add(whisperVo);
                // 跳转到摇一摇的界面
                Intent whisperDetailIntent = new Intent(context, WhisperDetailListCommonActivity.class);
                // The detail list is given a one-item list at position 0, so it shows only this
                // post.
                whisperDetailIntent.putExtra("position", 0);
                whisperDetailIntent.putParcelableArrayListExtra("whisperList", whisperPhotoArray);
                context.startActivity(whisperDetailIntent);
            }
        } else if (Global.TO_THEME_DETAIL_VIEW.equals(msgType)) {
            WhisperHomePhotoVo whisperVo = data.getParcelableExtra(WHISPER_VO_KEY);
            if (whisperVo != null) {
                // 跳转到主题界面
                Intent themeDetailIntent = new Intent();
                themeDetailIntent.setClass(context, ThemeDetailActivity.class);
                // The theme screen takes the post's wid value as its sid extra.
                themeDetailIntent.putExtra("sid", whisperVo.getWid());
                context.startActivity(themeDetailIntent);
            }
        } else if (Global.TO_TAB_YO.equals(msgType)) {
            mTabHost.setCurrentTabByTag(Global.TAB_YO);
        } else if (Global.TO_OTHER_USER_PROFILE.equals(msgType)) {
            WhisperHomePhotoVo whisperVo = data.getParcelableExtra(WHISPER_VO_KEY);
            if (whisperVo != null) {
                // 跳转到某个用户的信息界面
                Intent userDetailIntent = new Intent();
                // The profile is opened for the post's wuid value under the userId extra, the same
                // key the detail screen uses when opening a profile.
                userDetailIntent.putExtra("userId", whisperVo.getWuid());
                userDetailIntent.setClass(context, OtherUserProfileFragmentActivity.class);
                context.startActivity(userDetailIntent);
            }
        }
    }
}
