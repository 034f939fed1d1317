/*
 * Runs a two-page discover screen: a ViewPager with the hot page at index 0 and the focus-trends
 * page at index 1, switched by the top text buttons or by swiping. The login status stored in
 * UserInfoPreUtil decides whether the focus button and paging are offered. onCreateView caches
 * that status, and onResume and onHiddenChanged compare it with the stored value, resetting to
 * page 0 when it changed. Page data is loaded only when a scroll settles on a page other than the
 * last one handled, by calling into the child fragments fetched through the adapter's
 * instantiateItem. A stored flag chooses between a full refresh and a plain update of the focus
 * page.
 */
package com.fendetra.shaking.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.discover.FocusRecommendActivity;
import com.fendetra.shaking.activity.discover.SearchActivity;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.widget.DisableScrollViewPager;

public class MainDiscoverFragment extends Fragment{

	private DisableScrollViewPager mViewPager;
	private TextView hotBtn;
	private TextView paddingText;
	private TextView focusBtn;
	private ImageButton searchBtn;
	private ImageButton recommendFocusBtn;
	private Context context;
	private UserInfoPreUtil prefUtil;
	private boolean isLogin;
	Handler handler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		this.prefUtil = UserInfoPreUtil.getInstance(context);
		// Clearing the flag at creation means the first arrival on page 1 takes the plain
		// updateFragment path until the flag is set again.
		prefUtil.disableUpdateDiscoverFocusTrends();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.updateViewPagerPostion();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)this.updateViewPagerPostion();
	}
	
	/**
	 * On a login change it returns to page 0 and restyles the buttons before showing or hiding the
	 * focus controls, so a user who logs out while on page 1 is not left on a page whose button is
	 * gone and whose paging is off.
	 */
	private synchronized void updateViewPagerPostion() {
		boolean localLoginStatus = prefUtil.isLogin();
		if(isLogin != localLoginStatus){
			this.scrollToIndexView(0);
			this.setTopButtonBackgound(0);
			isLogin = localLoginStatus;
			if(isLogin){
				this.showTopBarFocus();
			}else {
				this.hiddenTopBarFocus();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_discover, null);
		mViewPager = (DisableScrollViewPager)mainView.findViewById(R.id.discover_viewpager);
		searchBtn = (ImageButton)mainView.findViewById(R.id.discover_search_btn);
		recommendFocusBtn = (ImageButton)mainView.findViewById(R.id.discover_recommend_focus_btn);
		hotBtn = (TextView)mainView.findViewById(R.id.fragment_discover_hot_btn);
		paddingText = (TextView)mainView.findViewById(R.id.padding_text_view);
		focusBtn = (TextView)mainView.findViewById(R.id.fragment_discover_focus_btn);
		// Caching the status here means the onResume that follows sees no change and does not
		// reset the pager; when logged in nothing is altered, so the focus controls keep the state
		// the layout gives them.
		this.isLogin = this.prefUtil.isLogin();
		if(!isLogin){
			this.hiddenTopBarFocus();
		}
		this.initMainView();
		return mainView;
	}
	
	private void initMainView() {
		//搜索按钮事件注册
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SearchActivity.class);
				startActivity(intent);
			}
		});
		//推荐关注按钮事件注册
		recommendFocusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FocusRecommendActivity.class);
				startActivity(intent);
			}
		});
		hotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToIndexView(0);
			}
		});
		focusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToIndexView(1);
			}
		});
		this.initViewPager();
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){
		FragmentDiscoverPagerAdapter mPagerAdapter=new FragmentDiscoverPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		this.scrollToIndexView(0);
		this.setTopButtonBackgound(0);
		// Selecting a page only restyles the top bar; loading is left to onPageScrollStateChanged
		// so it happens once the pager is idle.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setTopButtonBackgound(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			 @Override
	         public void onPageScrollStateChanged(int arg0) {
				//监听ViewPage变化，判断更新Listview
				int index = mViewPager.getCurrentItem();
				// Page data loads once the scroll settles,
				// and only if the settled page differs from the last one handled.
				if(arg0==ViewPager.SCROLL_STATE_IDLE && currViewPagerIndex != index){
					// currViewPagerIndex starts at 0, so settling back on page 0 without leaving
					// it loads nothing; e.g. swipe 0→1 loads the focus page, and swipe 1→0 then
					// loads the hot page.
					currViewPagerIndex = index;
					if(index == 0){
						updateHotFragment();
					}else if(index == 1){
						// A full refresh needs both a logged-in user and the flag;
						// refreshFocusTrendsFragment clears the flag, so the next return to page 1
						// does a plain update.
						if(prefUtil.isLogin() && prefUtil.isNeedUpdateDiscoverFocusTrends()){
							refreshFocusTrendsFragment();
						}else{
							updateFocusTrendsFragment();
						}
					}
				}
	         }
		});
		//延迟刷新热门页
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The scroll listener never fires for the initial page 0, so the hot page gets its
				// first load here, 500 ms after setup.
				updateHotFragment();
			}
		},500);
	}
	
	/**
	 * The last page whose data was loaded; only the scroll listener writes it.
	 */
	private int currViewPagerIndex = 0;
	
	/**
	 * A fixed two-page adapter; destroyItem removes the fragment through its own manager and
	 * commits at once, doing nothing if the fragment has no manager.
	 */
	private class FragmentDiscoverPagerAdapter extends FragmentPagerAdapter{

		public FragmentDiscoverPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Position 0 is the hot page and every other position is the focus page, which the
			// casts in the update methods rely on.
			return position==0? new MainDiscoverHotFragment() : new MainDiscoverFocusTrendsFragment();
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			if(manager!=null){
				FragmentTransaction trans = manager.beginTransaction();
				trans.remove((Fragment) object);
				trans.commit();
			}
		}
	}
	
	/**
	 * Ignores calls made before the view, and with it the pager, exists.
	 */
	private void scrollToIndexView(int viewIndex) {
		if(mViewPager!=null){
			mViewPager.setCurrentItem(viewIndex);
		}
	}
	
	private void updateHotFragment(){
		// instantiateItem hands back the fragment already held for position 0 or has the adapter
		// create one, so this works even when the page has not been shown yet.
		MainDiscoverHotFragment fragment = (MainDiscoverHotFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 0);
		fragment.updateFragment();
	}
	
	private void updateFocusTrendsFragment(){
		MainDiscoverFocusTrendsFragment fragment = (MainDiscoverFocusTrendsFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 1);
		fragment.updateFragment();
	}
	
	private void refreshFocusTrendsFragment(){
		this.prefUtil.disableUpdateDiscoverFocusTrends();
		MainDiscoverFocusTrendsFragment fragment = (MainDiscoverFocusTrendsFragment)mViewPager.getAdapter().instantiateItem(mViewPager, 1);
		fragment.reFreshingListData();
	}
	
	/**
	 * 隐藏导航关注按钮
	 */
	private void hiddenTopBarFocus(){
		// The hot button takes the whole bar at weight 1 and is centred, while the focus button
		// and the spacer text are removed from the layout.
		mViewPager.setPagingEnabled(false);
		focusBtn.setVisibility(View.GONE);
		paddingText.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT
				);
		lp.weight = 1.0f;
		hotBtn.setLayoutParams(lp);
		hotBtn.setGravity(Gravity.CENTER);
	}
	
	/**
	 * 显示导航关注按钮
	 */
	private void showTopBarFocus(){
		// Hot, spacer and focus share the bar's spare width 3:2:3, and hot is right-aligned so its
		// text sits next to the spacer.
		mViewPager.setPagingEnabled(true);
		focusBtn.setVisibility(View.VISIBLE);
		paddingText.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT
			);
		lp.weight = 3.0f;
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT
			);
			plp.weight = 2.0f;
			paddingText.setLayoutParams(plp);
		LinearLayout.LayoutParams plp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT
			);
			plp2.weight = 3.0f;
			focusBtn.setLayoutParams(plp2);
		hotBtn.setLayoutParams(lp);
		hotBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Index 0 highlights hot and shows search; index 1 highlights focus and shows the recommend
	 * button; any other value changes nothing. Sizes come from dimension resources in pixels,
	 * hence COMPLEX_UNIT_PX.
	 */
	private void setTopButtonBackgound(int btnIndex) {
		float minSize = getResources().getDimension(R.dimen.whisper_top_text_min_size);
		float maxSize = getResources().getDimension(R.dimen.whisper_top_text_max_size);
		switch (btnIndex) {
		case 0:
			hotBtn.setTextColor(getResources().getColor(R.color.com_blue_color));
			hotBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
			focusBtn.setTextColor(getResources().getColor(R.color.whisper_home_title_bar_text_default_color));
			focusBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
			this.recommendFocusBtn.setVisibility(View.GONE);
			this.searchBtn.setVisibility(View.VISIBLE);
			break;
		case 1:
			focusBtn.setTextColor(getResources().getColor(R.color.com_blue_color));
			focusBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
			hotBtn.setTextColor(getResources().getColor(R.color.whisper_home_title_bar_text_default_color));
			hotBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
			this.recommendFocusBtn.setVisibility(View.VISIBLE);
			this.searchBtn.setVisibility(View.GONE);
			break;
		}
	}
	
}
