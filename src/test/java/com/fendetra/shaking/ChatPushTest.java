/*
 * Exercises chat over a local prosody server, push notices delivered as broadcasts to the app's
 * receiver, and location lookup, each against the stub server. Prosody starts once per JVM, and
 * before each test the app's static message handler is cleared and its state set to in-app. Tests
 * make users through the base class, drive screens by clicking views, and poll with waitFor for
 * results that come back on other threads. Private helpers post push messages, open the chat
 * menu's popup and press dialog buttons, each running the looper afterwards so the resulting work
 * happens.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.chat.ChatActivity;
import com.fendetra.shaking.activity.chat.ChatFriendFocusActivity;
import com.fendetra.shaking.activity.config.ConfigActivity;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.myself.NoticeCenterActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.theme.ThemeDetailActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.base.YoYoMessageEventHandle;
import com.fendetra.shaking.base.mipush.YoYoMessageReceiver;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.service.LoadPushUserDetailService;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.xmpp.ServiceManager;
import com.fendetra.shaking.xmpp.XmppManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat (over prosody), push notices and location. */
public class ChatPushTest extends AppTestBase {

	/**
	 * Null when another process was already listening, since then nothing is started here.
	 */
	private static Process prosody;

	/**
	 * Starts prosody (127.0.0.1:7099) unless it already runs; it lives as long as this JVM. Its data
	 * starts empty, as the replacement server's does, so no message of an earlier run waits offline.
	 */
	@BeforeClass
	public static void startProsody() throws Exception {
		// An already running prosody is reused, and its data directory is left untouched.
		if (listening())
			return;
		Path data = Paths.get("target/prosody");
		if (Files.exists(data))
			try (Stream<Path> all = Files.walk(data)) {
				// Paths sorted in reverse put children before their parents, so each directory is
				// empty by the time it is deleted.
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		Files.createDirectories(data);
		prosody = new ProcessBuilder("prosody", "--config", "stubs/prosody/prosody.cfg.lua").redirectErrorStream(true)
				.redirectOutput(new File("target/prosody/out.log")).start();
		// The hook is the only place the process is stopped, so it outlives the test class and
		// ends with the JVM.
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
		long end = System.currentTimeMillis() + 15000;
		// The process is ready only once its port accepts connections; this polls every 100 ms for
		// up to 15 seconds.
		while (!listening()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("prosody did not start");
			Thread.sleep(100);
		}
	}

	/** The app keeps these for the life of its process; each test has its own application. */
	@Before
	public void resetAppStatics() throws Exception {
		Field handle = YoYoMessageEventHandle.class.getDeclaredField("yoYoMessageEventHandle");
		handle.setAccessible(true);
		// Cleared so the handler is built again on this test's application instead of a previous
		// one.
		handle.set(null, null);
		Global.SHAKE_APP_CURRENT_STATE = Global.SHAKE_APP_STATE_IN_APP;
	}

	private static boolean listening() {
		// Any failure to connect, refusal included, counts as not listening; a successful socket
		// is closed immediately.
		try (Socket s = new Socket("localhost", 7099)) { // the host the server names for chat
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Logs in as a new user and waits until the app's chat connection is logged in to prosody. */
	private static UserVo chatUser(String nickname) {
		UserVo me = loginAs(nickname);
		// Both checks are needed, because the connection object can exist before it has logged in.
		waitFor(() -> xmpp() != null && xmpp().isAuthenticated());
		return me;
	}

	/** The app's one chat connection (ServiceManager keeps it). */
	private static XmppManager xmpp() {
		try {
			Field f = ServiceManager.class.getDeclaredField("xmppManager");
			f.setAccessible(true);
			// Reads a static field, so it returns null whenever the app holds no connection, as
			// after logging out.
			return (XmppManager) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static String newUser(String nickname) {
		// Registers without logging in on this device, so the session stays with whoever calls
		// loginAs.
		return registerUser(newPhone(), nickname).get("userid").getAsString();
	}

	@Test
	public void sayHelloOpensChatAndSendsMessage() {
		// The friend is registered before loginAs so that the saved session belongs to the second
		// user.
		String friendId = newUser("小红");
		UserVo me = loginAs("小明");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileFragmentActivity.class).putExtra("userId", friendId);
		OtherUserProfileFragmentActivity profile = Robolectric.buildActivity(OtherUserProfileFragmentActivity.class, open).setup().get();
		// Waiting for the friend's nickname confirms that the profile reply has been shown before
		// the button is pressed.
		waitFor(() -> profile.findViewById(R.id.user_say_hello) != null && texts(profile.getWindow().getDecorView()).contains("小红"));
		profile.findViewById(R.id.user_say_hello).performClick();
		ChatActivity chat = next(profile, ChatActivity.class);
		((EditText) chat.findViewById(R.id.msg_content_edit)).setText("你好呀");
		chat.findViewById(R.id.msg_send_btn).performClick();
		// Counting stored messages confirms the send went through the app's own path rather than
		// just the text box.
		waitFor(() -> DataManager.getInstance(chat).getMessageList(friendId).size() == 1);
		assertEquals("", ((EditText) chat.findViewById(R.id.msg_content_edit)).getText().toString());
		assertTrue(texts(chat.getWindow().getDecorView()).contains("你好呀"));
		// The server's list for this user must now name the friend, which shows that sending a
		// message makes the contact known to the server too.
		JsonObject list = call("F00.00.01.11", me.getToken(), null);
		assertTrue(list.toString(), list.toString().contains(friendId));
	}

	@Test
	public void messageArrivesOverXmppAndShowsBadgeUntilLogOut() {
		UserVo me = chatUser("小明");
		String friendId = newUser("小红");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge starts hidden, so the later VISIBLE check can only come from the relayed
		// message.
		assertEquals(View.GONE, main.findViewById(R.id.iv_notice_icon).getVisibility());
		server.backend().relayChat(friendId, me.getUserid(), "在吗");
		DataManager dm = DataManager.getInstance(main);
		waitFor(() -> dm.getTotalUnreadMsgCount() == 1);
		assertEquals("小红", dm.getChatFriendList().get(0).getNickname());
		assertEquals("在吗", dm.getLastMessage(friendId).getContent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_notice_icon).getVisibility());
		// logging out closes the chat connection
		XmppManager connection = xmpp();
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		config.findViewById(R.id.quit_item).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The static reference is cleared at once, while the socket closes asynchronously, hence
		// the wait that follows.
		assertNull(xmpp());
		waitFor(() -> !connection.isConnected());
	}

	@Test
	public void chatMenuBlocksReportsAndDeletesFriend() {
		String friendId = newUser("小红");
		UserVo me = loginAs("小明");
		server.backend().relayChat(friendId, me.getUserid(), "你好");
		Intent open = chatIntent(friendId, "小红");
		// The friend is stored locally first, so the delete later on has a row to remove.
		DataManager.getInstance(RuntimeEnvironment.getApplication()).putOrUpdateFriend((ChatFriendVo) open.getSerializableExtra("chatFriend"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		menu(chat, R.id.ll_black);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The server's list for this request type must come to include the friend after the block
		// is confirmed.
		waitFor(() -> call("F00.00.01.34", me.getToken(), null).toString().contains(friendId));
		menu(chat, R.id.ll_complain);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_type3).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "举报成功，我们会尽快处理".equals(lastToast()));
		chat.findViewById(R.id.btn_back).performClick();
		// Leaving through the back button returns the friend with updated flags, both set to "1"
		// after blocking and reporting.
		ChatFriendVo back = (ChatFriendVo) shadowOf(chat).getResultIntent().getSerializableExtra("chatFriend");
		assertEquals("1", back.getBlack());
		assertEquals("1", back.getReport());
		// a screen that still thinks the friend unreported: the server refuses a second report
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatIntent(friendId, "小红")).setup().get();
		menu(again, R.id.ll_complain);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_type1).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "你已经举报过，请勿重复举报".equals(lastToast()));
		menu(again, R.id.tv_delete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A successful delete finishes the screen, and the friend disappears from both the
		// server's list and local storage.
		waitFor(again::isFinishing);
		assertTrue(!call("F00.00.01.11", me.getToken(), null).toString().contains(friendId));
		assertTrue(DataManager.getInstance(again).getChatFriendList().isEmpty());
		// a screen left open from before: the server has no such friend now, and says so
		ChatActivity stale = Robolectric.buildActivity(ChatActivity.class, chatIntent(friendId, "小红")).setup().get();
		// Resetting toasts makes lastToast null, so the wait that follows can only end on a toast
		// raised by this delete.
		ShadowToast.reset();
		menu(stale, R.id.tv_delete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> lastToast() != null);
		// A delete the server rejects leaves the screen open.
		assertFalse(stale.isFinishing());
	}

	@Test
	public void chatFriendsShowFollowedAndUnfocusedWithUnreadMarks() {
		UserVo me = chatUser("小明");
		// Both users are registered after chatUser, so only the logged-in user's session is saved.
		String followed = newUser("小兰"), stranger = newUser("小红");
		JsonObject b = new JsonObject();
		b.addProperty("fuid", followed);
		b.addProperty("type", "1");
		// The logged-in user follows the first user; the second stays unfollowed.
		call("F00.00.01.59", me.getToken(), b);
		// Sent by the logged-in user, so it adds no unread count; only the stranger's message
		// does, which is why the total waits for 1.
		server.backend().relayChat(me.getUserid(), followed, "早");
		server.backend().relayChat(stranger, me.getUserid(), "在吗");
		waitFor(() -> DataManager.getInstance(RuntimeEnvironment.getApplication()).getTotalUnreadMsgCount() == 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		waitFor(() -> main.findViewById(R.id.msg_count_label) != null && main.findViewById(R.id.msg_count_label).isShown());
		assertEquals("1", ((TextView) main.findViewById(R.id.msg_count_label)).getText().toString());
		main.findViewById(R.id.user_msg_container).performClick();
		ChatFriendFocusActivity list = next(main, ChatFriendFocusActivity.class);
		waitFor(() -> texts(list.getWindow().getDecorView()).contains("小兰"));
		ListView rows = listIn(list.findViewById(R.id.user_chat_friends_container));
		// The first row is the group of unfollowed contacts and carries the unread marker for the
		// stranger's message.
		View unfocusRow = rows.getChildAt(0);
		assertEquals(View.VISIBLE, unfocusRow.findViewById(R.id.chat_unfocus_friend_unread_msg_indicator).getVisibility());
		rows.performItemClick(unfocusRow, 0, 0);
		// Tapping that row opens a second instance of the same activity, listing only the
		// unfollowed contacts.
		ChatFriendFocusActivity unfocused = next(list, ChatFriendFocusActivity.class);
		List<String> shown = texts(unfocused.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("小红", "在吗", "1")));
		ListView strangers = listIn(unfocused.findViewById(R.id.user_chat_friends_container));
		strangers.performItemClick(strangers.getChildAt(0), 0, 0);
		ChatActivity chat = next(unfocused, ChatActivity.class);
		assertTrue(texts(chat.getWindow().getDecorView()).contains("在吗"));
		// Opening the chat marks its messages read, bringing the total back to 0.
		assertEquals(0, DataManager.getInstance(chat).getTotalUnreadMsgCount());
	}

	@Test
	public void pushNoticeCountsAndOpensNoticeCentre() {
		// Waiting for the push service to start before logging in lets the alias the login sets be
		// observed in preferences.
		waitFor(() -> Global.isMiPushStart);
		UserVo me = loginAs("小明");
		waitFor(() -> me.getUserid().equals(RuntimeEnvironment.getApplication().getSharedPreferences("mipush_stand_in", 0).getString("alias", null)));
		Notification n = push("{\"type\":\"7\",\"message\":\"小红赞了你\",\"badge\":\"2\"}");
		assertEquals("小红赞了你", n.extras.getString(Notification.EXTRA_TEXT));
		// After this single notice the stored count equals the message's badge value.
		assertEquals(2, prefs().getSpUserRecevierNoticeNum());
		// The notification's content intent is replayed into MainActivity, which is expected to
		// show the badge and start the notice centre.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_notice_icon).getVisibility());
		assertEquals(NoticeCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void locationIsSentAndCityShown() {
		loginAs("小明");
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted and a fix simulated before MainActivity starts, so the app can
		// read a location as soon as it asks.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1);
		here.setLongitude(113.3);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The city is written only after the location round trip completes, hence the wait; the
		// province lands in a separate preference.
		waitFor(() -> "广州市".equals(prefs().getSpUserCity_2()));
		assertEquals("广东省", prefs().getSpUserCity_1());
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		// The profile tab shows province and city joined by one space.
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("广东省 广州市"));
	}

	@Test
	public void firstMessagesFromStrangersFetchTheirProfiles() {
		UserVo me = chatUser("小明");
		String friendId = newUser("小红"), other = newUser("小兰");
		// they chatted before, but this phone holds nothing of it
		server.backend().relayChat(me.getUserid(), friendId, "好久不见");
		server.backend().relayChat(friendId, me.getUserid(), "是呀");
		server.backend().relayChat(me.getUserid(), other, "早");
		server.backend().relayChat(other, me.getUserid(), "早上好");
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[2];
		// One profile-loading service start is expected per stranger, so two in all.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		waitFor(() -> (started[1] = shadowOf(app).getNextStartedService()) != null);
		// No unread count yet: messages from unknown senders wait for the service to fetch the
		// sender's profile.
		assertEquals(0, DataManager.getInstance(app).getTotalUnreadMsgCount());
		LoadPushUserDetailService service = Robolectric.buildService(LoadPushUserDetailService.class, started[0]).create().startCommand(0, 1).get();
		// The second command is sent before the first fetch returns, with start id 2, to check
		// that overlapping requests both finish.
		service.onStartCommand(started[1], 0, 2); // the second push, before the first profile is back
		// Both conversations end with their latest incoming message, and both senders' nicknames
		// are stored.
		waitFor(() -> DataManager.getInstance(app).getTotalUnreadMsgCount() == 2);
		assertEquals("是呀", DataManager.getInstance(app).getLastMessage(friendId).getContent());
		assertEquals("早上好", DataManager.getInstance(app).getLastMessage(other).getContent());
		List<String> names = new ArrayList<>();
		for (ChatFriendVo f : DataManager.getInstance(app).getChatFriendList())
			names.add(f.getNickname());
		assertTrue(names.toString(), names.containsAll(Arrays.asList("小红", "小兰")));
	}

	@Test
	public void chatNotificationFollowsSwitchAndQuietHours() {
		UserVo me = chatUser("小明");
		String friendId = newUser("小红");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		DataManager dm = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// The quiet window is set relative to the current hour so the test works whatever time it
		// runs.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		prefs().setSpChatNotificationOpen(false);
		server.backend().relayChat(friendId, me.getUserid(), "一");
		waitFor(() -> dm.getTotalUnreadMsgCount() == 1);
		// With the switch off, the message is still stored but raises no notification.
		assertEquals(0, shadowOf(nm).size());
		prefs().setSpChatNotificationOpen(true);
		// The window runs from an hour before to an hour after now, wrapping past midnight: at
		// hour 0 it covers 23 to 1.
		prefs().setSpNoNotificationBeginTime((hour + 23) % 24);
		prefs().setSpNoNotificationEndTime((hour + 1) % 24);
		server.backend().relayChat(friendId, me.getUserid(), "二");
		waitFor(() -> dm.getTotalUnreadMsgCount() == 2);
		assertEquals(0, shadowOf(nm).size());
		// Begin and end are now the same hour, for example 13 and 13 at hour 14; the shown code
		// expects the third message to notify, so an equal pair does not hold back the current
		// hour.
		prefs().setSpNoNotificationEndTime((hour + 23) % 24);
		server.backend().relayChat(friendId, me.getUserid(), "三");
		waitFor(() -> dm.getTotalUnreadMsgCount() == 3);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("收到一条来信", n.extras.getString(Notification.EXTRA_TEXT));
		// Tapping a chat notification leads MainActivity to open the chat contacts screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(ChatFriendFocusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void twoNoticesShownSideBySideEachOpenTheirOwnScreen() {
		loginAs("小明");
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		Notification praised = push("{\"type\":\"7\",\"message\":\"小红赞了你\",\"badge\":\"1\"}");
		// deliver does not cancel, so both notices stay up; it waits until two are shown.
		deliver("{\"type\":\"13\",\"message\":\"看看小刚\",\"p1\":\"7\"}", 2);
		// The first notice, tapped after the second arrived, still opens the notice centre, so
		// each notice keeps its own intent.
		ctl.newIntent(shadowOf(praised.contentIntent).getSavedIntent());
		assertEquals(NoticeCenterActivity.class.getName(), shadowOf(ctl.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushTypesCountNoticesAndOpenTheirScreens() {
		loginAs("小明");
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		// Every case reuses the same extra parameters, so only the type decides which screen a tap
		// opens.
		String[][] cases = { // type, badge, screen the tap opens ("" = none)
				{ "6", "1", NoticeCenterActivity.class.getName() }, { "9", "2", NoticeCenterActivity.class.getName() },
				{ "10", "3", NoticeCenterActivity.class.getName() }, { "8", "5", WhisperDetailListCommonActivity.class.getName() },
				{ "11", "5", ThemeDetailActivity.class.getName() }, { "13", "5", OtherUserProfileFragmentActivity.class.getName() },
				{ "12", "5", "" } };
		for (String[] c : cases) {
			Notification n = push("{\"type\":\"" + c[0] + "\",\"message\":\"m" + c[0] + "\",\"badge\":\"" + c[1]
					+ "\",\"p1\":\"7\",\"p2\":\"a.png\",\"p4\":\"3\",\"p16\":\"9\"}");
			// Each content intent goes through newIntent to the same running activity; the next
			// check then reads the activity it started, if any.
			ctl.newIntent(shadowOf(n.contentIntent).getSavedIntent());
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(c[0], c[2], opened == null ? "" : opened.getComponent().getClassName());
		}
		// The count is checked once, after all seven notices.
		assertEquals(6, prefs().getSpUserRecevierNoticeNum());
		// None of these taps switches MainActivity's tab.
		assertEquals("yo", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	/** Delivers a push message as the push service does, the only notice shown; returns the notification it made. */
	private static Notification push(String json) {
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Cancelling all first means exactly one notice is showing and get(0) is the one this
		// message made.
		return deliver(json, 1);
	}

	/** Delivers a push message as the push service does and waits until this many notices show; returns the first. */
	private static Notification deliver(String json, int shown) {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An explicit component sends the broadcast straight to the app's receiver, with the
		// message in the extra the receiver reads.
		app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setComponent(new ComponentName(app, YoYoMessageReceiver.class))
				.putExtra("mipush_content", json));
		// Waits for an exact count, so a message that shows nothing, or more than one notice,
		// times out.
		waitFor(() -> shadowOf(nm).size() == shown);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	private static ListView listIn(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		// Depth-first search returning the first ListView found; the matching child is searched a
		// second time to return it. Returns null when the tree holds no list.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (listIn(((ViewGroup) v).getChildAt(i)) != null)
				return listIn(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static Intent chatIntent(String friendId, String nickname) {
		// Only id and nickname are set, so the screen sees no block or report flags, just like a
		// screen opened before those actions.
		ChatFriendVo vo = new ChatFriendVo();
		vo.setUserid(friendId);
		vo.setNickname(nickname);
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatFriend", vo);
	}

	/** Opens the chat screen's menu and taps one of its items. */
	private static void menu(ChatActivity chat, int item) {
		// The next button opens a popup window; the item is looked up in the latest popup's
		// content view.
		chat.findViewById(R.id.btn_next).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// A condition that is always true still makes one looper pass, so work the click posted
		// has run on return.
		waitFor(() -> true);
	}

	private static void clickDialog(int button) {
		// Waits until a dialog is actually showing, because some dialogs appear only after a
		// reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		// One looper pass after the click lets the button's handler and anything it posts run
		// before the caller continues.
		waitFor(() -> true);
	}
}
