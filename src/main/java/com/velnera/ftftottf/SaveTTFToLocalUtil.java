/*
 * Copies three bundled raw font resources into a local folder and converts each copy into a second
 * ttf file through ftftottfJNI. The three arrays are parallel: index i pairs a raw resource with
 * its copied file name and its converted file name, so they must keep the same length and order. A
 * copy is rewritten when it is missing or when its length differs from the resource stream's
 * available count. A conversion is redone when its output is missing or its length differs from a
 * fixed size for that index.
 */
package com.velnera.ftftottf;

import android.content.Context;

import com.velnera.jni.ftftottfJNI;
import com.garrilix.androidwhipserpublish.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 保存Ttf到本地工具类
 */
public class SaveTTFToLocalUtil {

	public static String[] unConvertedTtf = { "HYDouDTJF.ttf", "HYLeMTJF.ttf", "HYXueJTJF.ttf" };
	public static String[] convertedTtf = { "HYDouDTJFConverted.ttf", "HYLeMTJFConverted.ttf", "HYXueJTJFConverted.ttf" };
	private static int[] ttfrawids = {R.raw.hy_dou_dtjf, R.raw.hy_le_mtjf, R.raw.hy_xue_jtjf};

	/**
	 * 保存TTF到本地
	 * @param context context
	 * @param ttfLocalPath 字库存放的本地路径
	 */
	public static void saveTTFToLocal(Context context, String ttfLocalPath) {
		for (int i = 0; i < ttfrawids.length; i++) {
			// The resource stream opened here is closed either by the copy helper or by the
			// equal-size branch below.
			InputStream unCovertTtf = context.getResources().openRawResource(ttfrawids[i]);
			String copyToSdcardUnConvertTTFFilePath = ttfLocalPath + File.separator + unConvertedTtf[i];
			File unCovertFile = new File(copyToSdcardUnConvertTTFFilePath);
			if (!unCovertFile.exists()) {
				try {
					saveTTFToLocal(unCovertTtf, copyToSdcardUnConvertTTFFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				try {
					if (unCovertTtf.available() != unCovertFile.length())
						saveTTFToLocal(unCovertTtf, copyToSdcardUnConvertTTFFilePath);
					else
						unCovertTtf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String sdcardConvertedTTFFilePath = ttfLocalPath + File.separator + convertedTtf[i];// 转换完后字条文件存放的路径
			File convertFile = new File(sdcardConvertedTTFFilePath);
			if (!convertFile.exists()) {
				covertFtfToTtf(copyToSdcardUnConvertTTFFilePath, sdcardConvertedTTFFilePath);
			} else {
				// 已转换文件大小与预期不符时重新转换
				boolean isNeedConvert = false;
				// The expected converted sizes are tied to array indexes, so reordering the arrays
				// means moving these constants too.
				if (i == 0) {
					if (convertFile.length() != 2101477L) {
						isNeedConvert = true;
					}
				} else if (i == 1) {
					if (convertFile.length() != 2563985L) {
						isNeedConvert = true;
					}
				} else if (i == 2) {
					if (convertFile.length() != 3356964L) {
						isNeedConvert = true;
					}
				}
				if (isNeedConvert)
					covertFtfToTtf(copyToSdcardUnConvertTTFFilePath, sdcardConvertedTTFFilePath);
			}
		}
	}

	/**
	 * Creates a new converter on each call; ftftottfJNI loads its native library in its static
	 * block on first use.
	 */
	private static void covertFtfToTtf(String copyToSdcardUnConvertTTFFilePath, String sdcardConvertedTTFFilePath) {
		ftftottfJNI ftf = new ftftottfJNI();
		ftf.ftf_to_ttf(copyToSdcardUnConvertTTFFilePath, sdcardConvertedTTFFilePath, 0);
	}

	/**
	 * 保存ttf到本地
	 * @param unCovertTtf  原字体文件流
	 * @param filePath     本地文件路径
	 */
	private static void saveTTFToLocal(InputStream unCovertTtf, String filePath) {
		int len;
		byte[] buf = new byte[1024];
		BufferedOutputStream bos = null;
		try {
			FileOutputStream fos = new FileOutputStream(new File(filePath));
			bos = new BufferedOutputStream(fos);
			// Copies in 1024-byte chunks until read returns -1. An IOException ends the copy early
			// without being reported, and finally still flushes and closes both streams.
			while ((len = unCovertTtf.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			// 流在finally中关闭
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (unCovertTtf != null) {
				try {
					unCovertTtf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
