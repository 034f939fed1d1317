// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): only the members the app calls.
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Push client stand-in. There is no push cloud here: each command succeeds at once, is kept in this
 * app's preferences, and its result goes to the app's PushMessageReceiver subclasses (the receivers
 * the manifest declares) as an explicit broadcast, as the SDK reports it.
 */
public class MiPushClient {
	private static final String TAG = "MiPushClient";
	private static final String PREFS = "mipush_stand_in";
	private static final String KEY_REG_ID = "reg_id";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TOPICS = "topics";

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

	/**
	 * 注册推送: the result is a "register" command with the reg id as its one argument. The reg id
	 * is made once and kept.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences sp = prefs(context);
		String regId = sp.getString(KEY_REG_ID, null);
		if (regId == null) {
			// The reg id is a random value made on the device, whereas the Xiaomi SDK gets the reg
			// id from its push service.
			regId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_REG_ID, regId).commit();
		}
		// appKey goes unused and appId is only logged, whereas the Xiaomi SDK registers the app
		// with its push service using both.
		Log.i(TAG, "registerPush appId=" + appId + " regId=" + regId);
		sendCommandResult(context, COMMAND_REGISTER, regId);
	}

	public static void setAlias(Context context, String alias, String category) {
		prefs(context).edit().putString(KEY_ALIAS, alias).commit();
		sendCommandResult(context, COMMAND_SET_ALIAS, alias);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		SharedPreferences sp = prefs(context);
		if (alias != null && alias.equals(sp.getString(KEY_ALIAS, null))) {
			sp.edit().remove(KEY_ALIAS).commit();
		}
		sendCommandResult(context, COMMAND_UNSET_ALIAS, alias);
	}

	public static void subscribe(Context context, String topic, String category) {
		SharedPreferences sp = prefs(context);
		Set<String> topics = new HashSet<String>(sp.getStringSet(KEY_TOPICS, new HashSet<String>()));
		topics.add(topic);
		sp.edit().putStringSet(KEY_TOPICS, topics).commit();
		sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void sendCommandResult(Context context, String command, String argument) {
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(argument));
		for (String receiver : findPushReceivers(context)) {
			Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
			intent.setComponent(new ComponentName(context.getPackageName(), receiver));
			intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
			intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, args);
			// The result code is always 0, meaning success, whereas the Xiaomi SDK sends a
			// non-zero code when a command fails.
			intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * The receivers of this package (from the manifest) that extend PushMessageReceiver.
	 */
	private static List<String> findPushReceivers(Context context) {
		Set<String> names = new LinkedHashSet<String>();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo ai : info.receivers) {
					names.add(ai.name);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot list receivers", e);
		}
		Intent query = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		query.setPackage(context.getPackageName());
		List<ResolveInfo> resolved = pm.queryBroadcastReceivers(query, 0);
		if (resolved != null) {
			for (ResolveInfo ri : resolved) {
				names.add(ri.activityInfo.name);
			}
		}
		List<String> result = new ArrayList<String>();
		for (String name : names) {
			if (name.startsWith(".")) {
				name = context.getPackageName() + name;
			}
			try {
				Class<?> c = Class.forName(name, false, context.getClassLoader());
				if (PushMessageReceiver.class.isAssignableFrom(c)) {
					result.add(name);
				}
			} catch (ClassNotFoundException e) {
				// not ours
			}
		}
		if (result.isEmpty()) {
			Log.w(TAG, "no PushMessageReceiver in the manifest");
		}
		return result;
	}
}
