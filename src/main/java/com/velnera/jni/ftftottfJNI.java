package com.velnera.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ftf文件转换成ttf文件支持类
 */
public class ftftottfJNI {
	static {
		// 需要加载so库
		try {
			// The library must be loaded before any of the native methods below are called.
			System.loadLibrary("ftftottf.android");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转换ftf文件到ttf文件
	 * @param fulltype  原ftf文件路径
	 * @param truetype  转换后ttf文件的保存路径
	 * @param platform  操作系统类型
	 */
	public void ftf_to_ttf(String fulltype, String truetype, int platform) {
		// Builds the output file in this order: the tables, then the glyph data appended chunk by
		// chunk, then the loca data written at loca_ofs[1], and finally the total glyph length
		// written at loca_ofs[0].
		byte[] data;
		int ftfHandle = 0;
		try {
			// fulltype保存ftf文件的位置，data保存读取的ftf文件内容
			File fulltype_file = new File(fulltype);
			FileInputStream fis = new FileInputStream(fulltype_file);
			// Reads the whole source file into memory in one buffer sized by available().
			data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			// 调用ttfInitFTF进行初始化
			ftfHandle = ttfInitFTF(data);
		} catch (Exception e) {
			e.printStackTrace();
			// A handle of 0 means initialisation failed. No output is written and ttfDoneFTF is
			// not called.
			ftfHandle = 0;
		}

		if (ftfHandle != 0) {
			// Each ttfGetGlyf call fills this 512 KiB buffer and reports the used length in
			// glyf_len[0].
			byte[] tempBuff = new byte[512 * 1024];
			int glyf_total_len = 0;
			int offset = 0;
			int[] glyf_len = new int[1];
			RandomAccessFile raf = null;
			try {
				File truetype_file = new File(truetype);
				raf = new RandomAccessFile(truetype_file, "rw");
				// 调用ttfGetTables获取元数据,并写入truetype指向的文件里
				byte[] res;
				res = ttfGetTables(ftfHandle, platform);
				if (res.length > 0)
					raf.write(res);

				// 调用ttfGetGlyf获取字形数据，并写入truetype指向的文件里
				offset = 0;
				glyf_total_len = 0;
				int num = ttfGetGlyphNum(ftfHandle);
				// The loop ends once the position returned by ttfGetGlyf reaches the glyph count.
				while (offset < num) {
					glyf_len[0] = 0;
					offset = ttfGetGlyf(ftfHandle, tempBuff, glyf_len);
					if (glyf_len[0] > 0)
						raf.write(tempBuff, 0, glyf_len[0]);
					glyf_total_len += glyf_len[0];
				}

				// 调用ttfGetLoca获取索引数据
				int[] loca_ofs = new int[2];
				loca_ofs[0] = 0;
				loca_ofs[1] = 0;
				res = ttfGetLoca(ftfHandle, loca_ofs);
				if (res.length > 0) {
					// Seeking back means the loca data overwrites bytes already written at that
					// position instead of being appended.
					raf.seek(loca_ofs[1]);
					raf.write(res);
				}

				res = new byte[4];
				// Stored big-endian, for example a total of 0x00012345 becomes the bytes 00 01 23
				// 45.
				res[0] = (byte) (glyf_total_len >> 24);
				res[1] = (byte) (glyf_total_len >> 16);
				res[2] = (byte) (glyf_total_len >> 8);
				res[3] = (byte) (glyf_total_len);
				raf.seek(loca_ofs[0]);
				raf.write(res);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The output file is closed also after a failed write.
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The handle is released even if writing the output threw.
			ttfDoneFTF(ftfHandle);
		}
	}

	/**
	 * 初始化ftf
	 * @param data  ftf文件内容
	 * @return 初始化后的句柄
	 */
	public native int ttfInitFTF(byte[] data);

	/**
	 * 资源回收
	 * @param handle  句柄
	 */
	public native void ttfDoneFTF(int handle);

	/**
	 * 获取字形数据
	 * @param handle    句柄
	 * @param glyf      保存读取的ftf文件内容
	 * @param glyf_len  读取数据的长度
	 * @return 当前位置
	 */
	public native int ttfGetGlyf(int handle, byte[] glyf, int[] glyf_len);

	/**
	 * 获取ttf字形数目
	 * @param handle  句柄
	 * @return 句柄经过初始化后的字形数目
	 */
	public native int ttfGetGlyphNum(int handle);

	/**
	 * 获取索引数据
	 * @param handle   句柄
	 * @param loca_ofs 记录索引文件的读取位置
	 * @return 索引基本数据
	 */
	public native byte[] ttfGetLoca(int handle, int[] loca_ofs);

	/**
	 * 获取ftf字形的元数据
	 * @param handle   句柄
	 * @param platform 操作系统
	 * @return 字形的元数据
	 */
	public native byte[] ttfGetTables(int handle, int platform);

}
