/*
 * Stores a logged-in user's profile, session and chat settings in UserInfoPreUtil, registers the
 * push alias and topic, and starts the XMPP listener, while clearUserLoginInfo undoes these steps.
 * The ServiceManager is held in a static field shared by both methods, so one instance lives
 * across logins and logouts.
 */
package com.fendetra.shaking.utils.user;

import android.content.Context;

import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.xmpp.ServiceManager;
import com.xiaomi.mipush.sdk.MiPushClient;

public class UserLoginInfoSaveUtil {

	private static ServiceManager serviceManager = null;
	
	public static void saveUserLoginInfo(UserVo userVo,String telPhone,String pwd,UserInfoPreUtil userInfoPreUtils,Context ctx){
		userInfoPreUtils.setIsLogin(true);
		userInfoPreUtils.setSpUserAccessToken(userVo.getToken());
		userInfoPreUtils.setSpUserAccessId(userVo.getUserid());
		userInfoPreUtils.setSpUserPhotoUrl(userVo.getPhoto());
		userInfoPreUtils.setSpUserShakeTimes(userVo.getTimes());
		userInfoPreUtils.setSpUserName(userVo.getNickname());
		userInfoPreUtils.setSpUserSex(userVo.getSex());
		userInfoPreUtils.setSpUserAge(userVo.getBirthday());
		userInfoPreUtils.setSpUserCity_1(userVo.getCity_1());
		userInfoPreUtils.setSpUserCity_2(userVo.getCity_2());
		userInfoPreUtils.setSpUserRegsitTime(userVo.getCreatetime());
		//设置接受通知总数量
		userInfoPreUtils.setSpUserRecevierNoticeNum(userVo.getNewnum());
		//xmpp 协议参数注入
		userInfoPreUtils.setSpXmppHost(userVo.getHost());
		// Port must be a numeric string; otherwise parseInt throws, the values stored above stay
		// written and everything after is skipped.
		userInfoPreUtils.setSpXmppPort(Integer.parseInt(userVo.getPort()));
		//设置是否动态数据更新
		userInfoPreUtils.enableUpdateDiscoverFocusTrends();
		userInfoPreUtils.enableUpdateMyselfView();
		
		//设置是否拒絕聊天
		String refuseFlag = "1";
		// Only "0" keeps chat open; null or any other value stores "1".
		if("0".equals(userVo.getRefuse())){
			refuseFlag = "0";
		}
		userInfoPreUtils.setSpUserChatRefuseStatus(refuseFlag);
		
		//小米推送
		if(Global.isMiPushStart){
			MiPushClient.setAlias(ctx, userVo.getUserid(), null);
			MiPushClient.subscribe(ctx, "yoyo001", null);
		}
		
		//开启xmpp 消息监听
		if(serviceManager==null){
			serviceManager = new ServiceManager(ctx);
			serviceManager.startService();
		}else{
			//reset service
			serviceManager.stopService();
			serviceManager.startService();
		}
		//保存账户 以及密码
		userInfoPreUtils.setSpUserPhoneNumber(telPhone);
		userInfoPreUtils.setSpUserLoginPwd(pwd);
		
		userInfoPreUtils.setSpUserSignature(userVo.getSign());
	}
	
	public static void clearUserLoginInfo(UserInfoPreUtil userInfoPreUtils,Context ctx){
		
		//小米推送
		String userId = userInfoPreUtils.getSpUserAccessId();
		if(!StringUtil.isEmpty(userId)){
			MiPushClient.unsetAlias(ctx, userId, null);
		}
		
		//关闭xmpp 消息监听
		if(serviceManager!=null){
			// The stopped manager stays in the field, so the next login takes the restart branch.
			serviceManager.stopService();
		}
		
		userInfoPreUtils.clearSpUserInfo();
		userInfoPreUtils.disableUpdateDiscoverFocusTrends();
		userInfoPreUtils.disableUpdateMyselfView();
	}
	
}
