package com.fendetra.shaking.activity.whisper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.recommend.WhisperBigPhotoLoadWrap;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidprogresslibrary.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 悠悠话大图浏览的单页<br>
 * 
 * The page root is tagged "fragment"+position, so the activity can find the shown ImageView
 * (user_big_photo_img) when it saves the picture. A tap anywhere on the page toggles the menus
 * through the delegate.
 */
public class WhisperDetailFragment extends Fragment {

	private WhisperHomePhotoVo vo;
	private int position;
	private WhisperDetailFragmentDelegate delegate;
	private DisplayImageOptions bigPhotoOptions = ImageLoadingConfig
			.generateDisplayImageOptions(R.drawable.whisper_default_big_bg);

	/** 用于显示或隐藏菜单的回调 */
	public interface WhisperDetailFragmentDelegate {
		void operationMenu();
	}

	/**
	 * args: "whisperMySelfPhotoVo" (WhisperHomePhotoVo) and "position" (int).
	 */
	public static Fragment newInstance(Bundle args) {
		WhisperDetailFragment fragment = new WhisperDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof WhisperDetailFragmentDelegate) {
			delegate = (WhisperDetailFragmentDelegate) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			vo = args.getParcelable("whisperMySelfPhotoVo");
			position = args.getInt("position", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_whisper_detail_list_item,
				container, false);
		root.setTag("fragment" + position);

		ImageView bigPhoto = (ImageView) root.findViewById(R.id.user_big_photo_img);
		TextView contentText = (TextView) root.findViewWithTag("whisper_content");
		ProgressWheel progressWheel = WhisperBigPhotoLoadWrap.initLoadProgressWheel(root);

		if (vo != null) {
			// 大图地址为空时退回到小图
			String url = vo.getBigUrl();
			if (StringUtil.isEmpty(url)) {
				url = vo.getUrl();
			}
			if (!StringUtil.isEmpty(url)) {
				WhisperBigPhotoLoadWrap.loadWhisperBigPhoto(progressWheel, bigPhoto, url, bigPhotoOptions);
			} else if (progressWheel != null) {
				progressWheel.setVisibility(View.GONE);
			}

			String content = vo.getContent();
			if (contentText != null) {
				if (StringUtil.isEmpty(content)) {
					contentText.setVisibility(View.GONE);
				} else {
					contentText.setText(content);
					contentText.setVisibility(View.VISIBLE);
				}
			}
			bigPhoto.setContentDescription(content);
		}

		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.operationMenu();
				}
			}
		});
		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		delegate = null;
	}
}
