/*
 * Pages through a list of whisper photos received in the launching Intent, showing one
 * WhisperDetailFragment per page. It also drives a bottom menu through
 * WhisperDetailListBottomMenuWrap and a top menu whose hooks the subclass supplies, both for the
 * photo currently in view. Menu clicks come back through a delegate: like goes to
 * WhisperPictureUtil, comment opens a comment screen for a result, share opens a ShareDialog, and
 * download goes through SaveWhisperPhotoToLocalWrap. photoList is the shared state. Comment
 * results, share success, like callbacks and deletions edit its entries, after which the pager is
 * rebuilt and the menus are re-rendered. On back, the list and the current page are returned to
 * the caller as the activity result.
 */
package com.fendetra.shaking.activity.whisper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.utils.DownloadPicToAlbum;
import com.fendetra.shaking.utils.ShareDialog;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.user.WhisperOperationParamsWrap;
import com.fendetra.shaking.utils.user.WhisperPictureUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;

import java.util.ArrayList;

/**
 * 
 * 
 * 悠悠话 图片详细浏览主展示页<br>
 * 
 * 作用:<br>
 * 包括用于在不同界面中对悠悠话图片列表展示,手势操作,保存,分享等操作的逻辑<br>
 * 
 */
public abstract class WhisperDetailListBaseActivity extends FragmentActivity
		implements
			WhisperPictureUtil.WhisperPictureUtilDelegate,
			WhisperDetailFragment.WhisperDetailFragmentDelegate,
			ShareDialog.ShareCallBack {

	/**
	 * Request code for the comment list screen; onActivityResult matches on it before copying the
	 * returned comment count.
	 */
	private static final int REQUEST_WHISPER_COMMENT_LIST = 1;
	/** handler对象,用于发布UI修改消息 */
	private Handler handler = new Handler();
	// ------------------------------------------
	private String subTitle;
	// ------------------------------------------
	private Context context;
	/**
	 * Photos passed in under "whisperList". Every page and menu reads from this list, and
	 * activityBack hands the edited list back to the caller.
	 */
	private ArrayList<WhisperHomePhotoVo> photoList;
	private int defaultIndex;
	/**
	 * Page count the adapter reports. It stays 0 when the intent carries no list or an empty one,
	 * and delWhisperSuccess keeps it in step with photoList.
	 */
	private int photoListCount;
	/**
	 * Page whose values the menus last showed; compared once scrolling settles, so the menus
	 * refresh only on a real page change.
	 */
	private int currViewPagerIndex = 0;
	// ------------------------------------------
	private ViewPager photoListViewPager;
	private PhotoListPagerAdapter photoListPagerAdapter;
	private WhisperDetailListBottomMenuWrap whisperDetailListBottomMenuWrap;
	private WhisperPictureUtil whisperPictureUtil;
	/**
	 * Kept after share() so that onActivityResult can forward results to the dialog's
	 * single-sign-on handler.
	 */
	private ShareDialog shareDialog;
	/**
	 * Created on the first save request; onDestroy releases its watermark bitmap.
	 */
	private SaveWhisperPhotoToLocalWrap saveWhisperPhotoToLocalWrap;

	/** 系统回调,界面重新回到前台时刷新视图并显示菜单 */
	@Override
	protected void onResume() {
		super.onResume();
		// 更新图片展示器
		updatePhotoList();
		// Menus hidden before opening the comment list are shown again on return.
		if (!isMenuShowing()) {
			showMenu();
		}
	}

	/** 界面创建时调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存上下文
		context = this;
		// The layout comes from the subclass and must be set before initMenuLayout looks up its
		// views.
		setContentView(getLayoutViewId());
		// --------------------------------------
		boolean isStartCommentList = false;
		// --------------------------------------
		// 初始化图片展示相关信息
		Intent intent = getIntent();
		if (intent != null) {
			// 获取图片list集合数据
			photoList = intent
					.getParcelableArrayListExtra("whisperList");
			// 获取当前图片默认显示索引
			defaultIndex = intent.getIntExtra("position", 0);
			// 获取分享时的消息
			subTitle = intent.getStringExtra("subTitle");
			isStartCommentList = intent.getBooleanExtra(
					"isStartCommentList", false);
			if (photoList != null && photoList.size() > 0) {
				photoListCount = photoList.size();
				// Clamps the start page only when it equals the size, e.g. 3 photos with position
				// 3 start on page 2.
				if (defaultIndex == photoListCount)
					defaultIndex = photoListCount - 1;
			}
		}
		// ------------------初始化菜单控制类-----------------------
		initMenuLayout();
		// -----------初始化图片展示器以及相关内容--------------------
		initPhotoListViewPager();
		// Asked to open comments straight away: after 600 ms the menus are hidden and the comment
		// list opens for the start page.
		if (isStartCommentList) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hiddenMenu();
					startCommentListActivity();
				}
			}, 600);
		}
	}

	/** 初始化图片展示器 */
	private void initPhotoListViewPager() {
		// 初始化图片展示适配器对象
		photoListPagerAdapter = new PhotoListPagerAdapter(
				getSupportFragmentManager());
		// 初始化图片展示器对象
		photoListViewPager = (ViewPager) findViewById(R.id.pager);
		// 设置图片展示器适配器
		photoListViewPager.setAdapter(photoListPagerAdapter);
		// --------------------------------------
		photoListViewPager.setCurrentItem(defaultIndex);
		// Only onPageScrollStateChanged does work, so the menus update once the pager settles idle
		// on a different page rather than during a swipe.
		photoListViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						int index = photoListViewPager.getCurrentItem();
						// 滑动停止且页面发生变化时更新菜单
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							if (currViewPagerIndex != index) {
								currViewPagerIndex = index;
								updateMenuLayoutViewValue();
							}
						}
					}
				});
		// 更新菜单对应View值
		updateMenuLayoutViewValue();
	}

	/** 该方法主要用于更新图片集合,可能发生在列表集合元素进行删除时 */
	private void updatePhotoList() {
		if (photoListPagerAdapter != null) {
			// getItemPosition returns POSITION_NONE, so this recreates every page fragment from
			// the current photoList.
			photoListPagerAdapter.notifyDataSetChanged();
		}
	}

	/** 获取当前展示位置的WhisperHomePhotoVo对象 */
	public WhisperHomePhotoVo getCurrentShowVo() {
		// Needs a non-empty photoList; the pager's current page indexes directly into it.
		int index = photoListViewPager.getCurrentItem();
		return photoList.get(index);
	}

	/** 获取当前展示位置的position */
	public int getCurrentShowPosition() {
		return photoListViewPager.getCurrentItem();
	}

	/** 对应Activity按键触发事件监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 系统回退返回键触发
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before the superclass handles the back key and closes the screen.
			activityBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Activity返回操作 */
	protected void activityBack() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("whisperList",
				photoList);
		// The caller gets the possibly edited list plus the page in view, so it can resync its own
		// list and scroll position.
		intent.putExtra("position", getCurrentShowPosition());
		setResult(RESULT_OK, intent);
		// 关闭Activity
		finish();
	}

	/** Activity调用子Activity返回数据回调方法 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comment screen returns its updated whisper. The first entry with the same id gets
		// only its comment count (opt3), and then the pages and the menus are refreshed.
		if (requestCode == REQUEST_WHISPER_COMMENT_LIST
				&& resultCode == RESULT_OK && data != null) {
			WhisperHomePhotoVo vo = data
					.getParcelableExtra("whisperVo");
			if (vo != null) {
				for (int i = 0; i < photoList.size(); i++) {
					WhisperHomePhotoVo tempVo = photoList.get(i);
					if (tempVo.getId().equals(vo.getId())) {
						tempVo.setOpt3(vo.getOpt3());
						updatePhotoList();
						updateMenuLayoutViewValue();
						break;
					}
				}
			}
		}
		// Every result, whatever its request code, is forwarded to the share dialog so its
		// single-sign-on flow can finish.
		if (shareDialog != null) {
			shareDialog.initActivityResultSsoHandler(requestCode, resultCode,
					data);
		}
	}

	// ---------------菜单初始化布局以及相关事件-----------
	/** 初始化菜单布局 */
	private void initMenuLayout() {
		// The bottom menu is built first and the top menu second, both from the same container.
		// WhisperPictureUtil reports finished operations back through whisperOperationCallBack.
		whisperDetailListBottomMenuWrap = new WhisperDetailListBottomMenuWrap(
				this, new WhisperDetailListBottomMenuWrapDelegateImpl());
		View viewContainer = findViewById(R.id.whisper_detail_list_container);
		// 菜单初始化
		whisperDetailListBottomMenuWrap.initBottomMenuLayout(viewContainer);
		// 菜单初始化
		initTopMenuLayout(viewContainer);
		// 悠悠话工具类
		whisperPictureUtil = new WhisperPictureUtil(this, this);
	}

	/** 更新相应VIEW值的显示 */
	private void updateMenuLayoutViewValue() {
		// Both menus render from the photo at the current page; this needs a non-empty photoList.
		int index = photoListViewPager.getCurrentItem();
		WhisperHomePhotoVo vo = photoList.get(index);
		// 更新顶部菜单
		updateTopMenuLayout(vo);
		if (whisperDetailListBottomMenuWrap != null) {
			whisperDetailListBottomMenuWrap.updateMenuLayoutViewValue(vo);
		}
	}

	/** 当前是否显示菜单 */
	private boolean isMenuShowing() {
		return whisperDetailListBottomMenuWrap != null
				&& whisperDetailListBottomMenuWrap.isBottomMenuShowing();
	}

	/** 隐藏菜单布局 */
	private void hiddenMenu() {
		hiddenTopMenuLayout();
		if (whisperDetailListBottomMenuWrap != null) {
			whisperDetailListBottomMenuWrap.hiddenBottomMenu();
		}
	}

	/** 显示菜单布局 */
	private void showMenu() {
		showTopMenuLayout();
		if (whisperDetailListBottomMenuWrap != null) {
			whisperDetailListBottomMenuWrap.showBottomMenu();
		}
	}

	/** 启动悠悠话评论列表 */
	private void startCommentListActivity() {
		WhisperHomePhotoVo vo = getCurrentShowVo();
		if (vo != null) {
			// Menus stay hidden while the comment screen is open; onResume shows them again.
			if (isMenuShowing()) {
				hiddenMenu();
			}
			Intent startCommentListIntent = new Intent();
			startCommentListIntent.setClass(context,
					WhisperDetailCommentListActivity.class);
			startCommentListIntent.putExtra("whisperVo", vo);
			startActivityForResult(startCommentListIntent,
					REQUEST_WHISPER_COMMENT_LIST);
		}
	}

	/** 悠悠话操作完成回调,更新底部点赞视图 */
	@Override
	public void whisperOperationCallBack(int position) {
		// position is the page the like request was sent for. The bottom menu then marks that
		// photo as liked and adds one to its count.
		WhisperHomePhotoVo vo = photoList.get(position);
		if (whisperDetailListBottomMenuWrap != null) {
			whisperDetailListBottomMenuWrap.updateBottomMenuPrisedView(vo);
		}
	}

	// --------------------分享---------------------------------
	/** 分享 */
	private void share() {
		WhisperHomePhotoVo vo = getCurrentShowVo();
		// The share link is the base share URL plus the owner's user id and the whisper id.
		String url = RequestClient.getBaseShareInterfaceUrl()
				+ "/youyou/whisper.jsp?wuid=" + vo.getUserid() + "&wid="
				+ vo.getId();
		String content;
		// A subtitle passed in the intent takes priority over the whisper's own text.
		if (!StringUtil.isEmpty(subTitle)) {
			content = subTitle;
		} else {
			content = vo.getContent();
		}
		// 截取最大20字+...
		StringBuilder shareContent = new StringBuilder();
		if (!StringUtil.isEmpty(content)) {
			// Keeps at most 20 characters: a 25-character text becomes its first 20 plus the
			// suffix, and empty text leaves only the suffix.
			if (content.length() > 20) {
				shareContent.append(content.substring(0, 20));
			} else {
				shareContent.append(content);
			}
		}
		shareContent.append("...来自悠悠");
		shareDialog = new ShareDialog(context, this, url,
				"悠悠话图片", shareContent
						.toString(), vo.getBigUrl());
		shareDialog.show();
	}

	/** 分享成功回调接口 */
	@Override
	public void shareSuccess() {
		WhisperHomePhotoVo vo = getCurrentShowVo();
		// Marks the photo as shared by this user and adds one to its share count. A count that is
		// not a number counts as 0, so "7" becomes "8" and null becomes "1". The share is then
		// reported with operation "2" and position -1.
		vo.setMyopt2("1");
		int opt2 = 0;
		try {
			opt2 = Integer.parseInt(vo.getOpt2());
		} catch (Exception e) {
		}
		opt2++;
		vo.setOpt2(String.valueOf(opt2));
		// 更新界面图片列表
		updatePhotoList();
		updateMenuLayoutViewValue();
		if (vo != null) {
			whisperPictureUtil.whisperOperation(new WhisperOperationParamsWrap(
					"2", -1, vo.getUserid(), vo.getId(),
					false));
		}
	}

	// ----------------直接菜单项布局----------------------
	@Override
	public void operationMenu() {
		// Tapping the photo toggles both menus together.
		if (!isMenuShowing()) {
			showMenu();
		} else {
			hiddenMenu();
		}
	}

	public abstract void initTopMenuLayout(View viewContainer);

	public abstract void hiddenTopMenuLayout();

	public abstract void showTopMenuLayout();

	public abstract void updateTopMenuLayout(WhisperHomePhotoVo vo);

	/** 删除悠悠话成功时调用 */
	protected void delWhisperSuccess(int position) {
		// With several photos, the deleted entry is removed and the count lowered before the pager
		// is rebuilt. Deleting the last photo empties the list and returns it to the caller.
		if (photoList.size() > 1) {
			photoList.remove(position);
			photoListCount--;
			updatePhotoList();
			// The pager now shows the next photo at this index, with no scroll: the menus follow it.
			currViewPagerIndex = photoListViewPager.getCurrentItem();
			updateMenuLayoutViewValue();
		} else {
			photoList.clear();
			activityBack();
		}
	}

	// --------------------------保存图片到本地-----------------------------------
	private void saveWhisperToLocal() {
		// The save helper is created on the first save and reused afterwards.
		if (saveWhisperPhotoToLocalWrap == null) {
			saveWhisperPhotoToLocalWrap = new SaveWhisperPhotoToLocalWrap(this,
					new SaveWhisperPhotoToLocalWrapDelegateImpl());
		}
		// 找到当前显示的图片
		RelativeLayout fragmentContainer = (RelativeLayout) photoListViewPager
				.findViewWithTag("fragment" + getCurrentShowPosition());
		// The page is found by the view tagged "fragment" plus its position. If that view or its
		// image is missing, nothing is saved.
		if (fragmentContainer != null) {
			ImageView curShowImageView = (ImageView) fragmentContainer
					.findViewById(R.id.user_big_photo_img);
			if (curShowImageView != null) {
				saveWhisperPhotoToLocalWrap.saveWhisperToLocal(
						curShowImageView, getCurrentShowVo().getBigUrl());
			}
		}
	}

	/**
	 * 悠悠话图片浏览适配器
	 * 
	 * 作用:<br>
	 * 处理图片集合数据对应的Fragment
	 * 
	 */
	private class PhotoListPagerAdapter extends FragmentStatePagerAdapter {
		public PhotoListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every fragment, so
			// deletions and changed counts appear on existing pages.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// Each page receives its photo and its index as arguments.
			args.putParcelable("whisperMySelfPhotoVo",
					photoList.get(position));
			args.putInt("position", position);
			return WhisperDetailFragment.newInstance(args);
		}

		@Override
		public int getCount() {
			return photoListCount;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no fragment state when the pager saves its
			// state.
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (saveWhisperPhotoToLocalWrap != null) {
			// Frees the bitmap the save helper may hold once the screen goes away.
			saveWhisperPhotoToLocalWrap.clearWaterMarkBitmap();
		}
	}

	public abstract int getLayoutViewId();

	/** 保存悠悠话图片到本地相关回调内部类 */
	private class SaveWhisperPhotoToLocalWrapDelegateImpl implements
			SaveWhisperPhotoToLocalWrap.SaveWhisperPhotoToLocalWrapDelegate {

		public SaveWhisperPhotoToLocalWrapDelegateImpl() {
		}

		@Override
		public void saveWhisperPhotoToLocalStart() {
			// The download button stays disabled until saveWhisperPhotoToLocalEnd enables it
			// again, allowing one save at a time from the button.
			if (whisperDetailListBottomMenuWrap != null) {
				whisperDetailListBottomMenuWrap.disableDownloadWhisperBtn();
			}
		}

		@Override
		public void saveWhisperPhotoToLocalSuccess(final String savedfilePath) {
			// Posted through the activity's handler so the media scan and the toast run on the
			// thread that created the activity.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 扫描图片
					DownloadPicToAlbum.scanPhotos(savedfilePath,
							getApplicationContext());
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.activity_whisper_detail_download_already),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void hasSavedWhisperPhotoToLocal() {
			// A photo that is already saved gets the same toast as a fresh save, with no scan.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 已经保存
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.activity_whisper_detail_download_already),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void saveWhisperPhotoToLocalEnd() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (whisperDetailListBottomMenuWrap != null) {
						whisperDetailListBottomMenuWrap
								.enableDownloadWhisperBtn();
					}
				}
			});
		}

	}

	/** 悠悠话详细展示页 点赞,评论,分享 下载 悠悠话操作类 回调对象 */
	private class WhisperDetailListBottomMenuWrapDelegateImpl
			implements
				WhisperDetailListBottomMenuWrap.WhisperDetailListBottomMenuWrapDelegate {

		@Override
		public void saveWhisperToLocalAction() {
			saveWhisperToLocal();
		}

		@Override
		public void priseWhisperPhotoAction() {
			WhisperHomePhotoVo vo = getCurrentShowVo();
			if (vo != null) {
				// Myopt1 "1" means this user already liked the photo, so a tip is shown instead of
				// a second like request.
				if (!"1".equals(vo.getMyopt1())) {
					if (whisperPictureUtil != null) {
						whisperPictureUtil
								.whisperOperation(new WhisperOperationParamsWrap(
										"1",
										getCurrentShowPosition(),
										vo.getUserid(), vo.getId(), true));
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.reraise_tips), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void commentWhisperPhotoAction() {
			startCommentListActivity();
		}

		@Override
		public void shareWhisperPhotoAction() {
			WhisperHomePhotoVo vo = getCurrentShowVo();
			if (vo != null) {
				// Only whispers whose status is "1" may be shared; any other status gets a toast
				// instead.
				if (!"1".equals(vo.getStatus())) {
					Toast.makeText(getApplicationContext(),
							"只有审核通过的悠悠话才能分享哦!", Toast.LENGTH_SHORT).show();
				} else {
					share();
				}
			}
		}

	}
}
