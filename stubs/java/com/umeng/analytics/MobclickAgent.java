// Stand-in for the UMeng analytics SDK (com.umeng.analytics): only the members the app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 统计 stand-in: records page resume/pause in the log, sends nothing anywhere.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Only writes a log line, while the UMeng SDK records the page session and reports it.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
