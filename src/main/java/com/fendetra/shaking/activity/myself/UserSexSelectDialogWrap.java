/*
 * Shows a dialog at the bottom of the screen offering man, female or cancel. Picking a sex closes
 * the dialog and passes that option's localized label text to the delegate; cancel only closes it.
 * Each call to showSelectDialog inflates a new view and builds a new dialog, replacing the fields
 * from any earlier call.
 */
package com.fendetra.shaking.activity.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.fendetra.shaking.R;

public class UserSexSelectDialogWrap {
	private Activity context;

	private UserSexSelectDialogWrapDelegate userSexSelectDialogWrapDelegate;

	private AlertDialog dialog;

	private TextView manSexSet;
	private TextView femaleSexSet;
	private TextView cancel;
	
	
	public UserSexSelectDialogWrap(Activity context,UserSexSelectDialogWrapDelegate userSexSelectDialogWrapDelegate) {
		this.context = context;
		this.userSexSelectDialogWrapDelegate = userSexSelectDialogWrapDelegate;
	}

	public static interface UserSexSelectDialogWrapDelegate {
		void showUserSexSelect(String selectSexTip);
	}

	public void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A new view is inflated on every call, so listeners are attached again each time.
		View view = View.inflate(context,R.layout.activity_myself_detail_sex_update_dialog, null);
		
		manSexSet = (TextView) view.findViewById(R.id.user_set_sex_man);
		
		femaleSexSet = (TextView) view.findViewById(R.id.user_set_sex_female);
		
		cancel = (TextView) view.findViewById(R.id.cancel);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDismiss();
			}
		});
		
		manSexSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDismiss();
				// The dialog is closed before the callback, and the delegate receives display text
				// rather than a code.
				userSexSelectDialogWrapDelegate.showUserSexSelect(context.getString(R.string.user_sex_man_tip));
			}
		});
		
		femaleSexSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDismiss();
				userSexSelectDialogWrapDelegate.showUserSexSelect(context.getString(R.string.user_sex_woman_tip));
			}
		});

		dialog = builder.create();
		dialog.show();
		// The custom view is placed into the window after show() and replaces the builder's own
		// content; the window is pinned to the bottom.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 底部显示
		window.setContentView(view);

	}

	private void dialogDismiss() {
		// dialog is null before the first show, and the isShowing check skips dismissing a dialog
		// that is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
