package com.fendetra.shaking.activity.discover;

import android.content.Context;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.WrapParams;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.focusvo.FocusActionBody;
import com.fendetra.shaking.vo.focusvo.FocusActionVo;

import java.util.HashMap;

/**
 * 推荐关注人
 */
public class FocusPersonWrap {
	private Context context;
	/**
	 * Params of the most recent focusAction. Each delegate copies them when it is created, which
	 * happens after this field is set.
	 */
	private WrapParams wrapParams;
	private FocusPersonInterface focusPersonInterface;

	public FocusPersonWrap(Context context,
			FocusPersonInterface focusPersonInterface) {
		this.context = context;
		this.focusPersonInterface = focusPersonInterface;
	}
	
	public void setWrapParams(WrapParams wrapParams) {
		this.wrapParams = wrapParams;
	}

	public void focusAction(WrapParams wrapParams) {
		setWrapParams(wrapParams);

		// 更新本地数据库
		DataManager dm = DataManager.getInstance(context);
		// The local record changes before the server is asked, so it already shows the new state
		// while the request runs, whatever the reply turns out to be.
		dm.updateFriendFocusIfExist(wrapParams.getFuid(), wrapParams.getType());

		// 更新服务器上的关注状态
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("fuid", String.valueOf(wrapParams.getFuid()));
		bodyMap.put("type", String.valueOf(wrapParams.getType()));

		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context,
				"F00.00.01.59", bodyMap,
				R.string.progress_dialog_tip_type1,
				new FocusPersonRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}

	private class FocusPersonRequestWrapDelegateImpl extends
			CommonRequestWrapDelegateAbstractImpl {
		// The params of this request, as another tap replaces the helper's before this one answers.
		private final WrapParams wrapParams = FocusPersonWrap.this.wrapParams;

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			FocusActionVo focusActionVo = ((FocusActionBody) resultBody)
					.getBody();

			// A null interface is allowed; the reply is then only parsed and dropped.
			if (focusActionVo != null && focusPersonInterface != null) {
				focusPersonInterface.focusPersonCallback(wrapParams
						.getPosition(), focusActionVo);
			}
		}

		@Override
		public void requestServerFailure() {
			Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
		}
	}

	public interface FocusPersonInterface {
		/**
		 * listViewPosition is the position given in WrapParams when the request was made, and the
		 * list may have changed since then.
		 */
		public void focusPersonCallback(int listViewPosition,
				FocusActionVo focusActionVo);
	}
}
