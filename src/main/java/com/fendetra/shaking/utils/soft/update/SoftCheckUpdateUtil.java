/*
 * Asks the server for the latest version, compares it with the installed one and, if newer, offers
 * a dialog that downloads the package in three parallel ranged parts. checkSoftUpdate stores the
 * activity, handler and mode in fields, builds the dialog and posts the request.
 * CheckUpdateDelegate then chooses between the dialog, a toast or nothing. The download runs off
 * the UI thread and reports progress only through the handler. The file path is kept in a static
 * field that DeviceInfoUtil.installFuction reads.
 */
package com.fendetra.shaking.utils.soft.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.softupdate.SoftVo;
import com.fendetra.shaking.vo.softupdate.SoftVoBody;
import com.fendetra.shaking.widget.SoftUpdateView;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查软件更新（F00.00.01.26）：
 * 服务器版本不比当前新时，手动检查提示已是最新，自动检查什么都不显示；较新时弹出对话框，确认后分三段下载安装包，
 * 进度通过handler发送（what=1，Bundle: index 段号0-2，step 该段已下载字节，fileLength 总长），
 * 下载完成由调用方执行 DeviceInfoUtil.installFuction。
 * 自动检查时，用户勾选了"不再提示"则不检查；手动检查总会进行。
 */
public class SoftCheckUpdateUtil {

	private static final int PART_COUNT = 3;
	private static final int MSG_DOWNLOAD_PROGRESS = 1;

	/** 最近一次下载的安装包路径 */
	private static String downloadFilePath;

	/**
	 * Set by checkSoftUpdate and read by the dialog listeners and download threads, so
	 * checkSoftUpdate must run before anything else on an instance.
	 */
	private Activity activity;
	private Handler handler;
	private boolean manual;
	private UserInfoPreUtil prefUtil;

	private Dialog updateDialog;
	private TextView titleText;
	private TextView messageText;
	private CheckBox noNotifyCheckBox;
	private SoftUpdateView process;
	private Button confirmBtn;
	private Button cancelBtn;

	public static String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void checkSoftUpdate(Activity activity, Handler handler, boolean manual, int screenWidth) {
		this.activity = activity;
		this.handler = handler;
		this.manual = manual;
		this.prefUtil = UserInfoPreUtil.getInstance(activity.getApplicationContext());

		// manual is assigned before this call because initUpdateDialog reads it to hide the
		// don't-notify checkbox.
		initUpdateDialog(screenWidth);

		// The dialog is built before this early return, so getProcess and getconfirmBtn are
		// non-null even when an automatic check is skipped.
		if (!manual && !prefUtil.isNeedSoftUpdateCheck()) {
			return;
		}
		CommonRequestWrap requestWrap;
		// Only the manual request passes the checking tip string resource.
		if (manual) {
			requestWrap = new CommonRequestWrap(activity, InterfaceUrlDefine.F_SERVER_CHECKUP, null,
					R.string.soft_check_update_util_checking_tip, new CheckUpdateDelegate());
		} else {
			requestWrap = new CommonRequestWrap(activity, InterfaceUrlDefine.F_SERVER_CHECKUP, null,
					new CheckUpdateDelegate());
		}
		requestWrap.postCommonRequest();
	}

	public SoftUpdateView getProcess() {
		return process;
	}

	public Button getconfirmBtn() {
		return confirmBtn;
	}

	/**
	 * 对话框在检查前就建好，调用方可立即取得进度条和确认按钮；有新版本时才显示
	 */
	private void initUpdateDialog(int screenWidth) {
		View view = LayoutInflater.from(activity).inflate(R.layout.activity_app_update_downloaded_info_show, null);
		titleText = (TextView) view.findViewById(R.id.app_update_dialog_tittle);
		messageText = (TextView) view.findViewById(R.id.app_update_dialog_message);
		noNotifyCheckBox = (CheckBox) view.findViewById(R.id.app_update_dialog_checkBox);
		process = (SoftUpdateView) view.findViewById(R.id.progressBarUpdate);
		confirmBtn = (Button) view.findViewById(R.id.app_update_confirm);
		cancelBtn = (Button) view.findViewById(R.id.app_update_cancel);
		process.setVisibility(View.GONE);
		// 手动检查时不显示"不再提示"
		noNotifyCheckBox.setVisibility(manual ? View.GONE : View.VISIBLE);

		updateDialog = new Dialog(activity, R.style.Theme_update_Dialog);
		updateDialog.setContentView(view);
		updateDialog.setCanceledOnTouchOutside(false);
		Window window = updateDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth * 4 / 5;
			window.setAttributes(lp);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an automatic check with the box ticked turns future automatic checks off;
				// manual checks never change the setting.
				if (!manual && noNotifyCheckBox.isChecked()) {
					prefUtil.setNeedSoftUpdateCheck(false);
				}
				updateDialog.dismiss();
			}
		});
	}

	private class CheckUpdateDelegate extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestSuccess(CommonResultBody commonResultBody) {
			SoftVo softVo = ((SoftVoBody) commonResultBody).getBody();
			if (softVo == null) {
				return;
			}
			String currentVersion = StringUtil.getVersionName(activity);
			// A missing URL counts as no update. Example: server 1.2.10 against installed 1.2.9
			// compares 10 with 9 and shows the dialog; equal versions show the up-to-date toast
			// only when manual.
			if (!StringUtil.isEmpty(softVo.getUrl()) && compareVersion(softVo.getVersion(), currentVersion) > 0) {
				showUpdateDialog(softVo);
			} else if (manual) {
				Toast.makeText(activity, "已是最新版本 v" + currentVersion, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void requestServerResponseResultFailure(Context cxt, String errorMsg) {
			// 自动检查时失败不打扰用户
			if (manual) {
				super.requestServerResponseResultFailure(cxt, errorMsg);
			}
		}

		@Override
		public void requestNetWorkError(Context cxt) {
			if (manual) {
				super.requestNetWorkError(cxt);
			}
		}
	}

	private void showUpdateDialog(final SoftVo softVo) {
		if (activity.isFinishing()) {
			return;
		}
		titleText.setText(R.string.activity_soft_update_tittle_warning);
		messageText.setText(softVo.getContent());
		confirmBtn.setText(R.string.activity_soft_update_dialog_confirm_tip);
		// This confirm listener starts the download; installFuction can later replace it with an
		// install action.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(softVo.getUrl());
			}
		});
		updateDialog.show();
	}

	private void startDownload(final String url) {
		titleText.setText(R.string.activity_soft_update_tittle_loading);
		// The checkbox is hidden and confirm is disabled so the download cannot be started twice
		// while it runs.
		noNotifyCheckBox.setVisibility(View.GONE);
		confirmBtn.setEnabled(false);
		process.setVisibility(View.VISIBLE);
		process.setProgress(0);

		// The file name is the last path segment without the query: a URL ending in /pkg.apk?v=3
		// gives pkg.apk. A URL ending in '/' gives an empty name and uses the fallback.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		if (StringUtil.isEmpty(name)) {
			name = "yoyo_update.apk";
		}
		// Global.CACHE_DIR takes priority; the app cache dir is used when it is null.
		File dir = new File(Global.CACHE_DIR == null ? activity.getCacheDir().getAbsolutePath() : Global.CACHE_DIR);
		dir.mkdirs();
		final File apkFile = new File(dir, name);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadInParts(url, apkFile);
				} catch (Exception e) {
					e.printStackTrace();
					// Errors come back to the UI thread to re-enable confirm, so the user can
					// start the download again.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							confirmBtn.setEnabled(true);
							Toast.makeText(activity, R.string.request_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}, "SoftUpdateDownload").start();
	}

	/**
	 * 先取得文件长度，再用三个线程各下载一段（Range请求；服务器不支持Range时跳过前面的字节）
	 */
	private void downloadInParts(final String url, final File apkFile) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// This first request only learns the length and status. An unknown length (-1) or a
		// non-2xx status aborts before the file is touched.
		final int fileLength = conn.getContentLength();
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code / 100 != 2 || fileLength <= 0) {
			throw new IllegalStateException("bad update file: http " + code + ", length " + fileLength);
		}

		if (apkFile.exists()) {
			apkFile.delete();
		}
		// The file is pre-sized to the full length so each part can seek to its own offset and
		// write independently.
		RandomAccessFile raf = new RandomAccessFile(apkFile, "rw");
		raf.setLength(fileLength);
		raf.close();
		// Recorded once the file has its full size, before the parts are fetched.
		downloadFilePath = apkFile.getAbsolutePath();

		final int block = fileLength / PART_COUNT;
		final Exception[] failure = new Exception[1];
		Thread[] threads = new Thread[PART_COUNT];
		for (int i = 0; i < PART_COUNT; i++) {
			final int index = i;
			final int start = i * block;
			// Ranges are inclusive. Example: length 10 gives block 3 and parts 0-2, 3-5 and 6-9;
			// the last part takes the remainder.
			final int end = (i == PART_COUNT - 1) ? fileLength - 1 : start + block - 1;
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadPart(url, apkFile, index, start, end, fileLength);
					} catch (Exception e) {
						// Any part's exception is kept in the shared slot. If several parts fail,
						// whichever wrote last is rethrown after all threads are joined.
						failure[0] = e;
					}
				}
			}, "SoftUpdateDownload" + i);
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private void downloadPart(String url, File apkFile, int index, int start, int end, int fileLength) throws Exception {
		int partLength = end - start + 1;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		InputStream in = conn.getInputStream();
		RandomAccessFile raf = new RandomAccessFile(apkFile, "rw");
		try {
			// Any status but 206 means the Range header was ignored and the full body arrived, so
			// the first start bytes are skipped.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// 服务器返回了整个文件
				long skipped = 0;
				while (skipped < start) {
					long n = in.skip(start - skipped);
					// skip may return 0 without reaching the end; reading one byte tells end of
					// stream apart from a stalled skip.
					if (n <= 0) {
						if (in.read() < 0) {
							throw new IllegalStateException("update file too short");
						}
						n = 1;
					}
					skipped += n;
				}
			}
			raf.seek(start);
			byte[] buffer = new byte[8192];
			int done = 0;
			// Progress starts at 0 for this part, then reports this part's cumulative bytes after
			// every buffer, not bytes of the whole file.
			sendProgress(index, 0, fileLength);
			while (done < partLength) {
				// Reads never go past the part's length, so in a full-body response the bytes
				// belonging to the next part are not written.
				int n = in.read(buffer, 0, Math.min(buffer.length, partLength - done));
				if (n < 0) {
					throw new IllegalStateException("update file too short");
				}
				raf.write(buffer, 0, n);
				done += n;
				sendProgress(index, done, fileLength);
			}
		} finally {
			raf.close();
			in.close();
			conn.disconnect();
		}
	}

	private void sendProgress(int index, int step, int fileLength) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(MSG_DOWNLOAD_PROGRESS);
		Bundle data = new Bundle();
		data.putInt("index", index);
		data.putInt("step", step);
		data.putInt("fileLength", fileLength);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 比较点分版本号（如 1.2.10 与 1.2.9），数字段逐段比较，非数字段按字符串比较
	 */
	static int compareVersion(String v1, String v2) {
		if (StringUtil.isEmpty(v1)) {
			// An empty version is lower than any non-empty one, and two empty ones are equal.
			return StringUtil.isEmpty(v2) ? 0 : -1;
		}
		if (StringUtil.isEmpty(v2)) {
			return 1;
		}
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			// Missing segments count as 0, so "1.2" equals "1.2.0".
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			int c;
			try {
				// Numeric segments compare as numbers, so 10 beats 9. If either fails to parse,
				// both compare as strings, so "10" against "9a" is negative because '1' sorts
				// before '9'. Only the sign of the result is meaningful.
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
