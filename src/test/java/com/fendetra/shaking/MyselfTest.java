package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.fragment.UserProfileFragment;
import com.fendetra.shaking.activity.myself.VisitPersonListActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListMySelfActivity;
import com.fendetra.shaking.stubserver.Backend;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.widget.FocusImageView;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyselfTest extends AppTestBase {

	@Test
	public void myProfileShowsHeaderPostsUnderReviewAndVisitors() throws Exception {
		UserVo me = loginAs("小红");
		String wid = post(me.getToken(), "海边的落日");
		setPostStatus(wid, "-1");
		JsonObject guest = registerUser(newPhone(), "来客");
		visit(guest, me.getUserid());

		UserProfileFragment profile = openMyself();
		View head = profile.getView();
		waitFor(() -> profile.getViewListData().size() == 1);
		List<String> shown = texts(head);
		assertTrue(shown.toString(), shown.contains("小红"));
		assertTrue(shown.toString(), shown.contains(profile.getString(R.string.fragment_myself_clickto_publish_signature)));

		ListView list = profile.getListView();
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(texts(row).contains(profile.getString(R.string.fragment_myself_base_shenheweitongguo)));
		find(row, FocusImageView.class).get(0).performClick();
		Intent viewer = shadowOf(profile.getActivity()).getNextStartedActivity();
		assertEquals(WhisperDetailListMySelfActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(wid, ((com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo) viewer
				.getParcelableArrayListExtra("whisperList").get(0)).getId());

		head.findViewById(R.id.user_profile_visit_layout).performClick();
		VisitPersonListActivity visitors = next(profile.getActivity(), VisitPersonListActivity.class);
		waitFor(() -> texts(visitors.getWindow().getDecorView()).contains("来客"));
		ListView vl = find(visitors.getWindow().getDecorView(), ListView.class).get(0);
		vl.getAdapter().getView(1, null, vl).performClick();
		Intent other = shadowOf(visitors).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(guest.get("userid").getAsString(), other.getStringExtra("userId"));
	}

	// ---------------------------------------------------------------- helpers

	private UserProfileFragment openMyself() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myself") != null);
		return (UserProfileFragment) main.getSupportFragmentManager().findFragmentByTag("myself");
	}

	private static String post(String token, String content) {
		Map<String, String> p = new HashMap<>();
		p.put("token", token);
		p.put("type", "3");
		p.put("content", content);
		return server.backend().upload(p, new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) content.hashCode() }, "w.png").get("id").getAsString();
	}

	private static void visit(JsonObject visitor, String userId) {
		JsonObject b = new JsonObject();
		b.addProperty("fuid", userId);
		call("F00.00.01.08", visitor.get("token").getAsString(), b);
	}

	/** The server has no request that puts a post under review: an operator does it. */
	@SuppressWarnings("unchecked")
	private static void setPostStatus(String wid, String status) throws Exception {
		Field posts = Backend.class.getDeclaredField("postsById");
		posts.setAccessible(true);
		Object p = ((Map<String, Object>) posts.get(server.backend())).get(wid);
		Field f = p.getClass().getDeclaredField("status");
		f.setAccessible(true);
		f.set(p, status);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v))
			out.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return out;
	}
}
