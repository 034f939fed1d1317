/*
 * Sends a whisper operation to the server and, for type "1", tells a listener which list row it
 * concerned. whisperOperation stores the params on the helper, then builds a request delegate that
 * copies them when constructed, so each response works with the params it was sent with. The
 * listener is optional; without it the helper still posts requests but neither reports success nor
 * runs the base class's error handling.
 */
package com.fendetra.shaking.utils.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

public class WhisperPictureUtil {

	private Activity ctx;
	private WhisperPictureUtilDelegate whisperPictureUtilDelegate;
	
	private WhisperOperationParamsWrap whisperOperationParamsWrap;
	
	public interface WhisperPictureUtilDelegate{
		public void whisperOperationCallBack(int position);
	}
	
	public WhisperPictureUtil(Activity ctx) {
		super();
		this.ctx = ctx;
	}
	
	public WhisperPictureUtil(Activity ctx,
			WhisperPictureUtilDelegate whisperPictureUtilDelegate) {
		super();
		this.ctx = ctx;
		this.whisperPictureUtilDelegate = whisperPictureUtilDelegate;
	}

	public WhisperOperationParamsWrap getWhisperOperationParamsWrap() {
		return whisperOperationParamsWrap;
	}

	public void setWhisperOperationParamsWrap(
			WhisperOperationParamsWrap whisperOperationParamsWrap) {
		this.whisperOperationParamsWrap = whisperOperationParamsWrap;
	}

	public void whisperOperation(WhisperOperationParamsWrap whisperOperationParamsWrap){
		// Must run before the delegate is created below, because its field initializer reads this
		// value.
		this.setWhisperOperationParamsWrap(whisperOperationParamsWrap);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The user id is sent under the key "wuid", while wid and type keep their names.
		requestParams.put("wuid", whisperOperationParamsWrap.getUserId());
		requestParams.put("wid", whisperOperationParamsWrap.getWid());
		requestParams.put("type", whisperOperationParamsWrap.getType());
		CommonRequestWrap requestWrap = new CommonRequestWrap(ctx, InterfaceUrlDefine.F_SERVER_WHISPER_SHARE_COMMAND_TYPE, requestParams, R.string.progress_dialog_tip_type1, new WhisperOperationRequestWrapDelegateImpl());
		requestWrap.postCommonRequest();
	}
	
	private class WhisperOperationRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{
		// The params of this request, as a second operation replaces the helper's before this one answers.
		private final WhisperOperationParamsWrap whisperOperationParamsWrap = getWhisperOperationParamsWrap();

		@Override
		public void requestStart(ProgressDialog progressDialog) {
			// The progress dialog is shown only when the params ask for it; otherwise
			// super.requestStart is skipped.
			if(whisperOperationParamsWrap.isShowProgress()){
				super.requestStart(progressDialog);
			}
		}

		@Override
		public void requestSuccess(CommonResultBody commonResultBody) {
			// Other types finish without any callback on success.
			if("1".equals(whisperOperationParamsWrap.getType())){
				if(whisperPictureUtilDelegate!=null){
					whisperPictureUtilDelegate.whisperOperationCallBack(whisperOperationParamsWrap.getListViewPosition());
				}
			}
		}

		@Override
		public void requestServerResponseResultFailure(Context ctx,
				String resultErrorMsg) {
			// The base class's error handling runs only when a listener was supplied.
			if(whisperPictureUtilDelegate!=null){
				super.requestServerResponseResultFailure(ctx, resultErrorMsg);
			}
		}

		@Override
		public void requestNetWorkError(Context ctx) {
			if(whisperPictureUtilDelegate!=null){
				super.requestNetWorkError(ctx);
			}
		}
	}
	
	
	
}
