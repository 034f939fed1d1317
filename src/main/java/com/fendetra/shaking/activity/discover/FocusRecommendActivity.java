/*
 * Shows two pages of recommended people in a ViewPager, switched by two top tabs; page n asks its
 * fragment for recommendType n+1. Tapping a tab moves the pager, and onPageSelected restyles the
 * tabs. onPageScrollStateChanged reloads a page only when scrolling stops on a page other than
 * currViewPagerIndex. Page 0 never produces such a change at start, so its first load is a call
 * posted 500 ms after setup. Fragments are reached through the adapter's instantiateItem, which
 * returns the one the FragmentManager already holds for that position.
 */
package com.fendetra.shaking.activity.discover;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseFragmentActivity;

/**
 * 推荐关注列表界面
 */
public class FocusRecommendActivity extends TopBarBaseFragmentActivity {
	/**
	 * Main-thread handler, used here only to post the delayed first load.
	 */
	Handler handler = new Handler();

	private ViewPager viewPager;
	private FocusRecommendPersonPagerAdapter mAdapter;
	private TextView tab1;
	private TextView tab2;
	/**
	 * Index of the page whose data was last loaded. It starts at 0 to match the posted first load,
	 * so settling on page 0 without ever leaving it does not reload.
	 */
	private int currViewPagerIndex = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_focus_recommend;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_focus_recommend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMainView();
	}

	private void initMainView() {
		// initTabBar runs while viewPager is still null. Its setToDefault therefore only restyles
		// the tabs, and the pager starts at item 0 by itself.
		initTabBar();
		initViewPager();
	}

	private void initTabBar() {
		tab1 = (TextView) findViewById(R.id.focus_recommend1);
		tab2 = (TextView) findViewById(R.id.focus_recommend2);

		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToIndexView(0);
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToIndexView(1);
			}
		});
		
		setToDefault();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.discover_viewpager);
		mAdapter = new FocusRecommendPersonPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				int index = viewPager.getCurrentItem();

				// Reloads only when the pager is idle on a changed page. For example, swiping from
				// 0 to 1 sets the index to 1 and reloads fragment 1, while a swipe that snaps back
				// to 0 does nothing.
				if (state == ViewPager.SCROLL_STATE_IDLE
						&& currViewPagerIndex != index) {
					currViewPagerIndex = index;
					updateCurFragment(index);
				}
			}

			/**
			 * This method will be invoked when the current page is scrolled
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * This method will be invoked when a new page become selected
			 */
			@Override
			public void onPageSelected(int position) {
				setTopButtonBackgound(position);
			}
		});
		
		// Loads page 0 half a second after setup, because the listener above never fires for the
		// starting page.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateCurFragment(0);
			}
		}, 500);
	}
	
	// 更新指定页的fragment数据
	private void updateCurFragment(int index) {
		// Returns the existing fragment for this position, or builds one through getItem if none
		// is held yet.
		FocusRecommendFragment fragment = (FocusRecommendFragment) viewPager
				.getAdapter().instantiateItem(viewPager, index);
		fragment.updateFragment();
	}

	private void setToDefault() {
		scrollToIndexView(0);
		setTopButtonBackgound(0);
	}

	private void scrollToIndexView(int index) {
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * 重置顶部标签
	 * 
	 * @param btnIndex
	 */
	protected void setTopButtonBackgound(int btnIndex) {
		// Any index other than 0 or 1 leaves both tabs unchanged.
		switch (btnIndex) {
		case 0:
			tab1.setTextColor(getResources().getColor(R.color.com_blue_color));
			tab2.setTextColor(getResources().getColor(
					R.color.focus_top_bar_tab_default_color));
			tab1.setBackgroundResource(R.drawable.focus_recommend_tab_bg);
			tab2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			break;

		case 1:
			tab2.setBackgroundResource(R.drawable.focus_recommend_tab_bg);
			tab1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tab2.setTextColor(getResources().getColor(R.color.com_blue_color));
			tab1.setTextColor(getResources().getColor(
					R.color.focus_top_bar_tab_default_color));
			break;
		}
	}

	private class FocusRecommendPersonPagerAdapter extends
			FragmentPagerAdapter {
		public FocusRecommendPersonPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// Positions 0 and 1 become recommendType 1 and 2, which the fragment sends to the
			// server.
			args.putInt("recommendType", position + 1);
			return FocusRecommendFragment.newInstance(args);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the fragment instead of detaching it. A page that comes back into view
			// therefore gets a new fragment from getItem, with its arguments rebuilt.
			FragmentManager fm = ((Fragment) object).getFragmentManager();

			if (fm != null) {
				FragmentTransaction trans = fm.beginTransaction();
				trans.remove((Fragment) object);
				trans.commit();
			}
		}
	}

}
