/*
 * Uploads one picture as the multipart "upfile" parameter to the image endpoint, sends the extra
 * values as an encoded query string, and reports each stage to an UploadPicRequestWrapDelegate.
 * The HTTP handler calls the delegate in this order: uploadStart, any number of uploadProgress
 * calls, one of uploadSuccess, requestServerFailure or requestServerResponseResultFailure, and
 * finally uploadFinish. A reply counts as a success only when it parses and carries a non-empty
 * first URL.
 */
package com.fendetra.shaking.base.loopj;

import android.content.Context;

import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.handler.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;

public class UploadPicRequestWrap {

	private UploadPicRequestWrapDelegate uploadPicRequestWrapDelegate;

	public UploadPicRequestWrap(UploadPicRequestWrapDelegate uploadPicRequestWrapDelegate) {
		this.uploadPicRequestWrapDelegate = uploadPicRequestWrapDelegate;
	}

	public void uploadPicRequest(Context cxt, File uploadFile, HashMap<String, String> urlParams) {

		RequestParams requestParams = new RequestParams();
		// A FileNotFoundException is only printed, and the request is still sent without the
		// upfile part.
		try {
			requestParams.put("upfile", uploadFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String requestUrlParams = RequestPostJsonWrap.generateUploadPicRequestParams(urlParams);

		RequestClient.post(cxt, requestParams, requestUrlParams, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				uploadPicRequestWrapDelegate.uploadStart();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Both values are passed through unchanged, so a delegate can compute a percentage
				// as bytesWritten * 100 / totalSize; 512 of 2048 gives 25.
				uploadPicRequestWrapDelegate.uploadProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				uploadPicRequestWrapDelegate.requestServerFailure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				UploadUserPhotoResultVo uploadUserPhotoResult = InterfaceResultParser.getUploadUserPhotoResultFromJson(responseString);
				if (uploadUserPhotoResult != null && StringUtil.isEmpty(uploadUserPhotoResult.getUrl_1()) == false) {
					uploadPicRequestWrapDelegate.uploadSuccess(uploadUserPhotoResult);
				} else {
					// No message is read from the reply; the delegate always receives null here.
					uploadPicRequestWrapDelegate.requestServerResponseResultFailure(null);
				}
			}

			@Override
			public void onFinish() {
				uploadPicRequestWrapDelegate.uploadFinish();
			}
		});
	}

	public interface UploadPicRequestWrapDelegate {

		public void uploadStart();

		public void uploadProgress(int bytesWritten, int totalSize);

		public void uploadSuccess(UploadUserPhotoResultVo uploadUserPhotoResult);

		public void requestServerFailure();

		public void requestServerResponseResultFailure(String errorMsg);

		public void uploadFinish();
	}
}
