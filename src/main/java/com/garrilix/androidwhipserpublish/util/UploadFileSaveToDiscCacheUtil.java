/*
 * Turns local picture files into bitmaps and cache entries. An instance holds two candidate source
 * paths, and getSourceFile picks the first non-empty file. The two generate methods store that
 * file under a server URL in the image loader's disk cache, either full size or shrunk, and then
 * drop that URL from the memory cache. The static decodePicture, used by the publish screen,
 * subsamples large files and turns them upright from EXIF.
 */
package com.garrilix.androidwhipserpublish.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传图片后的本地缓存工具：把刚上传的本地文件按服务端返回的地址放入 Universal Image Loader 的磁盘缓存，
 * 之后按该地址显示时不必再下载；另提供把 Bitmap 写成文件的方法。
 */
public class UploadFileSaveToDiscCacheUtil {

	// 小图的最大边长（像素），与服务端 300x300 的小图一致
	private static final int SMALL_PHOTO_MAX_SIZE = 300;

	// 裁剪后（即上传）的图片文件
	private String clipedFilePath;
	// 拍照的临时文件，裁剪文件不存在时用它
	private String tempFilePath;

	/**
	 * Either path may be null; the clipped file wins whenever it exists and is non-empty.
	 */
	public UploadFileSaveToDiscCacheUtil(String clipedFilePath, String tempFilePath) {
		this.clipedFilePath = clipedFilePath;
		this.tempFilePath = tempFilePath;
	}

	/**
	 * 以 url 为键，把上传的原图放入磁盘缓存
	 */
	public void generateBigUserPhotoToLocalDiscCache(String url) {
		File source = getSourceFile();
		DiskCache diskCache = getDiskCache();
		// Does nothing when there is no source file, the image loader is not initialized, or url
		// is null.
		if (source == null || diskCache == null || url == null) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(source);
			diskCache.save(url, in, null);
			// 内存中同一地址的旧图作废
			MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 以 url 为键，把上传图片缩小（最大边 300 像素）后放入磁盘缓存
	 */
	public void generateSmallUserPhotoToLocalDiscCache(String url) {
		File source = getSourceFile();
		DiskCache diskCache = getDiskCache();
		if (source == null || diskCache == null || url == null) {
			return;
		}
		Bitmap smallBitmap = decodeScaledBitmap(source.getAbsolutePath(), SMALL_PHOTO_MAX_SIZE);
		if (smallBitmap == null) {
			return;
		}
		try {
			diskCache.save(url, smallBitmap);
			MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The small bitmap is recycled whether or not the save succeeded.
			smallBitmap.recycle();
		}
	}

	/**
	 * 把 bitmap 写到 path（.png 结尾存 PNG，否则存 JPEG），quality 为压缩质量 0-100；isRecycle 为 true 时写完后回收 bitmap
	 */
	public void saveBitmapToLocalFile(String path, Bitmap bitmap, int quality, boolean isRecycle) {
		if (path == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The extension check ignores case, so "a.PNG" is written as PNG; every other name gets
		// JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Recycling happens even when writing failed, so a caller passing true must not reuse the
		// bitmap.
		if (isRecycle) {
			bitmap.recycle();
		}
	}

	private File getSourceFile() {
		if (clipedFilePath != null) {
			File cliped = new File(clipedFilePath);
			if (cliped.isFile() && cliped.length() > 0) {
				return cliped;
			}
		}
		if (tempFilePath != null) {
			File temp = new File(tempFilePath);
			if (temp.isFile() && temp.length() > 0) {
				return temp;
			}
		}
		return null;
	}

	private DiskCache getDiskCache() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// While the loader is uninitialized, the null result turns both generate methods into
		// no-ops.
		if (!imageLoader.isInited()) {
			return null;
		}
		return imageLoader.getDiskCache();
	}

	private Bitmap decodeScaledBitmap(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the power-of-two sample while both halved sides stay at least maxSize. For
		// example, 1600x1200 with 300 gives sample 4 and a 400x300 decode, and scale min(0.75,
		// 1.0) then yields 300x225.
		while (options.outWidth / (sampleSize * 2) >= maxSize && options.outHeight / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		int width = decoded.getWidth();
		int height = decoded.getHeight();
		if (width <= maxSize && height <= maxSize) {
			return decoded;
		}
		float scale = Math.min((float) maxSize / width, (float) maxSize / height);
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
		// createScaledBitmap can return its input, so the decoded bitmap is recycled only when a
		// new one was made.
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}

	private static final int MAX_DECODE_SIZE = 1280;

	/** 按比例读入图片, 并按照EXIF方向摆正 */
	public static Bitmap decodePicture(String path) {
		if (path == null || path.length() == 0 || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Here either side keeps the loop going: a 4000x3000 file gets sample 2 and decodes at
		// 2000x1500, because halving again would give 1000x750, so every side ends below 2560. If
		// bounds decoding fails, outWidth is -1 and sample stays 1.
		while (opts.outWidth / (sample * 2) >= MAX_DECODE_SIZE
				|| opts.outHeight / (sample * 2) >= MAX_DECODE_SIZE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are handled; other orientation values and unreadable
			// EXIF leave the bitmap as decoded.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
		}
		return degree == 0 ? decoded : rotateBitmap(decoded, degree);
	}

	public static Bitmap rotateBitmap(Bitmap src, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		// The source is recycled once a new bitmap exists, so callers must use only the returned
		// one.
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		if (rotated != src) {
			src.recycle();
		}
		return rotated;
	}
}
