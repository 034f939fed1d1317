/*
 * Binds the bottom action bar of the whisper detail screen: a download button plus like, comment
 * and share entries, each click forwarded to a delegate that the activity implements.
 * initBottomMenuLayout must run before the other methods, because it looks up every view they use.
 * Counts are rendered from a WhisperHomePhotoVo. The download button is moved between the screen
 * bottom and a spot above the bar as the bar is hidden or shown.
 */
package com.fendetra.shaking.activity.whisper;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class WhisperDetailListBottomMenuWrap {

	// 菜单布局
	private LinearLayout bottomMenuLayout;

	// 悠悠话下载按钮
	private ImageButton downloadWhisperBtn;

	// 悠悠话点赞按钮
	private LinearLayout whisperPrisedContainer;
	private ImageView whisperPrisedImgView;
	private TextView whisperPrisedNumber;

	// 悠悠话评论按钮
	private LinearLayout whisperCommentContainer;
	private TextView whisperCommentNumber;

	// 悠悠话分享按钮
	private LinearLayout whisperShareContainer;
	private TextView whisperShareNumber;

	// 上下文
	private Context context;
	// 菜单控制接口
	private WhisperDetailListBottomMenuWrapDelegate whisperDetailListBottomMenuWrapDelegate;
	/** 加载用户图片配置设置 */
	DisplayImageOptions userPhotoOptions = ImageLoadingConfig
			.generateDisplayImageOptions(R.drawable.user_default_photo);

	/**
	 * Only stores its arguments; every view stays null until initBottomMenuLayout is called.
	 */
	public WhisperDetailListBottomMenuWrap(Context context,
			WhisperDetailListBottomMenuWrapDelegate whisperDetailListBottomMenuWrapDelegate) {
		this.context = context;
		this.whisperDetailListBottomMenuWrapDelegate = whisperDetailListBottomMenuWrapDelegate;
	}

	public void initBottomMenuLayout(View bottomMenuContainer) {

		// Views are looked up inside the given container, and each click listener only calls the
		// delegate.
		downloadWhisperBtn = (ImageButton) bottomMenuContainer
				.findViewById(R.id.download_whisper_btn);
		downloadWhisperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whisperDetailListBottomMenuWrapDelegate
						.saveWhisperToLocalAction();
			}
		});

		// 获取组件引用
		bottomMenuLayout = (LinearLayout) bottomMenuContainer
				.findViewById(R.id.bottom_menu_layout);
		whisperPrisedContainer = (LinearLayout) bottomMenuContainer
				.findViewById(R.id.whisper_bt_menu_prised_container);

		whisperPrisedContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whisperDetailListBottomMenuWrapDelegate
						.priseWhisperPhotoAction();
			}
		});

		whisperPrisedImgView = (ImageView) bottomMenuContainer
				.findViewById(R.id.whisper_like_img_view);
		whisperPrisedNumber = (TextView) bottomMenuContainer
				.findViewById(R.id.whisper_prised_number);
		whisperCommentContainer = (LinearLayout) bottomMenuContainer
				.findViewById(R.id.whisper_bt_menu_comment_container);
		whisperCommentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whisperDetailListBottomMenuWrapDelegate
						.commentWhisperPhotoAction();
			}
		});
		whisperCommentNumber = (TextView) bottomMenuContainer
				.findViewById(R.id.whisper_comment_number);
		whisperShareContainer = (LinearLayout) bottomMenuContainer
				.findViewById(R.id.whisper_bt_menu_share_container);
		whisperShareNumber = (TextView) bottomMenuContainer
				.findViewById(R.id.whisper_share_number);
		whisperShareContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whisperDetailListBottomMenuWrapDelegate
						.shareWhisperPhotoAction();
			}
		});
	}

	public void updateMenuLayoutViewValue(WhisperHomePhotoVo vo) {

		// 点赞状态图标
		if ("1".equals(vo.getMyopt1())) {
			whisperPrisedImgView.setImageResource(R.drawable.whisper_yoyo_liked);
		} else {
			whisperPrisedImgView.setImageResource(R.drawable.whisper_yoyo_like);
		}
		// 点赞数
		int opt1;
		// Each count is parsed first. Zero or text that is not a number shows a label, and
		// otherwise the raw text is shown: opt1 "12" shows "12", while "" or "0" shows the like
		// label.
		try {
			opt1 = Integer.parseInt(vo.getOpt1());
		} catch (Exception e) {
			opt1 = 0;
		}
		if (opt1 == 0) {
			whisperPrisedNumber.setText(context.getResources().getString(
					R.string.message_fetcher_zan_text));
		} else {
			whisperPrisedNumber.setText(vo.getOpt1());
		}
		// 评论数
		int opt3;
		try {
			opt3 = Integer.parseInt(vo.getOpt3());
		} catch (Exception e) {
			opt3 = 0;
		}
		if (opt3 == 0) {
			whisperCommentNumber.setText("评论");
		} else {
			whisperCommentNumber.setText(vo.getOpt3());
		}
		// 分享数
		int opt2;
		try {
			opt2 = Integer.parseInt(vo.getOpt2());
		} catch (Exception e) {
			opt2 = 0;
		}
		if (opt2 == 0) {
			whisperShareNumber.setText("分享");
		} else {
			whisperShareNumber.setText(vo.getOpt2());
		}
	}

	public void updateBottomMenuPrisedView(WhisperHomePhotoVo vo) {
		// Returns without change if the bar was never initialised.
		if (whisperPrisedContainer == null)
			return;
		// Edits the photo object itself, so later re-renders from the list keep the like: opt1 "5"
		// becomes "6", and a value that is not a number becomes "1".
		vo.setMyopt1("1");
		int operCount;
		try {
			operCount = Integer.parseInt(vo.getOpt1());
		} catch (Exception e) {
			operCount = 0;
		}
		operCount = operCount + 1;
		vo.setOpt1(String.valueOf(operCount));
		// Both views are found again inside the like container rather than through the stored
		// fields.
		ImageView userOpt1Btn = (ImageView) whisperPrisedContainer
				.findViewById(R.id.whisper_like_img_view);
		TextView userOpt1Count = (TextView) whisperPrisedContainer
				.findViewById(R.id.whisper_prised_number);
		userOpt1Btn.setImageResource(R.drawable.whisper_yoyo_liked);
		userOpt1Count.setText(vo.getOpt1());
	}

	/** 是否显示底部菜单 */
	public boolean isBottomMenuShowing() {
		// The bar counts as showing only when VISIBLE; it is toggled between VISIBLE and GONE.
		return bottomMenuLayout.getVisibility() == View.VISIBLE;
	}

	/** 隐藏底部菜单 */
	public void hiddenBottomMenu() {
		bottomMenuLayout.setVisibility(View.GONE);
		// 调整下载按钮位置
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) downloadWhisperBtn
				.getLayoutParams();
		// With the bar gone, the download button is pinned to the parent bottom, and the ABOVE
		// rule is cleared by giving it 0.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ABOVE, 0);
		downloadWhisperBtn.setLayoutParams(rlp);
	}

	/** 显示底部菜单 */
	public void showBottomMenu() {
		bottomMenuLayout.setVisibility(View.VISIBLE);
		// 调整下载按钮位置
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) downloadWhisperBtn
				.getLayoutParams();
		// With the bar visible, the bottom rule is cleared and the download button sits above the
		// bar.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		rlp.addRule(RelativeLayout.ABOVE, R.id.bottom_menu_layout);
		downloadWhisperBtn.setLayoutParams(rlp);
	}

	/** 悠悠话菜单处理 */
	public interface WhisperDetailListBottomMenuWrapDelegate {

		/** 保存图片到本地 */
		void saveWhisperToLocalAction();

		/** 操作悠悠话的点赞功能 */
		void priseWhisperPhotoAction();

		/** 操作悠悠话的评论功能 */
		void commentWhisperPhotoAction();

		/** 操作悠悠话的分享功能 */
		void shareWhisperPhotoAction();

	}

	public void enableDownloadWhisperBtn() {
		// Paired with disableDownloadWhisperBtn, which is called when a save starts.
		downloadWhisperBtn.setEnabled(true);
	}

	public void disableDownloadWhisperBtn() {
		downloadWhisperBtn.setEnabled(false);
	}
}
