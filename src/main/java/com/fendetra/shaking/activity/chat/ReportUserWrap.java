/*
 * Lets the user pick one of five report reasons from a bottom-anchored dialog, then hands the
 * chosen reason to the base class's confirm-and-send flow. showReportDialog builds the dialog once
 * and reuses it. Each reason view calls reportAction with its code, which closes the dialog,
 * stores the code as the report type and opens the confirmation dialog. getReportPicId returns
 * null, so the request never carries a pid.
 */
package com.fendetra.shaking.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.global.Global;

public class ReportUserWrap extends ReportUserInfoWrapBase{

	
	/**
	 * Built on the first showReportDialog call and reused afterwards, so the listeners attached
	 * then stay in place.
	 */
	private AlertDialog reportDialog;
	/**
	 * Set only by reportAction; it stays null until a reason is chosen.
	 */
	private String reportUserType;
	
	public ReportUserWrap(Activity cxt,String userId, ReportUserPicturInterface reportUserPicturInterface){
		super(cxt,userId,reportUserPicturInterface);
	}
	

	@Override
	public int getAlertDialogMessageId() {
		return R.string.user_picture_reported_dialog_comfirm_tip_for_user;
	}

	@Override
	public String getReportType() {
		return reportUserType;
	}

	private void setReportType(String reportUserType) {
		this.reportUserType = reportUserType;
	}


	@Override
	public String getReportPicId() {
		return null;
	}

	public void showReportDialog(){
		
		if(reportDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			View view = getLayoutInflater().inflate(R.layout.activity_chat_report_dialog, null);
			TextView typeView1 = (TextView) view.findViewById(R.id.report_type1);
			TextView typeView2 = (TextView) view.findViewById(R.id.report_type2);
			TextView typeView3 = (TextView) view.findViewById(R.id.report_type3);
			TextView typeView4 = (TextView) view.findViewById(R.id.report_type4);
			TextView typeView5 = (TextView) view.findViewById(R.id.report_type5);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			
			tv_cancel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Cancel goes through reportAction with "-1", which only dismisses the dialog.
					reportAction("-1");
				}
			});
			
			typeView1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					reportAction("1");
				}
			});
			
			typeView2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					reportAction("2");
				}
			});
			
			typeView3.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					reportAction("3");
				}
			});
			
			typeView4.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					reportAction("4");
				}
			});
			
			typeView5.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					reportAction("5");
				}
			});
			
			reportDialog = builder.create();
			reportDialog.show();
			// The window is adjusted after show() because the AlertDialog installs its own layout
			// when first shown, which would replace a content view set earlier; this puts the
			// custom view at the bottom at full screen width.
			reportDialog.getWindow().setGravity(Gravity.BOTTOM);
			reportDialog.getWindow().setContentView(view, new ViewGroup.LayoutParams(Global.SCREEN_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
			
		}else{
			reportDialog.show();
		}
		
	}

	private void reportAction(String reportUserType){
		
		if(reportDialog != null && reportDialog.isShowing()){
			reportDialog.dismiss();
		}
		
		// Any code other than "-1" becomes the report type; for example, tapping the third reason
		// stores "3" and opens the confirmation.
		if(!"-1".equals(reportUserType)){
			this.setReportType(reportUserType);
			this.alertReportedComfirmDialog();
		}
	}
}
