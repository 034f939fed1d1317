package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.fragment.MainDiscoverHotFragment;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WhisperViewerTest extends AppTestBase {

	@Test
	public void viewOpensFromHotWallWithAuthorAndText() {
		JsonObject author = registerUser(newPhone(), "阿海");
		String wid = publish(author, "海边的日落真好看");
		loginAs("小红");
		WhisperDetailListCommonActivity viewer = openFromHotWall(wid);
		List<String> shown = texts(viewer.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("海边的日落真好看") && shown.contains("阿海"));
		assertEquals(wid, viewer.getCurrentShowVo().getId());
		// a tap on the page hides the menus, another shows them
		View page = viewer.findViewById(R.id.pager).findViewWithTag("fragment0");
		page.performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.bottom_menu_layout).getVisibility());
		page.performClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.top_menu_layout).getVisibility());
		// the header opens the author's profile
		viewer.findViewById(R.id.top_menu_layout).performClick();
		assertEquals(author.get("userid").getAsString(),
				shadowOf(viewer).getNextStartedActivity().getStringExtra("userId"));
		// back hands the list and position to the opener
		viewer.findViewById(R.id.btn_back).performClick();
		ArrayList<WhisperHomePhotoVo> back = shadowOf(viewer).getResultIntent().getParcelableArrayListExtra("whisperList");
		assertEquals(wid, back.get(0).getId());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
	}

	// ---------------------------------------------------------------- helpers

	/** Publishes a post for the user (the login reply's body) on the server; returns its id. */
	private static String publish(JsonObject user, String content) {
		Map<String, String> params = new HashMap<>();
		params.put("token", user.get("token").getAsString());
		params.put("type", "3");
		params.put("content", content);
		try {
			byte[] png = Files.readAllBytes(new File("src/main/res/drawable/whisper_default_big_bg.png").toPath());
			return server.backend().upload(params, png, "w.png").get("id").getAsString();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the main screen and taps the post on the hot wall. */
	private static WhisperDetailListCommonActivity openFromHotWall(String wid) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("whisper");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainDiscoverHotFragment hot = (MainDiscoverHotFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.discover_viewpager + ":0");
		int[] i = { -1 };
		waitFor(() -> (i[0] = indexOf(hot.getViewListData(), wid)) >= 0);
		ListView list = hot.getListView();
		ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + i[0] / 2, null, list);
		row.getChildAt(i[0] % 2).findViewById(R.id.user_photo).performClick();
		return next(main, WhisperDetailListCommonActivity.class);
	}

	private static int indexOf(List<?> posts, String wid) {
		for (int i = 0; i < posts.size(); i++)
			if (wid.equals(((WhisperHomePhotoVo) posts.get(i)).getId()))
				return i;
		return -1;
	}

	/** The first visible view with this id under the root. */
	private static View find(View v, int id) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}
}
