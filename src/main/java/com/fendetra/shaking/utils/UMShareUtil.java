package com.fendetra.shaking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Shares one fixed title, text, link and image to QQ, QZone, WeChat Moments or a WeChat friend
 * through the Umeng social service, and reports the outcome through toasts and the optional
 * callback.
 */
public class UMShareUtil{
	private Context context;
	private UMSocialService mController;
	private String title;
	private String content;
	private String contentUrl;
	private String shareImgUrl;
	
	private ShareUtilCallBack shareUtilCallBack;
	
	/**
	 * The context must be an Activity, because initUMController casts it to Activity when it
	 * registers the QQ handlers.
	 */
	public UMShareUtil(ShareUtilCallBack shareUtilCallBack,Context context,String contentUrl,String title,String content,String shareImgUrl){
		this.shareUtilCallBack = shareUtilCallBack;
		this.context = context;
		this.mController = initUMController(context);
		this.contentUrl = contentUrl;
		this.title = title;
		this.content = content;
		this.shareImgUrl = shareImgUrl;
	}
	
	public interface ShareUtilCallBack{
		void shareStart();
		void shareSuccess();
		void shareCancel();
		void shareFailed();
	}
	
	/**
	 * Type codes: 1 is QQ, 2 is QZone, 3 is WeChat Moments and 4 is a WeChat friend. Any other
	 * value does nothing and fires no callback.
	 */
	public void shareDialogClick(int type){
		if(type == 1){
			startShare(SHARE_MEDIA.QQ);
		}else if(type == 2){
			startShare(SHARE_MEDIA.QZONE);
		}else if(type == 3){
			startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		}else if(type == 4){
			startShare(SHARE_MEDIA.WEIXIN);
		}
	}
	
	/**
	 * Each platform gets its own content object built from the same four fields. A media value not
	 * listed here sets no content but is still posted.
	 */
	public void startShare(SHARE_MEDIA shareMedia){
		UMImage uImg = new UMImage(context,shareImgUrl);
		if(shareMedia == SHARE_MEDIA.QQ){
			QQShareContent qqShareContent = new QQShareContent(uImg);
			qqShareContent.setShareContent(content);
			qqShareContent.setTitle(title);
			qqShareContent.setTargetUrl(contentUrl);
			mController.setShareMedia(qqShareContent);
		}else if(shareMedia == SHARE_MEDIA.QZONE){
			QZoneShareContent qzShareContent = new QZoneShareContent(uImg);
			qzShareContent.setShareContent(content);
			qzShareContent.setTitle(title);
			qzShareContent.setTargetUrl(contentUrl);
			mController.setShareMedia(qzShareContent);
		}else if(shareMedia == SHARE_MEDIA.WEIXIN){
			// The WeChat friend handler is registered here on every share, because
			// initUMController registers only the Moments variant (setToCircle(true)).
			UMWXHandler wxHandler = new UMWXHandler(context,UMShareConfig.wxAppID);
			wxHandler.addToSocialSDK();
			
			WeiXinShareContent weixinContent = new WeiXinShareContent(uImg);
			weixinContent.setShareContent(content);
			weixinContent.setTitle(title);
			weixinContent.setTargetUrl(contentUrl);
			mController.setShareMedia(weixinContent);
		}else if(shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE){
			CircleShareContent circleMedia = new CircleShareContent(uImg);
			circleMedia.setShareContent(content);
			circleMedia.setTitle(title);
			circleMedia.setTargetUrl(contentUrl);
			mController.setShareMedia(circleMedia);
		}
		SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener(){
			@Override
			public void onStart() {
				if(shareUtilCallBack != null){
					shareUtilCallBack.shareStart();
				}
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// 200 means success and 40000 means cancelled. Every other code counts as a
				// failure; -101 also adds a not-authorized text to the failure toast.
				if (eCode == 200) {
					Toast.makeText(context,"分享成功.", Toast.LENGTH_SHORT).show();
					if(shareUtilCallBack != null){
						shareUtilCallBack.shareSuccess();
					}
				} else if (eCode == 40000) {
					Toast.makeText(context,"分享取消.", Toast.LENGTH_SHORT).show();
					if(shareUtilCallBack != null){
						shareUtilCallBack.shareCancel();
					}
				} else {
					String eMsg = "";
		            if (eCode == -101) {
		                eMsg = "没有授权";
		            }
					if(shareUtilCallBack != null){
						shareUtilCallBack.shareFailed();
					}
					Toast.makeText(context,"分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
				}
			}
		};
		mController.postShare(context, shareMedia, shareListener);
    }
	
    /**
     * 初始化 友盟 SDK
     */
    public static UMSocialService initUMController(Context context){
    	UMSocialService mController = null;
    	if(null == mController){
    		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
    	}
    	UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, UMShareConfig.qqAppID, UMShareConfig.qqAppKey);
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context, UMShareConfig.qqAppID, UMShareConfig.qqAppKey);
		qZoneSsoHandler.addToSocialSDK();
		
		UMWXHandler wxCircleHandler = new UMWXHandler(context, UMShareConfig.wxAppID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		return mController;
	}
    
    /**
     * The host Activity's onActivityResult must forward here so that an SSO login can finish. A
     * request code with no registered handler is ignored.
     */
    public void initActivityResultSsoHandler(int requestCode,int resultCode,Intent data){
    	/**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
