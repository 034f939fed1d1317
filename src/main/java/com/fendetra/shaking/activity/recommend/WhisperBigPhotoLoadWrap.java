package com.fendetra.shaking.activity.recommend;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fendetra.shaking.R;
import com.garrilix.androidprogresslibrary.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 悠悠话大图的加载：加载时在图片上显示进度圈（0-360度和百分比），加载结束隐藏
 */
public class WhisperBigPhotoLoadWrap {

	/**
	 * 取出容器里的进度圈（id whisper_big_img_load_progress），先隐藏
	 */
	public static ProgressWheel initLoadProgressWheel(View container) {
		ProgressWheel progressWheel = (ProgressWheel) container.findViewById(R.id.whisper_big_img_load_progress);
		if (progressWheel != null) {
			progressWheel.setProgress(0);
			progressWheel.setText("0%");
			progressWheel.setVisibility(View.GONE);
		}
		return progressWheel;
	}

	public static void loadWhisperBigPhoto(final ProgressWheel progressWheel, ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (progressWheel != null) {
					progressWheel.setProgress(0);
					progressWheel.setText("0%");
					progressWheel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				hide(progressWheel);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				hide(progressWheel);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				hide(progressWheel);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				if (progressWheel != null && total > 0) {
					int percent = (int) (current * 100L / total);
					progressWheel.setProgress(percent * 360 / 100);
					progressWheel.setText(percent + "%");
				}
			}
		});
	}

	private static void hide(ProgressWheel progressWheel) {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.GONE);
		}
	}
}
