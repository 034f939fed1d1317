/*
 * Shows the user's blacklist in a refreshable list, lets them remove an entry or open a profile.
 * onCreate sets the container and starts the inherited loadListData; the overrides give the
 * request type, the backing list myBlackList, and row creation and binding. A removal goes through
 * one lazily made BlackUserWrap, and the chosen entry is kept in needRemoveVo so the success
 * callback can drop it from myBlackList and redraw the list.
 */
package com.fendetra.shaking.activity.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.RefreshingListBaseActivity;
import com.fendetra.shaking.activity.chat.BlackUserWrap;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.MyBlackVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的黑名单列表
 */
public class MyBlackListActivity extends RefreshingListBaseActivity {
	
	
	private BlackUserWrap blackUserWrap;
	
	/**
	 * Holds only the entry most recently passed to removeMyBlackUser; the success callback removes
	 * whatever it holds at that moment.
	 */
	private MyBlackVo needRemoveVo;
	
	/**
	 * 我的黑名单列表
	 */
	private ArrayList<MyBlackVo> myBlackList = new ArrayList<MyBlackVo>();
	
	/**
	 * 用户头像显示控制
	 */
    private DisplayImageOptions userPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// containerView must be set before loadListData, since addCustomListViewToContainer adds
		// the list to it.
		containerView = (LinearLayout) findViewById(R.id.my_black_list_container);
		// 加载黑名单列表
		loadListData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_black_list;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_my_black_list_view_title);
	}
	
	private void setNeedRemoveVo(MyBlackVo needRemoveVo){
		this.needRemoveVo = needRemoveVo;
	}
	
	/**
	 * On failure nothing changes, so the entry stays in the list.
	 */
	BlackUserWrap.BlackUserWrapDelegate blackUserCallBack = new BlackUserWrap.BlackUserWrapDelegate() {
		
		@Override
		public void sueecess() {
			Toast.makeText(getApplicationContext(), R.string.activity_my_black_list_remove_success, Toast.LENGTH_SHORT).show();
			// ArrayList.remove(Object) drops the first element equal to needRemoveVo before the
			// list is redrawn.
			if(myBlackList != null && needRemoveVo != null){
				myBlackList.remove(needRemoveVo);
			}
			updateListView();
		}
		
		@Override
		public void failed() {
			
		}
	};
	
	private void removeMyBlackUser(MyBlackVo mbv){
		// Created on the first removal and reused for later ones.
		if(blackUserWrap == null){
			blackUserWrap = new BlackUserWrap(this, blackUserCallBack);
		}
		setNeedRemoveVo(mbv);
		blackUserWrap.unblackUser(mbv.getUserid());
	}

	@Override
	public void addCustomListViewToContainer(View listView) {
		// Clearing first leaves exactly one list view in the container however often this is
		// called.
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	@Override
	public View getCustomCovertView(int position) {
		// Inflates a fresh row on every call with no parent; position is not used.
		return inflater.inflate(R.layout.activity_my_black_list_listview_item, null);
	}

	@Override
	public void initCustomCovertView(View convertView,int position) {
		// Final so both click listeners below capture this row's entry.
		final MyBlackVo vo = myBlackList.get(position);
		
		ImageView userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
		
        // 加载用户头像
		String url = vo.getPhoto();
        // An empty photo URL sends no image request for this row.
        if(!StringUtil.isEmpty(url)){
        	ImageLoader.getInstance().displayImage(url, userPhoto, userPhotoOptions);
        }
		
		TextView nickname = (TextView) convertView.findViewById(R.id.my_black_list_person_nickname);
		LinearLayout userSexIndicator = (LinearLayout) convertView.findViewById(R.id.user_sex_indicator);
		TextView userAge = (TextView) convertView.findViewById(R.id.user_age);
		TextView  userLocation = (TextView) convertView.findViewById(R.id.user_location);
		TextView registTime = (TextView) convertView.findViewById(R.id.my_black_list_person_regist_time);
		nickname.setText(vo.getNickname());
		
		// "2" gets the male drawable and "1" the female one; any other value sets no background.
		if("2".equals(vo.getSex())){
			userSexIndicator.setBackgroundResource(R.drawable.yoyo_male_photo);
		}else if("1".equals(vo.getSex())){
			userSexIndicator.setBackgroundResource(R.drawable.yoyo_woman_photo);
		}
		
		userAge.setText(vo.getAge());
		
		userLocation.setText(UserInfoTrasformUtil.getUserBelongCity(vo.getCity_1(), vo.getCity_2(),getApplicationContext()));
		
		// The label is a fixed prefix followed by the time formatted by UserInfoTrasformUtil.
		String registTip = getString(R.string.activity_my_black_list_black_time)+UserInfoTrasformUtil.getShowTime(vo.getTime(), context);
		registTime.setText(registTip);
		
		//移除黑名单
		TextView removeMyBlackUser  = (TextView) convertView.findViewById(R.id.remove_my_black_user);
		removeMyBlackUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeMyBlackUser(vo);
			}
		});
		
		// 查看用户资料
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent userDetail = new Intent();
				userDetail.setClass(MyBlackListActivity.this, OtherUserProfileFragmentActivity.class);
				// The profile screen receives the user id under the extra key "userId".
				userDetail.putExtra("userId", vo.getUserid());
				startActivity(userDetail);
			}
		});
	}
	
	@Override
	public String getCustomRequestType() {
		// Request type the inherited list loading uses to fetch the blacklist.
		return "F00.00.01.34";
	}

	@Override
	public List getViewListData() {
		return myBlackList;
	}
}
