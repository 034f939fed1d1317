/*
 * Shows a confirmation dialog and, on confirm, posts a report about one user, with subclasses
 * supplying the dialog text, the report type and an optional picture id. A subclass calls
 * alertReportedComfirmDialog, whose positive button runs reportUserInfo. The inner delegate calls
 * the ReportUserPicturInterface only when the request succeeds.
 */
package com.fendetra.shaking.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.fendetra.shaking.R;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;

import java.util.HashMap;

public abstract class ReportUserInfoWrapBase{
	
	private Activity cxt;
	private	String userId;
	private ReportUserPicturInterface reportUserPicturInterface;
	private LayoutInflater inflater;

	public ReportUserInfoWrapBase(Activity cxt, String userId, ReportUserPicturInterface reportUserPicturInterface){
		this.cxt = cxt;
		this.userId = userId;
		this.reportUserPicturInterface = reportUserPicturInterface;
		// The inflater is made once from the activity and handed to subclasses through
		// getLayoutInflater.
		this.inflater = LayoutInflater.from(cxt);
	}
	
	protected void alertReportedComfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.cxt);
		builder.setMessage(this.getAlertDialogMessageId());
		builder.setPositiveButton(R.string.user_picture_reported_dialog_comfirm_positive_text, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				reportUserInfo();
			}
		});
		builder.setNegativeButton(R.string.user_picture_reported_dialog_comfirm_negative_text, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int whichButton){
				// Cancelling only closes the dialog; no request is sent.
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	protected LayoutInflater getLayoutInflater(){
		return this.inflater;
	}
	
	protected Activity getContext(){
		return this.cxt;
	}
	protected void reportUserInfo(){
		HashMap<String,String> bodyMap = new HashMap<String,String>();
    	bodyMap.put("fuid", this.userId);
    	// type is sent only when the subclass returns a non-empty value.
    	if(!StringUtil.isEmpty(this.getReportType())){
    		bodyMap.put("type", this.getReportType());
    	}
    	
    	// A non-empty picture id adds pid and overwrites type with "6", so any subclass type is
    	// discarded for picture reports; for example, type "3" plus a pid is sent as type "6".
    	if(!StringUtil.isEmpty(this.getReportPicId())){
    		bodyMap.put("pid", this.getReportPicId());
    		bodyMap.put("type", "6");
    	}
    	
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this.cxt,"F00.00.01.32",bodyMap,R.string.progress_dialog_tip_type2,new CommonRequestWrapDelegateAImpl()); 
    	commonRequestWrap.postCommonRequest();
		
	}
	
	public abstract int getAlertDialogMessageId();
	public abstract String getReportType();
	public abstract String getReportPicId();
	
	private class CommonRequestWrapDelegateAImpl extends CommonRequestWrapDelegateAbstractImpl{

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Only success is overridden here, and the callback is made without a null check, so
			// the constructor must receive a non-null interface.
			reportUserPicturInterface.reportUserPictureCallback();
		}
		
	}
	
	public static interface ReportUserPicturInterface{
		public void reportUserPictureCallback();
	}
	
}
