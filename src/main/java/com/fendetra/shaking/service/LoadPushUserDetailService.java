/*
 * An Android service that, for each start intent carrying a "msgVo" parcelable, posts a
 * friend-info request for that message's sender. On success it copies the original push's content
 * and creation time onto the returned message and writes it to the local database through
 * XmppMessageHandleUtil. Binding is not supported, since onBind returns null.
 */
package com.fendetra.shaking.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.XmppMessageHandleUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.push.PushUserDetailBody;
import com.fendetra.shaking.vo.push.XmppMessageVo;

import java.util.HashMap;

/**
 * 加载推送消息发送者的详细信息，
 * 并将带有该信息的消息保存到本地数据库。
 *
 */
public class LoadPushUserDetailService extends Service {
    
    /**
     * Every start command overwrites this; each request's callback keeps the push it was started
     * for.
     */
    private XmppMessageVo msgVo;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(intent != null){
    		// The intent can be null when the system restarts the service; the two null checks
    		// then skip any request.
    		msgVo = intent.getParcelableExtra("msgVo");
    		if(msgVo != null){
    			loadUserDetailInfo();
    		}
    	} 
    	return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
    
    private void loadUserDetailInfo() {
    	HashMap<String, String> bodyMap = new HashMap<String, String>();
    	// The request body carries a single field, "fuid", set to the pushed sender's user id.
    	bodyMap.put("fuid", msgVo.getUserid());
    	CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, InterfaceUrlDefine.F_SERVER_GET_FRIENDINFO_TYPE, bodyMap,
    			new UserInfoRequestWrapDelegateImpl());
    	commonRequestWrap.postCommonRequest();
    }
    
    private class UserInfoRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
    	/**
    	 * This initializer runs when loadUserDetailInfo constructs the delegate, after
    	 * onStartCommand has assigned the outer field, so the callback captures that push rather
    	 * than any later one.
    	 */
    	private final XmppMessageVo msgVo = LoadPushUserDetailService.this.msgVo;

    	@Override
    	public void requestSuccess(CommonResultBody resultBody) {
    		// The cast assumes this interface code always yields a PushUserDetailBody; any other
    		// result type would throw ClassCastException.
    		XmppMessageVo xmo = ((PushUserDetailBody)resultBody).getBody();
    		// If the response has no body, nothing is stored and the push is dropped.
    		if(xmo != null){
		    	// The server supplies the sender details, while the message text and time come
		    	// from the original push.
		    	xmo.setContent(msgVo.getContent());
		    	xmo.setCreatetime(msgVo.getCreatetime());
		    	XmppMessageHandleUtil.updateLocalDatabase(xmo, LoadPushUserDetailService.this, UserInfoPreUtil.getInstance(LoadPushUserDetailService.this));
    		}
    	}
    }
}
