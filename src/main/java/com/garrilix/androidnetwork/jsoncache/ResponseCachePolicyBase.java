/*
 * Reads and writes one JSON response per request type and page as a file. Subclasses decide
 * through isNeedCache whether a page is cached and through getCacheFilePath where it goes. Both
 * public methods check isNeedCache first and treat a null path as no cache, so the two subclass
 * methods must agree for a read to find what a write stored.
 */
package com.garrilix.androidnetwork.jsoncache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 服务端返回 JSON 的文件缓存：按请求类型与页码决定是否缓存以及缓存文件的位置（由子类给出）。
 */
public abstract class ResponseCachePolicyBase {

	private static final String CHARSET = "UTF-8";

	/**
	 * 缓存文件的路径
	 */
	protected abstract String getCacheFilePath(String requestType, int page);

	/**
	 * 该请求类型的该页是否需要缓存
	 */
	protected abstract boolean isNeedCache(String requestType, int page);

	/**
	 * 读取缓存的 JSON；不需要缓存、没有缓存或读取失败时返回 null
	 */
	public String getResponseCacheData(String requestType, int page) {
		if (!isNeedCache(requestType, page)) {
			return null;
		}
		String path = getCacheFilePath(requestType, page);
		if (path == null) {
			return null;
		}
		File cacheFile = new File(path);
		// A missing file, a directory or a zero-length file all count as no cache.
		if (!cacheFile.isFile() || cacheFile.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(cacheFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) cacheFile.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are stored exactly as the server sent them and are decoded here as UTF-8.
			return new String(out.toByteArray(), CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 缓存服务端返回的数据（需要缓存时才写入，整份覆盖）
	 */
	public void cacheResponseData(String requestType, int page, byte[] data) {
		// Null or empty data is ignored, so an earlier cached copy survives an empty response.
		if (data == null || data.length == 0 || !isNeedCache(requestType, page)) {
			return;
		}
		String path = getCacheFilePath(requestType, page);
		if (path == null) {
			return;
		}
		File cacheFile = new File(path);
		File parent = cacheFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// 先写临时文件再改名，读的一方不会读到写了一半的文件
		File tempFile = new File(path + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			out.write(data);
			out.flush();
			// The stream is closed before the rename so all bytes are written out; out is then
			// nulled so finally does not close it a second time.
			out.close();
			out = null;
			// renameTo can fail when the target already exists, so the old file is deleted and the
			// rename is tried once more.
			if (!tempFile.renameTo(cacheFile)) {
				cacheFile.delete();
				tempFile.renameTo(cacheFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			tempFile.delete();
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
