/*
 * Checks the app's core request and data rules, some against the test server and some in
 * isolation. The tests cover login through CommonRequestWrap, translation of result codes by the
 * parser and ResultCodeUtil, the JSON shape of a paging request, which responses
 * ResponseCachePolicy keeps, visit-time formatting, and unread counting of arriving chat messages.
 * The post helper turns the wrapper's asynchronous delegate callbacks into a blocking call. It
 * does this by polling a one-element array that any outcome callback fills. Tests share only the
 * server and prefs inherited from AppTestBase.
 */
package com.fendetra.shaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;

import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.ResponseCachePolicy;
import com.fendetra.shaking.base.net.ResultCodeUtil;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.utils.XmppMessageHandleUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.UserBody;
import com.garrilix.androidcommonpaginglibrary.loopj.PagingRequestPostJsonWrap;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CoreRulesTest extends AppTestBase {

	/**
	 * Builds a map from alternating key and value arguments, so map("a", "1", "b", "2") gives
	 * {a=1, b=2}. A repeated key keeps its later value. An odd argument count throws
	 * ArrayIndexOutOfBoundsException when the last key is read.
	 */
	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Posts through the app's CommonRequestWrap; returns the success body, or the failure text. */
	private static Object post(String type, HashMap<String, String> body) {
		// A one-slot array, because the anonymous delegate cannot assign a local variable but can
		// write into an array the method holds.
		Object[] out = new Object[1];
		Context cxt = RuntimeEnvironment.getApplication();
		// requestStart and requestFinish leave the slot null, so only success, server failure,
		// result failure or network error can end the wait below.
		new CommonRequestWrap(cxt, type, body, new CommonRequestWrap.CommonRequestWrapDelegate() {
			public void requestStart(ProgressDialog p) {}
			public void requestSuccess(CommonResultBody b) { out[0] = b; }
			public void requestServerFailure() { out[0] = "server failure"; }
			public void requestServerResponseResultFailure(Context c, String result) { out[0] = result; }
			public void requestFinish(ProgressDialog p) {}
			public void requestNetWorkError(Context c) { out[0] = "network error"; }
		}).postCommonRequest();
		// Blocks until one of the outcome callbacks has stored a value. A success stores the
		// parsed body, and every failure stores a String.
		waitFor(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void registeredUserLogsInThroughCommonRequestWrap() {
		String phone = newPhone();
		registerUser(phone, null);
		// The cast assumes success. A failure returns a String here, and the test would stop with
		// ClassCastException rather than an assertion message.
		UserVo user = ((UserBody) post("F00.00.01.04", map("mobile", phone, "passwd", server.codeFor(phone)))).getBody();
		assertEquals(server.backend().userIdFor(phone), user.getUserid());
		assertFalse(user.getToken().isEmpty());
		assertEquals("7099", user.getPort());
		// A rejected login reaches requestServerResponseResultFailure, so post returns the
		// server's failure text instead of a body.
		assertEquals("密码错误", post("F00.00.01.04", map("mobile", phone, "passwd", "wrong-pwd")));
	}

	@Test
	public void parserTranslatesTheResultCode() {
		// A header result of "1" is kept as the raw code. The typed body for this request type is
		// a UserBody whose user id comes from the JSON body.
		CommonResultBody ok = InterfaceResultParser.getResultBodyFromJson("F00.00.01.04",
				"{\"header\":{\"result\":\"1\"},\"body\":{\"userid\":\"7\"}}");
		assertEquals("1", ok.getHeader().getResult());
		assertEquals("7", ((UserBody) ok).getBody().getUserid());
		CommonResultBody bad = InterfaceResultParser.getResultBodyFromJson("F00.00.01.04",
				"{\"header\":{\"result\":\"-8\"},\"body\":{}}");
		// A non-success code is not kept raw. The parser replaces it in the header with the
		// message text for that code.
		assertEquals("摇摇机会用完啦,明天继续吧", bad.getHeader().getResult());
		// Without a header the parser still returns a body, with a null header. An unknown request
		// type gives null, and so does an empty response text.
		assertNull(InterfaceResultParser.getResultBodyFromJson("F00.00.01.04", "{\"body\":{}}").getHeader());
		assertNull(InterfaceResultParser.getResultBodyFromJson("F00.00.09.99", "{\"header\":{\"result\":\"1\"}}"));
		assertNull(InterfaceResultParser.getResponseBodyFromJson("F00.00.01.67", ""));
	}

	@Test
	public void unknownOrMissingCodesReadAsRequestFailed() {
		ResultHeaderVo header = new ResultHeaderVo();
		header.setResult("-46");
		// An unlisted code and a null header both fall back to the same generic text. A listed
		// code such as "-6" maps to its own message.
		assertEquals("请求失败", ResultCodeUtil.getInstance().getCommonResult(header));
		assertEquals("请求失败", ResultCodeUtil.getInstance().getCommonResult(null));
		header.setResult("-6");
		assertEquals("用户不存在", ResultCodeUtil.getInstance().getCommonResult(header));
	}

	@Test
	public void pagingRequestCarriesPagerAtTopLevel() throws Exception {
		// The three numbers become currentPage, pagesize and totalRows in a top-level pager
		// object, and each reads back as a string.
		String json = EntityUtils.toString(PagingRequestPostJsonWrap.generateCommonPostEntity(
				map("request_type", "F00.00.01.67"), 2, 12, 30, null));
		JsonObject req = JsonParser.parseString(json).getAsJsonObject();
		JsonObject pager = req.getAsJsonObject("pager");
		assertEquals("2", pager.get("currentPage").getAsString());
		assertEquals("12", pager.get("pagesize").getAsString());
		assertEquals("30", pager.get("totalRows").getAsString());
		// The request_type entry of the map is not copied into the body object, which stays empty.
		assertEquals(0, req.getAsJsonObject("body").size());
	}

	@Test
	public void onlyFirstPagesOfTheListedTypesAreCached() {
		ResponseCachePolicy cache = ResponseCachePolicy.getInstance();
		// Three writes: page 1 and page 2 of the same type, and page 1 of another type. Only the
		// first is read back. Page 2 and the other type both give null.
		cache.cacheResponseData("F00.00.01.67", 1, "{\"a\":1}".getBytes());
		cache.cacheResponseData("F00.00.01.67", 2, "{\"a\":2}".getBytes());
		cache.cacheResponseData("F00.00.01.70", 1, "{\"a\":3}".getBytes());
		assertEquals("{\"a\":1}", cache.getResponseCacheData("F00.00.01.67", 1));
		assertNull(cache.getResponseCacheData("F00.00.01.67", 2));
		assertNull(cache.getResponseCacheData("F00.00.01.70", 1));
	}

	@Test
	public void visitTimesCountCalendarDaysAcrossYears() {
		Context cxt = RuntimeEnvironment.getApplication();
		// This pattern is the text form that getShowTime and isToady are given here.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar then = Calendar.getInstance();
		then.add(Calendar.YEAR, -1);
		String yearAgo = f.format(then.getTime());
		// The expected text joins plain ints, so a month 3 and day 7 appear as 3-7, not 03-07. The
		// month gets +1 because Calendar months start at 0.
		assertEquals(then.get(Calendar.YEAR) + "-" + (then.get(Calendar.MONTH) + 1) + "-" + then.get(Calendar.DATE),
				UserInfoTrasformUtil.getShowTime(yearAgo, cxt));
		assertFalse(UserInfoTrasformUtil.isToady(yearAgo, cxt));
		assertTrue(UserInfoTrasformUtil.isToady(f.format(new Date()), cxt));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DATE, 2);
		// A time two days ahead is also not today, so isToady checks the calendar day rather than
		// only whether the time is in the past.
		assertFalse(UserInfoTrasformUtil.isToady(f.format(later.getTime()), cxt));
	}

	@Test
	public void arrivedMessagesCountAsUnreadUntilRead() {
		Context cxt = RuntimeEnvironment.getApplication();
		DataManager dm = DataManager.getInstance(cxt);
		// A baseline is taken first, because the shared database may already hold unread messages
		// from earlier tests.
		int before = dm.getTotalUnreadMsgCount();
		// Both messages come from the same sender id, so they add 2 to that sender's unread count
		// and 2 to the total.
		for (String text : new String[] { "你好", "在吗" })
			XmppMessageHandleUtil.processMessage(InterfaceResultParser.getXmppMessageVoFromJson(
					"{\"userid\":\"4242\",\"content\":\"" + text + "\",\"createtime\":\"2026-12-01 10:00:00\"}"),
					cxt, prefs());
		assertEquals(before + 2, dm.getTotalUnreadMsgCount());
		assertEquals(2, dm.getUnreadMsgCount("4242"));
		dm.setMessagesRead("4242");
		// Marking the sender's messages read brings the total back to the baseline. The messages
		// stay stored, so the list still holds at least the two.
		assertEquals(before, dm.getTotalUnreadMsgCount());
		assertTrue(dm.getMessageList("4242").size() >= 2);
	}
}
