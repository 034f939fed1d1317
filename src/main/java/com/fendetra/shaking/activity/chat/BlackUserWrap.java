package com.fendetra.shaking.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

/**
 * Description:此类用与屏蔽用户之用
 */
public class BlackUserWrap {

    /**
     * An Activity is needed to build the AlertDialog and the request wrap.
     */
    private Activity cxt;
    private BlackUserWrapDelegate blackUserDelegate;

    public BlackUserWrap(Activity cxt, BlackUserWrapDelegate blackUserDelegate) {
        this.cxt = cxt;
        this.blackUserDelegate = blackUserDelegate;
    }

    /**
     * Callback for the outcome; exactly one method is called for each finished request.
     */
    public interface BlackUserWrapDelegate {
        public void sueecess();
        public void failed();
    }

    public void unblackUser(String userId) {
        blackOrUnblackUserAction("2", userId);
    }

    public void showBlackUserDialog(final String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        String message = cxt.getString(R.string.activity_other_user_detail_info_btn_back_dialog_tip);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling only closes the dialog, so no request is sent.
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(R.string.ensure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        blackUser(userId);
                    }
                });
        builder.show();
    }

    private void blackUser(String userId) {
        blackOrUnblackUserAction("1", userId);
    }

    private void blackOrUnblackUserAction(String type, String userId) {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        // fuid carries the target user's id; type is "1" from blackUser and "2" from unblackUser.
        bodyMap.put("fuid", userId);
        bodyMap.put("type", type);
        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(cxt, "F00.00.01.33",
                bodyMap, R.string.progress_dialog_tip_type2,
                new CommonRequestWrapDelegateAImpl());
        commonRequestWrap.postCommonRequest();
    }

    private void requestFailure() {
        blackUserDelegate.failed();
    }

    private class CommonRequestWrapDelegateAImpl extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            blackUserDelegate.sueecess();
        }

        @Override
        public void requestServerResponseResultFailure(Context cxt, String errorMsg) {
            // The base class handling runs first, and only then does the delegate hear of the
            // failure.
            super.requestServerResponseResultFailure(cxt, errorMsg);

            requestFailure();
        }

        @Override
        public void requestNetWorkError(Context cxt) {
            // A network error is reported to the delegate the same way as a server failure.
            super.requestNetWorkError(cxt);

            requestFailure();
        }
    }
}
