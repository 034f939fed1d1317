// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Share service stand-in: there is no share platform here, so postShare reports success (200) to
 * the listener, on the main thread after the call returns, as the SDK does.
 */
public class UMSocialService {
	private static final String TAG = "UMSocialService";
	/** 分享成功 */
	public static final int SUCCESS = 200;

	private final SocializeEntity entity;
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor, RequestType requestType) {
		this.entity = new SocializeEntity(descriptor, requestType);
	}

	public void setShareMedia(BaseShareContent shareMedia) {
		this.shareMedia = shareMedia;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/**
	 * Nothing is shared: the listener always gets 200, while the SDK sends the content to the
	 * platform and passes on the real result code.
	 */
	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		final BaseShareContent content = shareMedia;
		if (listener != null) {
			listener.onStart();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "share to " + platform + ": " + (content == null ? "(no content)" : content.toString()));
				if (listener != null) {
					listener.onComplete(platform, SUCCESS, entity);
				}
			}
		});
	}
}
