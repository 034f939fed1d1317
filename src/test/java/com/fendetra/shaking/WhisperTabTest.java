/*
 * Tests the whisper tab of the main screen: the hot wall of posts, the follow feed that only a
 * logged-in user sees, search with its history, the people-to-follow screens, paging and
 * refreshing, and how likes and follows are refused or kept. Data is put on the server directly
 * (registerUser, publish, call) before a screen opens. Afterwards the server's own lists are read
 * back to check what the app sent. Robolectric runs no frames, so later, settle and row move the
 * looper clock, finish pager scrolls and lay lists out; without them, delayed loads, page changes
 * and list rows would not exist.
 */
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
import com.fendetra.shaking.base.loopj.ResponseCachePolicy;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.focusvo.FocusPersonVo;
import com.fendetra.shaking.vo.focusvo.FocusTrendsVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WhisperTabTest extends AppTestBase {

	/**
	 * Counts uploads so that the last image byte differs for each one. It is static, so it keeps
	 * counting across tests in one run, and the byte cast repeats values every 256 uploads (256
	 * becomes 0).
	 */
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
		// Forty steps of 50 ms give the scroll two seconds of looper time, each step followed by
		// the computeScroll a drawn frame would make.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll();
		}
	}

	private static Fragment page(MainActivity main, int i) {
		// The tag has the form FragmentPagerAdapter gives its pages, so this finds the fragment at
		// position i of the discover pager, or null if that page was never made.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.discover_viewpager + ":" + i);
	}

	private static void click(Activity a, int id) {
		// later() afterwards lets the work the click posts run before the test looks at the
		// result.
		a.findViewById(id).performClick();
		later();
	}

	/** Lays the list out so its rows exist as views. */
	private static View row(ListView list, int position) {
		// An exact size of 480 by 20000 pixels makes the list tall enough to hold every row as a
		// child view, since no layout pass happens by itself.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// Children are counted from the first visible row and include header views: for position
		// 0, with first visible 0 and one header, child 1 is returned.
		return list.getChildAt(position - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
	}

	private static ListView listIn(View v) {
		// Searches depth first and returns the first ListView met; the matching child is searched
		// twice, once to test it and once to return it.
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (listIn(((ViewGroup) v).getChildAt(i)) != null)
					return listIn(((ViewGroup) v).getChildAt(i));
		// Returns null when no ListView lies under v.
		return null;
	}

	/** Publishes a whisper as that user; returns its id. */
	private static String publish(String token, String content) {
		// Passes an empty subjectid.
		return publish(token, content, "");
	}

	private static String publish(String token, String content, String theme) {
		Map<String, String> p = new HashMap<>();
		p.put("subjectid", theme);
		p.put("token", token);
		p.put("type", "3");
		p.put("content", content);
		// The upload goes straight to server.backend(), and the post id is read from the object
		// upload returns.
		return server.backend().upload(p, new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) ++picSeq }, "w.png").get("id").getAsString();
	}

	private static JsonObject body(String... kv) {
		JsonObject b = new JsonObject();
		// Arguments are key, value pairs: body("wid", "1", "type", "1") gives
		// {"wid":"1","type":"1"}. An odd count throws on the missing value.
		for (int i = 0; i < kv.length; i += 2)
			b.addProperty(kv[i], kv[i + 1]);
		return b;
	}

	@Test
	public void hotWallShowsPostsOpensViewerAndTakesBackChanges() {
		MainActivity main = openWhisperTab();
		MainDiscoverHotFragment hot = (MainDiscoverHotFragment) page(main, 0);
		@SuppressWarnings("unchecked")
		List<WhisperHomePhotoVo> wall = hot.getViewListData();
		List<String> ids = new ArrayList<>();
		call("F00.00.01.67", null, null).getAsJsonObject("body").getAsJsonArray("whisper").forEach(w -> ids.add(w.getAsJsonObject().get("id").getAsString()));
		// Waits until the wall holds exactly those ids in the same order, which means the first
		// page has loaded.
		waitFor(() -> ids.equals(wall.stream().map(WhisperHomePhotoVo::getId).collect(Collectors.toList())));
		// No one is logged in here, so the follow button is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
		View cell = row(hot.getListView(), 0);
		// Each row shows two posts; the sixth text of row 0 is the second post's opt1, which the
		// result below changes.
		assertEquals(wall.get(1).getOpt1(), texts(cell).get(5));
		cell.findViewById(R.id.user_photo).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WhisperDetailListCommonActivity.class.getName(), open.getComponent().getClassName());
		// The whole wall is handed to the viewer, with position 0 for the tapped post.
		ArrayList<WhisperHomePhotoVo> handed = open.getParcelableArrayListExtra("whisperList");
		assertEquals(wall.size(), handed.size());
		assertEquals(0, open.getIntExtra("position", -1));
		handed.get(1).setOpt1("42");
		// The result carries the edited list with position 1; row 0 must then show 42, which
		// proves the wall takes the returned list back.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("whisperList", handed).putExtra("position", 1));
		later();
		assertEquals("42", texts(row(hot.getListView(), 0)).get(5));
	}

	@Test
	public void followFeedShowsWhatFollowedPeopleDidAndLikesFromARow() {
		JsonObject friend = registerUser(newPhone(), "阿朋");
		String ft = friend.get("token").getAsString(), fid = friend.get("userid").getAsString();
		String mine = publish(ft, "海边的日落", "");
		// The second post gets subjectid 2, which the feed reports as joining a theme.
		publish(ft, "一碗面", "2");
		// The friend acts on post 1: with type 1 the feed reports a like, and with type 3 and
		// content it reports a comment.
		call("F00.00.01.69", ft, body("wid", "1", "type", "1"));
		call("F00.00.01.69", ft, body("wid", "1", "type", "3", "content", "真好"));
		UserVo me = loginAs("小关");
		// Type 1 here makes me follow the friend, so the friend's actions fill my feed.
		call("F00.00.01.59", me.getToken(), body("fuid", fid, "type", "1"));
		MainActivity main = openWhisperTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
		click(main, R.id.fragment_discover_focus_btn);
		settle((ViewPager) main.findViewById(R.id.discover_viewpager));
		MainDiscoverFocusTrendsFragment feed = (MainDiscoverFocusTrendsFragment) page(main, 1);
		// Four entries are expected: the comment, the like, the themed post and the first post,
		// newest first, as the rows below check.
		waitFor(() -> feed.getViewListData().size() == 4);
		ListView list = feed.getListView();
		assertTrue(texts(row(list, 0)).contains("评论了阿哲的悄悄话"));
		assertTrue(texts(row(list, 1)).contains("赞了阿哲的悄悄话"));
		assertTrue(texts(row(list, 2)).contains("参加了主题“深夜食堂”"));
		View posted = row(list, 3);
		assertTrue(texts(posted).containsAll(Arrays.asList("阿朋", "更新了照片")));
		posted.findViewById(R.id.focus_praise_ll).performClick();
		// postsOf lists the newest post first, so index 1 is the first post, the one in row 3; the
		// like has landed once its opt1 reaches 1.
		waitFor(() -> server.backend().postsOf(fid).get(1).get("opt1").getAsString().equals("1"));
		assertEquals("1", ((TextView) row(list, 3).findViewById(R.id.whisper_prised_number)).getText().toString());
		row(list, 3).findViewById(R.id.focus_praise_ll).performClick();
		assertEquals(main.getString(R.string.reraise_tips), lastToast());
		row(list, 3).findViewById(R.id.focus_user_icon).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(fid, profile.getStringExtra("userId"));
		row(list, 3).findViewById(R.id.whisper_photo).performClick();
		// The extra defaults to true here, so false proves the photo tap set it to false; the
		// comment tap below is checked with the opposite default.
		assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("isStartCommentList", true));
		row(list, 3).findViewById(R.id.focus_comment_ll).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertTrue(viewer.getBooleanExtra("isStartCommentList", false));
		ArrayList<WhisperHomePhotoVo> one = viewer.getParcelableArrayListExtra("whisperList");
		assertEquals(mine, one.get(0).getId());
		// the viewer hands back its one whisper at its own position 0: the counts go to the row tapped
		String firstRowComments = ((FocusTrendsVo) feed.getViewListData().get(0)).getOpt3();
		one.get(0).setOpt3("5");
		shadowOf(main).receiveResult(viewer, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("whisperList", one).putExtra("position", 0));
		later();
		assertEquals("5", ((TextView) row(list, 3).findViewById(R.id.focus_comment_size)).getText().toString());
		// Row 0 keeps its own count, so the returned position is taken relative to the tapped row,
		// not to the whole feed.
		assertEquals(firstRowComments, ((FocusTrendsVo) feed.getViewListData().get(0)).getOpt3());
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
		// After one search, the stored history is the marker &SH& followed by the key.
		assertEquals("&SH&" + key, prefs().getSpSearchHistoryKey());
		assertEquals(key, ((TextView) result.findViewById(R.id.title)).getText().toString());
		waitFor(() -> result.getViewListData().size() == 1);
		// The result screen builds its list inside the container, so listIn finds it there; the
		// row's user_photo opens the viewer.
		row(listIn(result.findViewById(R.id.container)), 0).findViewById(R.id.user_photo).performClick();
		Intent viewer = shadowOf(result).getNextStartedActivity();
		assertEquals(WhisperDetailListCommonActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(found, ((WhisperHomePhotoVo) viewer.getParcelableArrayListExtra("whisperList").get(0)).getId());
		// a new search screen lists the history; a tap on it searches again, the last row clears it
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.listview);
		// There are two rows: the one key and the last row, which clears the history.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(key, texts(row(history, 0)).get(0));
		history.performItemClick(row(history, 0), 0, 0);
		assertEquals(key, next(again, SearchResultActivity.class).getIntent().getStringExtra("searchKey"));
		// Searching again from the history leaves it unchanged, with no second copy of the key.
		assertEquals("&SH&" + key, prefs().getSpSearchHistoryKey());
		history.performItemClick(row(history, 1), 1, 0);
		// The clearing row empties both the list and the stored history.
		assertEquals(0, history.getAdapter().getCount());
		assertEquals("", prefs().getSpSearchHistoryKey());
	}

	/** From the follow page's button: the people-to-follow screen with its first page loaded. */
	private static FocusRecommendActivity openRecommend() {
		MainActivity main = openWhisperTab();
		// The recommend button sits on the follow page, so the pager is moved there and settled
		// before that button is tapped.
		click(main, R.id.fragment_discover_focus_btn);
		settle((ViewPager) main.findViewById(R.id.discover_viewpager));
		click(main, R.id.discover_recommend_focus_btn);
		FocusRecommendActivity rec = next(main, FocusRecommendActivity.class);
		// later() gives the first page time to load.
		later();
		return rec;
	}

	private static FocusRecommendFragment recommendPage(FocusRecommendActivity rec, int i) {
		// The fragment is found by the same tag form as page(). The wait fails the test if the
		// page never gets data, and a missing fragment throws inside the condition.
		FocusRecommendFragment f = (FocusRecommendFragment) rec.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.discover_viewpager + ":" + i);
		waitFor(() -> f.getViewListData().size() > 0);
		return f;
	}

	private static List<String> follows(String userId) {
		// The server keeps follows as one comma-separated string; an empty string gives a list
		// with one empty entry.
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
		FocusPersonVo second = (FocusPersonVo) most.getViewListData().get(1), third = (FocusPersonVo) most.getViewListData().get(2);
		assertEquals(first.getNickname(), ((TextView) row(list, 0).findViewById(R.id.user_name)).getText().toString());
		row(list, 0).findViewById(R.id.focus_btn_fl).performClick();
		row(list, 1).findViewById(R.id.focus_btn_fl).performClick(); // before the first answer
		// Both rows leave the list even though the second tap came before the first answer, and
		// the third person stays.
		waitFor(() -> !most.getViewListData().contains(first) && !most.getViewListData().contains(second));
		assertTrue(most.getViewListData().contains(third));
		// The server records both follows.
		assertTrue(follows(me.getUserid()).containsAll(Arrays.asList(first.getUserid(), second.getUserid())));
		row(list, 0).performClick();
		Intent profile = shadowOf(rec).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
		// After the removals, row 0 holds a different person, and the profile opened must be for
		// whoever is first now.
		assertEquals(((FocusPersonVo) most.getViewListData().get(0)).getUserid(), profile.getStringExtra("userId"));
		// the second page: the newest people first
		click(rec, R.id.focus_recommend2);
		settle((ViewPager) rec.findViewById(R.id.discover_viewpager));
		// newcomer was registered in this test, so it comes first on the newest-first page.
		assertEquals(newcomer, ((FocusPersonVo) recommendPage(rec, 1).getViewListData().get(0)).getUserid());
	}

	@Test
	public void followPageShowsOnlyWhileLoggedInAndALoginRefreshesIt() {
		MainActivity main = openWhisperTab();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) main.findViewById(R.id.discover_viewpager);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
		UserVo me = loginAs("后登录");
		// Follows user 10001; every feed entry below must come from that user.
		call("F00.00.01.59", me.getToken(), body("fuid", "10001", "type", "1"));
		// Leaving the tab and coming back makes the whisper tab notice the login and show the
		// follow button.
		tabs.setCurrentTabByTag("yo");
		tabs.setCurrentTabByTag("whisper");
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
		click(main, R.id.fragment_discover_focus_btn);
		settle(pager);
		MainDiscoverFocusTrendsFragment feed = (MainDiscoverFocusTrendsFragment) page(main, 1);
		waitFor(() -> feed.getViewListData().size() > 0);
		// Once the feed has loaded, the flag that asks for a reload is cleared.
		assertFalse(prefs().isNeedUpdateDiscoverFocusTrends());
		for (Object o : feed.getViewListData())
			assertEquals("10001", ((FocusTrendsVo) o).getFuid());
		// The follow page swaps the search button for the recommend button, and the hot page swaps
		// them back.
		assertEquals(View.VISIBLE, main.findViewById(R.id.discover_recommend_focus_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.discover_search_btn).getVisibility());
		click(main, R.id.fragment_discover_hot_btn);
		settle(pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.discover_search_btn).getVisibility());
		// logged out again: back on the hot page, the follow tab hidden
		click(main, R.id.fragment_discover_focus_btn);
		settle(pager);
		// Clearing the stored user logs out while the follow page is current. Coming back to the
		// tab must then move the pager to the hot page and hide the follow button.
		prefs().clearSpUserInfo();
		tabs.setCurrentTabByTag("yo");
		tabs.setCurrentTabByTag("whisper");
		settle(pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.fragment_discover_focus_btn).getVisibility());
	}

	@Test
	public void hotWallLoadsMoreAfterTheLastNewidKeepsPageOneAndRefreshes() {
		String token = registerUser(newPhone(), "多发").get("token").getAsString();
		// Thirteen posts are one more than the 12 the first page holds, so a second page exists.
		for (int i = 0; i < 13; i++)
			publish(token, "第" + i + "张");
		MainActivity main = openWhisperTab();
		MainDiscoverHotFragment hot = (MainDiscoverHotFragment) page(main, 0);
		@SuppressWarnings("unchecked")
		List<WhisperHomePhotoVo> wall = hot.getViewListData();
		waitFor(() -> wall.size() == 12);
		String cached = ResponseCachePolicy.getInstance().getResponseCacheData("F00.00.01.67", 1);
		assertTrue(cached.contains("\"newid\":\"" + wall.get(11).getNewid() + "\""));
		// Asks the server directly what follows that newid, to compare with what the app loads.
		String after = call("F00.00.01.67", null, body("lastid", wall.get(11).getNewid())).getAsJsonObject("body")
				.getAsJsonArray("whisper").get(0).getAsJsonObject().get("id").getAsString();
		// scrolled to the end, the loading footer asks for what follows the last item
		row(hot.getListView(), hot.getListAdapter().getCount() - 1);
		waitFor(() -> wall.size() > 12);
		assertEquals(after, wall.get(12).getId());
		// No post appears twice across the two pages.
		assertEquals(wall.size(), wall.stream().map(WhisperHomePhotoVo::getId).distinct().count());
		String newest = publish(token, "刚发的");
		((PullToRefreshListView) hot.getListView().getParent()).setRefreshing();
		// A pull-to-refresh drops the appended page, leaving 12 posts, with the new post first.
		waitFor(() -> wall.size() == 12 && newest.equals(wall.get(0).getId()));
	}

	@Test
	public void aWhisperAlreadyLikedIsNotLikedAgainFromTheFeed() {
		JsonObject friend = registerUser(newPhone(), "被赞");
		String ft = friend.get("token").getAsString(), fid = friend.get("userid").getAsString();
		String wid = publish(ft, "一朵花");
		UserVo me = loginAs("赞过");
		// The like is made through the API before the screen opens, so the feed row arrives
		// already liked.
		call("F00.00.01.69", me.getToken(), body("wid", wid, "type", "1"));
		call("F00.00.01.59", me.getToken(), body("fuid", fid, "type", "1"));
		MainActivity main = openWhisperTab();
		click(main, R.id.fragment_discover_focus_btn);
		settle((ViewPager) main.findViewById(R.id.discover_viewpager));
		MainDiscoverFocusTrendsFragment feed = (MainDiscoverFocusTrendsFragment) page(main, 1);
		waitFor(() -> feed.getViewListData().size() == 1);
		View posted = row(feed.getListView(), 0);
		assertEquals("1", ((TextView) posted.findViewById(R.id.whisper_prised_number)).getText().toString());
		posted.findViewById(R.id.focus_praise_ll).performClick();
		later();
		// The tap is refused with the reraise toast, and neither the row nor the server count
		// changes.
		assertEquals(main.getString(R.string.reraise_tips), lastToast());
		assertEquals("1", ((TextView) row(feed.getListView(), 0).findViewById(R.id.whisper_prised_number)).getText().toString());
		assertEquals("1", server.backend().postsOf(fid).get(0).get("opt1").getAsString());
	}

	private static int indexOf(List<?> people, String userId) {
		for (int i = 0; i < people.size(); i++)
			if (userId.equals(((FocusPersonVo) people.get(i)).getUserid()))
				return i;
		// Fails the test with the missing user id instead of returning -1.
		throw new AssertionError(userId + " not listed");
	}

	@Test
	public void followingMarksAChatFriendFollowedAndARefusalKeepsTheRow() {
		UserVo me = loginAs("加好友");
		String friend = registerUser(newPhone(), "聊过").get("userid").getAsString();
		JsonObject blocker = registerUser(newPhone(), "拉黑");
		call("F00.00.01.33", blocker.get("token").getAsString(), body("fuid", me.getUserid(), "type", "1"));
		ChatFriendVo chat = new ChatFriendVo();
		chat.setUserid(friend);
		// The friend is stored locally as a chat friend at level 0; following them must raise the
		// level to 1.
		chat.setLevel("0");
		DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
		dm.putOrUpdateFriend(chat);
		FocusRecommendActivity rec = openRecommend();
		click(rec, R.id.focus_recommend2);
		settle((ViewPager) rec.findViewById(R.id.discover_viewpager));
		FocusRecommendFragment newest = recommendPage(rec, 1);
		List<?> people = newest.getViewListData();
		int b = indexOf(people, blocker.get("userid").getAsString());
		Object refused = people.get(b);
		row(newest.getListView(), b).findViewById(R.id.focus_btn_fl).performClick();
		waitFor(() -> "权限限制".equals(lastToast()));
		// The refused row stays at the same index, as the same object.
		assertEquals(refused, people.get(b));
		assertFalse(follows(me.getUserid()).contains(blocker.get("userid").getAsString()));
		int f = indexOf(people, friend);
		Object chatted = people.get(f);
		row(newest.getListView(), f).findViewById(R.id.focus_btn_fl).performClick();
		waitFor(() -> !people.contains(chatted));
		// The stored chat friend, read at index 0, now has level 1.
		assertEquals("1", dm.getChatFriendList().get(0).getLevel());
		assertTrue(follows(me.getUserid()).contains(friend));
	}
}
