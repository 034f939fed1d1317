/*
 * Runs one ftf-to-ttf conversion as a Runnable, so it can be handed to a thread. setName and
 * setConvertJNI must both be called first. run does nothing if either path or the converter is
 * null.
 */
package com.velnera.ftftottf;

import com.velnera.jni.ftftottfJNI;

/**
 * 使用ftftottfJNI对ftf字体文件转换成ttf字体的类
 */
public class FontConvert implements Runnable {
	private String ftfPath = null;
	private String ttfPath = null;
	private ftftottfJNI jni = null;

	/**
	 * 设置需要转换的原字体文件和转换生成后的ttf字体文件路径
	 * @param ftfPath 原字体文件路径
	 * @param ttfPath 生成的ttf字体路径
	 */
	public void setName(String ftfPath, String ttfPath) {
		this.ftfPath = ftfPath;
		this.ttfPath = ttfPath;
	}

	/**
	 * 设置转换字体的ftftottfJNI
	 * @param jni 转换字体的ftftottfJNI
	 */
	public void setConvertJNI(ftftottfJNI jni) {
		this.jni = jni;
	}

	@Override
	public void run() {
		if (ftfPath == null || ttfPath == null || jni == null)
			return;
		// Platform 0 is always passed to the converter.
		jni.ftf_to_ttf(ftfPath, ttfPath, 0);
	}
}
