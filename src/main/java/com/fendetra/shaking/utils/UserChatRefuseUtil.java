package com.fendetra.shaking.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

/**
 * 聊天设置模块
 */
public class UserChatRefuseUtil {

	private Context context;
	private UserChatRefuseUtilDelegate userChatRefuseUtilDelegate;
	private String status;

	public UserChatRefuseUtil(Context context, UserChatRefuseUtilDelegate userChatRefuseUtilDelegate) {
		this.context = context;
		this.userChatRefuseUtilDelegate = userChatRefuseUtilDelegate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRefuseChatStatus(String status) {
		// The status is stored before the request; each request's success reports the value it
		// requested.
		this.setStatus(status);
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("refuse", status);
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context,
				InterfaceUrlDefine.F_SERVER_REFUSE_CHAT_TYPE, bodyMap, new RefuseRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}

	private class RefuseRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		private final String status = getStatus();

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			if (userChatRefuseUtilDelegate != null) {
				userChatRefuseUtilDelegate.setChatResuseStatusCallback(status);
			}
			String toastStr = "";
			// Only "1" shows the open-chat message. Any other value, including null, shows the
			// close-chat message.
			if ("1".equals(status)) {
				toastStr = context.getResources()
						.getString(R.string.activity_chat_friend_focus_open_chat_success);
			}
			else {
				toastStr = context.getResources()
						.getString(R.string.activity_chat_friend_focus_close_chat_success);
			}
			Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Forwards the finish event only; progressDialog is not used here.
		 */
		@Override
		public void requestFinish(ProgressDialog progressDialog) {
			if (userChatRefuseUtilDelegate != null) {
				userChatRefuseUtilDelegate.setChatResuseStatusFinish();
			}
		}
	}

	public interface UserChatRefuseUtilDelegate {
		void setChatResuseStatusFinish();

		void setChatResuseStatusCallback(String refuse);
	}
}
