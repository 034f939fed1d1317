/*
 * Drives the other-user profile screen under Robolectric against the test server. Each test
 * registers the profile owner through server calls, logs in a viewer or leaves the session logged
 * out, then opens the screen with a user id and a list position and waits for the header before
 * clicking. Assertions read both the views and the backend, so follows, visits and chat settings
 * are checked where they are stored and not only where they are shown. The helpers at the bottom
 * build the users, posts and screen. open must come after loginAs, because the screen works as
 * whoever is logged in when it starts.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetra.shaking.activity.chat.ChatActivity;
import com.fendetra.shaking.activity.fragment.UserProfileBaseFragment;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.fendetra.shaking.widget.FocusImageView;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OtherProfileTest extends AppTestBase {

	@Test
	public void profileShowsHeaderAndPostsOpensTheViewerAndRecordsMyVisit() {
		// She has a signature, so otherUser sets remarks and leaves sex untouched, yet the header
		// is still expected to show the woman indicator.
		JsonObject her = otherUser("小美", "喜欢海");
		String wid = post(her, "她的照片");
		// loginAs runs after her setup and before open, so the visit that the profile records
		// belongs to this user, as the last assertion checks.
		UserVo me = loginAs("看客");
		OtherUserProfileFragmentActivity profile = open(her, 3);
		UserProfileBaseFragment fragment = fragment(profile);
		// The posts arrive after the header, so the test waits until the fragment holds exactly
		// the one post.
		waitFor(() -> fragment.getViewListData().size() == 1);
		View head = profile.getWindow().getDecorView();
		List<String> shown = texts(head);
		// "+ 关注" is the not-following label, because this viewer has never followed her.
		assertTrue(shown.toString(), shown.contains("小美") && shown.contains("喜欢海") && shown.contains("+ 关注"));
		assertTrue(shown.toString(), ((TextView) head.findViewById(R.id.user_location)).getText().toString().contains("广州"));
		ImageView sex = (ImageView) head.findViewById(R.id.user_sex_indicator);
		assertEquals(R.drawable.user_profile_head_view_woman_indicator, shadowOf(sex.getDrawable()).getCreatedFromResId());

		ListView list = fragment.getListView();
		// Adapter positions count the header views, so the first post row sits at
		// getHeaderViewsCount(). Asking the adapter for the row directly avoids depending on
		// layout.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		MyselfTest.find(row, FocusImageView.class).get(0).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so it can be read
		// only once.
		Intent viewer = shadowOf(profile).getNextStartedActivity();
		assertEquals(WhisperDetailListCommonActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(wid, ((WhisperHomePhotoVo) viewer.getParcelableArrayListExtra("whisperList").get(0)).getId());

		// The query uses her token, and the first user it returns must be the viewer. This shows
		// that opening the profile recorded the visit.
		JsonObject visits = call("F00.00.01.29", her.get("token").getAsString(), null).getAsJsonObject("body");
		assertEquals(me.getUserid(), visits.getAsJsonArray("user").get(0).getAsJsonObject().get("userid").getAsString());
	}

	@Test
	public void followAndUnfollowThenLeavingHandsBackPositionAndState() {
		JsonObject him = otherUser("阿强", null);
		UserVo me = loginAs("粉丝");
		OtherUserProfileFragmentActivity profile = open(him, 4);
		TextView state = (TextView) profile.findViewById(R.id.focus_text);
		assertEquals("+ 关注", state.getText().toString());
		// Each click toggles the state. The label changes only after the server answers, hence
		// each waitFor, and the backend's follows list is checked after every change.
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> "已关注".contentEquals(state.getText()));
		assertTrue(follows(me.getUserid(), him));
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> "+ 关注".contentEquals(state.getText()));
		assertTrue(!follows(me.getUserid(), him));
		// The third click leaves the state at following, which the result below reports as ifFocus
		// 1.
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> "已关注".contentEquals(state.getText()));

		profile.findViewById(R.id.back_btn).performClick();
		assertTrue(profile.isFinishing());
		// The -9 defaults make a missing extra fail rather than match by accident. Position 4 is
		// echoed back from open's intent.
		assertEquals(100, shadowOf(profile).getResultCode());
		assertEquals(4, shadowOf(profile).getResultIntent().getIntExtra("position", -9));
		assertEquals(1, shadowOf(profile).getResultIntent().getIntExtra("ifFocus", -9));
	}

	@Test
	public void followStateGoesNoneMutualNoneFollowing() {
		JsonObject him = otherUser("互关", null);
		UserVo me = loginAs("互关的我");
		// He follows the viewer first (type "1" with his token and the viewer as fuid), so the
		// viewer's follow makes the relation mutual.
		JsonObject b = new JsonObject();
		b.addProperty("fuid", me.getUserid());
		b.addProperty("type", "1");
		call("F00.00.01.59", him.get("token").getAsString(), b);
		OtherUserProfileFragmentActivity profile = open(him, -1);
		TextView state = (TextView) profile.findViewById(R.id.focus_text);
		// His following the viewer alone leaves the viewer's button at not-following.
		assertEquals("+ 关注", state.getText().toString());
		// He has no signature, so the placeholder line is shown instead.
		assertTrue(texts(profile.getWindow().getDecorView()).contains("他还没有写签名"));
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> "互相关注".contentEquals(state.getText()));
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> "+ 关注".contentEquals(state.getText()));
		// Sending type "0" in the same body makes him unfollow, so the viewer's next follow is
		// one-way and reads "已关注".
		b.addProperty("type", "0");
		call("F00.00.01.59", him.get("token").getAsString(), b);
		profile.findViewById(R.id.focus_ll).performClick();
		waitFor(() -> "已关注".contentEquals(state.getText()));
	}

	@Test
	public void sayHelloOpensTheChatAndKeepsTheBlockAndReportItHandsBack() {
		JsonObject her = otherUser("聊天的", null);
		loginAs("打招呼");
		OtherUserProfileFragmentActivity profile = open(her, -1);
		profile.findViewById(R.id.user_say_hello).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatFriendVo friend = (ChatFriendVo) chat.getSerializableExtra("chatFriend");
		assertEquals(her.get("userid").getAsString(), friend.getUserid());
		assertEquals("聊天的", friend.getNickname());
		// A user who has not been blocked is passed with black "0".
		assertEquals("0", friend.getBlack());

		// The chat screen hands the friend back in its result. The profile keeps that returned
		// copy, so the next say-hello carries the block and report flags instead of fresh values.
		friend.setBlack("1");
		friend.setReport("1");
		shadowOf(profile).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra("chatFriend", friend));
		profile.findViewById(R.id.user_say_hello).performClick();
		ChatFriendVo again = (ChatFriendVo) shadowOf(profile).getNextStartedActivity().getSerializableExtra("chatFriend");
		assertEquals("1", again.getBlack());
		assertEquals("1", again.getReport());
	}

	@Test
	public void sayHelloToSomeoneRefusingStrangersOnlyToasts() {
		JsonObject her = otherUser("不聊", null);
		JsonObject b = new JsonObject();
		// refuse "0", saved with her token, closes her to strangers. The viewer does not follow
		// her, so the click only toasts and starts nothing.
		b.addProperty("refuse", "0");
		call("F00.00.01.101", her.get("token").getAsString(), b);
		loginAs("被拒");
		OtherUserProfileFragmentActivity profile = open(her, -1);
		profile.findViewById(R.id.user_say_hello).performClick();
		assertEquals("对方关闭了陌生人私信，关注后才能聊天", lastToast());
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void sayHelloWithMyChatClosedOpensItThenTheChat() {
		JsonObject her = otherUser("开聊", null);
		UserVo me = loginAs("关着的");
		JsonObject b = new JsonObject();
		b.addProperty("refuse", "0");
		// This refuse "0" is the viewer's own setting. It is set both on the server and in prefs
		// so the screen and the server agree at the start.
		call("F00.00.01.101", me.getToken(), b);
		prefs().setSpUserChatRefuseStatus("0");
		OtherUserProfileFragmentActivity profile = open(her, -1);
		profile.findViewById(R.id.user_say_hello).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(profile.getString(R.string.activity_chat_friend_focus_open_chat_tip), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A lambda can only capture effectively final locals, so the intent is kept in a one-slot
		// array. The poll must store it because getNextStartedActivity removes it from the queue.
		Intent[] chat = new Intent[1];
		// The chat starts only after the server accepts the changed setting, so the test polls
		// until it does.
		waitFor(() -> (chat[0] = shadowOf(profile).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		assertEquals("已允许陌生人私信", lastToast());
		assertEquals("1", prefs().getSpUserChatRefuseStatus());
		assertEquals("1", server.backend().userInfo(me.getUserid()).get("refuse").getAsString());
	}

	@Test
	public void loggedOutFollowAndSayHelloAskToLogIn() {
		JsonObject him = otherUser("没登录", null);
		// With no loginAs call, the session is logged out.
		OtherUserProfileFragmentActivity profile = open(him, -1);
		profile.findViewById(R.id.focus_ll).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(texts(login.getWindow().getDecorView()).contains("登录后才能关注TA"));
		// Dismissing first means the isShowing check below can only pass for a newly shown dialog.
		login.dismiss();
		profile.findViewById(R.id.user_say_hello).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录后才能和TA打招呼"));
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	/** Another user, in Guangzhou, with a signature or none. */
	private static JsonObject otherUser(String name, String sign) {
		JsonObject u = registerUser(newPhone(), name);
		JsonObject b = new JsonObject();
		// The body carries either remarks or sex "2", never both, so a signed user keeps whatever
		// sex registration gave.
		if (sign != null) {
			b.addProperty("remarks", sign);
		} else {
			b.addProperty("sex", "2");
		}
		call("F00.00.01.05", u.get("token").getAsString(), b);
		JsonObject l = new JsonObject();
		l.addProperty("lbs", "23.13,113.26");
		// The location is set by a second call made with the same token.
		call("F00.00.01.88", u.get("token").getAsString(), l);
		return u;
	}

	/**
	 * Uploads straight to the backend as a type "3" post with a tiny image body. It returns the id
	 * the backend assigns, which the viewer intent is later compared with.
	 */
	private static String post(JsonObject user, String content) {
		Map<String, String> p = new HashMap<>();
		p.put("token", user.get("token").getAsString());
		p.put("type", "3");
		p.put("content", content);
		return server.backend().upload(p, new byte[] { (byte) 0x89, 'P', 'N', 'G', 1 }, "w.png").get("id").getAsString();
	}

	/** Opens the profile as a list row does (the user's id and the row's position) and waits for its header. */
	private static OtherUserProfileFragmentActivity open(JsonObject user, int position) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileFragmentActivity.class);
		i.putExtra("userId", user.get("userid").getAsString());
		i.putExtra("position", position);
		OtherUserProfileFragmentActivity a = Robolectric.buildActivity(OtherUserProfileFragmentActivity.class, i).setup().get();
		TextView name = (TextView) a.findViewById(R.id.user_name);
		// The header fills in asynchronously. Waiting for the nickname ensures the profile data
		// has arrived before any test clicks.
		waitFor(() -> user.get("nickname").getAsString().contentEquals(name.getText()));
		return a;
	}

	private static UserProfileBaseFragment fragment(OtherUserProfileFragmentActivity a) {
		// "firstFragment" is the tag under which the activity holds its post list.
		return (UserProfileBaseFragment) a.getSupportFragmentManager().findFragmentByTag("firstFragment");
	}

	private static boolean follows(String meId, JsonObject user) {
		// follows is stored as a comma-separated id string. An empty string splits into one empty
		// element, so no user matches it.
		return Arrays.asList(server.backend().userInfo(meId).get("follows").getAsString().split(",")).contains(user.get("userid").getAsString());
	}
}
