/*
 * Builds Universal Image Loader display options from one shared base, varying only the placeholder
 * images and whether memory and disk caching are on. The base honours EXIF orientation, shrinks by
 * power-of-two sampling and decodes to RGB_565. displayImage applies the placeholder variant to an
 * ImageView.
 */
package com.garrilix.androidnetwork.imgloadconfig;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader 的显示配置。ImageLoader 须先在 Application 中 init。
 */
public class ImageLoadingConfig {

	/**
	 * 带默认图的配置：加载中、地址为空、加载失败时都显示 defaultDrawableRes；内存与磁盘都缓存
	 */
	public static DisplayImageOptions generateDisplayImageOptions(int defaultDrawableRes) {
		return builder(true)
				.showImageOnLoading(defaultDrawableRes)
				.showImageForEmptyUri(defaultDrawableRes)
				.showImageOnFail(defaultDrawableRes)
				.build();
	}

	/**
	 * 不带默认图的配置；内存与磁盘都缓存
	 */
	public static DisplayImageOptions generateDisplayImageOptions() {
		return builder(true).build();
	}

	/**
	 * 不做任何缓存的配置：用于内容会被覆盖的本地文件（如裁剪后的头像），每次都重新解码
	 */
	public static DisplayImageOptions generateDisplayImageOptionsNoCatchDisc() {
		return builder(false).build();
	}

	/**
	 * 共同的配置：按 EXIF 方向、2 的幂缩小采样、RGB_565；cache 决定内存与磁盘缓存
	 */
	private static DisplayImageOptions.Builder builder(boolean cache) {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 picture
		// takes about 2 MB rather than 4 MB.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(cache)
				.cacheOnDisk(cache)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * 按带默认图的配置显示图片
	 */
	public static void displayImage(String url, ImageView imageView, int defaultDrawableRes) {
		ImageLoader.getInstance().displayImage(url, imageView, generateDisplayImageOptions(defaultDrawableRes));
	}
}
