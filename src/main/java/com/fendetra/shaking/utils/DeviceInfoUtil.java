/*
 * Reads device identifiers and build info, returning empty strings instead of null or exceptions.
 * It also turns the update dialog into an install prompt once SoftCheckUpdateUtil has recorded a
 * downloaded package.
 */
package com.fendetra.shaking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.utils.soft.update.SoftCheckUpdateUtil;

import java.io.File;

/**
 * 设备信息工具类
 * 新系统上拿不到IMEI/MAC/本机号码时返回空串，不抛异常
 */
public class DeviceInfoUtil {

	public static String getIMEI(Context context) {
		// Any exception, such as a denied permission, is swallowed, so callers always get a
		// string.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String imei = tm.getDeviceId();
				return imei == null ? "" : imei;
			}
		} catch (Exception e) {
			// API 29起普通应用无权读取
		}
		return "";
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					return info.getMacAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getTelNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String number = tm.getLine1Number();
				return number == null ? "" : number;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getAppVersionName(Context context) {
		return StringUtil.getVersionName(context);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 新版本安装包下载完成后调用：把对话框的确认按钮变为"安装"，点击后打开系统安装界面；
	 * 没有按钮时直接打开安装界面。可重复调用。
	 */
	public static void installFuction(final Activity activity, Button confirmBtn) {
		// Does nothing unless the path recorded by SoftCheckUpdateUtil points to an existing file.
		final String apkPath = SoftCheckUpdateUtil.getDownloadFilePath();
		if (StringUtil.isEmpty(apkPath) || !new File(apkPath).exists()) {
			return;
		}
		if (confirmBtn == null) {
			startInstall(activity, apkPath);
			return;
		}
		// 对话框的提示改为下载完成、是否安装
		View root = confirmBtn.getRootView();
		// The message and cancel views are looked up from the button's root view by the update
		// dialog's ids, so they change only when the button sits in that layout.
		TextView message = (TextView) root.findViewById(R.id.app_update_dialog_message);
		if (message != null) {
			message.setText(R.string.activity_soft_update_install_tips);
		}
		Button cancel = (Button) root.findViewById(R.id.app_update_cancel);
		if (cancel != null) {
			cancel.setText(R.string.activity_soft_update_install_cancel);
		}
		// Re-enables the button that the download disabled. The new listener replaces the previous
		// one.
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setEnabled(true);
		confirmBtn.setText(R.string.activity_soft_update_install_ensure);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startInstall(activity, apkPath);
			}
		});
	}

	private static void startInstall(Activity activity, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the package through a file URI with the package-archive MIME type. NEW_TASK is
		// added so the installer starts in its own task.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			// 没有可处理安装包的界面，或系统不允许file地址
			e.printStackTrace();
		}
	}
}
