/*
 * Sends a friend-removal request for one fuid and reports the outcome to a
 * DelChatFriendWrapDelegate. deleteFriend stores the WrapParams before posting, and the inner
 * delegate reads that stored object back in its callbacks, so the fuid and position given to
 * delFriendSuccess come from the most recent deleteFriend call. Each failure path goes through
 * delFailure, and requestFinish is forwarded as delFriendFinish.
 */
package com.fendetra.shaking.activity.chat;

import android.app.ProgressDialog;
import android.content.Context;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

public class DelChatFriendWrap{

	private Context context;
	private DelChatFriendWrapDelegate delChatFriendWrapDelegate;
	/**
	 * Holds the params of the latest deleteFriend call; the response callbacks read it, so a
	 * second call before the first one answers replaces what the first response sees.
	 */
	private WrapParams delChatFriendWrapParams;
	public DelChatFriendWrap(Context context,DelChatFriendWrapDelegate delChatFriendWrapDelegate){
		this.context = context;
		this.delChatFriendWrapDelegate = delChatFriendWrapDelegate;
	}
	
	public WrapParams getDelChatFriendWrapParams() {
		return delChatFriendWrapParams;
	}

	public void setDelChatFriendWrapParams(WrapParams delChatFriendWrapParams) {
		this.delChatFriendWrapParams = delChatFriendWrapParams;
	}


	public void deleteFriend(WrapParams wrapParams){
		
		this.setDelChatFriendWrapParams(wrapParams);
		HashMap<String,String> bodyMap = new HashMap<String,String>();
		// The request body carries only the fuid; the position is never sent and is only handed
		// back on success.
		bodyMap.put("fuid", this.getDelChatFriendWrapParams().getFuid());
		
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context,"F00.00.01.13",bodyMap,new CommonRequestWrapDelegateAImpl());
    	commonRequestWrap.postCommonRequest();
	} 
	
	private class CommonRequestWrapDelegateAImpl extends CommonRequestWrapDelegateAbstractImpl{

		@Override
		public void requestServerFailure() {
			delFailure(null);
		}

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			if(delChatFriendWrapDelegate != null){
				delChatFriendWrapDelegate.delFriendSuccess(getDelChatFriendWrapParams().getFuid(),getDelChatFriendWrapParams().getPosition());
			}
		}

		@Override
		public void requestServerResponseResultFailure(Context cxt,
				String errorMsg) {
			delFailure(errorMsg);
		}

		@Override
		public void requestNetWorkError(Context cxt) {
			delFailure(null);
		}
		
		@Override
		public void requestFinish(ProgressDialog progressDialog){
			if(delChatFriendWrapDelegate != null){
				delChatFriendWrapDelegate.delFriendFinish();
			}
		}
	}
	
	private void delFailure(String resultStr){
		String fuid = this.getDelChatFriendWrapParams().getFuid();
		if(StringUtil.isEmpty(resultStr)){
			// A null or empty server message is replaced by the generic request-failure string.
			resultStr = context.getResources().getString(R.string.request_failure);
		}
		// No failure is reported when the fuid is "-1"; for any other fuid the delegate is told,
		// if one is set.
		if(!"-1".equals(fuid) && this.delChatFriendWrapDelegate != null){
			this.delChatFriendWrapDelegate.delFriendFailure(resultStr);
		}
	}
	
	public static interface DelChatFriendWrapDelegate{
		
		public void delFriendSuccess(String fuid, int position);
		public void delFriendFailure(String resultStr);
		public void delFriendFinish();
		
	}
}
