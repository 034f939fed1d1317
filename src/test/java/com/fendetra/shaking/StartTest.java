/*
 * Checks the app's start-up paths. These are the first-run guide leading to the tabbed main
 * screen, a stored login that logs in again by itself, and how the myself tab and the plus button
 * behave when logged out and when logged in. Each test builds its activities with Robolectric
 * against server and follows the app from screen to screen through the intents it starts.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.userguide.LoginActivity;
import com.fendetra.shaking.activity.userguide.WelcomeActivity;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.garrilix.androidwhipserpublish.WhisperPublishActivityNew;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenMainScreenWithFiveTabs() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.fragment_recommend_lunbo);
		assertEquals(3, guide.getAdapter().getCount());
		// Starting on the last of the three pages makes the drags below go past the end, and that
		// is what moves on from the guide to the main screen.
		guide.setCurrentItem(2, false);
		// the user drags on the last page, lets go, then drags past it
		for (int i = 0; i < 2; i++) {
			guide.beginFakeDrag();
			guide.fakeDragBy(-50);
			guide.endFakeDrag();
			waitFor(() -> true);
		}
		MainActivity main = next(welcome, MainActivity.class);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		List<String> shown = texts(main.getWindow().getDecorView());
		// Only four labels are checked; the plus tab has no label here, but its tag is among those
		// switched below.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("悄悄话", "悠悠", "主题", "我")));
		// The loop ends on whisper, so that tab is left current, which the last assertion relies
		// on.
		for (String tag : new String[] { "yo", "plus", "theme", "whisper" }) {
			tabs.setCurrentTabByTag(tag);
			assertEquals(tag, tabs.getCurrentTabTag());
		}
		assertEquals("whisper", tabs.getCurrentTabTag());
	}

	@Test
	public void savedLoginLogsInThenShowsMainScreen() {
		String phone = newPhone();
		registerUser(phone, "小明");
		// The code the server issued for this phone serves as the stored password.
		String pwd = server.codeFor(phone);
		UserInfoPreUtil prefs = prefs();
		// With the stored version equal to the running one, the welcome screen skips the guide of
		// the first test and goes straight to the main screen, logging in with the stored phone
		// and password.
		prefs.setSpCurrentVersionName(StringUtil.getVersionName(RuntimeEnvironment.getApplication()));
		prefs.setSpUserPhoneNumber(phone);
		prefs.setSpUserLoginPwd(pwd);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(next(welcome, MainActivity.class));
		assertTrue(prefs.isLogin());
	}

	@Test
	public void loggedOutTheMyselfTabAndPlusBringUpTheLoginDialog() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View cover = main.findViewById(R.id.activity_main_myself_tab);
		// Logged out, a cover view sits over the myself tab and catches its taps, showing the
		// login dialog instead.
		assertEquals(View.VISIBLE, cover.getVisibility());
		cover.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.user_login_dialog_user_center_msg)));
		dialog.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.yoyo_iv_plus).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(main.getString(R.string.user_login_dialog_whisper_publish_msg)));
	}

	@Test
	public void loggedInTheMyselfTabShowsAndPlusOpensPublishing() {
		loginAs("小红");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged in, the cover is gone, so the tab switch below reaches the user's own page, which
		// then shows the nickname.
		assertEquals(View.GONE, main.findViewById(R.id.activity_main_myself_tab).getVisibility());
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("myself");
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("小红"));
		main.findViewById(R.id.yoyo_iv_plus).performClick();
		assertEquals(WhisperPublishActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
