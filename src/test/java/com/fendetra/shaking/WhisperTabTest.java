package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.fragment.MainDiscoverFocusTrendsFragment;
import com.fendetra.shaking.activity.fragment.MainDiscoverHotFragment;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.focusvo.FocusTrendsVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WhisperTabTest extends AppTestBase {

	private static int picSeq;

	/** Runs the main looper's clock on, so delayed posts (the tab's first load) run. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The main screen on the whisper tab (Robolectric's TabHost selects no first tab by itself, so it is tapped). */
	private static MainActivity openWhisperTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("whisper");
		later();
		return main;
	}

	/** Lets the pager's smooth scroll run to its end: Robolectric draws no frames, which would call computeScroll. */
	private static void settle(ViewPager pager) {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll();
		}
	}

	private static Fragment page(MainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.discover_viewpager + ":" + i);
	}

	private static View click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		later();
		return v;
	}

	/** Lays the list out so its rows exist as views. */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
	}

	/** Publishes a whisper as that user; returns its id. */
	private static String publish(String token, String content) {
		Map<String, String> p = new HashMap<>();
		p.put("token", token);
		p.put("type", "3");
		p.put("content", content);
		return server.backend().upload(p, new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) ++picSeq }, "w.png").get("id").getAsString();
	}

	private static JsonObject body(String... kv) {
		JsonObject b = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			b.addProperty(kv[i], kv[i + 1]);
		return b;
	}

	@Test
	public void hotWallShowsPostsOpensViewerAndTakesBackChanges() {
		MainActivity main = openWhisperTab();
		MainDiscoverHotFragment hot = (MainDiscoverHotFragment) page(main, 0);
		waitFor(() -> hot.getViewListData().size() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
		@SuppressWarnings("unchecked")
		List<WhisperHomePhotoVo> wall = hot.getViewListData();
		assertEquals(server.backend().postsOf(wall.get(0).getUserid()).get(0).get("id").getAsString(), wall.get(0).getId());
		View cell = row(hot.getListView(), 0);
		assertEquals(wall.get(1).getOpt1(), texts(cell).get(5));
		cell.findViewById(R.id.user_photo).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WhisperDetailListCommonActivity.class.getName(), open.getComponent().getClassName());
		ArrayList<WhisperHomePhotoVo> handed = open.getParcelableArrayListExtra("whisperList");
		assertEquals(wall.size(), handed.size());
		assertEquals(0, open.getIntExtra("position", -1));
		handed.get(1).setOpt1("42");
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("whisperList", handed).putExtra("position", 1));
		later();
		assertEquals("42", texts(row(hot.getListView(), 0)).get(5));
	}

	@Test
	public void followFeedShowsWhatFollowedPeopleDidAndLikesFromARow() {
		JsonObject friend = registerUser(newPhone(), "阿朋");
		String ft = friend.get("token").getAsString(), fid = friend.get("userid").getAsString();
		String mine = publish(ft, "海边的日落");
		call("F00.00.01.69", ft, body("wid", "1", "type", "1"));
		UserVo me = loginAs("小关");
		call("F00.00.01.59", me.getToken(), body("fuid", fid, "type", "1"));
		MainActivity main = openWhisperTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
		click(main, R.id.fragment_discover_focus_btn);
		settle((ViewPager) main.findViewById(R.id.discover_viewpager));
		MainDiscoverFocusTrendsFragment feed = (MainDiscoverFocusTrendsFragment) page(main, 1);
		waitFor(() -> feed.getViewListData().size() == 2);
		ListView list = feed.getListView();
		assertTrue(texts(row(list, 0)).contains("赞了阿哲的悄悄话"));
		View posted = row(list, 1);
		assertEquals("阿朋", ((TextView) posted.findViewById(R.id.focus_user_name)).getText().toString());
		posted.findViewById(R.id.focus_praise_ll).performClick();
		waitFor(() -> server.backend().postsOf(fid).get(0).get("opt1").getAsString().equals("1"));
		assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.whisper_prised_number)).getText().toString());
		row(list, 1).findViewById(R.id.focus_praise_ll).performClick();
		assertEquals(main.getString(R.string.reraise_tips), lastToast());
		row(list, 1).findViewById(R.id.focus_user_icon).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(fid, profile.getStringExtra("userId"));
		row(list, 1).findViewById(R.id.focus_comment_ll).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertTrue(viewer.getBooleanExtra("isStartCommentList", false));
		ArrayList<WhisperHomePhotoVo> one = viewer.getParcelableArrayListExtra("whisperList");
		assertEquals(mine, one.get(0).getId());
		// the viewer hands back its one whisper at its own position 0: the counts go to the row tapped
		one.get(0).setOpt3("5");
		shadowOf(main).receiveResult(viewer, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("whisperList", one).putExtra("position", 0));
		later();
		assertEquals("5", ((TextView) row(list, 1).findViewById(R.id.focus_comment_size)).getText().toString());
		assertEquals("5", ((FocusTrendsVo) feed.getViewListData().get(1)).getOpt3());
		assertEquals("1", ((FocusTrendsVo) feed.getViewListData().get(0)).getOpt3());
	}
}
