/*
 * Shows a bottom sheet of four share targets and hands the chosen one to UMShareUtil as a number
 * from 1 to 4. The dialog builds its UMShareUtil with the share content up front. Only a
 * successful share is passed on to the caller's ShareCallBack; start, cancel and failure are
 * ignored.
 */
package com.fendetra.shaking.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fendetra.shaking.R;
import com.fendetra.shaking.global.Global;

/**
 * 分享对话框：QQ、QQ空间、微信朋友圈、微信好友，经由UMShareUtil分享
 * context需为Activity（UMShareUtil注册QQ授权时需要）
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private UMShareUtil umShareUtil;
	private ShareCallBack shareCallBack;

	public interface ShareCallBack {
		void shareSuccess();
	}

	public ShareDialog(Context context, ShareCallBack shareCallBack, String contentUrl, String title, String content, String imgUrl) {
		super(context, R.style.MyShareDialog);
		this.shareCallBack = shareCallBack;
		this.umShareUtil = new UMShareUtil(new ShareUtilCallBackImpl(), context, contentUrl, title, content, imgUrl);

		View view = LayoutInflater.from(context).inflate(R.layout.share_window, null);
		view.findViewById(R.id.share1).setOnClickListener(this);
		view.findViewById(R.id.share2).setOnClickListener(this);
		view.findViewById(R.id.share3).setOnClickListener(this);
		view.findViewById(R.id.share4).setOnClickListener(this);
		view.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
		setContentView(view);
		setCanceledOnTouchOutside(true);

		// 底部弹出，宽度占满屏幕
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width comes from Global.SCREEN_WIDTH, so the sheet spans the screen as long as that
			// value is set.
			lp.width = Global.SCREEN_WIDTH;
			window.setAttributes(lp);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Stays 0 for the cancel button or any other view, which only closes the dialog.
		int type = 0;
		if (id == R.id.share1) {
			type = 1;// QQ
		} else if (id == R.id.share2) {
			type = 2;// QQ空间
		} else if (id == R.id.share3) {
			type = 3;// 微信朋友圈
		} else if (id == R.id.share4) {
			type = 4;// 微信好友
		}
		// The dialog is dismissed before the share starts, whichever button was pressed.
		dismiss();
		if (type != 0) {
			umShareUtil.shareDialogClick(type);
		}
	}

	/**
	 * 宿主Activity的onActivityResult需转发到这里，完成SSO授权
	 */
	public void initActivityResultSsoHandler(int requestCode, int resultCode, Intent data) {
		umShareUtil.initActivityResultSsoHandler(requestCode, resultCode, data);
	}

	private class ShareUtilCallBackImpl implements UMShareUtil.ShareUtilCallBack {
		@Override
		public void shareStart() {
		}

		@Override
		public void shareSuccess() {
			// The caller's callback may be null, in which case success is dropped.
			if (shareCallBack != null) {
				shareCallBack.shareSuccess();
			}
		}

		@Override
		public void shareCancel() {
		}

		@Override
		public void shareFailed() {
		}
	}
}
