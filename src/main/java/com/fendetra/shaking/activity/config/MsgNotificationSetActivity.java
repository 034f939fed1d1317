/*
 * Lets the user view and change chat notification settings: whether notifications show, the shake
 * option, and a do-not-disturb hour range. onCreate seeds the fields from UserInfoPreUtil, binds
 * them to the views and then asks the server. A successful query overwrites the fields, writes
 * them back to preferences and redraws. Checkbox toggles store their preference at once. The hour
 * range chosen in the wheel dialog lives only in the fields until the top-bar button submits all
 * four values, and the submit callback stores the hours and closes the screen.
 */
package com.fendetra.shaking.activity.config;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.MsgNotificationSetVo;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.body.MsgNotificationSetBody;
import com.fendetra.shaking.widget.wheel.WheelView;
import com.fendetra.shaking.widget.wheel.adapters.NotifyTimeWheelAdapter;

import java.util.HashMap;

/**
 * 消息通知设置
 */
public class MsgNotificationSetActivity extends TopBarBaseActivity {
	
	/**
	 * 是否开启聊天通知
	 */
	private boolean chatNotifyIsOpen ;
	
	private CheckBox msgNotificationShowOpenState;
	private CheckBox msgNotificationShakeOpenState;
	private RelativeLayout noMsgLayout;
	private TextView noMsgTime;
	private AlertDialog noMsgNotifydialog;
	private LayoutInflater inflater;
	/**
	 * Both wheels use item index i for hour i+1, as the -1 and +1 conversions in initAgeChooseView
	 * show.
	 */
	private WheelView	beginTimeWheel, endTimeWheel;
	/**
	 * 免打扰开始时间
	 */
	private int noMsgBeginTime;
	/**
	 * 免打扰结束时间
	 */
	private int noMsgEndTime;
	
	private UserInfoPreUtil prefUtil;

	/**
	 * Mirrors the shake checkbox; its first value comes from the preference read whose default is
	 * true.
	 */
	private boolean isShakeOpen ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefUtil = UserInfoPreUtil.getInstance(this.getApplicationContext());
		inflater = LayoutInflater.from(this);
		
		initSubmitBtn();
		
		// Local preferences fill the screen only until queryNotifySet answers with the server's
		// values.
		chatNotifyIsOpen = prefUtil.isSpChatNotificationOpen();
		
		isShakeOpen = prefUtil.isSpChatNotificationShakeOpenWithDefaultValueTrue();
		
		noMsgBeginTime = prefUtil.getSpNoNotificationBeginTime();
		
		noMsgEndTime = prefUtil.getSpNoNotificationEndTime();
		
		// findView must run before initView, which calls setChecked on the checkboxes it assigns.
		// The listeners are already attached then, so a state change writes the same value
		// straight back to preferences.
		findView();
		
		initView();
		// Sends the query after the screen shows local values; on success the server values
		// replace them.
		queryNotifySet();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_msg_notification_set;
	}

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_msg_notification_set_view_title);
	}
	
	/**
	 * 初始化提交按钮
	 */
	private void initSubmitBtn(){
		// The inherited top-bar button becomes the submit action, and it is the only path that
		// sends settings to the server.
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitNotifySet();
			}
		});
	}
	
	private void findView(){
		msgNotificationShowOpenState = (CheckBox) this.findViewById(R.id.msg_notification_show_open_state);
		msgNotificationShakeOpenState = (CheckBox) this.findViewById(R.id.msg_notification_shake_open_state);
		
		msgNotificationShowOpenState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored locally as soon as the box changes, whether or not the user later
				// submits.
				if(msgNotificationShowOpenState.isChecked()){
					prefUtil.setSpChatNotificationOpen(true);
				}else{
					prefUtil.setSpChatNotificationOpen(false);
				}
			}
		});
		
		msgNotificationShakeOpenState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(msgNotificationShakeOpenState.isChecked()){
					prefUtil.setSpChatNotificationShakeOpen(true);
				}else{
					prefUtil.setSpChatNotificationShakeOpen(false);
				}
			}
		});
		
		noMsgLayout = (RelativeLayout) this.findViewById(R.id.no_msg_layout);
		noMsgTime = (TextView) this.findViewById(R.id.no_msg_time);
		
		noMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertNoMsgNotityDialog();
			}
		});
	}
	
	private void initView(){
		msgNotificationShowOpenState.setChecked(chatNotifyIsOpen);
		msgNotificationShakeOpenState.setChecked(isShakeOpen);
		// Hours show without padding, e.g. begin 22 and end 8 give "22:00-8:00"; the same format
		// is repeated in both dialog buttons.
		noMsgTime.setText(noMsgBeginTime + ":00" + "-" + noMsgEndTime + ":00");
	}
	
	/**
	 * 初始化免打扰时间选择
	 */
	private void alertNoMsgNotityDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		// Reuses the age-choose dialog layout; its min_age and max_age wheels serve as the begin
		// and end hour.
		LinearLayout ageChooseDialogView = (LinearLayout) inflater.inflate(R.layout.activity_shake_filter_age_choose_dialog_layout, null); 
		initAgeChooseView(ageChooseDialogView);
		builder.setView(ageChooseDialogView);  
		noMsgNotifydialog = builder.show();  
	}
	
	private void initAgeChooseView(LinearLayout ageChooseDialogView) {
		beginTimeWheel = (WheelView) ageChooseDialogView.findViewById(R.id.min_age);
		// The adapter is built with bounds 1 and 24.
		beginTimeWheel.setViewAdapter(new NotifyTimeWheelAdapter(this,1, 24));

		endTimeWheel = (WheelView) ageChooseDialogView.findViewById(R.id.max_age);
		endTimeWheel.setViewAdapter(new NotifyTimeWheelAdapter(this,1, 24));
		
		// A stored begin hour of 22 selects item 21.
		beginTimeWheel.setCurrentItem(noMsgBeginTime-1);
		endTimeWheel.setCurrentItem(noMsgEndTime-1);

		Button confirmBtn = (Button) ageChooseDialogView.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Confirm changes only the fields and the label; the hours reach preferences only
				// after a successful submit or query.
				noMsgBeginTime = beginTimeWheel.getCurrentItem() + 1;
				noMsgEndTime = endTimeWheel.getCurrentItem() + 1;
				
				noMsgTime.setText(noMsgBeginTime + ":00" + "-" + noMsgEndTime + ":00");
				
				noMsgNotifydialog.cancel();
			}
		});
		
		Button cancelBtn = (Button) ageChooseDialogView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel redraws the label from the unchanged fields, so any wheel movement is
				// discarded.
				noMsgTime.setText(noMsgBeginTime + ":00" + "-" + noMsgEndTime + ":00");
				noMsgNotifydialog.cancel();
			}
		});
	}
	
	/**
	 *  查询用户通知设置接口（F00.00.01.36）
	 */
	private void queryNotifySet() {
		// The query carries no body; QueryNotifyRequestWrapDelegateAImpl handles the answer.
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, "F00.00.01.36", null,
				R.string.progress_dialog_tip_type6, new QueryNotifyRequestWrapDelegateAImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	/**
	 * 提交用户通知设置接口（F00.00.01.35）
	 */
	private void submitNotifySet(){
		// Each flag is sent as "1" for on and "0" for off.
		String message = "1";
		
		chatNotifyIsOpen = msgNotificationShowOpenState.isChecked();
		if(!chatNotifyIsOpen){
			message = "0";
		}else{
			message = "1";
		}
		
		String shake ="0";
		
		isShakeOpen = msgNotificationShakeOpenState.isChecked();
		if(isShakeOpen){
			shake = "1";
		}else{
			shake = "0";
		}
		
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("message", message);
		bodyMap.put("shake", shake);
		// Hours go as decimal strings, e.g. 22 becomes "22".
		bodyMap.put("btime", String.valueOf(noMsgBeginTime));
		bodyMap.put("etime", String.valueOf(noMsgEndTime));
		
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, "F00.00.01.35", bodyMap,
				R.string.progress_dialog_tip_type2, new SubmitQuerySetRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	/**
	 * 提交用户通知设置接口响应
	 */
	private class SubmitQuerySetRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// Only the hours are stored here because the checkbox listeners have already written
			// both flags.
			prefUtil.setSpNoNotificationBeginTime(noMsgBeginTime);
			prefUtil.setSpNoNotificationEndTime(noMsgEndTime);
			// The screen closes only after the server accepts the submit.
			MsgNotificationSetActivity.this.finish();
		}
	}
	
	
	/**
	 * 查询用户通知设置接口响应
	 */
	private class QueryNotifyRequestWrapDelegateAImpl extends CommonRequestWrapDelegateAbstractImpl{
		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			
			// The cast relies on this request type answering with a MsgNotificationSetBody; a null
			// body leaves the screen as it is.
			MsgNotificationSetVo mnsv = ((MsgNotificationSetBody)resultBody).getBody();
			
			if(mnsv != null){
				String msgOpen = mnsv.getMessage();
				String msgShakeOpen = mnsv.getShake();
				String msgBTime = mnsv.getBtime();
				String msgETime = mnsv.getEtime();
				
				// The two flags read differently: message counts as on for anything but "0",
				// including null, while shake counts as on only for "1".
				if("0".equals(msgOpen)){
					chatNotifyIsOpen = false;
				}else{
					chatNotifyIsOpen = true;
				}
				msgNotificationShowOpenState.setChecked(chatNotifyIsOpen);
				
				if("1".equals(msgShakeOpen)){
					isShakeOpen = true;
				}else{
					isShakeOpen = false;
				}
				msgNotificationShakeOpenState.setChecked(isShakeOpen);
				
				// A null or non-numeric hour throws, and the catch keeps the earlier value, from
				// preferences or the dialog.
				try {
					noMsgBeginTime = Integer.parseInt(msgBTime);
				} catch (Exception e) {
				}
				
				try {
					noMsgEndTime = Integer.parseInt(msgETime);
				} catch (Exception e) {
				}
				
				// Writing the server values back keeps local preferences matching the server.
				prefUtil.setSpChatNotificationOpen(chatNotifyIsOpen);
				
				prefUtil.setSpChatNotificationShakeOpen(isShakeOpen);
				
				prefUtil.setSpNoNotificationBeginTime(noMsgBeginTime);
				
				prefUtil.setSpNoNotificationEndTime(noMsgEndTime);
				
				// Redraws the hour label; the checkboxes were already set above.
				initView();
			}
		}
	}

}
