/*
 * Runs the publish flows end to end, starting either from the main screen's plus button or from a
 * theme's detail screen. A picture comes from the server's match pager, the camera or the album,
 * and each flow submits and then checks the toast, the server's lists and the refreshed profile
 * list. Small helpers read resource strings, write test pictures where the app reads them and find
 * the visible list. next, call, loginAs and waitFor are inherited from AppTestBase.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.theme.ThemeDetailActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.UserVo;
import com.garrilix.androidwhipserpublish.WhisperPublishActivityNew;
import com.garrilix.androidwhipserpublish.WhisperThemePublishActivity;
import com.google.gson.JsonObject;
import com.velnera.ftftottf.SaveTTFToLocalUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PublishTest extends AppTestBase {

	private static String str(int id) {
		// Expected toasts are read from the app's resources, so the tests follow any wording
		// change.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The posts a list request answers, as one string to search. */
	private static String listed(String type, String token, String key, String value) {
		// The optional key/value pair is the only body field. listed returns the whole response as
		// text, so callers search for a substring anywhere in it.
		JsonObject b = new JsonObject();
		if (key != null)
			b.addProperty(key, value);
		return call(type, token, b).toString();
	}

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Writes a small picture where a camera or the album would leave it. */
	private static String photoFile(String path, int color) throws Exception {
		// Builds a 40×30 bitmap filled with one colour and saves it as a JPEG at quality 90.
		// Parent directories are created because the temp paths may not exist yet.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	private static void write(Activity a, String text) {
		((EditText) a.findViewById(R.id.whisper_img_cover_text_edit)).setText(text);
	}

	/** The list the screen shows now. */
	private static ListView findList(View v) {
		// Searches depth-first. A ListView counts only while it is shown, but hidden ones are
		// still searched inside. The first match in child order wins, and null means none was
		// found.
		if (v instanceof ListView && v.isShown())
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void publishWithServerPictureAndFontShowsOnHotWallAndProfile() {
		UserVo me = loginAs("发布者");
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		waitFor(() -> findList(main.getWindow().getDecorView()) != null);
		ListView profile = findList(main.getWindow().getDecorView());
		main.findViewById(R.id.yoyo_iv_plus).performClick();
		WhisperPublishActivityNew pub = next(main, WhisperPublishActivityNew.class);
		write(pub, "去海边旅行");
		// A positive height shows that the match-picture button was laid out rather than
		// collapsed.
		assertTrue(pub.findViewById(R.id.whisper_publish_change_match_img).getHeight() > 0);
		pub.findViewById(R.id.whisper_publish_change_match_img).performClick();
		ViewPager pager = (ViewPager) pub.findViewById(R.id.view_pager);
		// The pager fills from the server asynchronously. It needs both an adapter count and
		// created children before a page can be clicked.
		waitFor(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
		assertEquals(View.VISIBLE, pub.findViewById(R.id.pager_layout).getVisibility());
		pager.getChildAt(0).performClick();
		ImageView img = (ImageView) pub.findViewById(R.id.whisper_img);
		// The picked page loads into the cover image asynchronously.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		pub.findViewById(R.id.whisper_publish_change_color).performClick();
		pub.findViewById(R.id.whisper_publish_text_tpface_dou).performClick();
		assertEquals(View.VISIBLE, pub.findViewById(R.id.whisper_publish_text_tpface_dou_select_indicator).getVisibility());
		pub.findViewById(R.id.whisper_publish_submit_text).performClick();
		// Submitting sends the post and then finishes the activity, so isFinishing marks the end
		// of the request.
		waitFor(pub::isFinishing);
		assertEquals(str(R.string.whipser_publish_success_tip), lastToast());
		assertTrue(listed("F00.00.01.67", me.getToken(), null, null).contains("去海边旅行"));
		// the profile list reloads on the publish broadcast
		waitFor(() -> profile.getAdapter().getCount() - profile.getHeaderViewsCount() - profile.getFooterViewsCount() == 1);
	}

	@Test
	public void publishIntoThemeFromThemeDetailJoinsTheTheme() throws Exception {
		UserVo me = loginAs("主题者");
		MainActivity main = startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("theme");
		// More than one child is required so that a row exists past the first child.
		waitFor(() -> findList(main.getWindow().getDecorView()) != null && findList(main.getWindow().getDecorView()).getChildCount() > 1);
		ListView list = findList(main.getWindow().getDecorView());
		// The first row after the headers opens that theme's detail screen.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		ThemeDetailActivity detail = next(main, ThemeDetailActivity.class);
		String sid = detail.getIntent().getStringExtra("sid");
		detail.findViewById(R.id.btn_next).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.tv_take).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera result below carries no data, so the picture must already be at the upload
		// temp path when the result arrives.
		photoFile(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH, Color.BLUE);
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
		WhisperThemePublishActivity pub = next(detail, WhisperThemePublishActivity.class);
		assertTrue(((ImageView) pub.findViewById(R.id.whisper_img)).getDrawable() instanceof BitmapDrawable);
		write(pub, "主题里的一角");
		pub.findViewById(R.id.whisper_publish_submit_text).performClick();
		waitFor(pub::isFinishing);
		assertEquals(str(R.string.whipser_theme_publish_success_tip), lastToast());
		// The theme's list is queried by the sid taken from the detail intent.
		assertTrue(listed("F00.00.01.80", me.getToken(), "sid", sid).contains("主题里的一角"));
	}

	@Test
	public void startLeavesTheThreeConvertedFontsThatThePublishScreenOffers() {
		loginAs("字体");
		MainActivity main = startMain();
		// After main starts, each file named in convertedTtf must appear, non-empty, in the cache
		// directory. Each one is polled in turn.
		for (String name : SaveTTFToLocalUtil.convertedTtf) {
			File f = new File(Global.CACHE_DIR, name);
			waitFor(() -> f.length() > 0);
		}
		main.findViewById(R.id.yoyo_iv_plus).performClick();
		WhisperPublishActivityNew pub = next(main, WhisperPublishActivityNew.class);
		for (int id : new int[] { R.id.whisper_publish_text_tpface_dou_text_indicator,
				R.id.whisper_publish_text_tpface_le_text_indicator, R.id.whisper_publish_text_tpface_xue_text_indicator })
			assertNotSame(Typeface.DEFAULT, ((TextView) pub.findViewById(id)).getTypeface());
	}

	@Test
	public void publishErrorsAreShown() throws Exception {
		loginAs("重复者");
		MainActivity main = startMain();
		String path = photoFile(new File(Global.IMAGE_TEMP_DIR, "album.jpg").getPath(), Color.RED);
		// Three rounds use the same album file. Blank text is rejected and the screen stays. The
		// first real text succeeds and finishes. The same text again is refused as a repeat and
		// the screen stays.
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.yoyo_iv_plus).performClick();
			WhisperPublishActivityNew pub = next(main, WhisperPublishActivityNew.class);
			pub.findViewById(R.id.whisper_publish_change_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
			ShadowActivity.IntentForResult album = shadowOf(pub).getNextStartedActivityForResult();
			// The album result hands back a file Uri pointing at the picture written above.
			shadowOf(pub).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
			write(pub, i == 0 ? "   " : "一模一样");
			pub.findViewById(R.id.whisper_publish_submit_text).performClick();
			// The expected toast for each round: i = 0 is empty content, i = 1 is success and i =
			// 2 is the repeat tip.
			String want = str(i == 0 ? R.string.whipser_request_content_null
					: i == 1 ? R.string.whipser_publish_success_tip : R.string.whipser_publish_repeated_tip);
			waitFor(() -> want.equals(lastToast()));
			assertEquals(i == 1, pub.isFinishing());
		}
	}
}
