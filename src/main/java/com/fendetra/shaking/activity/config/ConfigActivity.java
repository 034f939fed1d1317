/*
 * Settings screen that fills six existing rows with an icon and a label, routes taps to the
 * matching screen, and offers a logout row. onCreate loads the label array and the prefs helper
 * before building the rows, because initItemView reads itemNames by index. Each tap reaches
 * clickEvent, which maps the row id to an activity start or to the logout confirmation. Confirming
 * logout clears the saved login info and finishes this activity.
 */
package com.fendetra.shaking.activity.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.user.UserLoginInfoSaveUtil;

public class ConfigActivity extends TopBarBaseActivity {
		
	private String[] itemNames;
	private UserInfoPreUtil prefUtil;

	/**
	 * iconIds, itemIds and the activity_config_names array are matched by index, so entry i of
	 * each describes one row; the names array needs at least six entries, or initItemView throws
	 * an index exception.
	 */
	private int[] iconIds = {R.drawable.yoyo_settting_email,R.drawable.yoyo_setting_psw,R.drawable.yoyo_setting_blacklist,
			R.drawable.yoyo_setting_foucs_person,R.drawable.yoyo_setting_suggest,R.drawable.yoyo_setting_about};
	private int[] itemIds = {R.id.item1,R.id.item2,R.id.item3,R.id.item_focus,R.id.item4,R.id.item5};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initData();
		this.initItemView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_config;
	}

	@Override
	protected String getViewTitle() {
		return this.getResources().getString(R.string.activity_config_view_title);
	}
	
	private void initData(){
		this.itemNames = this.getResources().getStringArray(R.array.activity_config_names);
		prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
	}

	/**
	 * Looks up a row already in the activity layout rather than inflating one, sets its icon and
	 * name, and makes a click pass the row id to clickEvent; itemid is final so the listener can
	 * capture it.
	 */
	private View getItemView(final int itemid, int iconId, String itemName){
		View itemView = this.findViewById(itemid);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.item_icon);
		iconView.setImageResource(iconId);
		TextView nameView = (TextView) itemView.findViewById(R.id.item_name);
		nameView.setText(itemName);
		
		itemView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					clickEvent(itemid);
			}
			
		});
		
		return itemView;
	}
	
	private void initItemView(){
		
		for(int i = 0; i < this.itemIds.length; i++){
			this.getItemView(this.itemIds[i], this.iconIds[i], this.itemNames[i]);
		}
		
		// Runs after the rows are filled because it reaches into the same row views.
		this.setDividerViewHidden();
		
		View quitView = this.findViewById(R.id.quit_item);
		quitView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clickEvent(R.id.quit_item);
			}
			
		});
	}
	
	
	private void setDividerViewHidden(){
		
		// Only the focus row has its divider hidden; adding ids here hides more.
		int[] noDividerItem = {R.id.item_focus};
		for(int i = 0; i < noDividerItem.length ; i++){
			TextView v = (TextView) this.findViewById(noDividerItem[i]).findViewById(R.id.divider);
			v.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Ids not listed in the switch are ignored; item_focus sits between item3 and item4 in both
	 * arrays and in this switch.
	 */
	protected void clickEvent(int itemid) {
		switch(itemid){
		case R.id.item1:
			this.startActivity(new Intent(this.getApplicationContext(), MsgNotificationSetActivity.class));
			break;
		case R.id.item2:
			this.startActivity(new Intent(this.getApplicationContext(), UserUpdatePasswordActivity.class));
			break;
		case R.id.item3:
			this.startActivity(new Intent(this.getApplicationContext(), MyBlackListActivity.class));
			break;
		case R.id.item_focus:
			this.startActivity(new Intent(this.getApplicationContext(), FocusPersonActivity.class));
			break;
		case R.id.item4:
			this.startActivity(new Intent(this.getApplicationContext(), UserFeedbackActivity.class));
			break;
		case R.id.item5:
			this.startActivity(new Intent(this.getApplicationContext(), ShakeSettingAboutActivity.class));
			break;
		case R.id.quit_item:
			alertLogoutDialog();
			break;
		}
		
	}

	private void alertLogoutDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.activity_shake_setting_logout_dialog_title);
		builder.setMessage(R.string.activity_shake_setting_logout_dialog_msg);
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				dialog.cancel();
			}
		});
		
		builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				// Saved login info is cleared before the activity finishes, so the session data is
				// gone when the screen closes.
				UserLoginInfoSaveUtil.clearUserLoginInfo(prefUtil,getApplicationContext());
				ConfigActivity.this.finish();
			}
		});
		builder.show();
	}

}
