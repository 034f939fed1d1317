/*
 * Covers the settings menu and every screen it opens: notification switches and quiet hours,
 * password change, black list, followed users, feedback and the about page with its update check,
 * plus logout. Each screen is reached by building a new ConfigActivity and clicking its row.
 * Results are checked in the views, in shared preferences and in the backend. Any server state a
 * test needs, such as follows, blocks or saved notification settings, is written through call
 * before the screen opens. The update tests clear the backend's latest app in finally so later
 * tests see no update.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.config.ConfigActivity;
import com.fendetra.shaking.activity.config.FocusPersonActivity;
import com.fendetra.shaking.activity.config.MsgNotificationSetActivity;
import com.fendetra.shaking.activity.config.MyBlackListActivity;
import com.fendetra.shaking.activity.config.ShakeSettingAboutActivity;
import com.fendetra.shaking.activity.config.UserAgreementActivity;
import com.fendetra.shaking.activity.config.UserFeedbackActivity;
import com.fendetra.shaking.activity.config.UserUpdatePasswordActivity;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.utils.soft.update.SoftCheckUpdateUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.widget.SoftUpdateView;
import com.fendetra.shaking.widget.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * The rows are listed in menu order. The first test pairs index i with the i-th screen class,
	 * so the two arrays must stay aligned.
	 */
	private static final int[] ROWS = { R.id.item1, R.id.item2, R.id.item3, R.id.item_focus, R.id.item4, R.id.item5 };

	/** Opens the settings menu and one of its rows. */
	private static <T extends Activity> T open(int row, Class<T> screen) {
		// A new menu activity is built for each call, so started intents never carry over from an
		// earlier click.
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		config.findViewById(row).performClick();
		return next(config, screen);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so waitFor returns after its first check and nothing is
		// polled.
		waitFor(() -> true);
	}

	/**
	 * Type "1" follows and "0" unfollows, as the tests here and the profile tests use them.
	 */
	private static void follow(UserVo me, UserVo other, String type) {
		JsonObject b = new JsonObject();
		b.addProperty("fuid", other.getUserid());
		b.addProperty("type", type);
		call("F00.00.01.59", me.getToken(), b);
	}

	@Test
	public void menuFromMyProfileOpensEveryScreenAndLogsOut() {
		loginAs("设置");
		// The controller is kept so that main can be paused and resumed after logout.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		waitFor(() -> main.findViewById(R.id.user_setting_img) != null);
		main.findViewById(R.id.user_setting_img).performClick();
		ConfigActivity config = next(main, ConfigActivity.class);
		List<String> names = Arrays.asList(config.getResources().getStringArray(R.array.activity_config_names));
		// There are six names, one for each entry in ROWS.
		assertEquals(6, names.size());
		assertTrue(texts(config.getWindow().getDecorView()).containsAll(names));
		Class<?>[] screens = { MsgNotificationSetActivity.class, UserUpdatePasswordActivity.class, MyBlackListActivity.class,
				FocusPersonActivity.class, UserFeedbackActivity.class, ShakeSettingAboutActivity.class };
		for (int i = 0; i < ROWS.length; i++) {
			assertTrue(((ImageView) config.findViewById(ROWS[i]).findViewById(R.id.item_icon)).getDrawable() != null);
			config.findViewById(ROWS[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		}
		Context app = RuntimeEnvironment.getApplication();
		// The "alias" entry must exist while logged in and be gone after logout.
		assertTrue(app.getSharedPreferences("mipush_stand_in", 0).contains("alias"));
		config.findViewById(R.id.quit_item).performClick();
		confirmLatestDialog();
		assertTrue(config.isFinishing());
		assertFalse(prefs().isLogin());
		assertFalse(app.getSharedPreferences("mipush_stand_in", 0).contains("alias"));
		// Pausing and resuming lets main react to the logout when it returns to the front. It then
		// shows the whisper tab with the myself tab still visible.
		mc.pause().resume();
		assertEquals("whisper", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_myself_tab).getVisibility());
	}

	@Test
	public void notificationSwitchesAndQuietHoursGoToServerAndPrefs() {
		UserVo me = loginAs("通知");
		MsgNotificationSetActivity a = open(R.id.item1, MsgNotificationSetActivity.class);
		// 23:00-7:00 is what the screen shows before any settings are saved.
		waitFor(() -> "23:00-7:00".equals(shown(a, R.id.no_msg_time)));
		CheckBox show = (CheckBox) a.findViewById(R.id.msg_notification_show_open_state);
		CheckBox shake = (CheckBox) a.findViewById(R.id.msg_notification_shake_open_state);
		assertTrue(show.isChecked() && shake.isChecked());
		show.performClick();
		shake.performClick();
		// The prefs change on the click itself, before anything is saved.
		assertFalse(prefs().isSpChatNotificationOpen());
		assertFalse(prefs().isSpChatNotificationShakeOpenWithDefaultValueTrue());
		a.findViewById(R.id.no_msg_layout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = (WheelView) d.findViewById(R.id.min_age);
		waitFor(() -> wheel.getWidth() > 0);
		// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the wheel's natural
		// width. The laid-out width must be at least that, or the hour labels are cut off.
		wheel.measure(0, 0);
		assertTrue("the hours show whole", wheel.getWidth() >= wheel.getMeasuredWidth());
		// The wheel index is the hour minus one: item 21 shows 22:00 and item 7 shows 8:00, as the
		// text below confirms.
		wheel.setCurrentItem(21);
		((WheelView) d.findViewById(R.id.max_age)).setCurrentItem(7);
		d.findViewById(R.id.confirm_btn).performClick();
		assertEquals("22:00-8:00", shown(a, R.id.no_msg_time));
		a.findViewById(R.id.btn_next).performClick();
		waitFor(a::isFinishing);
		JsonObject saved = call("F00.00.01.36", me.getToken(), null).getAsJsonObject("body");
		// An exact string comparison, so both the field order and the string form of every value
		// count.
		assertEquals("{\"message\":\"0\",\"shake\":\"0\",\"btime\":\"22\",\"etime\":\"8\"}", saved.toString());
		assertEquals(22, prefs().getSpNoNotificationBeginTime());
		assertEquals(8, prefs().getSpNoNotificationEndTime());
	}

	@Test
	public void quietHoursSavedAreReadBackIntoScreenAndPrefsAndCancelKeepsThem() {
		UserVo me = loginAs("免打扰");
		JsonObject b = new JsonObject();
		b.addProperty("message", "1");
		b.addProperty("shake", "0");
		b.addProperty("btime", "21");
		b.addProperty("etime", "6");
		// The settings are saved before the screen opens, so everything below must come from
		// reading the server.
		call("F00.00.01.35", me.getToken(), b);
		MsgNotificationSetActivity a = open(R.id.item1, MsgNotificationSetActivity.class);
		waitFor(() -> "21:00-6:00".equals(shown(a, R.id.no_msg_time)));
		assertEquals(21, prefs().getSpNoNotificationBeginTime());
		assertEquals(6, prefs().getSpNoNotificationEndTime());
		assertTrue(prefs().isSpChatNotificationOpen());
		assertFalse(((CheckBox) a.findViewById(R.id.msg_notification_shake_open_state)).isChecked());
		a.findViewById(R.id.no_msg_layout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// btime 21 puts the start wheel at item 20, following the hour-minus-one mapping.
		assertEquals(20, ((WheelView) d.findViewById(R.id.min_age)).getCurrentItem());
		((WheelView) d.findViewById(R.id.min_age)).setCurrentItem(2);
		// Cancel discards the wheel change and keeps the saved hours.
		d.findViewById(R.id.cancel_btn).performClick();
		assertEquals("21:00-6:00", shown(a, R.id.no_msg_time));
	}

	@Test
	public void blackListShowsBlockedUserAndRemovesHim() {
		UserVo me = loginAs("拉黑者");
		UserVo other = new Gson().fromJson(registerUser(newPhone(), "被拉黑"), UserVo.class);
		JsonObject b = new JsonObject();
		b.addProperty("fuid", other.getUserid());
		b.addProperty("type", "1");
		// Type "1" here adds the user to the black list.
		call("F00.00.01.33", me.getToken(), b);
		MyBlackListActivity a = open(R.id.item3, MyBlackListActivity.class);
		waitFor(() -> texts(a.getWindow().getDecorView()).contains("被拉黑"));
		a.findViewById(R.id.remove_my_black_user).performClick();
		waitFor(() -> !texts(a.getWindow().getDecorView()).contains("被拉黑"));
		assertEquals(a.getString(R.string.activity_my_black_list_remove_success), lastToast());
		assertEquals(0, call("F00.00.01.34", me.getToken(), null).getAsJsonObject("body").getAsJsonArray("user").size());
	}

	@Test
	public void followedUsersUnfollowHereAndFromTheProfile() {
		UserVo me = loginAs("关注者");
		UserVo a1 = new Gson().fromJson(registerUser(newPhone(), "甲"), UserVo.class);
		UserVo a2 = new Gson().fromJson(registerUser(newPhone(), "乙"), UserVo.class);
		follow(me, a1, "1");
		follow(me, a2, "1");
		FocusPersonActivity a = open(R.id.item_focus, FocusPersonActivity.class);
		waitFor(() -> texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("甲", "乙")));
		// findViewById returns the first match, so this is the first row's button. The assertions
		// show that row belongs to 甲.
		a.findViewById(R.id.focus_btn_fl).performClick();
		confirmLatestDialog();
		// The size check keeps an empty, not-yet-drawn window from passing before the list is
		// shown.
		waitFor(() -> texts(a.getWindow().getDecorView()).size() > 0 && !texts(a.getWindow().getDecorView()).contains("甲"));
		assertEquals(a2.getUserid(), server.backend().userInfo(me.getUserid()).get("follows").getAsString());
		// the row of 乙 opens the profile, which unfollows; coming back drops the row
		((View) a.findViewById(R.id.user_name).getParent().getParent()).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		// The profile is built from the intent the list started for a result, so it receives the
		// same extras.
		OtherUserProfileFragmentActivity profile = Robolectric.buildActivity(OtherUserProfileFragmentActivity.class, started).setup().get();
		waitFor(() -> texts(profile.findViewById(R.id.focus_ll)).contains(profile.getString(R.string.fragment_discover_focus_already)));
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> texts(profile.findViewById(R.id.focus_ll)).contains(profile.getString(R.string.fragment_discover_focus_on)));
		profile.finish();
		// The profile's result is delivered by hand, and it is this result that makes the list
		// drop the row.
		shadowOf(a).receiveResult(started, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		waitFor(() -> !texts(a.getWindow().getDecorView()).contains("乙"));
		// With no follows left, the stored follows string is empty.
		assertEquals("", server.backend().userInfo(me.getUserid()).get("follows").getAsString());
	}

	@Test
	public void feedbackShowsDeviceLinesAndSendsText() {
		loginAs("反馈");
		UserFeedbackActivity a = open(R.id.item4, UserFeedbackActivity.class);
		String device = shown(a, R.id.user_device_info);
		// The device line must include the model, the OS release and the app version "1.0".
		assertTrue(device, device.contains(Build.MODEL) && device.contains(Build.VERSION.RELEASE) && device.contains("1.0"));
		a.findViewById(R.id.btn_next).performClick();
		assertEquals(a.getString(R.string.activity_user_feed_back_input_invalid_tip), lastToast());
		((EditText) a.findViewById(R.id.edit_feed_back_content)).setText("  希望加个夜间模式  ");
		a.findViewById(R.id.btn_next).performClick();
		waitFor(a::isFinishing);
	}

	@Test
	public void changePasswordSavesNewTokenAndPassword() {
		UserVo me = loginAs("改密码");
		// The phone number is read first so the login check at the end can use it.
		String phone = prefs().getSpUserPhoneNumber();
		UserUpdatePasswordActivity a = open(R.id.item2, UserUpdatePasswordActivity.class);
		((EditText) a.findViewById(R.id.user_new_password)).setText("newpass1");
		((EditText) a.findViewById(R.id.cofirm_user_new_password)).setText("newpass1");
		a.findViewById(R.id.btn_confirm_update_pwd).performClick();
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.activity_user_update_password_submit_pwd_success), lastToast());
		assertEquals("newpass1", prefs().getSpUserLoginPwd());
		// A successful change issues a new access token, which replaces the old one in prefs.
		assertFalse(me.getToken().equals(prefs().getSpUserAccessToken()));
		JsonObject login = new JsonObject();
		login.addProperty("mobile", phone);
		login.addProperty("passwd", "newpass1");
		assertEquals("1", call("F00.00.01.04", null, login).getAsJsonObject("header").get("result").getAsString());
	}

	@Test
	public void passwordChecksTooShortMismatchAndWrongOldPassword() {
		loginAs("密码规则");
		UserUpdatePasswordActivity a = open(R.id.item2, UserUpdatePasswordActivity.class);
		EditText pwd = (EditText) a.findViewById(R.id.user_new_password);
		EditText again = (EditText) a.findViewById(R.id.cofirm_user_new_password);
		Button ok = (Button) a.findViewById(R.id.btn_confirm_update_pwd);
		// Five characters are rejected as too short, while six is an accepted length.
		pwd.setText("12345");
		again.setText("12345");
		ok.performClick();
		assertEquals(a.getString(R.string.activity_user_update_password_input_pwd_invalid), lastToast());
		pwd.setText("123456");
		again.setText("123457");
		ok.performClick();
		assertEquals(a.getString(R.string.activity_user_update_password_input_pwd_inconsistent), lastToast());
		String token = prefs().getSpUserAccessToken();
		// The screen sends the old password from prefs, so a wrong stored value makes the server
		// refuse the change.
		prefs().setSpUserLoginPwd("wrong-old");
		// Now both new fields match, so only the old password is wrong.
		again.setText("123456");
		ok.performClick();
		waitFor(() -> "旧密码错误".equals(lastToast()));
		assertFalse(a.isFinishing());
		// A failed change leaves the stored token untouched.
		assertEquals(token, prefs().getSpUserAccessToken());
	}

	@Test
	public void aboutShowsVersionOpensFeedbackAndAgreementAndDownloadsTheUpdate() {
		loginAs("关于");
		ShakeSettingAboutActivity a = open(R.id.item5, ShakeSettingAboutActivity.class);
		assertEquals("v1.0", shown(a, R.id.activity_shake_setting_about_version));
		a.findViewById(R.id.activity_shake_setting_about_suggestion).performClick();
		assertEquals(UserFeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.activity_shake_setting_about_agreement).performClick();
		UserAgreementActivity agreement = next(a, UserAgreementActivity.class);
		assertEquals(a.getString(R.string.activity_shake_setting_agreement_tx), shown(agreement, R.id.activity_shake_setting_agreement_tx));

		// A latest version of "1.1" is newer than the installed "v1.0", so an update is offered.
		server.backend().setLatestApp("1.1", null, "修复了一些问题");
		try {
			a.findViewById(R.id.activity_shake_setting_about_check_update).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.app_update_confirm) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("修复了一些问题", ((TextView) d.findViewById(R.id.app_update_dialog_message)).getText().toString());
			Button confirm = (Button) d.findViewById(R.id.app_update_confirm);
			confirm.performClick();
			String install = a.getString(R.string.activity_soft_update_install_ensure);
			// The download runs in the background. The same button switches to the install label
			// when it finishes.
			waitFor(() -> install.equals(confirm.getText().toString()));
			SoftUpdateView bar = (SoftUpdateView) d.findViewById(R.id.progressBarUpdate);
			assertEquals(100, bar.getPercent());
			assertEquals(50000, new java.io.File(SoftCheckUpdateUtil.getDownloadFilePath()).length());
			// The second click installs by starting a view intent with the APK MIME type.
			confirm.performClick();
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/vnd.android.package-archive", view.getType());
		} finally {
			server.backend().setLatestApp(null, null, null);
		}
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() {
		loginAs("版本");
		ShakeSettingAboutActivity a = open(R.id.item5, ShakeSettingAboutActivity.class);
		try {
			// Tries a missing version, an older one and one equal in value; "1.0.0" against 1.0
			// must not count as newer.
			for (String version : new String[] { null, "0.9.9", "1.0.0" }) {
				server.backend().setLatestApp(version, null, "旧版");
				// Both are reset so lastToast and the latest dialog reflect only this click.
				ShadowDialog.reset();
				ShadowToast.reset();
				a.findViewById(R.id.activity_shake_setting_about_check_update).performClick();
				waitFor(() -> lastToast() != null);
				assertTrue(lastToast(), lastToast().contains("最新"));
				Dialog d = ShadowDialog.getLatestDialog();
				// Any dialog present must be closed or lack the update button.
				assertTrue(d == null || !d.isShowing() || d.findViewById(R.id.app_update_confirm) == null);
			}
		} finally {
			server.backend().setLatestApp(null, null, null);
		}
	}
}
