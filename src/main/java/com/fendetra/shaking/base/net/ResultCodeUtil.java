/*
 * Turns a server result code, read as a string from ResultHeaderVo.getResult(), into a Chinese tip
 * for the user. Each known code is a named constant. A lazily created single instance exposes
 * getCommonResult, which compares the code with each constant in turn and returns the matching
 * tip. On success it returns the code "1" itself rather than a message, so callers can tell
 * success apart by comparing the return value with SUCESS. A null header, an empty result or any
 * unmatched code all give the generic "request failed" tip.
 */
package com.fendetra.shaking.base.net;

import com.fendetra.shaking.utils.StringUtil;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;

public class ResultCodeUtil {

	/**
	 * This is the only non-negative code. getCommonResult hands it back unchanged instead of
	 * giving a message.
	 */
	public static final String SUCESS = "1";
	/**
	 * Codes -1 to -5 all map to the same generic "invalid request" tip. That tip differs from the
	 * default "request failed" text.
	 */
	public static final String REQUEST_XML_ERROR = "-1";
	public static final String REQUEST_TYPE_ERROR = "-2";
	public static final String REQUEST_EXEC_ERROR = "-3";
	public static final String REQUEST_USERID_ERROR = "-4";
	public static final String REQUEST_PARAM_TYPE_EMPTY = "-5";
	public static final String REQUEST_USER_NOT_EXISTS = "-6";
	public static final String REQUEST_FRIENDID_ERROR = "-7";
	public static final String REQUEST_TIMES_USED = "-8";
	public static final String REQUEST_CANNOT_READ = "-9";
	public static final String REQUEST_PRODUCTID_ERROR = "-10";
	public static final String REQUEST_CONSUMETYPE_ERROR = "-11";
	public static final String REQUEST_PRODUCT_MONEY_ERROR = "-12";
	public static final String REQUEST_SEND_TYPE_ERROR = "-13";
	public static final String REQUEST_PAY_TYPE_ERROR = "-14";
	public static final String REQUEST_OLDPSW_ERROR = "-15";
	public static final String REQUEST_NEWPSW_ERROR = "-16";
	public static final String REQUEST_ORDERID_ERROR = "-17";
	public static final String REQUEST_SIGN_ERROR = "-18";
	public static final String REQUEST_PAY_RESULT_ERROR = "-19";
	public static final String REQUEST_ACCOUNT_NOT_ENOUGH = "-20";
	public static final String REQUEST_ACCOUNT_ERROR = "-21";
	public static final String REQUEST_PHOTO_COUNT_ERROR = "-22";
	public static final String REQUEST_PHOTO_NOT_EXISTS_ERROR = "-23";
	public static final String REQUEST_QUERY_TYPE_ERROR = "-24";
	public static final String REQUEST_NEED_5_POINT = "-25";
	public static final String REQUEST_NEED_FINISHED_INFO = "-26";
	public static final String REQUEST_HAD_ACCUSATION = "-27";
	public static final String REQUEST_CANNOT_SEND_MESSAGE = "-28";
	public static final String REQUEST_USER_DELETE = "-29";
	public static final String REQUEST_SEX_ERROR = "-30";
	public static final String REQUEST_REPORT_TYPE_ERROR = "-31";
	public static final String REQUEST_ADDBLACK_TYPE_ERROR = "-32";
	public static final String REQUEST_PAY_MONEY_ERROR = "-33";
	public static final String REQUEST_HAD_OPINION = "-34";
	public static final String REQUEST_OPINION_TYPE_ERROR = "-35";
	public static final String REQUEST_PID_ERROR = "-36";
	public static final String REQUEST_PASSWORD_ERROR = "-37";
	public static final String REQUEST_MOBILE_ERROR = "-38";
	public static final String REQUEST_TOKEN_CHECK_ERROR = "-39";
	public static final String REQUEST_OPENID_EMPTY = "-40";
	public static final String REQUEST_TOKEN_EMPTY = "-41";
	public static final String REQUEST_APP_TYPE_ERROR = "-42";
	public static final String REQUEST_FRIEND_IN_BLACKE_LIST = "-43";
	public static final String REQUEST_OPENID_HAD_BOUND = "-44";
	public static final String REQUEST_MOBILE_HAD_BOUND_BYOTHERS = "-45";
	/**
	 * The numbering skips values. -46 to -50, -52, -53 and -55 have no constant, so a server
	 * sending them gets the default failure tip.
	 */
	public static final String REQUEST_CODE_ERROR = "-51";
	public static final String REQUEST_SRC_ERROR = "-54";
	public static final String REQUEST_MOBILE_REGISTERED = "-56";
	public static final String REQUEST_MOBILE_CHECK_OUTTIME = "-57";
	public static final String REQUEST_MOBILE_CHECKED = "-58";
	public static final String REQUEST_TOKEN_OUTTIME = "-59";
	public static final String REQUEST_REQUEST_NO_ACCESS = "-60";
	public static final String REQUEST_REQUEST_WUID_ERROR = "-61";
	public static final String REQUEST_REQUEST_WID_ERROR = "-62";
	public static final String REQUEST_REQUEST_WHISPER_REIVIEWED = "-63";
	public static final String REQUEST_REQUEST_CONTENT_ERROR = "-64";
	public static final String REQUEST_REQUEST_WHISPER_DELED = "-65";
	public static final String REQUEST_REQUEST_WHISPER_CONTENT_SEXY = "-66";
	public static final String REQUEST_REQUEST_WHISPER_DID_ERROR = "-67";
	public static final String REQUEST_REQUEST_WHISPER_DUID_ERROR = "-68";
	public static final String REQUEST_REQUEST_WHISPER_SUBJECTID_ERROR = "-69";
	public static final String REQUEST_REQUEST_NOTICE_ID_ERROR = "-70";
	public static final String REQUEST_YAOJIANG_TIMES_EMPTY = "-71";
	public static final String REQUEST_PERMISSION_RESTRICTS = "-72";
	public static final String REQUEST_WHISPER_CONTENT_EMPTY = "-73";
	/**
	 * Not-logged-in is the one code outside the -1 to -73 range.
	 */
	public static final String REQUEST_NOT_LOGIN = "-199";

	/**
	 * Created on the first getInstance call and reused after that. The class holds no other state,
	 * so every call to getCommonResult depends only on its argument.
	 */
	private static ResultCodeUtil instance;

	/**
	 * The first call builds the object and later calls return the same one.
	 */
	public static ResultCodeUtil getInstance() {
		if (instance == null) {
			instance = new ResultCodeUtil();
		}
		return instance;
	}

	/**
	 * Matching uses exact String.equals, so "-06" or " -6" with a space match no constant and fall
	 * through to the default tip.
	 */
	public String getCommonResult(ResultHeaderVo resultVo) {
		// This default is kept when resultVo is null, when its result is empty, or when no branch
		// below matches.
		String result_tip = "请求失败";
		// The null check comes first, so getResult is never called on a null header.
		if (resultVo != null && !StringUtil.isEmpty(resultVo.getResult())) {
			String result = resultVo.getResult();
			// For example, a result of "1" returns "1", while "-6" returns the "user does not
			// exist" tip.
			if (SUCESS.equals(result)) {
				result_tip = SUCESS;
			} else if (REQUEST_XML_ERROR.equals(result)) {
				// Thirteen codes share this generic tip: -1 to -5, -7, -10, -11, -12, -14, -17,
				// -24 and -61.
				result_tip = "无效请求";
			} else if (REQUEST_TYPE_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_EXEC_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_USERID_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_PARAM_TYPE_EMPTY.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_USER_NOT_EXISTS.equals(result)) {
				result_tip = "用户不存在";
			} else if (REQUEST_FRIENDID_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_TIMES_USED.equals(result)) {
				// -8 says the day's shake chances are used up and to try again tomorrow.
				result_tip = "摇摇机会用完啦,明天继续吧";
			} else if (REQUEST_CANNOT_READ.equals(result)) {
				// -9 says a first-time contact cannot read the letter.
				result_tip = "初次联系人不能看信";
			} else if (REQUEST_PRODUCTID_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_CONSUMETYPE_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_PRODUCT_MONEY_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_SEND_TYPE_ERROR.equals(result)) {
				result_tip = "领取类型错误";
			} else if (REQUEST_PAY_TYPE_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_OLDPSW_ERROR.equals(result)) {
				// -15 and -16 separate a wrong old password from a badly formed new one.
				result_tip = "旧密码错误";
			} else if (REQUEST_NEWPSW_ERROR.equals(result)) {
				result_tip = "新密码格式错误";
			} else if (REQUEST_ORDERID_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_SIGN_ERROR.equals(result)) {
				result_tip = "签名错误";
			} else if (REQUEST_PAY_RESULT_ERROR.equals(result)) {
				result_tip = "支付结果错误";
			} else if (REQUEST_ACCOUNT_NOT_ENOUGH.equals(result)) {
				result_tip = "账户余额不足";
			} else if (REQUEST_ACCOUNT_ERROR.equals(result)) {
				result_tip = "余额错误";
			} else if (REQUEST_PHOTO_COUNT_ERROR.equals(result)) {
				// -22 reports that fewer than five photos exist.
				result_tip = "照片数量小于5张";
			} else if (REQUEST_PHOTO_NOT_EXISTS_ERROR.equals(result)) {
				result_tip = "照片不存在";
			} else if (REQUEST_QUERY_TYPE_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_NEED_5_POINT.equals(result)) {
				// -25 asks for a five-point rating, and -26 asks the user to complete their
				// profile.
				result_tip = "需要打5分评价";
			} else if (REQUEST_NEED_FINISHED_INFO.equals(result)) {
				result_tip = "需要完善个人资料";
			} else if (REQUEST_HAD_ACCUSATION.equals(result)) {
				result_tip = "你已经举报过，请勿重复举报";
			} else if (REQUEST_CANNOT_SEND_MESSAGE.equals(result)) {
				// -28 means the user is muted, and -29 means the account is banned.
				result_tip = "您已被禁言";
			} else if (REQUEST_USER_DELETE.equals(result)) {
				result_tip = "已被封号";
			} else if (REQUEST_SEX_ERROR.equals(result)) {
				result_tip = "请求性别错误";
			} else if (REQUEST_REPORT_TYPE_ERROR.equals(result)) {
				result_tip = "举报类型错误";
			} else if (REQUEST_ADDBLACK_TYPE_ERROR.equals(result)) {
				result_tip = "加黑类型错误";
			} else if (REQUEST_PAY_MONEY_ERROR.equals(result)) {
				result_tip = "充值金额错误";
			} else if (REQUEST_HAD_OPINION.equals(result)) {
				result_tip = "已评价";
			} else if (REQUEST_OPINION_TYPE_ERROR.equals(result)) {
				result_tip = "评价类型错误";
			} else if (REQUEST_PID_ERROR.equals(result)) {
				result_tip = "照片ID错误";
			} else if (REQUEST_PASSWORD_ERROR.equals(result)) {
				result_tip = "密码错误";
			} else if (REQUEST_MOBILE_ERROR.equals(result)) {
				result_tip = "手机号错误";
			} else if (REQUEST_TOKEN_CHECK_ERROR.equals(result)) {
				// Codes -39 to -42 cover third-party login: token check failure, empty OPENID,
				// empty token and a wrong third-party type.
				result_tip = "第三方TOKEN鉴权失败";
			} else if (REQUEST_OPENID_EMPTY.equals(result)) {
				result_tip = "OPENID为空";
			} else if (REQUEST_TOKEN_EMPTY.equals(result)) {
				result_tip = "TOKEN为空";
			} else if (REQUEST_APP_TYPE_ERROR.equals(result)) {
				result_tip = "第三方类型错误";
			} else if (REQUEST_FRIEND_IN_BLACKE_LIST.equals(result)) {
				// -43 returns a tip saying the other party's account is banned.
				result_tip = "对方已封号";
			} else if (REQUEST_OPENID_HAD_BOUND.equals(result)) {
				// -44 and -45 cover binding conflicts, where this account already has a phone or
				// the phone is bound to another account.
				result_tip = "该帐号已绑定手机";
			} else if (REQUEST_MOBILE_HAD_BOUND_BYOTHERS.equals(result)) {
				result_tip = "该手机已被其他帐号绑定";
			} else if (REQUEST_CODE_ERROR.equals(result)) {
				result_tip = "验证码错误";
			} else if (REQUEST_SRC_ERROR.equals(result)) {
				result_tip = "来源错误";
			} else if (REQUEST_MOBILE_REGISTERED.equals(result)) {
				result_tip = "手机已注册";
			} else if (REQUEST_MOBILE_CHECK_OUTTIME.equals(result)) {
				// -57 says the daily limit for SMS codes has been reached.
				result_tip = "今天获取短信密码已超过规定条数,请明天再试";
			} else if (REQUEST_MOBILE_CHECKED.equals(result)) {
				result_tip = "已经验证了手机号";
			} else if (REQUEST_TOKEN_OUTTIME.equals(result)) {
				// -59 tells the user the account has logged in on another device and they must
				// sign in again.
				result_tip = "您的帐号已在其他设备登录，请重新登录";
			} else if (REQUEST_REQUEST_NO_ACCESS.equals(result)) {
				result_tip = "无访问权限";
			} else if (REQUEST_REQUEST_WUID_ERROR.equals(result)) {
				result_tip = "无效请求";
			} else if (REQUEST_REQUEST_WID_ERROR.equals(result)) {
				// Codes -62 to -69 report whisper-specific problems, such as an empty ID, already
				// handled, deleted, content violation and empty comment or reply ids.
				result_tip = "悠悠话ID为空";
			} else if (REQUEST_REQUEST_WHISPER_REIVIEWED.equals(result)) {
				result_tip = "该悠悠话已操作过";
			} else if (REQUEST_REQUEST_CONTENT_ERROR.equals(result)) {
				result_tip = "评价内容为空";
			} else if (REQUEST_REQUEST_WHISPER_DELED.equals(result)) {
				result_tip = "已删除";
			} else if (REQUEST_REQUEST_WHISPER_CONTENT_SEXY.equals(result)) {
				result_tip = "悠悠话内容内容违规";
			} else if (REQUEST_REQUEST_WHISPER_DID_ERROR.equals(result)) {
				result_tip = "悠悠话评论id为空";
			} else if (REQUEST_REQUEST_WHISPER_DUID_ERROR.equals(result)) {
				result_tip = "悠悠话被回复人的id为空";
			} else if (REQUEST_REQUEST_WHISPER_SUBJECTID_ERROR.equals(result)) {
				result_tip = "主题ID错误";
			} else if (REQUEST_REQUEST_NOTICE_ID_ERROR.equals(result)) {
				result_tip = "通知ID错误";
			} else if (REQUEST_YAOJIANG_TIMES_EMPTY.equals(result)) {
				// -71 maps to a tip that only names the lottery draw count.
				result_tip = "摇奖次数";
			} else if (REQUEST_PERMISSION_RESTRICTS.equals(result)) {
				result_tip = "权限限制";
			} else if (REQUEST_WHISPER_CONTENT_EMPTY.equals(result)) {
				result_tip = "悠悠话内容为空";
			} else if (REQUEST_NOT_LOGIN.equals(result)) {
				// -199 returns the not-logged-in tip. It is the last branch checked before the
				// default applies.
				result_tip = "尚未登录";
			}
		}

		// This is the single exit. The return value is either the success code "1" or a tip
		// string, and never null.
		return result_tip;
	}
}
