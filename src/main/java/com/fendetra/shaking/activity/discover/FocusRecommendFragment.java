package com.fendetra.shaking.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.WrapParams;
import com.fendetra.shaking.activity.fragment.RefreshingListBaseFragment;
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
import java.util.HashMap;
import java.util.List;

/**
 * 推荐关注列表
 */
public class FocusRecommendFragment extends RefreshingListBaseFragment implements FocusPersonWrap.FocusPersonInterface {
	/**
	 * Row data. getViewListData hands out this same list, and focusPersonCallback removes entries
	 * from it.
	 */
	private ArrayList<FocusPersonVo> voList = new ArrayList<FocusPersonVo>(); // 展示列表的数据源
	/**
	 * Fixed row height taken from R.dimen.focus_person_height and applied to every row in
	 * getCustomCovertView.
	 */
	private AbsListView.LayoutParams lp;
	private DisplayImageOptions photoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
	private int recommendType;
	public static final int REQUEST_CODE_FOR_PROFILE = 100;

	
	public static FocusRecommendFragment newInstance(Bundle args) {
		FocusRecommendFragment myFragment = new FocusRecommendFragment();
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.focus_person_height));
		
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			// A missing key gives 1. With no arguments at all, the field stays 0.
			recommendType = bundle.getInt("recommendType", 1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	// 重新加载列表数据
	public void updateFragment() {
		reloadFragmentListData();
	}
	
	// 关注成功后更新列表
	@Override
	public void focusPersonCallback(int listViewPosition, FocusActionVo focusActionVo) {
		DataManager dm = DataManager.getInstance(context);
		// The position must still be valid. The row callback in initCustomCovertView ensures this
		// by passing the person's current index, not the index from the time of the tap.
		String userId = voList.get(listViewPosition).getUserid();
		
		// 更新本地数据库
		if (!StringUtil.isEmpty(userId) && dm.isFriendExit(userId)) {
			if (dm != null) {
				int level = 1;
				
				// 0取消关注 1关注
				if ("0".equals(focusActionVo.getContact())) {
					level = 0;
				}
				dm.updateFriendFocusIfExist(userId, level);
			}
		}
		
		// The row is removed whatever the reply says, and updateListView redraws the remaining
		// rows.
		voList.remove(listViewPosition);
		updateListView();
	}

	/**
	 * 重写以下方法自定义listview
	 */
	@Override
	public View getFragmentView() {
		// Each call inflates a fresh container and stores it in containerView, which
		// addCustomListViewToContainer then fills.
		containerView = (LinearLayout) inflater.inflate(R.layout.fragment_common_list_container, null);
		return containerView;
	}

	@Override
	public void addCustomListViewToContainer(View listView) {
		// Clears any earlier list view so the container only ever holds one.
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public List getViewListData() {
		return voList;
	}

	@Override
	public View getCustomCovertView(int position) {
		// Every call inflates a new row and gives it the fixed height from lp.
		View convertView = inflater.inflate(R.layout.activity_focus_person_listitem, null);
		convertView.setLayoutParams(lp);
		return convertView;
	}

	@Override
	public void initCustomCovertView(View convertView, final int position) {
		final FocusPersonVo vo = voList.get(position);
		
		CircleImageView userPhoto = (CircleImageView) convertView.findViewById(R.id.user_photo);
		TextView focusBtn = (TextView) convertView.findViewById(R.id.focus_btn);
		TextView userNameView = (TextView) convertView.findViewById(R.id.user_name);
		TextView userSignView = (TextView) convertView.findViewById(R.id.user_sign);
		FrameLayout focusBtnFl = (FrameLayout) convertView.findViewById(R.id.focus_btn_fl);

		// The button text is always reset to the follow label, since every recommended row starts
		// out not followed.
		focusBtn.setText(getString(R.string.activity_focus_recommend_focus_on));
		
		focusBtnFl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The answer looks for this person's row again: rows above may have gone, or the
				// list may have been reloaded, since the tap.
				new FocusPersonWrap(context, new FocusPersonWrap.FocusPersonInterface() {
					@Override
					public void focusPersonCallback(int listViewPosition, FocusActionVo focusActionVo) {
						// For example, if row 3 is tapped and row 1 is removed before the reply,
						// indexOf gives 2 and the right row is updated. If a reload dropped the
						// person, nothing happens. Matching uses FocusPersonVo.equals.
						if (voList.contains(vo)) {
							FocusRecommendFragment.this.focusPersonCallback(voList.indexOf(vo), focusActionVo);
						}
					}
				}).focusAction(new WrapParams(vo.getUserid(), position, 1));
			}
		});
		
		userNameView.setText(vo.getNickname());
		userSignView.setText(vo.getWhisper());
		ImageLoader.getInstance().displayImage(vo.getPhoto(), userPhoto, photoOptions);
		
		// 跳转到用户资料界面
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OtherUserProfileFragmentActivity.class);
				intent.putExtra("userId", vo.getUserid());
				// The position sent is the row index from when this row was drawn.
				intent.putExtra("position", position);
				startActivityForResult(intent, REQUEST_CODE_FOR_PROFILE);
			}
		});
	}

	@Override
	public String getCustomRequestType() {
		return "F00.00.01.95";
	}

	@Override
	public HashMap<String, String> getCustomRequestBodyMap() {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		// The server receives "1" or "2", depending on which page this fragment serves.
		bodyMap.put("type", String.valueOf(recommendType));
		
		return bodyMap;
	}
}
