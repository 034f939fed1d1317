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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.discover.FocusRecommendActivity;
import com.fendetra.shaking.activity.discover.FocusRecommendFragment;
import com.fendetra.shaking.activity.discover.SearchActivity;
import com.fendetra.shaking.activity.discover.SearchResultActivity;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.fragment.MainDiscoverFocusTrendsFragment;
import com.fendetra.shaking.activity.fragment.MainDiscoverHotFragment;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.focusvo.FocusPersonVo;
import com.fendetra.shaking.vo.focusvo.FocusTrendsVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (listIn(((ViewGroup) v).getChildAt(i)) != null)
					return listIn(((ViewGroup) v).getChildAt(i));
		return null;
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

	@Test
	public void searchKeepsHistoryAndShowsResultsAsAWall() {
		JsonObject poster = registerUser(newPhone(), "搜搜");
		String key = "萤火" + newPhone();
		String found = publish(poster.get("token").getAsString(), "夏夜的" + key);
		MainActivity main = openWhisperTab();
		click(main, R.id.discover_search_btn);
		SearchActivity search = next(main, SearchActivity.class);
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultActivity result = next(search, SearchResultActivity.class);
		assertEquals("&SH&" + key, prefs().getSpSearchHistoryKey());
		assertEquals(key, ((TextView) result.findViewById(R.id.title)).getText().toString());
		waitFor(() -> result.getViewListData().size() == 1);
		row(listIn(result.findViewById(R.id.container)), 0).findViewById(R.id.user_photo).performClick();
		Intent viewer = shadowOf(result).getNextStartedActivity();
		assertEquals(WhisperDetailListCommonActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(found, ((WhisperHomePhotoVo) viewer.getParcelableArrayListExtra("whisperList").get(0)).getId());
		// a new search screen lists the history; a tap on it searches again, the last row clears it
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.listview);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(key, texts(row(history, 0)).get(0));
		history.performItemClick(row(history, 0), 0, 0);
		assertEquals(key, next(again, SearchResultActivity.class).getIntent().getStringExtra("searchKey"));
		assertEquals("&SH&" + key, prefs().getSpSearchHistoryKey());
		history.performItemClick(row(history, 1), 1, 0);
		assertEquals(0, history.getAdapter().getCount());
		assertEquals("", prefs().getSpSearchHistoryKey());
	}

	/** From the follow page's button: the people-to-follow screen with its first page loaded. */
	private static FocusRecommendActivity openRecommend() {
		MainActivity main = openWhisperTab();
		click(main, R.id.fragment_discover_focus_btn);
		settle((ViewPager) main.findViewById(R.id.discover_viewpager));
		click(main, R.id.discover_recommend_focus_btn);
		FocusRecommendActivity rec = next(main, FocusRecommendActivity.class);
		later();
		return rec;
	}

	private static FocusRecommendFragment recommendPage(FocusRecommendActivity rec, int i) {
		FocusRecommendFragment f = (FocusRecommendFragment) rec.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.discover_viewpager + ":" + i);
		waitFor(() -> f.getViewListData().size() > 0);
		return f;
	}

	private static List<String> follows(String userId) {
		return Arrays.asList(server.backend().userInfo(userId).get("follows").getAsString().split(","));
	}

	@Test
	public void peopleToFollowFollowFromARowRemovesItAndARowOpensTheProfile() {
		UserVo me = loginAs("找朋友");
		String newcomer = registerUser(newPhone(), "新来的").get("userid").getAsString();
		FocusRecommendActivity rec = openRecommend();
		FocusRecommendFragment most = recommendPage(rec, 0);
		ListView list = most.getListView();
		FocusPersonVo first = (FocusPersonVo) most.getViewListData().get(0);
		assertEquals(first.getNickname(), ((TextView) row(list, 0).findViewById(R.id.user_name)).getText().toString());
		row(list, 0).findViewById(R.id.focus_btn_fl).performClick();
		waitFor(() -> !most.getViewListData().contains(first));
		assertTrue(follows(me.getUserid()).contains(first.getUserid()));
		row(list, 0).performClick();
		Intent profile = shadowOf(rec).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(((FocusPersonVo) most.getViewListData().get(0)).getUserid(), profile.getStringExtra("userId"));
		// the second page: the newest people first
		click(rec, R.id.focus_recommend2);
		settle((ViewPager) rec.findViewById(R.id.discover_viewpager));
		assertEquals(newcomer, ((FocusPersonVo) recommendPage(rec, 1).getViewListData().get(0)).getUserid());
	}
}
