/*
 * Supplies default delegate behaviour so a caller only has to implement requestSuccess. It shows
 * the request's progress dialog at the start and dismisses it at the end, ignores HTTP-level
 * failures, and shows a toast with either the server's result value or a generic failure string.
 */
package com.fendetra.shaking.base.loopj;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.RequestProgressDialogWrap;
import com.fendetra.shaking.vo.base.CommonResultBody;

public abstract class CommonRequestWrapDelegateAbstractImpl implements
		CommonRequestWrap.CommonRequestWrapDelegate {

	@Override
	public void requestStart(ProgressDialog progressDialog) {
		RequestProgressDialogWrap.showProgressDialog(progressDialog);
	}

	@Override
	public abstract void requestSuccess(CommonResultBody commonResultBody);

	/**
	 * HTTP failures are silent by default; override this to report them.
	 */
	@Override
	public void requestServerFailure() {
	}

	@Override
	public void requestServerResponseResultFailure(Context cxt, String errorMsg) {
		// Shows the raw result value that CommonRequestWrap passes in, not a mapped message.
		Toast.makeText(cxt, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void requestNetWorkError(Context cxt) {
		Toast.makeText(cxt, R.string.request_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void requestFinish(ProgressDialog progressDialog) {
		RequestProgressDialogWrap.dismissProgressDialog(progressDialog);
	}
}
