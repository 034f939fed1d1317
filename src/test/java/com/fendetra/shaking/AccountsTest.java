/*
 * Robolectric tests that drive the account screens with clicks and typed text, then check the
 * saved preferences and the records held by the test server's backend. Most tests open
 * MainActivity, tap the me tab and press a button in the login dialog, then follow each started
 * screen with next. Steps that depend on the server are polled with waitFor before asserting.
 * Every test draws a fresh number from newPhone, and registered users log in with the code the
 * server recorded for that number.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.userguide.GetUserBasicInfoForRegistActivity;
import com.fendetra.shaking.activity.userguide.LoginActivity;
import com.fendetra.shaking.activity.userguide.RegistActivity;
import com.fendetra.shaking.activity.userguide.UserResetPasswordActivity;
import com.fendetra.shaking.activity.userguide.UserUploadPhotoClipPictureActivity;
import com.fendetra.shaking.activity.userguide.WelcomeActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Log in, register, complete the profile and reset the password, through the screens. */
public class AccountsTest extends AppTestBase {

	/** The main screen, not logged in: "me" opens the login dialog, whose button opens the next screen. */
	private static <T extends Activity> T fromLoginDialog(int button, Class<T> expected) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_main_myself_tab).performClick();
		// The latest dialog must be the login dialog just opened by the tab click, so no other
		// dialog may appear in between.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return next(main, expected);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void login(LoginActivity login, String phone, String pwd) {
		type(login, R.id.et_number, phone);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.tv_login).performClick();
	}

	@Test
	public void logInWithCompleteProfileSavesSessionAndReturnsToMainScreen() {
		String phone = newPhone();
		registerUser(phone, "阿花");
		LoginActivity login = fromLoginDialog(R.id.login_btn, LoginActivity.class);
		// The password is the code the server recorded for this number.
		login(login, phone, server.codeFor(phone));
		waitFor(login::isFinishing);
		assertTrue(prefs().isLogin());
		assertEquals(phone, prefs().getSpUserPhoneNumber());
		assertEquals("阿花", prefs().getSpUserName());
		// No further start means this user goes straight back, not on to the profile screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithSmsCodeThenCompleteProfile() {
		String phone = newPhone();
		RegistActivity regist = fromLoginDialog(R.id.regist_btn, RegistActivity.class);
		type(regist, R.id.edit_tel_no, phone);
		regist.findViewById(R.id.btn_get_vericode).performClick();
		// The code request is answered later, so the test waits until the server has recorded a
		// code, then checks that the SMS text contains it.
		waitFor(() -> server.codeFor(phone) != null);
		assertTrue(server.backend().smsFor(phone).contains(server.codeFor(phone)));
		type(regist, R.id.edit_password, server.codeFor(phone));
		((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
		// Registering through btn_nan must leave the backend with sex "2" for the new user, plus a
		// saved access token and the code stored as the login password.
		regist.findViewById(R.id.btn_nan).performClick();
		assertNotNull(next(regist, GetUserBasicInfoForRegistActivity.class));
		String id = server.backend().userIdFor(phone);
		assertEquals("2", server.backend().userInfo(id).get("sex").getAsString());
		assertFalse(StringUtil.isEmpty(prefs().getSpUserAccessToken()));
		assertEquals(server.codeFor(phone), prefs().getSpUserLoginPwd());
	}

	@Test
	public void completeProfileWithCameraPhotoUploadsIt() throws Exception {
		String phone = newPhone();
		registerUser(phone, null);
		LoginActivity login = fromLoginDialog(R.id.login_btn, LoginActivity.class);
		login(login, phone, server.codeFor(phone));
		GetUserBasicInfoForRegistActivity info = next(login, GetUserBasicInfoForRegistActivity.class);
		// The padded nickname must come back trimmed, in both the preferences and the backend
		// record.
		type(info, R.id.edit_user_nick, " 小雨 ");
		info.findViewById(R.id.et_number).performClick();
		// Accepting the date slider's default sets the birthday, which is later compared with the
		// stored age preference.
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		info.findViewById(R.id.iv_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// A 400x300 red JPEG is written to the temp path before the camera result arrives with
		// null data, so the screen has to read the shot from that file.
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(Global.UPLOAD_USER_PHOTO_TEMP_FILE_PATH)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult clip = shadowOf(info).getNextStartedActivityForResult();
		// The clip screen is built from the intent the profile screen started, and is made visible
		// so its views are laid out before btn_next is clicked.
		UserUploadPhotoClipPictureActivity clipper = Robolectric.buildActivity(UserUploadPhotoClipPictureActivity.class, clip.intent).setup().visible().get();
		clipper.findViewById(R.id.btn_next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
		Bitmap clipped = BitmapFactory.decodeFile(Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH);
		// The clipped file must be square even though the shot was 400x300.
		assertEquals(clipped.getWidth(), clipped.getHeight());
		shadowOf(info).receiveResult(clip.intent, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());
		assertTrue(info.findViewById(R.id.btn_submit).isEnabled());
		info.findViewById(R.id.btn_submit).performClick();
		waitFor(info::isFinishing);
		assertEquals("小雨", prefs().getSpUserName());
		JsonObject held = server.backend().userInfo(server.backend().userIdFor(phone));
		assertEquals("小雨", held.get("nickname").getAsString());
		assertEquals(prefs().getSpUserAge(), held.get("birthday").getAsString());
		String photo = prefs().getSpUserPhotoUrl();
		// The stored photo URL must name the 300x300 variant and must actually serve bytes.
		assertTrue(photo, photo.contains("300x300"));
		try (InputStream in = new URL(photo).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// Finishing the profile must also finish the login screen that opened it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetPasswordSendsNewOneThatLogsIn() {
		String phone = newPhone();
		registerUser(phone, "阿强");
		// The old code is kept so the test can check that the reset issued a different password,
		// which then logs in.
		String old = server.codeFor(phone);
		LoginActivity login = fromLoginDialog(R.id.login_btn, LoginActivity.class);
		login.findViewById(R.id.tv_forget).performClick();
		UserResetPasswordActivity reset = next(login, UserResetPasswordActivity.class);
		type(reset, R.id.edit_tel_no, phone);
		reset.findViewById(R.id.btn_next).performClick();
		waitFor(reset::isFinishing);
		String pwd = server.codeFor(phone);
		assertTrue(server.backend().smsFor(phone).contains(pwd));
		assertFalse(pwd.equals(old));
		login(login, phone, pwd);
		waitFor(login::isFinishing);
		assertTrue(prefs().isLogin());
	}

	@Test
	public void loginAndRegisterCheckPhoneAndPasswordFirst() {
		// Toasts are read right after each click, with no waitFor, so these checks must happen
		// before any server reply.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "12345678901", "123456");
		assertEquals("请输入正确的手机号码", lastToast());
		// " 1234 " is six characters but only four after trimming, and the short-password toast is
		// expected, so the length check counts the trimmed text.
		login(login, newPhone(), " 1234 ");
		assertEquals("密码不能少于6位", lastToast());
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// A seven-digit number must be rejected before any code is requested.
		type(regist, R.id.edit_tel_no, "1380000");
		regist.findViewById(R.id.btn_get_vericode).performClick();
		assertEquals("请输入正确的手机号码", lastToast());
		type(regist, R.id.edit_tel_no, newPhone());
		type(regist, R.id.edit_password, "123456");
		((CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(false);
		// With the agreement unchecked, registration must stop at a toast and start no screen.
		regist.findViewById(R.id.btn_nv).performClick();
		assertEquals("需要同意注册协议", lastToast());
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void savedLoginWithoutProfileOpensProfileScreenAsFromLogin() {
		String phone = newPhone();
		registerUser(phone, null);
		// A matching version name plus a saved phone and password must make WelcomeActivity open
		// the profile screen, flagged sourceIsLogin, with an empty nickname and submit disabled.
		prefs().setSpCurrentVersionName(StringUtil.getVersionName(RuntimeEnvironment.getApplication()));
		prefs().setSpUserPhoneNumber(phone);
		prefs().setSpUserLoginPwd(server.codeFor(phone));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		GetUserBasicInfoForRegistActivity info = next(welcome, GetUserBasicInfoForRegistActivity.class);
		assertTrue(info.getIntent().getBooleanExtra("sourceIsLogin", false));
		assertEquals("", ((EditText) info.findViewById(R.id.edit_user_nick)).getText().toString());
		assertFalse(info.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void profileScreenOpenedAgainTakesTheStoredPhotoFromMemory() {
		loginAs("有头像");
		GetUserBasicInfoForRegistActivity first = Robolectric.buildActivity(GetUserBasicInfoForRegistActivity.class).setup().get();
		// The first screen fetches the stored photo; once its default icon hides, a second screen
		// must hide it at once without waiting.
		waitFor(() -> first.findViewById(R.id.default_icon).getVisibility() == View.GONE);
		GetUserBasicInfoForRegistActivity again = Robolectric.buildActivity(GetUserBasicInfoForRegistActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.default_icon).getVisibility());
	}

	@Test
	public void serverRefusalsAreShown() {
		String phone = newPhone();
		registerUser(phone, "阿明");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, phone, "wrong-password");
		waitFor(() -> "密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		assertFalse(prefs().isLogin());
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.edit_tel_no, phone);
		regist.findViewById(R.id.btn_get_vericode).performClick();
		// An already registered number is reported by the code button's text changing, not by a
		// toast.
		waitFor(() -> "已注册".equals(((Button) regist.findViewById(R.id.btn_get_vericode)).getText().toString()));
		String other = newPhone();
		RegistActivity regist2 = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist2, R.id.edit_tel_no, other);
		regist2.findViewById(R.id.btn_get_vericode).performClick();
		waitFor(() -> server.codeFor(other) != null);
		// Picks a code that cannot match the real one: "111111" when the real code is "000000",
		// otherwise "000000".
		type(regist2, R.id.edit_password, server.codeFor(other).equals("000000") ? "111111" : "000000");
		((CheckBox) regist2.findViewById(R.id.cb_agree)).setChecked(true);
		regist2.findViewById(R.id.btn_nv).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
		// A wrong code must leave no user record for the number.
		assertNull(server.backend().userIdFor(other));
	}
}
