/*
 * Lists the users the current user follows, each of whom can be unfollowed from the row or after
 * visiting their profile. The refreshing-list base class is given a request type, the list that
 * backs the rows through getViewListData, and row creation and binding by position. Unfollowing
 * goes through FocusPersonWrap, whose callback updates a stored friend's focus level and removes
 * the row. A profile screen that returns ifFocus 0 also removes the row.
 */
package com.fendetra.shaking.activity.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.RefreshingListBaseActivity;
import com.fendetra.shaking.activity.chat.WrapParams;
import com.fendetra.shaking.activity.discover.FocusPersonWrap;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.focusvo.FocusActionVo;
import com.fendetra.shaking.vo.focusvo.FocusPersonVo;
import com.fendetra.shaking.widget.CircleImageView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FocusPersonActivity extends RefreshingListBaseActivity implements FocusPersonWrap.FocusPersonInterface{

	/**
	 * Request code for the profile screen; onActivityResult uses it to recognise returns from that
	 * screen.
	 */
	public static final int REQUEST_CODE_FOR_PROFILE = 100;
	
	/**
	 * Backs the list rows by position; a row disappears when its entry is removed here and
	 * updateListView is called.
	 */
	private ArrayList<FocusPersonVo> voList = new ArrayList<FocusPersonVo>();
	private DisplayImageOptions photoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
	private AbsListView.LayoutParams lp;
	private FocusPersonWrap focusPersonUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.containerView = (LinearLayout) this.findViewById(R.id.container);
		this.focusPersonUtil = new FocusPersonWrap(this, this);
		// Fixed row height taken from the focus_person_height dimension and applied to every row
		// view in getCustomCovertView.
		this.lp = new AbsListView.LayoutParams
		(AbsListView.LayoutParams.MATCH_PARENT,this.getResources().getDimensionPixelOffset
		 (R.dimen.focus_person_height));
		
		this.loadListData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_focus_person;
	}

	@Override
	protected String getViewTitle() {
		return this.getResources().getString(R.string.activity_focus_person);
	}

	@Override
	public void addCustomListViewToContainer(View listView) {
		this.containerView.removeAllViews();
		this.containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View getCustomCovertView(int position) {
		
		// A new row is inflated on every call; no earlier view is reused here.
		View convertView = inflater.inflate(R.layout.activity_focus_person_listitem, null);
		convertView.setLayoutParams(lp);
		
		return convertView;
	}

	@Override
	public void initCustomCovertView(View convertView, final int position) {
		
		FocusPersonVo vo = this.voList.get(position);
		CircleImageView img = (CircleImageView)convertView.findViewById(R.id.user_photo);
		FrameLayout focusBtnFl = (FrameLayout) convertView.findViewById(R.id.focus_btn_fl);
		TextView userNameView = (TextView)convertView.findViewById(R.id.user_name);
		TextView userSignView = (TextView)convertView.findViewById(R.id.user_sign);
		
		focusBtnFl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// position is final, so the dialog and the profile intent use the index this row
				// was bound at.
				showUnfocusDialog(position);
			}
			
		});
		
		userNameView.setText(vo.getNickname());
		userSignView.setText(vo.getContent());
		ImageLoader.getInstance().displayImage(vo.getPhoto(), img, photoOptions);
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), OtherUserProfileFragmentActivity.class);
				intent.putExtra("userId", voList.get(position).getUserid()+"");
				// The position travels with the intent so the returned result can name the row to
				// remove.
				intent.putExtra("position", position);
				startActivityForResult(intent, REQUEST_CODE_FOR_PROFILE);
			}
		});
		
	}
	
	@Override
	public String getCustomRequestType(){
		
		return "F00.00.01.92";
	}

	@Override
	public List getViewListData() {
		return this.voList;
	}
	
	private void showUnfocusDialog(final int position){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// The message is the nickname placed between two string resources.
		String message = this.getString(R.string.activity_focus_persong_unfocus_msg1) + voList.get(position).getNickname() + this.getString(R.string.activity_focus_persong_unfocus_msg2);
		builder.setTitle(R.string.activity_shake_setting_logout_dialog_title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int whichButton) {
				// WrapParams gets the user id, the row position and 0; the position comes back in
				// focusPersonCallback to locate the row.
				focusPersonUtil.focusAction(new WrapParams(voList.get(position).getUserid(),position,0));
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		switch(requestCode){
		case REQUEST_CODE_FOR_PROFILE:
			if(data != null){
				// Both extras default to -1, so only an explicit ifFocus of 0 removes a row, at
				// the position sent in the profile intent.
				int ifFocus = data.getIntExtra("ifFocus", -1);
				int position = data.getIntExtra("position", -1);
				if(ifFocus == 0){
					voList.remove(position);
					this.updateListView();
				}
			}
			break;
		}
		
		// The base implementation runs after this activity's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void focusPersonCallback(int listViewPosition,FocusActionVo focusActionVo) {
		
		//更新好友列表中相应好友的关注值
		DataManager dm = DataManager.getInstance(this);
		
		// The user id is read before the row is removed, since removal shifts the later entries.
		String userId = this.voList.get(listViewPosition).getUserid();
    	if(!StringUtil.isEmpty(userId) && dm.isFriendExit(userId)){
    		if(dm != null){
    			int level = 1;
    			// A contact of "0" maps to focus level 0; any other value, including null, gives
    			// level 1.
    			if("0".equals(focusActionVo.getContact())){
    				level = 0;
    			}
    			dm.updateFriendFocusIfExist(userId,level);
    		}
    	}
		
    	// The row is removed whatever the contact value, after any stored friend has been updated.
    	voList.remove(listViewPosition);
		this.updateListView();
		
	}
	
}
