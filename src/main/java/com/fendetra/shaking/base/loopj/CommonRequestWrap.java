/*
 * Builds a JSON POST from a fixed set of header values and a caller-supplied body map, sends it to
 * the data endpoint through RequestClient, and reports each stage of the response to a
 * CommonRequestWrapDelegate. postCommonRequest builds its headers from the stored context and
 * request type, so one of the first two constructors must have set them. A successful HTTP reply
 * is parsed using the request type. The reply header's result then chooses between requestSuccess
 * and requestServerResponseResultFailure. requestStart and requestFinish wrap the whole request
 * and receive the optional progress dialog.
 */
package com.fendetra.shaking.base.loopj;

import android.app.ProgressDialog;
import android.content.Context;

import com.fendetra.shaking.activity.chat.RequestProgressDialogWrap;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.loopj.android.http.handler.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class CommonRequestWrap {

	private Context						 cxt;

	private String						  requestType;

	private HashMap<String, String>		 bodyMap;

	private CommonRequestWrapDelegate	   commonRequestWrapDelegate;

	/**
	 * Set only by the constructor that takes a string id; otherwise it stays null and is passed as
	 * null to requestStart and requestFinish.
	 */
	private ProgressDialog				  progressDialog;

	public CommonRequestWrap(Context cxt, String requestType,
							 HashMap<String, String> bodyMap, CommonRequestWrapDelegate commonRequestWrapDelegate) {
		this.cxt = cxt;
		this.requestType = requestType;
		this.bodyMap = bodyMap;
		this.commonRequestWrapDelegate = commonRequestWrapDelegate;
	}

	public CommonRequestWrap(Context cxt, String requestType,
							 HashMap<String, String> bodyMap, int stringId, CommonRequestWrapDelegate commonRequestWrapDelegate) {
		this.cxt = cxt;
		this.requestType = requestType;
		this.bodyMap = bodyMap;
		this.commonRequestWrapDelegate = commonRequestWrapDelegate;
		this.progressDialog = RequestProgressDialogWrap.createProgressDialog(cxt, stringId);
	}

	/**
	 * Leaves context, request type and body map null, and postCommonRequest uses all three to
	 * build and parse the request.
	 */
	public CommonRequestWrap(CommonRequestWrapDelegate commonRequestWrapDelegate) {
		this.commonRequestWrapDelegate = commonRequestWrapDelegate;
	}

	public void postCommonRequest() {

		StringEntity stringEntity = RequestPostJsonWrap.generateCommonPostEntity(
				generateHeaderMap(), bodyMap);

		// When entity building yields null, nothing is sent and no delegate method is called.
		if (stringEntity != null) {

			RequestClient.post(cxt, stringEntity, new TextHttpResponseHandler() {

				@Override
				public void onStart() {
					commonRequestWrapDelegate.requestStart(progressDialog);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {
					commonRequestWrapDelegate.requestServerFailure();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  String responseString) {

					CommonResultBody resultBody = InterfaceResultParser.getResultBodyFromJson(
							requestType, responseString);
					// A null parse result or a body without a header falls through to
					// requestNetWorkError, so an HTTP success with an unreadable body is reported
					// the same way as a network error.
					if (resultBody != null) {
						ResultHeaderVo resultVo = resultBody.getHeader();
						if (resultVo != null) {
							String result = resultVo.getResult();
							// "1" marks a successful result
							if ("1".equals(result) == true) {
								commonRequestWrapDelegate.requestSuccess(resultBody);
							} else {
								commonRequestWrapDelegate.requestServerResponseResultFailure(cxt, result);
							}
							// Returning here keeps requestNetWorkError below from also firing
							// after a result has been dispatched.
							return;
						}
					}

					commonRequestWrapDelegate.requestNetWorkError(cxt);
				}

				@Override
				public void onFinish() {
					commonRequestWrapDelegate.requestFinish(progressDialog);
				}
			});
		}
	}

	/**
	 * request_type, src and version are put on every call, even when their values are null; token
	 * and imei are added only when non-empty.
	 */
	private HashMap<String, String> generateHeaderMap() {

		HashMap<String, String> headerMap = new HashMap<String, String>();

		headerMap.put("request_type", requestType);

		headerMap.put("src", ChannelCode.getChannelCode(cxt));

		String token = UserInfoPreUtil.getInstance(cxt).getSpUserAccessToken();
		if (StringUtil.isEmpty(token) == false) {
			headerMap.put("token", token);
		}

		headerMap.put("version", StringUtil.getVersionName(cxt));

		String imei = DeviceInfoUtil.getIMEI(cxt);
		if (StringUtil.isEmpty(imei) == false) {
			headerMap.put("imei", imei);
		}

		return headerMap;
	}

	public interface CommonRequestWrapDelegate {

		public void requestStart(ProgressDialog progressDialog);

		public void requestSuccess(CommonResultBody commonResultBody);

		public void requestServerFailure();

		public void requestServerResponseResultFailure(Context cxt, String result);

		public void requestFinish(ProgressDialog progressDialog);

		public void requestNetWorkError(Context cxt);
	}
}
