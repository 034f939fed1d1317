/*
 * Makes a watermarked copy of a bitmap, writes a bitmap to a PNG file, and asks the media scanner
 * to index a path. The path savePhotoToSDCard returns is the form scanPhotos takes.
 */
package com.fendetra.shaking.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片到相册：加水印、写入文件、通知媒体库扫描
 */
public class DownloadPicToAlbum {

	/**
	 * 在原图右下角加上水印，返回新的位图（原图不变）
	 */
	public static Bitmap addSign(Bitmap src, Bitmap watermark) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null && !watermark.isRecycled()) {
			// The margin is 2% of the width, at least 2 px. On a 1000x800 image with a 200x80
			// mark, a margin of 20 puts the mark's top-left corner at (780, 700).
			int margin = Math.max(w / 50, 2);
			canvas.drawBitmap(watermark, w - watermark.getWidth() - margin, h - watermark.getHeight() - margin, null);
		}
		canvas.save();
		canvas.restore();
		return result;
	}

	/**
	 * 把位图保存为 dirPath/fileName.png，成功返回文件路径，失败返回空串
	 */
	public static String savePhotoToSDCard(Bitmap bitmap, String dirPath, String fileName) {
		if (bitmap == null || bitmap.isRecycled() || StringUtil.isEmpty(dirPath) || StringUtil.isEmpty(fileName)) {
			return "";
		}
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		File file = new File(dir, fileName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG ignores the quality value. If compress returns false, the code skips on to
			// deleting the file.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached on any failure, so no partial or empty file is left behind and the caller gets
		// an empty string.
		file.delete();
		return "";
	}

	/**
	 * 通知媒体库扫描新保存的图片，使其出现在相册中
	 */
	public static void scanPhotos(String filePath, Context context) {
		if (StringUtil.isEmpty(filePath)) {
			return;
		}
		MediaScannerConnection.scanFile(context, new String[] { filePath }, null, null);
	}
}
