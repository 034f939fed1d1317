/*
 * Tests the screen that shows one post at a time. It covers opening it from the hot wall or from
 * one's own profile, swiping, the menus, like, share, save and delete, and the comment list with
 * emoji and replies, plus the rules behind them. Each test first puts users and posts on the
 * server, then drives the app through Robolectric. It then checks both the screen and what the
 * server holds, read through server.backend() or API calls. The helpers find a post's cell on a
 * wall or a profile by its id and tap it, so the viewer opens with the list the app itself hands
 * over.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.fragment.MainDiscoverHotFragment;
import com.fendetra.shaking.activity.fragment.UserProfileFragment;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailCommentListActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListMySelfActivity;
import com.fendetra.shaking.stubserver.Backend;
import com.fendetra.shaking.utils.Md5Encode;
import com.fendetra.shaking.utils.ShareDialog;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WhisperViewerTest extends AppTestBase {

	@Test
	public void viewOpensFromHotWallWithAuthorAndText() {
		JsonObject before = registerUser(newPhone(), "阿江");
		// This post is published before the author's, so on the newest-first wall it comes right
		// after it, and the swipe below reaches it.
		publish(before, "江上的小船");
		JsonObject author = registerUser(newPhone(), "阿海");
		String wid = publish(author, "海边的日落真好看");
		loginAs("小红");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		List<String> shown = texts(viewer.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("海边的日落真好看") && shown.contains("阿海"));
		// The viewer opens on the tapped post.
		assertEquals(wid, viewer.getCurrentShowVo().getId());
		// a swipe shows the next post, with its author above
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		pager.beginFakeDrag();
		pager.fakeDragBy(-250);
		pager.endFakeDrag();
		later();
		pager.computeScroll(); // the next frames end the settling scroll
		pager.computeScroll();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("阿江", text(viewer, R.id.user_nick_name));
		// Returns to the first post without animation, so the tap below goes to the page tagged
		// fragment0.
		pager.setCurrentItem(0, false);
		// a tap on the page hides the menus, another shows them
		View page = pager.findViewWithTag("fragment0");
		page.performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.bottom_menu_layout).getVisibility());
		page.performClick();
		// A second tap brings the menus back.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.top_menu_layout).getVisibility());
		// the header opens the author's profile
		viewer.findViewById(R.id.top_menu_layout).performClick();
		Intent profile = shadowOf(viewer).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(author.get("userid").getAsString(), profile.getStringExtra("userId"));
		// back hands the list and position to the opener
		viewer.findViewById(R.id.btn_back).performClick();
		// The post the viewer opened on is first in the returned list, as it was first on the
		// wall.
		ArrayList<WhisperHomePhotoVo> back = shadowOf(viewer).getResultIntent().getParcelableArrayListExtra("whisperList");
		assertEquals(wid, back.get(0).getId());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
	}

	@Test
	public void likeChangesCountAndIcon() {
		JsonObject author = registerUser(newPhone(), "阿光");
		String wid = publish(author, "第一次看到极光");
		loginAs("小兰");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		viewer.findViewById(R.id.whisper_bt_menu_prised_container).performClick();
		waitFor(() -> "1".equals(text(viewer, R.id.whisper_prised_number)));
		// The icon's drawable must come from the liked resource.
		assertEquals(R.drawable.whisper_yoyo_liked, shadowOf(((ImageView) viewer.findViewById(R.id.whisper_like_img_view))
				.getDrawable()).getCreatedFromResId());
		// The server's opt1 for the post is its like count.
		assertEquals("1", postOf(author, wid).get("opt1").getAsString());
	}

	@Test
	public void shareToWeChatMomentsCountsOneShare() {
		JsonObject author = registerUser(newPhone(), "阿山");
		String wid = publish(author, "山顶看日出");
		loginAs("小青");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		viewer.findViewById(R.id.whisper_bt_menu_share_container).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);
		// The third share target; one share is then counted both on screen and on the server, and
		// the author gets a notice of type 10.
		share.findViewById(R.id.share3).performClick();
		waitFor(() -> "1".equals(text(viewer, R.id.whisper_share_number)));
		waitFor(() -> "1".equals(postOf(author, wid).get("opt2").getAsString()));
		assertTrue(noticeTypes(author).contains("10"));
	}

	@Test
	public void saveWritesSignedPhotoToAlbum() {
		JsonObject author = registerUser(newPhone(), "阿湖");
		String wid = publish(author, "湖面的倒影");
		loginAs("小绿");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		// The saved file is named by the MD5 of the post's big image URL and sits in the camera
		// folder of external storage.
		File saved = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera",
				Md5Encode.getMD5(viewer.getCurrentShowVo().getBigUrl()) + ".png");
		viewer.findViewById(R.id.download_whisper_btn).performClick();
		// The save is done when the file has bytes and the button is enabled again.
		waitFor(() -> saved.length() > 0 && viewer.findViewById(R.id.download_whisper_btn).isEnabled());
		assertEquals(viewer.getString(R.string.activity_whisper_detail_download_already), lastToast());
	}

	@Test
	public void deleteLastPostReturnsEmptyList() {
		UserVo me = loginAs("小删");
		String wid = publish(me.getToken(), "要删掉的一条");
		WhisperDetailListMySelfActivity viewer = openMine(wid);
		viewer.findViewById(R.id.del_whisper_btn).performClick();
		// In this dialog, the negative button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(viewer::isFinishing);
		// Deleting the only post finishes the viewer and hands the opener an empty list.
		assertTrue(shadowOf(viewer).getResultIntent().getParcelableArrayListExtra("whisperList").isEmpty());
		assertTrue(server.backend().postsOf(me.getUserid()).isEmpty());
	}

	@Test
	public void commentWithEmojiThenReplyAndCountGoesBack() {
		JsonObject author = registerUser(newPhone(), "阿雪");
		String wid = publish(author, "下雪了");
		JsonObject other = registerUser(newPhone(), "路人甲");
		// One comment exists before the list opens, so the list starts with one row.
		comment(other, author, wid, "真美");
		loginAs("小白");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		viewer.findViewById(R.id.whisper_bt_menu_comment_container).performClick();
		WhisperDetailCommentListActivity comments = next(viewer, WhisperDetailCommentListActivity.class);
		waitFor(() -> comments.getViewListData().size() == 1);
		// a comment with an emoji from the emoji panel
		EditText box = (EditText) comments.findViewById(R.id.msg_content_edit);
		box.setText("好看");
		// With the cursor at the end, the emoji goes after the typed text.
		box.setSelection(2);
		comments.findViewById(R.id.msg_emoji_btn).performClick();
		later(); // the panel's pages come with the next layout
		GridView emoji = (GridView) comments.findViewById(R.id.gv_emoji);
		// The first emoji's view is built straight from the adapter and tapped, which puts its
		// code text at the cursor.
		emoji.getAdapter().getView(0, null, emoji).findViewById(R.id.iv_emoji).performClick();
		assertEquals("好看[e101]", box.getText().toString());
		comments.findViewById(R.id.msg_send_btn).performClick();
		waitFor(() -> comments.getViewListData().size() == 2);
		// New comments come in on top, so row 0 is the one just sent.
		assertTrue(texts(row(comments, 0)).contains("小白"));
		// a reply to the other user's comment
		back(comments); // closes the emoji panel
		// Row 1 is the other user's comment; tapping it aims the next message at that user, shown
		// as the hint.
		row(comments, 1).performClick();
		assertEquals("@路人甲", box.getHint().toString());
		box.setText("谢谢");
		comments.findViewById(R.id.msg_send_btn).performClick();
		waitFor(() -> comments.getViewListData().size() == 3);
		assertTrue(texts(row(comments, 0)).contains("@路人甲 : 谢谢"));
		// back: the viewer shows the new count, as the server does
		back(comments); // closes the keyboard
		back(comments);
		assertTrue(comments.isFinishing());
		// The comment list's result is handed to the viewer by hand, with request code 1.
		viewer.onActivityResult(1, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals("3", text(viewer, R.id.whisper_comment_number));
		// The viewer's count matches the server's opt3, the comment count.
		assertEquals("3", postOf(author, wid).get("opt3").getAsString());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void likeIsCountedOnce() {
		JsonObject author = registerUser(newPhone(), "阿云");
		String wid = publish(author, "云很低");
		loginAs("小灰");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		viewer.findViewById(R.id.whisper_bt_menu_prised_container).performClick();
		waitFor(() -> "1".equals(text(viewer, R.id.whisper_prised_number)));
		viewer.findViewById(R.id.whisper_bt_menu_prised_container).performClick();
		assertEquals(viewer.getString(R.string.reraise_tips), lastToast());
		// a fresh list from the server knows the like too
		WhisperDetailListCommonActivity again = openFromHotWall(wid);
		again.findViewById(R.id.whisper_bt_menu_prised_container).performClick();
		assertEquals(viewer.getString(R.string.reraise_tips), lastToast());
		assertEquals("1", postOf(author, wid).get("opt1").getAsString());
		// One like gives the author exactly one notice of type 7.
		assertEquals(1, noticeTypes(author).stream().filter("7"::equals).count());
	}

	@Test
	public void replyAndTheNextMessageGoToThePickedComment() {
		JsonObject author = registerUser(newPhone(), "阿河");
		String wid = publish(author, "河边散步");
		JsonObject first = registerUser(newPhone(), "甲");
		JsonObject second = registerUser(newPhone(), "乙");
		comment(first, author, wid, "一楼");
		comment(second, author, wid, "二楼");
		loginAs("小黄");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		viewer.findViewById(R.id.whisper_bt_menu_comment_container).performClick();
		WhisperDetailCommentListActivity comments = next(viewer, WhisperDetailCommentListActivity.class);
		waitFor(() -> comments.getViewListData().size() == 2);
		row(comments, 1).performClick(); // the older comment, by 甲
		EditText box = (EditText) comments.findViewById(R.id.msg_content_edit);
		box.setText("同意");
		comments.findViewById(R.id.msg_send_btn).performClick();
		waitFor(() -> comments.getViewListData().size() == 3);
		// the reply came in on top; the hint and the next message still go to 甲
		assertEquals("@甲", box.getHint().toString());
		box.setText("真的");
		comments.findViewById(R.id.msg_send_btn).performClick();
		waitFor(() -> comments.getViewListData().size() == 4);
		List<String> shown = new ArrayList<>();
		for (JsonElement c : commentsOf(wid))
			shown.add(c.getAsJsonObject().get("content").getAsString());
		// The server lists comments newest first, and both replies carry the @ prefix for 甲.
		assertEquals(Arrays.asList("@甲 : 真的", "@甲 : 同意", "二楼", "一楼"), shown);
		// Type 9 notices go to the person replied to and to the post's author, not to the other
		// commenter.
		assertTrue(noticeTypes(first).contains("9"));
		assertTrue(noticeTypes(author).contains("9"));
		assertFalse(noticeTypes(second).contains("9"));
	}

	@Test
	public void loggedOutCommentBoxAsksForLogin() {
		JsonObject author = registerUser(newPhone(), "阿林");
		String wid = publish(author, "树林里的小路");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		viewer.findViewById(R.id.whisper_bt_menu_comment_container).performClick();
		WhisperDetailCommentListActivity comments = next(viewer, WhisperDetailCommentListActivity.class);
		waitFor(() -> comments.findViewById(R.id.msg_content_edit) != null);
		View box = comments.findViewById(R.id.msg_content_edit);
		assertFalse(box.isFocusable()); // no keyboard
		// Tapping the box while logged out shows the login dialog with the comment message.
		box.performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(comments.getString(R.string.user_login_dialog_whisper_comment_msg)));
	}

	@Test
	public void postUnderReviewCannotBeShared() throws Exception {
		UserVo me = loginAs("小审");
		String wid = publish(me.getToken(), "还在审核中");
		// Reflection reaches the backend's private postsById map and, below, the post's status
		// field.
		Field posts = Backend.class.getDeclaredField("postsById");
		posts.setAccessible(true);
		Object post = ((Map<?, ?>) posts.get(server.backend())).get(wid);
		Field status = post.getClass().getDeclaredField("status");
		status.setAccessible(true);
		status.set(post, "-1"); // an operator's decision: no request does it
		WhisperDetailListMySelfActivity viewer = openMine(wid);
		viewer.findViewById(R.id.whisper_bt_menu_share_container).performClick();
		// Sharing is refused with a toast, and no share dialog opens.
		assertEquals("只有审核通过的悠悠话才能分享哦!", lastToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	// ---------------------------------------------------------------- helpers

	private static String publish(JsonObject user, String content) {
		// Reads the token out of a registered user's JSON.
		return publish(user.get("token").getAsString(), content);
	}

	/** Publishes a post on the server as the app's upload does; returns its id. */
	private static String publish(String token, String content) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("type", "3");
		params.put("content", content);
		try {
			// The image is a real PNG from the app's drawables, read by a path relative to the
			// working directory, so the tests must run from the project root.
			byte[] png = Files.readAllBytes(new File("src/main/res/drawable/whisper_default_big_bg.png").toPath());
			return server.backend().upload(params, png, "w.png").get("id").getAsString();
		} catch (java.io.IOException e) {
			// An unreadable file fails the test as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/** Starts the main screen and taps the post on the hot wall (two posts to a row). */
	private static WhisperDetailListCommonActivity openFromHotWall(String wid) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// later() lets the main screen's delayed start-up work run before the tab is chosen; it
		// runs again after, so the hot wall's first load runs.
		later();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("whisper");
		later();
		MainDiscoverHotFragment hot = (MainDiscoverHotFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.discover_viewpager + ":0");
		int[] i = { -1 };
		// The one-slot array keeps the post's wall index from the wait, which ends only once the
		// post is on the wall.
		waitFor(() -> (i[0] = indexOf(hot.getViewListData(), wid)) >= 0);
		ListView list = hot.getListView();
		// Each list row holds two posts, so post i sits in row i / 2, cell i % 2, after the header
		// rows: post 3 with one header is adapter row 2, right-hand cell.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + i[0] / 2, null, list);
		// The row is built by the adapter rather than taken from the laid-out list, so it need not
		// be on screen.
		row.getChildAt(i[0] % 2).findViewById(R.id.user_photo).performClick();
		return next(main, WhisperDetailListCommonActivity.class);
	}

	/** Starts the main screen and taps my post on my profile. */
	private static WhisperDetailListMySelfActivity openMine(String wid) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		// The profile fragment appears under the tag myself only after the tab is shown, so its
		// arrival is waited for.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myself") != null);
		UserProfileFragment mine = (UserProfileFragment) main.getSupportFragmentManager().findFragmentByTag("myself");
		// My newest post comes first on my profile, so the wait ends when the post is at index 0.
		waitFor(() -> indexOf(mine.getViewListData(), wid) == 0);
		ListView list = mine.getListView();
		// This is the first row after the headers; the tap goes to the first child of its first
		// cell.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		return next(main, WhisperDetailListMySelfActivity.class);
	}

	/** The comment list's row for the comment at this index. */
	private static View row(WhisperDetailCommentListActivity comments, int i) {
		ListView list = list(comments);
		// Returns a fresh view from the adapter for comment i, counted after the header rows.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Lets the main looper's clock run on, so layout and delayed posts happen. */
	private static void later() {
		// Each call adds one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void back(Activity a) {
		// Only the key-down is sent, straight to onKeyDown, so each call is one press of back:
		// first it closes a panel or the keyboard, and then it finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static ListView list(WhisperDetailCommentListActivity comments) {
		// The container's first child is the pull-to-refresh wrapper; the comment rows sit in its
		// inner ListView.
		return ((PullToRefreshListView) ((ViewGroup) comments.findViewById(R.id.whisper_comment_container)).getChildAt(0))
				.getRefreshableView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The post as the server lists it. */
	private static JsonObject postOf(JsonObject author, String wid) {
		// Looks the post up in the author's list on the server. It returns null if the post is not
		// there, so callers' get() then throws.
		for (JsonObject p : server.backend().postsOf(author.get("userid").getAsString()))
			if (wid.equals(p.get("id").getAsString()))
				return p;
		return null;
	}

	/** Comments a post as another user's app does (.69 type 3); returns the comment id. */
	private static String comment(JsonObject user, JsonObject author, String wid, String content) {
		// A comment carries the post's author as wuid, along with the post id.
		JsonObject b = new JsonObject();
		b.addProperty("wuid", author.get("userid").getAsString());
		b.addProperty("wid", wid);
		b.addProperty("type", "3");
		b.addProperty("content", content);
		return call("F00.00.01.69", user.get("token").getAsString(), b).getAsJsonObject("body").get("id").getAsString();
	}

	private static JsonArray commentsOf(String wid) {
		JsonObject b = new JsonObject();
		b.addProperty("wid", wid);
		// Lists a post's comments without a token, in the server's order, which the reply test
		// shows is newest first.
		return call("F00.00.01.72", null, b).getAsJsonObject("body").getAsJsonArray("comment");
	}

	/** The types of the notices the notice centre lists for the user. */
	private static List<String> noticeTypes(JsonObject user) {
		List<String> out = new ArrayList<>();
		// Types are collected in the order the server lists them and duplicates are kept, which
		// likeIsCountedOnce relies on when it counts them.
		for (JsonElement n : call("F00.00.01.83", user.get("token").getAsString(), null).getAsJsonObject("body").getAsJsonArray("notice"))
			out.add(n.getAsJsonObject().get("type").getAsString());
		return out;
	}

	private static int indexOf(List<?> posts, String wid) {
		// Returns -1 when the post is absent, which lets openFromHotWall keep waiting.
		for (int i = 0; i < posts.size(); i++)
			if (wid.equals(((WhisperHomePhotoVo) posts.get(i)).getId()))
				return i;
		return -1;
	}

	/** The first visible view with this id under the root. */
	private static View find(View v, int id) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under it is found.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id)
			return v;
		// Searches depth first over children in order, so the first match in child order wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}
}
