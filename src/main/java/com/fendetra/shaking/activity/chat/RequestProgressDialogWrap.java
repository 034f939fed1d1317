package com.fendetra.shaking.activity.chat;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求时的进度对话框；show/dismiss 接受null（不带对话框的请求）
 */
public class RequestProgressDialogWrap {

	public static ProgressDialog createProgressDialog(Context context, int msgResId) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(msgResId));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	public static void showProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				// 宿主界面已关闭或不是Activity
				e.printStackTrace();
			}
		}
	}

	public static void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
