/*
 * Drives the "myself" tab of MainActivity under Robolectric against the test server. It covers the
 * profile header, the user's own posts under review, visitor order, avatar capture, clipping and
 * upload, editing of details, name and signature with their length rules, and the notice centre's
 * read and delete flows. Server data is built through call and the backend's upload. Reflection on
 * Backend's private fields stands in where no request exists, such as putting a post under review
 * or back-dating notices. Helpers fake the camera result, finger swipes and layout frames. The
 * fields main and token are set by openMyself and loginWithThreeNotices and read by later steps of
 * the same test.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;

import com.fendetra.shaking.activity.chat.ChatFriendFocusActivity;
import com.fendetra.shaking.activity.config.ConfigActivity;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.fragment.UserProfileFragment;
import com.fendetra.shaking.activity.myself.MyDetailInfoActivity;
import com.fendetra.shaking.activity.myself.MySelfPersonalNameComplementActivity;
import com.fendetra.shaking.activity.myself.MyselfSignatureSubmitActivity;
import com.fendetra.shaking.activity.myself.NoticeCenterActivity;
import com.fendetra.shaking.activity.myself.VisitPersonListActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.userguide.UserUploadPhotoClipPictureActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListMySelfActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.stubserver.Backend;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.utils.user.UserLoginInfoSaveUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.fendetra.shaking.widget.FocusImageView;
import com.google.gson.JsonObject;
import com.googlecode.android.widgets.DateSlider.DateSlider;

import java.io.FileOutputStream;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyselfTest extends AppTestBase {

	@Test
	public void myProfileShowsHeaderPostsUnderReviewAndVisitors() throws Exception {
		UserVo me = loginAs("小红");
		// The post is stored straight in the backend for this user, and its id is kept to check
		// what the viewer is handed.
		String wid = post(me.getToken(), "海边的落日");
		// Status "-1" is what makes the post's row show the review-failed label checked below.
		setPostStatus(wid, "-1");
		JsonObject guest = registerUser(newPhone(), "来客");
		// Two visitors call in order, and the visitor list must show the later one first.
		visit(guest, me.getUserid());
		JsonObject later = registerUser(newPhone(), "后来客");
		visit(later, me.getUserid());

		UserProfileFragment profile = openMyself();
		View head = profile.getView();
		// Waits for the fragment to load the one post, since the list fills asynchronously.
		waitFor(() -> profile.getViewListData().size() == 1);
		List<String> shown = texts(head);
		assertTrue(shown.toString(), shown.contains("小红") && shown.contains(profile.getString(R.string.fragment_myself_location_unknow)));
		assertTrue(shown.toString(), shown.contains(profile.getString(R.string.fragment_myself_clickto_publish_signature)));

		ListView list = profile.getListView();
		// Positions before getHeaderViewsCount are header rows, so this index is the first post
		// row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(texts(row).contains(profile.getString(R.string.fragment_myself_base_shenheweitongguo)));
		// Tapping the post's photo opens the viewer for the user's own posts, and the post list
		// travels as parcelable extras.
		find(row, FocusImageView.class).get(0).performClick();
		Intent viewer = shadowOf(profile.getActivity()).getNextStartedActivity();
		assertEquals(WhisperDetailListMySelfActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(wid, ((WhisperHomePhotoVo) viewer
				.getParcelableArrayListExtra("whisperList").get(0)).getId());

		// Each header area is tapped in turn. started consumes the intent, so each check sees only
		// the screen its own tap opened.
		head.findViewById(R.id.user_setting_img).performClick();
		started(profile.getActivity(), ConfigActivity.class);
		head.findViewById(R.id.user_msg_container).performClick();
		started(profile.getActivity(), ChatFriendFocusActivity.class);
		head.findViewById(R.id.user_profile_visit_layout).performClick();
		VisitPersonListActivity visitors = next(profile.getActivity(), VisitPersonListActivity.class);
		waitFor(() -> texts(visitors.getWindow().getDecorView()).contains("来客"));
		List<String> names = texts(visitors.getWindow().getDecorView());
		// indexOf gives -1 when a name is absent. The wait above makes sure "来客" is present, and
		// the "后来客" name must appear before it.
		assertTrue(names.toString(), names.indexOf("后来客") < names.indexOf("来客"));
		ListView vl = find(visitors.getWindow().getDecorView(), ListView.class).get(0);
		// Adapter position 1 is the row whose tap opens the later visitor's profile, as the userId
		// extra checks.
		vl.getAdapter().getView(1, null, vl).performClick();
		Intent other = shadowOf(visitors).getNextStartedActivity();
		assertEquals(OtherUserProfileFragmentActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(later.get("userid").getAsString(), other.getStringExtra("userId"));
	}

	@Test
	public void newAvatarFromCameraIsClippedUploadedAndSaved() throws Exception {
		UserVo me = loginAs("换头像");
		// The old URL is kept so the wait can spot when the upload has stored a new one.
		String before = prefs().getSpUserPhotoUrl();
		UserProfileFragment profile = openMyself();
		Activity home = profile.getActivity();
		// Tapping the avatar opens the photo dialog that takeAndClipPhoto works in.
		profile.getView().findViewById(R.id.user_photo).performClick();
		takeAndClipPhoto(home);
		waitFor(() -> !prefs().getSpUserPhotoUrl().equals(before));
		// After upload, the URL saved in prefs is the one the server now holds for the user.
		assertEquals(prefs().getSpUserPhotoUrl(), server.backend().userInfo(me.getUserid()).get("photo").getAsString());
	}

	@Test
	public void failedAvatarUploadShowsThePhotoAgain() throws Exception {
		loginAs("传不上");
		MyDetailInfoActivity details = Robolectric.buildActivity(MyDetailInfoActivity.class).setup().get();
		prefs().setSpUserAccessToken("ended"); // a session the server no longer knows
		details.findViewById(R.id.user_photo_container).performClick();
		takeAndClipPhoto(details);
		// Failure shows the upload-failure toast, hides the progress wheel, and leaves the photo
		// view visible again.
		waitFor(() -> details.getString(R.string.activity_get_user_photo_upload_failure).equals(lastToast()));
		waitFor(() -> details.findViewById(R.id.user_photo_load_progress).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, details.findViewById(R.id.user_photo).getVisibility());
	}

	@Test
	public void editDetailsSavesAvatarNameSexBirthdayAndHeaderShowsThem() throws Exception {
		UserVo me = loginAs("旧名字");
		UserProfileFragment profile = openMyself();
		Activity home = profile.getActivity();
		profile.getView().findViewById(R.id.user_base_info).performClick();
		Intent edit = started(home, MyDetailInfoActivity.class);
		// Built from the started intent so the activity sees the same extras as in the app.
		MyDetailInfoActivity details = Robolectric.buildActivity(MyDetailInfoActivity.class, edit).setup().get();
		String before = prefs().getSpUserPhotoUrl();
		details.findViewById(R.id.user_photo_container).performClick();
		takeAndClipPhoto(details);
		waitFor(() -> !prefs().getSpUserPhotoUrl().equals(before));
		View wheel = details.findViewById(R.id.user_photo_load_progress);
		waitFor(() -> wheel.getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, details.findViewById(R.id.user_photo).getVisibility());
		assertEquals(prefs().getSpUserPhotoUrl(), server.backend().userInfo(me.getUserid()).get("photo").getAsString());
		((EditText) details.findViewById(R.id.user_nick_name)).setText("新名字");
		// The sex choice opens a dialog. Picking the man option is stored on the server as "2", as
		// checked below.
		details.findViewById(R.id.user_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.user_set_sex_man).performClick();
		details.findViewById(R.id.user_birthday).performClick();
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.set(1995, Calendar.JUNE, 15);
		// Setting the slider and pressing OK writes the day into the birthday field as yyyy-MM-dd.
		slider.setTime(day);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		assertEquals("1995-06-15", ((TextView) details.findViewById(R.id.user_birthday)).getText().toString());
		details.findViewById(R.id.btn_next).performClick();
		// The activity finishing is the sign that the save request has completed.
		waitFor(details::isFinishing);

		JsonObject saved = server.backend().userInfo(me.getUserid());
		assertEquals("新名字", saved.get("nickname").getAsString());
		assertEquals("2", saved.get("sex").getAsString());
		assertEquals("1995-06-15", saved.get("birthday").getAsString());
		// The result is handed to home by hand because the detail activity was built on its own.
		// Only then does the profile header refresh.
		shadowOf(home).receiveResult(edit, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		View head = profile.getView();
		assertTrue(texts(head).contains("新名字"));
		ImageView sex = (ImageView) head.findViewById(R.id.user_sex_indicator);
		// The header's sex indicator must be built from the man drawable.
		assertEquals(R.drawable.user_profile_head_view_man_indicator, shadowOf(sex.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editSignatureShowsOnProfile() {
		UserVo me = loginAs("签名者");
		UserProfileFragment profile = openMyself();
		profile.getView().findViewById(R.id.user_signature).performClick();
		Intent edit = started(profile.getActivity(), MyselfSignatureSubmitActivity.class);
		MyselfSignatureSubmitActivity sign = Robolectric.buildActivity(MyselfSignatureSubmitActivity.class, edit).setup().get();
		((EditText) sign.findViewById(R.id.edit_user_signature)).setText(" 今天很开心 ");
		sign.findViewById(R.id.btn_next).performClick();
		waitFor(sign::isFinishing);
		assertEquals("今天很开心", server.backend().userInfo(me.getUserid()).get("remark").getAsString());
		shadowOf(profile.getActivity()).receiveResult(edit, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("今天很开心", ((TextView) profile.getView().findViewById(R.id.user_signature)).getText().toString());
	}

	@Test
	public void tapOnMyNameEditsTheNameAlone() {
		UserVo me = loginAs("原来的");
		UserProfileFragment profile = openMyself();
		profile.getView().findViewById(R.id.user_name).performClick();
		Intent edit = started(profile.getActivity(), MySelfPersonalNameComplementActivity.class);
		MySelfPersonalNameComplementActivity name = Robolectric.buildActivity(MySelfPersonalNameComplementActivity.class, edit).setup().get();
		EditText field = (EditText) name.findViewById(R.id.myselft_personal_name_complement_et);
		// The name editor opens prefilled with the current nickname.
		assertEquals("原来的", field.getText().toString());
		field.setText("只改名字");
		name.findViewById(R.id.btn_next).performClick();
		waitFor(name::isFinishing);
		assertEquals("只改名字", server.backend().userInfo(me.getUserid()).get("nickname").getAsString());
		// A name-only edit updates both the server and the locally saved user name.
		assertEquals("只改名字", prefs().getSpUserName());
		shadowOf(profile.getActivity()).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("只改名字", ((TextView) profile.getView().findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void nameAndSignatureLengthsAreChecked() {
		UserVo me = loginAs("长度");
		MyDetailInfoActivity details = Robolectric.buildActivity(MyDetailInfoActivity.class).setup().get();
		EditText name = (EditText) details.findViewById(R.id.user_nick_name);
		// Eleven characters are over the limit. Ten are accepted further on, so the limit is ten
		// inclusive.
		name.setText("一二三四五六七八九十一");
		details.findViewById(R.id.btn_next).performClick();
		assertEquals("昵称不能超过10个字", lastToast());
		// Spaces alone count as empty, so the name is trimmed before the check.
		name.setText("   ");
		details.findViewById(R.id.btn_next).performClick();
		assertEquals("昵称不能为空", lastToast());
		// Neither rejected attempt reached the server, so the nickname is unchanged.
		assertEquals("长度", server.backend().userInfo(me.getUserid()).get("nickname").getAsString());
		name.setText("一二三四五六七八九十");
		details.findViewById(R.id.btn_next).performClick();
		waitFor(details::isFinishing);
		assertEquals("一二三四五六七八九十", server.backend().userInfo(me.getUserid()).get("nickname").getAsString());

		MyselfSignatureSubmitActivity sign = Robolectric.buildActivity(MyselfSignatureSubmitActivity.class).setup().get();
		EditText text = (EditText) sign.findViewById(R.id.edit_user_signature);
		// Forty-one characters are rejected, and exactly forty are accepted below.
		text.setText("0123456789012345678901234567890123456789X");
		sign.findViewById(R.id.btn_next).performClick();
		assertEquals("签名不能超过40个字", lastToast());
		text.setText("  ");
		sign.findViewById(R.id.btn_next).performClick();
		assertEquals("签名不能为空", lastToast());
		// The rejected signatures left the server remark empty, because this user never set one.
		assertEquals("", server.backend().userInfo(me.getUserid()).get("remark").getAsString());
		text.setText("0123456789012345678901234567890123456789");
		sign.findViewById(R.id.btn_next).performClick();
		waitFor(sign::isFinishing);
		assertEquals(40, server.backend().userInfo(me.getUserid()).get("remark").getAsString().length());
	}

	@Test
	public void noticeCentreSetsUnreadApartAndATapReadsOneAndOpensItsPost() {
		String wid = loginWithThreeNotices("收通知");
		UserProfileFragment profile = openMyself();
		View head = profile.getView();
		// All three notices start unread, so the header badge shows 3.
		assertEquals("3", ((TextView) head.findViewById(R.id.notice_count_label)).getText().toString());
		head.findViewById(R.id.user_notice_container).performClick();
		NoticeCenterActivity centre = next(profile.getActivity(), NoticeCenterActivity.class);
		// Rows are only laid out as the clock moves, so laidOutList waits for all three.
		ListView list = laidOutList(centre, 3);
		assertTrue(texts(list).containsAll(Arrays.asList("分享的", "评论的", "好看", "点赞的", "赞了你的悄悄话")));
		// Row 1 is the comment notice, given the newest-first order share, comment, like. Unread
		// names are drawn in black.
		View comment = list.getChildAt(1);
		assertEquals(Color.BLACK, ((TextView) comment.findViewById(R.id.user_name)).getCurrentTextColor());

		comment.findViewById(R.id.main_item).performClick();
		Intent opened = shadowOf(centre).getNextStartedActivity();
		assertEquals(WhisperDetailListCommonActivity.class.getName(), opened.getComponent().getClassName());
		// A comment notice opens the post with its comment list requested, and the post travels as
		// the first list extra.
		assertTrue(opened.getBooleanExtra("isStartCommentList", false));
		assertEquals(wid, ((WhisperHomePhotoVo) opened.getParcelableArrayListExtra("whisperList").get(0)).getId());
		// Opening one notice marks only that notice read (status "2"). The others stay "1", and
		// the saved unread count drops from 3 to 2.
		waitFor(() -> "2".equals(serverNotices().get(1).getAsJsonObject().get("status").getAsString()));
		assertEquals("1", serverNotices().get(0).getAsJsonObject().get("status").getAsString());
		assertEquals(2, prefs().getSpUserRecevierNoticeNum());
		// The list is fetched again after relayout, and the read row's name is no longer black.
		assertTrue(((TextView) laidOutList(centre, 3).getChildAt(1).findViewById(R.id.user_name)).getCurrentTextColor() != Color.BLACK);

		// Pausing and resuming the home activity makes the header reload the count. The tab icon
		// stays visible while any notice is unread.
		main.pause().resume();
		assertEquals("2", ((TextView) head.findViewById(R.id.notice_count_label)).getText().toString());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_notice_icon).getVisibility());
	}

	@Test
	public void noticeSwipedAwayIsDeletedAndAllReadClearsTheCount() throws Exception {
		loginWithThreeNotices("删通知");
		// Yesterday at 12:05 local time, which the list must show as "昨天 12:05".
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DATE, -1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 5);
		// Backend has no request to back-date notices, so its private list is edited. Only notices
		// owned by the logged-in user are changed.
		Field notices = Backend.class.getDeclaredField("notices");
		notices.setAccessible(true);
		for (Object n : (List<?>) notices.get(server.backend())) {
			Field owner = n.getClass().getDeclaredField("owner"), created = n.getClass().getDeclaredField("created");
			owner.setAccessible(true);
			created.setAccessible(true);
			if (prefs().getSpUserAccessId().equals(owner.get(n)))
				created.setLong(n, noon.getTimeInMillis()); // sent yesterday in the noon hour
		}
		NoticeCenterActivity centre = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
		ListView list = laidOutList(centre, 3);
		assertEquals("昨天 12:05", ((TextView) list.getChildAt(0).findViewById(R.id.comment_time)).getText().toString());
		// Index 0 is the newest notice, the share, whose id must vanish from the server after
		// deletion.
		String shareId = serverNotices().get(0).getAsJsonObject().get("id").getAsString();
		// The swipe slides the row's front view left, a negative translation, which uncovers the
		// delete button.
		swipeLeft(list, 0);
		assertTrue(list.getChildAt(0).findViewById(R.id.front).getTranslationX() < 0);
		list.getChildAt(0).findViewById(R.id.notice_center_delete_btn).performClick();
		waitFor(() -> serverNotices().size() == 2);
		assertTrue(serverNotices().toString(), !serverNotices().toString().contains("\"id\":\"" + shareId + "\""));
		assertEquals(2, laidOutList(centre, 2).getAdapter().getCount());

		// "All read" sets every notice to status "2" and the saved count to 0. A second tap finds
		// nothing unread and only shows a toast.
		centre.findViewById(R.id.tv_all_read).performClick();
		waitFor(() -> prefs().getSpUserRecevierNoticeNum() == 0);
		for (JsonElement n : serverNotices())
			assertEquals("2", n.getAsJsonObject().get("status").getAsString());
		centre.findViewById(R.id.tv_all_read).performClick();
		assertEquals("没有未读的通知", lastToast());
		// A freshly built home screen hides the notice icon once nothing is unread.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.iv_notice_icon).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private ActivityController<MainActivity> main;
	/**
	 * Set by loginWithThreeNotices and used by serverNotices. Tests that skip that login leave it
	 * null.
	 */
	private String token;

	private UserProfileFragment openMyself() {
		// The controller is kept in main so a test can pause and resume the same home activity.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("myself");
		// The tab's fragment is added asynchronously, so the lookup waits until the tag resolves.
		waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("myself") != null);
		return (UserProfileFragment) main.get().getSupportFragmentManager().findFragmentByTag("myself");
	}

	/** Logs in a user whose one post others liked, commented on and shared (newest first: share, comment, like); returns the post's id. */
	private String loginWithThreeNotices(String name) {
		String phone = newPhone();
		// The token is kept in the field so serverNotices can read this user's notices.
		token = registerUser(phone, name).get("token").getAsString();
		String wid = post(token, "我的花");
		// Three other users each act once on the post, with types "1", "3" and "2". Each action
		// gives the owner one notice.
		act(registerUser(newPhone(), "点赞的"), wid, "1", null);
		act(registerUser(newPhone(), "评论的"), wid, "3", "好看");
		act(registerUser(newPhone(), "分享的"), wid, "2", null);
		JsonObject login = new JsonObject();
		login.addProperty("mobile", phone);
		login.addProperty("passwd", server.codeFor(phone));
		UserVo me = new Gson().fromJson(call("F00.00.01.04", null, login).getAsJsonObject("body"), UserVo.class);
		UserLoginInfoSaveUtil.saveUserLoginInfo(me, phone, server.codeFor(phone), prefs(), RuntimeEnvironment.getApplication());
		return wid;
	}

	private static void act(JsonObject who, String wid, String type, String content) {
		JsonObject b = new JsonObject();
		b.addProperty("wid", wid);
		b.addProperty("type", type);
		if (content != null)
			b.addProperty("content", content);
		call("F00.00.01.69", who.get("token").getAsString(), b);
	}

	private JsonArray serverNotices() {
		// Returns the current user's notices in the server's order, which is newest first here.
		return call("F00.00.01.83", token, null).getAsJsonObject("body").getAsJsonArray("notice");
	}

	/** The activity's list once it shows the given number of rows (frames need the clock to move). */
	private static ListView laidOutList(Activity a, int rows) {
		ListView[] l = new ListView[1];
		waitFor(() -> {
			// Each poll moves the main looper clock 50 ms so pending frames can lay out the rows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			List<ListView> found = find(a.getWindow().getDecorView(), ListView.class);
			l[0] = found.isEmpty() ? null : found.get(0);
			// The count must match exactly, so a list still showing a deleted row keeps the wait
			// going.
			return l[0] != null && l[0].getChildCount() == rows;
		});
		return l[0];
	}

	/** Drags the row most of the way to the left, as a finger does. */
	private static void swipeLeft(ListView list, int position) {
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The drag starts at 90% of the width, at mid-height of the row. Eight moves of 10% each
		// end at 10%, so for a 1000 px list x goes from 900 to 100.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f, w = list.getWidth();
		// Events are spaced 10 ms apart, with the up at 100 ms, so the list sees a steady leftward
		// drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * w * 0.1f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - w * 0.8f, y, 0));
	}

	/** The intent the activity started, checked to open the expected screen. */
	private static Intent started(Activity from, Class<?> expected) {
		Intent[] i = new Intent[1];
		// The intent is captured inside the polled lambda, because getNextStartedActivity removes
		// it from the queue.
		waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** In the photo dialog the host just opened: the camera, a shot, the clip screen, and its result back to the host. */
	private static void takeAndClipPhoto(Activity host) throws Exception {
		// tv_take picks the camera, which must be launched with ACTION_IMAGE_CAPTURE.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take).performClick();
		Intent camera = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		// The camera result carries no data intent, so the 200x200 blue shot is written to the
		// temp photo path before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
		Intent clipIntent = started(host, UserUploadPhotoClipPictureActivity.class);
		UserUploadPhotoClipPictureActivity clip = Robolectric.buildActivity(UserUploadPhotoClipPictureActivity.class, clipIntent).setup().get();
		waitFor(() -> true);
		clip.findViewById(R.id.btn_next).performClick();
		// Pressing next on the clip screen must finish it at once. Its result intent is then
		// passed back to the host, which starts the upload.
		assertTrue(clip.isFinishing());
		shadowOf(host).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
	}

	private static String post(String token, String content) {
		Map<String, String> p = new HashMap<>();
		p.put("token", token);
		p.put("type", "3");
		p.put("content", content);
		// The upload goes straight into the backend as type "3". Its last byte comes from the
		// content's hash, so different texts give different bytes.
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
		// The post is looked up by id in Backend's private map. An unknown id makes p null, and
		// the next line then throws.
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
