/*
 * Shows a reusable prompt dialog over a given activity, with login, register and cancel buttons.
 * The first showLoginDialog call builds the dialog, shows it, then resizes its window and installs
 * a custom content view. Later calls only swap the message text and show the same dialog again.
 * Each action button starts its target activity and then dismisses the dialog, and the instance is
 * kept for reuse.
 */
package com.fendetra.shaking.activity.userguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendetra.shaking.R;

public class UserLoginDialogWrap {
	private Activity context;
	private AlertDialog dialog;

	public UserLoginDialogWrap(Activity context) {
		this.context = context;
	}

	public void showLoginDialog(int messageId) {
		if (dialog == null) {
			// The window is resized and given its custom content only after show(), once the
			// AlertDialog has set up its own window content; the custom view then replaces that
			// content.
			dialog = generateLoginDialog();
			dialog.show();
			setDialoglayout();
			setDialogContentView(messageId);
		} else {
			// On reuse, only the message changes; if the view cannot be found, the previous text
			// stays.
			TextView messageTextView = (TextView) dialog.findViewById(R.id.login_dialog_message);
			if (messageTextView != null) {
				messageTextView.setText(messageId);
			}
			dialog.show();
		}
	}

	/**
	 * 生成dialog
	 */
	private AlertDialog generateLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		return builder.create();
	}

	private void setDialoglayout() {
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 计算需要的精确值.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.login_dialog_padding_left_and_right);

		// The width is the screen width minus the padding dimension; for example, a 1080 px screen
		// with 60 px padding gives a 1020 px dialog. Clearing FLAG_DIM_BEHIND keeps the activity
		// behind the dialog from being darkened.
		lp.width = display.getWidth() - padding;
		lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 登录注册提示弹框界面
	 * @param messageId 提示语id
	 */
	@SuppressLint("InflateParams")
	private void setDialogContentView(int messageId) {
		// 根据配置文件来生成布局。
		View view = View.inflate(context, R.layout.activity_user_login_dialog, null);

		TextView messageTextView = (TextView) view.findViewById(R.id.login_dialog_message);
		messageTextView.setText(messageId);

		Button loginBtn = (Button) view.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, LoginActivity.class));
				dialogDismiss();
			}
		});

		Button registBtn = (Button) view.findViewById(R.id.regist_btn);
		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, RegistActivity.class));
				dialogDismiss();
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.cancel_dialog_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDismiss();
			}
		});
		dialog.getWindow().setContentView(view);
	}

	private void dialogDismiss() {
		// The guard makes a dismiss on a dialog that is not showing do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
