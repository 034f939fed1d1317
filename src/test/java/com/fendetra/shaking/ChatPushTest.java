package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fendetra.shaking.activity.chat.ChatActivity;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.base.YoYoMessageEventHandle;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.utils.user.UserLoginInfoSaveUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.xmpp.ServiceManager;
import com.fendetra.shaking.xmpp.XmppManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Chat (over prosody), push notices and location. */
public class ChatPushTest extends AppTestBase {

	private static Process prosody;

	/** Starts prosody (127.0.0.1:7099) unless it already runs; it lives as long as this JVM. */
	@BeforeClass
	public static void startProsody() throws Exception {
		if (listening())
			return;
		new File("target/prosody").mkdirs();
		prosody = new ProcessBuilder("prosody", "--config", "stubs/prosody/prosody.cfg.lua").redirectErrorStream(true)
				.redirectOutput(new File("target/prosody/out.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
		long end = System.currentTimeMillis() + 15000;
		while (!listening()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("prosody did not start");
			Thread.sleep(100);
		}
	}

	/** The app keeps these for the life of its process; each test has its own application. */
	@Before
	public void resetAppStatics() throws Exception {
		Field sm = UserLoginInfoSaveUtil.class.getDeclaredField("serviceManager");
		sm.setAccessible(true);
		if (sm.get(null) != null)
			((ServiceManager) sm.get(null)).stopService();
		sm.set(null, null);
		Field handle = YoYoMessageEventHandle.class.getDeclaredField("yoYoMessageEventHandle");
		handle.setAccessible(true);
		handle.set(null, null);
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 7099)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Logs in as a new user and waits until the app's chat connection is logged in to prosody. */
	private static UserVo chatUser(String nickname) throws Exception {
		UserVo me = loginAs(nickname);
		Field f = ServiceManager.class.getDeclaredField("xmppManager");
		f.setAccessible(true);
		waitFor(() -> {
			try {
				XmppManager m = (XmppManager) f.get(null);
				return m != null && m.isAuthenticated();
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		return me;
	}

	private static String newUser(String nickname) {
		return registerUser(newPhone(), nickname).get("userid").getAsString();
	}

	@Test
	public void sayHelloOpensChatAndSendsMessage() throws Exception {
		String friendId = newUser("小红");
		UserVo me = loginAs("小明");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileFragmentActivity.class).putExtra("userId", friendId);
		OtherUserProfileFragmentActivity profile = Robolectric.buildActivity(OtherUserProfileFragmentActivity.class, open).setup().get();
		waitFor(() -> profile.findViewById(R.id.user_say_hello) != null && texts(profile.getWindow().getDecorView()).contains("小红"));
		profile.findViewById(R.id.user_say_hello).performClick();
		ChatActivity chat = next(profile, ChatActivity.class);
		((EditText) chat.findViewById(R.id.msg_content_edit)).setText("你好呀");
		chat.findViewById(R.id.msg_send_btn).performClick();
		waitFor(() -> DataManager.getInstance(chat).getMessageList(friendId).size() == 1);
		assertEquals("", ((EditText) chat.findViewById(R.id.msg_content_edit)).getText().toString());
		assertTrue(texts(chat.getWindow().getDecorView()).contains("你好呀"));
		JsonObject list = call("F00.00.01.11", me.getToken(), null);
		assertTrue(list.toString(), list.toString().contains(friendId));
	}

	@Test
	public void messageArrivesOverXmppWithBadgeAndNotification() throws Exception {
		UserVo me = chatUser("小明");
		String friendId = newUser("小红");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.iv_notice_icon).getVisibility());
		server.backend().relayChat(friendId, me.getUserid(), "在吗");
		DataManager dm = DataManager.getInstance(main);
		waitFor(() -> dm.getTotalUnreadMsgCount() == 1);
		assertEquals("小红", dm.getChatFriendList().get(0).getNickname());
		assertEquals("在吗", dm.getLastMessage(friendId).getContent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_notice_icon).getVisibility());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("收到一条来信", n.extras.getString(Notification.EXTRA_TEXT));
	}
}
