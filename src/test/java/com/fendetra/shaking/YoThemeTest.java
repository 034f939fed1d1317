package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.recommend.HomeBannerWebviewActivity;
import com.fendetra.shaking.activity.recommend.RecommendTagActivity;
import com.fendetra.shaking.activity.recommend.ShakeActivity;
import com.fendetra.shaking.activity.theme.ThemeDetailActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.utils.ShareDialog;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.fendetra.shaking.widget.viewpageindicator.CirclePageIndicator;
import com.garrilix.androidprogresslibrary.ProgressWheel;
import com.garrilix.androidwhipserpublish.WhisperThemePublishActivity;
import com.garrilix.androidwhipserpublish.vo.WhisperPublishNeedParams;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class YoThemeTest extends AppTestBase {

	/** The main screen, on the given tab. */
	private static MainActivity mainOn(String tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		return main;
	}

	/** The first shown view under root whose text is exactly this. */
	private static View withText(View root, String text) {
		ArrayList<View> out = new ArrayList<>();
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out)
			if (v.isShown() && text.equals(((TextView) v).getText().toString()))
				return v;
		return null;
	}

	/** Waits for the screen to start an activity of this class and returns its intent. */
	private static Intent started(Activity from, Class<?> expected) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** The first list under the view. */
	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Publishes a whisper as this user (into a theme when subject is not empty). */
	private static void post(String token, String subject, String content) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("type", "3");
		params.put("subjectid", subject);
		params.put("content", content);
		server.backend().upload(params, content.getBytes(), "w.jpg");
	}

	/** Blocks every user registered before this one except keep (ids count up from 10001). */
	private static void blockAllBut(UserVo me, String keep) {
		for (int id = 10001; id < Integer.parseInt(me.getUserid()); id++) {
			if (String.valueOf(id).equals(keep))
				continue;
			JsonObject b = new JsonObject();
			b.addProperty("fuid", String.valueOf(id));
			b.addProperty("type", "1");
			call("F00.00.01.33", me.getToken(), b);
		}
	}

	/** Drags the list to its end, as a finger does, a part of its height at a time. */
	private static void scrollDown(ListView list) {
		for (int i = 0; i < 20 && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight() / 2);
			waitFor(() -> true);
		}
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void assertLoginAsked(int message) {
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(str(message)));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void tagFeedRowsOpenProfileViewerAndFollow() {
		JsonObject poster = registerUser(newPhone(), "旅人");
		String posterId = poster.get("userid").getAsString();
		post(poster.get("token").getAsString(), "", "一路旅行到海边");
		UserVo me = loginAs("标签迷");
		MainActivity main = mainOn("yo");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> withText(screen, "旅行") != null);
		assertTrue(((View) withText(screen, "旅行").getParent()).findViewById(R.id.hot_icon).isShown());
		((View) withText(screen, "旅行").getParent()).performClick();
		RecommendTagActivity feed = next(main, RecommendTagActivity.class);
		View fs = feed.getWindow().getDecorView();
		waitFor(() -> withText(fs, "旅人") != null);
		fs.findViewById(R.id.user_base_info_container).performClick();
		assertEquals(posterId, started(feed, OtherUserProfileFragmentActivity.class).getStringExtra("userId"));
		fs.findViewById(R.id.whisper_photo).performClick();
		assertEquals(0, started(feed, WhisperDetailListCommonActivity.class).getIntExtra("position", -1));
		withText(fs, str(R.string.fragment_discover_focus_on)).performClick();
		waitFor(() -> withText(fs, str(R.string.fragment_discover_focus_already)) != null);
		assertTrue(server.backend().userInfo(me.getUserid()).get("follows").getAsString().contains(posterId));
	}

	@Test
	public void bannersShowInPagerAndTapOpensTheme() {
		MainActivity main = mainOn("yo");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.fragment_recommend_lunbo) != null);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.fragment_recommend_lunbo);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(screen.findViewById(R.id.fragment_recommend_circle_indicator).isShown());
		assertTrue(screen.findViewById(R.id.fragment_recommend_circle_indicator) instanceof CirclePageIndicator);
		pager.findViewWithTag(0).performClick();
		assertEquals("1", started(main, ThemeDetailActivity.class).getStringExtra("sid"));
	}

	/** The phone's accelerometer, to shake. */
	private static SensorManager accelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sm;
	}

	private static void shake(SensorManager sm) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { 15, 0, 0 }).build());
	}

	@Test
	public void shakeShowsMatchCardAndShakesLeft() {
		blockAllBut(loginAs("摇摇"), "10002");
		SensorManager sm = accelerometer();
		MainActivity main = mainOn("yo");
		main.findViewById(R.id.shake_btn).performClick();
		ShakeActivity shake = next(main, ShakeActivity.class);
		View s = shake.getWindow().getDecorView();
		shake(sm);
		waitFor(() -> s.findViewById(R.id.shaking_person_info_container).isShown());
		assertEquals("阿哲", ((TextView) s.findViewById(R.id.user_name)).getText().toString());
		assertEquals("9" + str(R.string.times), ((TextView) s.findViewById(R.id.shaking_times)).getText().toString());
		assertEquals("9", prefs().getSpUserShakeTimes());
		s.findViewById(R.id.whisper_photo).performClick();
		ArrayList<WhisperHomePhotoVo> one = started(shake, WhisperDetailListCommonActivity.class).getParcelableArrayListExtra("whisperList");
		s.findViewById(R.id.user_home_btn).performClick();
		assertEquals("10002", started(shake, OtherUserProfileFragmentActivity.class).getStringExtra("userId"));
		assertEquals(server.backend().postsOf("10002").get(0).get("id").getAsString(), one.get(0).getId());
		s.findViewById(R.id.btn_next).performClick();
		assertEquals("false", prefs().isSpShakeVoiceOpen());
	}

	@Test
	public void shakeAfterLeavingTheShakeScreenSendsNothing() {
		UserVo me = loginAs("摇完就走");
		SensorManager sm = accelerometer();
		Robolectric.buildActivity(ShakeActivity.class).setup().pause().stop().destroy(); // back
		shake(sm);
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("10", server.backend().userInfo(me.getUserid()).get("times").getAsString());
	}

	@Test
	public void themeTabOpensThemeWithHeaderAndGrid() {
		MainActivity main = mainOn("theme");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.theme_pic_counts) != null && screen.findViewById(R.id.theme_pic_counts).isShown());
		String joined = call("F00.00.01.79", null, null).getAsJsonObject("body").getAsJsonArray("subject").get(0).getAsJsonObject().get("jnums").getAsString();
		assertEquals(joined, ((TextView) screen.findViewById(R.id.theme_pic_counts)).getText().toString());
		((View) screen.findViewById(R.id.theme_rl).getParent()).performClick();
		ThemeDetailActivity theme = next(main, ThemeDetailActivity.class);
		View ts = theme.getWindow().getDecorView();
		waitFor(() -> withText(ts, "拍下你所在城市的一角") != null);
		assertNotNull(withText(ts, "我的城市"));
		ListView list = listIn(ts);
		((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
		Intent viewer = started(theme, WhisperDetailListCommonActivity.class);
		JsonObject sid = new JsonObject();
		sid.addProperty("sid", "1");
		String newest = call("F00.00.01.80", null, sid).getAsJsonObject("body").getAsJsonArray("detail").get(0).getAsJsonObject().get("wid").getAsString();
		assertEquals(newest, viewer.<WhisperHomePhotoVo>getParcelableArrayListExtra("whisperList").get(0).getId());
	}

	@Test
	public void themeSharesAndPublishes() {
		loginAs("参加者");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("sid", "2");
		ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, in).setup().get();
		View ts = theme.getWindow().getDecorView();
		waitFor(() -> withText(ts, "深夜食堂") != null);
		ts.findViewById(R.id.share_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		theme.findViewById(R.id.btn_next).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_take).performClick();
		Intent camera = shadowOf(theme).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(theme).receiveResult(camera, Activity.RESULT_OK, null);
		WhisperPublishNeedParams p = (WhisperPublishNeedParams) started(theme, WhisperThemePublishActivity.class)
				.getSerializableExtra("whisper_publish_need_params");
		assertEquals("2", p.getPostUrlParams().get("subjectid"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void eachBannerTypeOpensItsScreen() {
		MainActivity main = mainOn("yo");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.fragment_recommend_lunbo) != null);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.fragment_recommend_lunbo);
		Intent[] to = new Intent[5];
		Class<?>[] screens = { ThemeDetailActivity.class, WhisperDetailListCommonActivity.class, RecommendTagActivity.class,
				OtherUserProfileFragmentActivity.class, HomeBannerWebviewActivity.class };
		for (int i = 1; i < 5; i++) { // the first, a theme, is the job's own test
			pager.setCurrentItem(i, false);
			waitFor(() -> true);
			pager.findViewWithTag(i).performClick();
			to[i] = started(main, screens[i]);
		}
		ArrayList<WhisperHomePhotoVo> one = to[1].getParcelableArrayListExtra("whisperList");
		assertEquals("6", one.get(0).getId());
		assertEquals("江边散步，我的城市夜色很好", one.get(0).getContent());
		assertEquals("1", to[2].getStringExtra("tid"));
		assertEquals("旅行", to[2].getStringExtra("title"));
		assertEquals("10003", to[3].getStringExtra("userId"));
		// the web page: the wheel shows the percent until the page is loaded
		HomeBannerWebviewActivity web = Robolectric.buildActivity(HomeBannerWebviewActivity.class, to[4]).setup().get();
		WebView page = (WebView) web.findViewById(R.id.home_banner_webview);
		ProgressWheel wheel = (ProgressWheel) web.findViewById(R.id.home_banner_load_progress);
		assertEquals("http://links.example:8099/youyou/about.jsp", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals("40%", wheelText(wheel));
		assertEquals(View.GONE, page.getVisibility());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, wheel.getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void shakesCountDownToNoneThenOutOfShakes() {
		blockAllBut(loginAs("天天摇"), null); // nobody left to meet
		ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		View s = shake.getWindow().getDecorView();
		TextView left = (TextView) s.findViewById(R.id.shaking_times);
		assertEquals("10" + str(R.string.times), left.getText().toString());
		for (int n = 9; n >= -1; n--) {
			int shown = ShadowToast.shownToastCount();
			s.findViewById(R.id.activity_shake_container).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(n < 0 ? "摇摇机会用完啦,明天继续吧" : str(R.string.fragment_shake_no_people), lastToast());
			assertEquals(Math.max(n, 0) + str(R.string.times), left.getText().toString());
		}
		assertEquals("0", prefs().getSpUserShakeTimes());
		assertTrue(s.findViewById(R.id.fragment_shaking_tip).isShown());
	}

	@Test
	public void themeGridPagesOnByLastId() {
		UserVo me = loginAs("夜宵党");
		for (int i = 0; i < 13; i++)
			post(me.getToken(), "2", "第" + i + "顿夜宵");
		JsonObject sid = new JsonObject();
		sid.addProperty("sid", "2");
		int total = call("F00.00.01.80", null, sid).getAsJsonObject("pager").get("totalRows").getAsInt();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("sid", "2");
		ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, in).setup().get();
		waitFor(() -> theme.getCustomListCount() == 4);
		ListView list = listIn(theme.getWindow().getDecorView());
		scrollDown(list);
		waitFor(() -> theme.getCustomListCount() == (total + 2) / 3);
		scrollDown(list);
		waitFor(() -> true);
		ViewGroup lastRow = (ViewGroup) list.getChildAt(list.getChildCount() - 2);
		lastRow.getChildAt(0).performClick();
		ArrayList<WhisperHomePhotoVo> all = started(theme, WhisperDetailListCommonActivity.class).getParcelableArrayListExtra("whisperList");
		assertEquals(total, all.size());
		assertEquals(total, all.stream().map(WhisperHomePhotoVo::getId).distinct().count());
		assertEquals("4", all.get(total - 1).getId());
	}

	@Test
	public void loggedOutMustLogInToFollowShakeOrJoinTheme() {
		MainActivity main = mainOn("yo");
		main.findViewById(R.id.shake_btn).performClick();
		assertLoginAsked(R.string.user_login_dialog_shake_msg);
		Intent tag = new Intent(RuntimeEnvironment.getApplication(), RecommendTagActivity.class).putExtra("tid", "2").putExtra("title", "美食");
		RecommendTagActivity feed = Robolectric.buildActivity(RecommendTagActivity.class, tag).setup().get();
		View fs = feed.getWindow().getDecorView();
		waitFor(() -> withText(fs, str(R.string.fragment_discover_focus_on)) != null);
		withText(fs, str(R.string.fragment_discover_focus_on)).performClick();
		assertLoginAsked(R.string.user_login_dialog_focus_msg);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class).putExtra("sid", "1");
		ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, in).setup().get();
		theme.findViewById(R.id.btn_next).performClick();
		assertLoginAsked(R.string.user_login_dialog_theme_whisper_publish_msg);
	}

	private static String wheelText(ProgressWheel wheel) {
		try {
			java.lang.reflect.Field f = ProgressWheel.class.getDeclaredField("text");
			f.setAccessible(true);
			return (String) f.get(wheel);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
