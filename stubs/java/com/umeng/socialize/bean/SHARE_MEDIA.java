// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

/**
 * 分享平台
 */
public enum SHARE_MEDIA {
	/**
	 * Only four platforms exist here; the SDK has more, such as SINA.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
