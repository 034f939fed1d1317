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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.fendetra.shaking.widget.viewpageindicator.CirclePageIndicator;
import com.garrilix.androidwhipserpublish.WhisperThemePublishActivity;
import com.garrilix.androidwhipserpublish.vo.WhisperPublishNeedParams;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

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

	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String loginMessage() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void tagFeedRowsOpenProfileViewerAndFollow() {
		UserVo me = loginAs("标签迷");
		MainActivity main = mainOn("yo");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> withText(screen, "旅行") != null);
		((View) withText(screen, "旅行").getParent()).performClick();
		RecommendTagActivity feed = next(main, RecommendTagActivity.class);
		View fs = feed.getWindow().getDecorView();
		waitFor(() -> withText(fs, "老周") != null);
		fs.findViewById(R.id.user_base_info_container).performClick();
		assertEquals("10004", started(feed, OtherUserProfileFragmentActivity.class).getStringExtra("userId"));
		fs.findViewById(R.id.whisper_photo).performClick();
		assertEquals(0, started(feed, WhisperDetailListCommonActivity.class).getIntExtra("position", -1));
		withText(fs, str(R.string.fragment_discover_focus_on)).performClick();
		waitFor(() -> withText(fs, str(R.string.fragment_discover_focus_already)) != null);
		assertTrue(server.backend().userInfo(me.getUserid()).get("follows").getAsString().contains("10004"));
	}

	@Test
	public void bannersShowInPagerAndTapOpensTheme() {
		MainActivity main = mainOn("yo");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.fragment_recommend_lunbo) != null);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.fragment_recommend_lunbo);
		assertEquals(5, pager.getAdapter().getCount());
		assertNotNull(screen.findViewById(R.id.fragment_recommend_circle_indicator));
		pager.findViewWithTag(0).performClick();
		assertEquals("1", started(main, ThemeDetailActivity.class).getStringExtra("sid"));
	}

	@Test
	public void shakeShowsMatchCardAndShakesLeft() {
		loginAs("摇摇");
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity main = mainOn("yo");
		main.findViewById(R.id.shake_btn).performClick();
		ShakeActivity shake = next(main, ShakeActivity.class);
		View s = shake.getWindow().getDecorView();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { 15, 0, 0 }).build());
		waitFor(() -> s.findViewById(R.id.shaking_person_info_container).isShown());
		String nick = ((TextView) s.findViewById(R.id.user_name)).getText().toString();
		assertEquals("9" + str(R.string.times), ((TextView) s.findViewById(R.id.shaking_times)).getText().toString());
		assertEquals("9", prefs().getSpUserShakeTimes());
		s.findViewById(R.id.user_home_btn).performClick();
		String uid = started(shake, OtherUserProfileFragmentActivity.class).getStringExtra("userId");
		assertEquals(server.backend().userInfo(uid).get("nickname").getAsString(), nick);
		s.findViewById(R.id.btn_next).performClick();
		assertEquals("false", prefs().isSpShakeVoiceOpen());
	}

	@Test
	public void themeTabOpensThemeWithHeaderAndGrid() {
		MainActivity main = mainOn("theme");
		View screen = main.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.theme_pic_counts) != null && screen.findViewById(R.id.theme_pic_counts).isShown());
		((View) screen.findViewById(R.id.theme_rl).getParent()).performClick();
		ThemeDetailActivity theme = next(main, ThemeDetailActivity.class);
		View ts = theme.getWindow().getDecorView();
		waitFor(() -> withText(ts, "拍下你所在城市的一角") != null);
		assertNotNull(withText(ts, "我的城市"));
		ListView list = listIn(ts);
		((android.view.ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
		Intent viewer = started(theme, WhisperDetailListCommonActivity.class);
		assertEquals("6", viewer.<com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo>getParcelableArrayListExtra("whisperList").get(0).getId());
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
}
