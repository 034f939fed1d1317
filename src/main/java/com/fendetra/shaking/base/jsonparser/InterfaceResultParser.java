/*
 * Turns server JSON replies into typed objects with Gson, choosing the target class by comparing
 * the interface name against fixed strings. The two lookup methods handle paged list replies typed
 * as ResponseBodyBase and ordinary replies typed as CommonResultBody. Each returns null for empty
 * JSON or an unknown name, and otherwise passes the parsed header through the base class's
 * processResult so its result field is filled in. The remaining helpers parse one fixed type each;
 * of these, only the visitor list also gets the header step. A separate helper builds the request
 * map used to complete a user profile.
 */
package com.fendetra.shaking.base.jsonparser;

import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.CompleteUserInfoResultBody;
import com.fendetra.shaking.vo.body.MsgNotificationSetBody;
import com.fendetra.shaking.vo.body.MyBlackBody;
import com.fendetra.shaking.vo.body.OtherUserBody;
import com.fendetra.shaking.vo.body.RegistResultBody;
import com.fendetra.shaking.vo.body.ShakingResultBody;
import com.fendetra.shaking.vo.body.UpdatePasswordBody;
import com.fendetra.shaking.vo.body.UploadLBSBody;
import com.fendetra.shaking.vo.body.UserBody;
import com.fendetra.shaking.vo.body.UserChatFriendListBody;
import com.fendetra.shaking.vo.body.VisitPersonBody;
import com.fendetra.shaking.vo.focusvo.FocusActionBody;
import com.fendetra.shaking.vo.focusvo.FocusPersonListBody;
import com.fendetra.shaking.vo.focusvo.FocusTrendsBody;
import com.fendetra.shaking.vo.notice.WhisperHandleNoticeBody;
import com.fendetra.shaking.vo.notice.WhisperNoticeBody;
import com.fendetra.shaking.vo.push.PushMessageVo;
import com.fendetra.shaking.vo.push.PushUserDetailBody;
import com.fendetra.shaking.vo.push.XmppMessageVo;
import com.fendetra.shaking.vo.recommend.BannerBody;
import com.fendetra.shaking.vo.recommend.RecommendTagBody;
import com.fendetra.shaking.vo.softupdate.SoftVoBody;
import com.fendetra.shaking.vo.themevo.ThemeDetailBody;
import com.fendetra.shaking.vo.themevo.ThemeListBody;
import com.fendetra.shaking.vo.user.FriendStatusBody;
import com.fendetra.shaking.vo.whispervo.WhisperCommentBody;
import com.fendetra.shaking.vo.whispervo.WhisperCommentReplyBody;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoBody;
import com.fendetra.shaking.vo.whispervo.WhisperPhotoCommentBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 接口返回数据转换类
 */
public class InterfaceResultParser extends InterfaceResultParserBase {

    /**
     * 根据接口名得到返回数据类
     */
    public static ResponseBodyBase getResponseBodyFromJson(String interfaceName, String jsonString) {
        // An empty or null reply, as StringUtil.isEmpty judges it, skips parsing entirely and
        // falls through to the null return at the end.
        if (!StringUtil.isEmpty(jsonString)) {
            ResponseBodyBase responseBodyBase;
            // A new Gson is built on each call and nothing is kept between calls, so the method
            // holds no state.
            Gson gson = new Gson();
            // Stays null when no branch below matches interfaceName; that null later makes the
            // whole method return null rather than guess a type.
            Type resultType = null;
            if ("F00.00.01.79".equals(interfaceName)) {//主题活动列表
                // The empty anonymous subclass lets TypeToken capture the concrete class as a
                // reflective Type that Gson can deserialize into.
                resultType = new TypeToken<ThemeListBody>() {
                }.getType();
            } else if ("F00.00.01.98".equals(interfaceName)) {//获取首页推荐导航标签
                resultType = new TypeToken<RecommendTagBody>() {
                }.getType();
            } else if ("F00.00.01.67".equals(interfaceName)) { //获取附近照片墙快照(瀑布流封面)列表
                resultType = new TypeToken<WhisperHomePhotoBody>() {
                }.getType();
            } else if ("F00.00.01.91".equals(interfaceName)) { //获取关注人员照片墙快照(瀑布流封面)列表
                resultType = new TypeToken<FocusTrendsBody>() {
                }.getType();
            } else if ("F00.00.01.70".equals(interfaceName)) { //获取热门照片墙快照(瀑布流封面)列表
                resultType = new TypeToken<WhisperHomePhotoBody>() {
                }.getType();
            } else if ("F00.00.01.71".equals(interfaceName)) { //获取推荐照片墙快照(瀑布流封面)列表
                resultType = new TypeToken<WhisperHomePhotoBody>() {
                }.getType();
            } else if ("F00.00.01.92".equals(interfaceName)) { //获取关注人员列表
                resultType = new TypeToken<FocusPersonListBody>() {
                }.getType();
            } else if ("F00.00.01.34".equals(interfaceName)) {//拉取我的黑名单
                resultType = new TypeToken<MyBlackBody>() {
                }.getType();
            } else if ("F00.00.01.83".equals(interfaceName)) { //拉取照片墙动态提示信息
                resultType = new TypeToken<WhisperNoticeBody>() {
                }.getType();
            } else if ("F00.00.01.72".equals(interfaceName)) { //拉取照片墙信息及评论
                resultType = new TypeToken<WhisperPhotoCommentBody>() {
                }.getType();
            } else if ("F00.00.01.80".equals(interfaceName)) { //主题活动信息及评论
                resultType = new TypeToken<ThemeDetailBody>() {
                }.getType();
            } else if ("F00.00.01.99".equals(interfaceName)) { //用户全局Tab页面，获取最新动态照片
                resultType = new TypeToken<WhisperHomePhotoBody>() {
                }.getType();
            } else if ("F00.00.01.96".equals(interfaceName)) {
                resultType = new TypeToken<WhisperHomePhotoBody>() {
                }.getType();
            } else if ("F00.00.01.95".equals(interfaceName)) { //获取我关注的人列表
                resultType = new TypeToken<FocusPersonListBody>() {
                }.getType();
            } else if ("F00.00.01.11".equals(interfaceName)) { //获取好友列表
                resultType = new TypeToken<UserChatFriendListBody>() {
                }.getType();
            }
            // Only a matched name is parsed; an unknown name yields null even when the JSON itself
            // is valid.
            if (resultType != null) {
                // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here
                // and reaches the caller; fields absent from the JSON keep their Java defaults.
                responseBodyBase = gson.fromJson(jsonString, resultType);
            } else {
                responseBodyBase = null;
            }
            // Gson can still return null, for example when the text is the literal JSON null, so
            // the header step is guarded.
            if (responseBodyBase != null) {
                // processResult overwrites the header's result field in place and returns the same
                // object, so this set call keeps the header reference unchanged.
                responseBodyBase.setHeader(processResult(responseBodyBase.getHeader()));
            }
            return responseBodyBase;
        }
        // Reached only for empty input.
        return null;
    }

    /**
     * 根据接口名得到返回数据类
     */
    public static CommonResultBody getResultBodyFromJson(String interfaceName, String jsonString) {
        // Same flow as getResponseBodyFromJson, but for replies typed as CommonResultBody or its
        // subclasses; empty JSON or an unrecognised interfaceName both give null.
        if (!StringUtil.isEmpty(jsonString)) {
            CommonResultBody commonResultBody;
            Gson gson = new Gson();
            Type resultType = null;
            // This branch matches two names at once; many names here parse into the base
            // CommonResultBody itself, so callers can read only what that base type declares.
            if ("F00.00.01.33".equals(interfaceName) || "F00.00.01.14".equals(interfaceName)) {//黑名单操作, 发送聊天消息
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.13".equals(interfaceName)) {//会话窗口添加好友
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.32".equals(interfaceName)) {//更新好友备注
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.27".equals(interfaceName)) {//加入黑名单
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.17".equals(interfaceName)) { //修改密码
                resultType = new TypeToken<UpdatePasswordBody>() {
                }.getType();
            } else if ("F00.00.01.59".equals(interfaceName)) { //更改关注状态
                resultType = new TypeToken<FocusActionBody>() {
                }.getType();
            } else if ("F00.00.01.05".equals(interfaceName)) { //完善用户资料
                resultType = new TypeToken<CompleteUserInfoResultBody>() {
                }.getType();
            } else if ("F00.00.01.08".equals(interfaceName)) { //查看其他用户资料
                resultType = new TypeToken<OtherUserBody>() {
                }.getType();
            } else if ("F00.00.01.06".equals(interfaceName)) {//摇一摇获取在线用户
                resultType = new TypeToken<ShakingResultBody>() {
                }.getType();
            } else if ("F00.00.01.51".equals(interfaceName)) { //根据uid获取用户信息
                resultType = new TypeToken<UserBody>() {
                }.getType();
            } else if ("F00.00.01.04".equals(interfaceName)) {//用户登录
                resultType = new TypeToken<UserBody>() {
                }.getType();
            } else if ("F00.00.01.02".equals(interfaceName)) { //意见反馈
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.03".equals(interfaceName)) {//第三方登录
                // Third-party login maps to RegistResultBody rather than the UserBody used for
                // ordinary login.
                resultType = new TypeToken<RegistResultBody>() {
                }.getType();
            } else if ("F00.00.01.19".equals(interfaceName)) {
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.69".equals(interfaceName)) { //获取照片墙的评论就是照片评论
                resultType = new TypeToken<WhisperCommentBody>() {
                }.getType();
            } else if ("F00.00.01.78".equals(interfaceName)) { //根据评论id获取评论回复
                resultType = new TypeToken<WhisperCommentReplyBody>() {
                }.getType();
            } else if ("F00.00.01.73".equals(interfaceName)) { // 上传资料/照片 更新头像
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.62".equals(interfaceName)) { // 获取好友在线状态 好友列表动态显示
                resultType = new TypeToken<FriendStatusBody>() {
                }.getType();
            } else if ("F00.00.01.84".equals(interfaceName)) { // 提示信息回执改为已读
                resultType = new TypeToken<WhisperHandleNoticeBody>() {
                }.getType();
            } else if ("F00.00.01.97".equals(interfaceName)) { // 首页banner广告
                resultType = new TypeToken<BannerBody>() {
                }.getType();
            } else if ("F00.00.01.102".equals(interfaceName)) { // 获取用户信息
                resultType = new TypeToken<PushUserDetailBody>() {
                }.getType();
            } else if ("F00.00.01.36".equals(interfaceName)) { // 设置推送消息
                resultType = new TypeToken<MsgNotificationSetBody>() {
                }.getType();
            } else if ("F00.00.01.35".equals(interfaceName)) { // 离线
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.26".equals(interfaceName)) { //获取最新App软件信息
                resultType = new TypeToken<SoftVoBody>() {
                }.getType();
            } else if ("F00.00.01.101".equals(interfaceName)) { // 更改用户昵称或者用户头像
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.88".equals(interfaceName)) { // 更改用户的最近位置
                resultType = new TypeToken<UploadLBSBody>() {
                }.getType();
            } else if ("F00.00.01.52".equals(interfaceName)) {
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            } else if ("F00.00.01.53".equals(interfaceName)) {
                resultType = new TypeToken<CommonResultBody>() {
                }.getType();
            }

            // As in the method above, no match leaves the result null, and malformed JSON throws
            // from fromJson.
            if (resultType != null) {
                commonResultBody = gson.fromJson(jsonString, resultType);


            } else {
                commonResultBody = null;

            }
            // Guarded because fromJson can return null; processResult updates the header object in
            // place.
            if (commonResultBody != null) {
                commonResultBody.setHeader(processResult(commonResultBody.getHeader()));

            }
            return commonResultBody;


        }
        return null;
    }

    /**
     * 根据UserVo获取完善个人信息BodyMap
     */
    public static HashMap<String, String> getCompleteUserInfoBodyMap(UserVo userVo) {
        // userVo must not be null, since each getter is called without a check. Only non-empty
        // fields enter the map: a user with nickname Tom and every other field empty gives
        // {nickname=Tom}, and only that key is sent.
        HashMap<String, String> map = new HashMap<>();
        if (!StringUtil.isEmpty(userVo.getBirthday())) {
            map.put("birthday", userVo.getBirthday());
        }
        if (!StringUtil.isEmpty(userVo.getNickname())) {
            map.put("nickname", userVo.getNickname());
        }
        if (!StringUtil.isEmpty(userVo.getSign())) {
            // The sign value is sent under the key remarks; the other three keys match their
            // getter names.
            map.put("remarks", userVo.getSign());
        }
        if (!StringUtil.isEmpty(userVo.getSex())) {
            map.put("sex", userVo.getSex());
        }
        return map;
    }

    /**
     * 根据返回JSON字符串得到UploadUserPhotoResultVo
     */
    public static UploadUserPhotoResultVo getUploadUserPhotoResultFromJson(String jsonString) {
        // Unlike the lookup methods, this result gets no processResult header step; an empty reply
        // gives null.
        UploadUserPhotoResultVo uploadUserPhotoResultVo;
        if (!StringUtil.isEmpty(jsonString)) {
            Gson gson = new Gson();
            Type resultType = new TypeToken<UploadUserPhotoResultVo>() {
            }.getType();
            // Malformed text makes Gson throw here rather than return null.
            uploadUserPhotoResultVo = gson.fromJson(jsonString, resultType);
        } else {
            uploadUserPhotoResultVo = null;
        }
        return uploadUserPhotoResultVo;
    }

    /**
     * 根据json得到最近来访人员列表
     */
    public static VisitPersonBody getVisitPersonListFromJson(String jsonString) {
        // This is the only fixed-type helper that also runs its header through processResult,
        // matching the two lookup methods.
        if (!StringUtil.isEmpty(jsonString)) {
            Gson gson = new Gson();
            Type resultType = new TypeToken<VisitPersonBody>() {
            }.getType();
            VisitPersonBody recentVisitPersonBody = gson.fromJson(jsonString, resultType);
            // fromJson can return null for a literal JSON null, so the header is touched only on a
            // real object.
            if (recentVisitPersonBody != null) {
                recentVisitPersonBody.setHeader(processResult(recentVisitPersonBody.getHeader()));
            }
            return recentVisitPersonBody;
        }
        return null;
    }

    /**
     * 根据json得到PushMessageVo
     */
    public static PushMessageVo getPushMessageVoFromJson(String jsonString) {
        // PushMessageVo and XmppMessageVo below are parsed as they are, with no header handling;
        // empty text gives null and malformed text makes Gson throw.
        PushMessageVo pushMessageVo;
        if (!StringUtil.isEmpty(jsonString)) {
            Gson gson = new Gson();
            Type resultType = new TypeToken<PushMessageVo>() {
            }.getType();
            pushMessageVo = gson.fromJson(jsonString, resultType);
        } else {
            pushMessageVo = null;
        }
        return pushMessageVo;
    }

    /**
     * 根据json得到XmppMessageVo
     */
    public static XmppMessageVo getXmppMessageVoFromJson(String jsonString) {
        XmppMessageVo xmppMessageVo;
        if (!StringUtil.isEmpty(jsonString)) {
            Gson gson = new Gson();
            Type resultType = new TypeToken<XmppMessageVo>() {
            }.getType();
            // Parsed by the same steps as getPushMessageVoFromJson, differing only in the captured
            // target type.
            xmppMessageVo = gson.fromJson(jsonString, resultType);
        } else {
            xmppMessageVo = null;
        }
        return xmppMessageVo;
    }
}
