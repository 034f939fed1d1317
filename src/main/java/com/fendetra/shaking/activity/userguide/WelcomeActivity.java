/*
 * Runs the startup screen, which either goes straight into automatic login or first shows a
 * three-page swipe guide. The app's version name is compared with the one saved in preferences. If
 * they match, login() runs at once without a progress dialog. Otherwise the guide is shown, and
 * once the user swipes past the last page, the current version is saved, the progress dialog is
 * turned on and login() runs. login() passes the saved phone number and password to the base
 * class's loginWithPhone; when either is missing, it waits two seconds on a worker thread and then
 * posts goMainActivity to the UI thread.
 */
package com.fendetra.shaking.activity.userguide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetra.shaking.R;
import com.fendetra.shaking.utils.StringUtil;

import java.util.ArrayList;

public class WelcomeActivity extends LoginBaseActivity{
	private ArrayList<Integer> startUpImgs = null;
	private LayoutInflater inflater = null;
	private Handler handler = new Handler();
	private boolean isNeedShowProgressDialg = false; // 是否显示登录空间: 如果用户第一次使用应用, 需要显示登录空间
	/**
	 * A value of -1 means no page has settled yet. It is set from getCurrentItem whenever
	 * scrolling goes idle, and reset to -1 once the guide has triggered login.
	 */
	private int viewPagerCurIndex = -1; // 当前ViewPager视图
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		
		inflater = LayoutInflater.from(this);
		
		String curVersion = getCurVersion();
		String spVersion = prefUtil.getSpCurrentVersionName();
		// Any change of version name, including the first launch, shows the guide; the version is
		// saved only after the guide has been swiped through.
		if (curVersion.equals(spVersion)) {
			setNeedShowProgressDialg(false);
			login();
		} else {
			initViewPager();
		}
	}
	
	/** 免登录 **/
	private void login() {
		String telNo = prefUtil.getSpUserPhoneNumber();// 离线登录账号
		String pwd = prefUtil.getSpUserLoginPwd();// 离线登录密码
		if (StringUtil.isEmpty(telNo) || StringUtil.isEmpty(pwd)) {
			new EnterMainThread().start();
		} else {
			//免登录功能
			PhoneLoginParamsWrap paramsWrap = new PhoneLoginParamsWrap(telNo, pwd);
			loginWithPhone(paramsWrap);
		}
	}
	
	/** 返回版本号 **/
	private String getCurVersion() {
		return StringUtil.getVersionName(getApplicationContext());
	}
	
	/** 保存现在的版本号 **/
	private void saveCurVersion(String currentVersion) {
		prefUtil.setSpCurrentVersionName(currentVersion);
	}
	
	public void setNeedShowProgressDialg(boolean isNeedShowProgressDialg) {
		this.isNeedShowProgressDialg = isNeedShowProgressDialg;
	}
	
	@Override
	public boolean isNeedShowProgressDialog() {
		return isNeedShowProgressDialg;
	}
	
	@Override
	public boolean isJumpToMainActivityDirect() {
		return true;
	}

	@Override
	public boolean isNeedAddSourceIsLoginIdentify() {
		return true;
	}
	
	/** 引道视图 **/
	private void initViewPager() {
		initStartupPageData();
		LinearLayout containerView = (LinearLayout) findViewById(R.id.welcome_container);
		View userGuidePage = inflater.inflate(R.layout.activity_startup_view_pager, null);
		ViewPager mViewPager = (ViewPager) userGuidePage.findViewById(R.id.fragment_recommend_lunbo);
		mViewPager.setOffscreenPageLimit(3);// 保留当前页面左右两边的视图页面, 防止重新加载
		mViewPager.setAdapter(new FragmentRecommendPagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Fires when a drag starts on the last page after the pager has settled there,
				// meaning the user pulls past index 2 of 3; dragging back toward page 1 reports
				// position 1 and does not match. Resetting viewPagerCurIndex to -1 first keeps
				// later scroll callbacks from calling login() again.
				if (viewPagerCurIndex == getStartUpImgSize() - 1 && viewPagerCurIndex == arg0) {// 滑动到最后一页
					viewPagerCurIndex = -1;
					saveCurVersion(getCurVersion());
					setNeedShowProgressDialg(true);
					login();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					viewPagerCurIndex = mViewPager.getCurrentItem();
				}
			}
		});
		// Replaces whatever the container held with the inflated guide page.
		containerView.removeAllViews();
		containerView.addView(userGuidePage);
	}
	
	private int getStartUpImgSize() {
		return startUpImgs.size();
	}
	
	/** 引道图片 **/
	private void initStartupPageData() {
		startUpImgs = new ArrayList<Integer>();
		startUpImgs.add(R.drawable.startup_user_guide_1);
		startUpImgs.add(R.drawable.startup_user_guide_2);
		startUpImgs.add(R.drawable.startup_user_guide_3);
	}
	
	private class FragmentRecommendPagerAdapter extends PagerAdapter {
		public int getCount() {
			return getStartUpImgSize();
		}

		/**
		 * Each page object is the ImageView itself, so an identity comparison matches a view to
		 * its page.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Positions map directly onto startUpImgs, so getCount and this lookup stay within the
			// three entries.
			int drawableId = startUpImgs.get(position);
			ImageView img = new ImageView(WelcomeActivity.this);
			img.setTag(position);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(drawableId);
			container.addView(img);
			return img;
		}
	}
	
	private class EnterMainThread extends Thread {
		@Override
		public void run() {
			try {
				// The two-second pause keeps the startup screen visible; the wait runs off the UI
				// thread, and the navigation is posted back to it through handler.
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					goMainActivity();
				}
			});
		}
	}
}
