/*
 * Shows the user's notifications as a paged, swipeable list and lets the user mark one notice
 * read, mark all read or delete one, each by posting a request to the server. The overrides hand
 * the base list activity the list request type, a page size of 15 and the backing list
 * relatedNoticieList, and initCustomCovertView binds each row from that list. Every action first
 * sets the shared type field and then calls handleNotification, which copies the type into the
 * request body. The locally stored unread count is kept in step: it is decremented when one unread
 * notice is opened and set to zero when a mark-all-read request succeeds.
 */
package com.fendetra.shaking.activity.myself;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.SwipeListBaseActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.global.InterfaceUrlDefine;
import com.fendetra.shaking.utils.DateUtil;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.notice.WhisperNoticeVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NoticeCenterActivity extends SwipeListBaseActivity{
	/**
	 * Action code sent to the server: "1" marks one notice read, "2" deletes one and "3" marks all
	 * read. handleNotification reads it, so it must be set just before each call.
	 */
	private String type;//类型

	/**
	 * Backing list for the rows. getViewListData returns this same instance, so the delete
	 * handler's removal through it changes the shown data.
	 */
	private ArrayList<WhisperNoticeVo> relatedNoticieList = new ArrayList<WhisperNoticeVo>();
	
	/**
	 * Built once and reused for every row's avatar and whisper thumbnail.
	 */
	private DisplayImageOptions userPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
	private DisplayImageOptions whisperSmallPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.theme_default_small_bg);//小细语图片(默认)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// containerView is assigned before loadListData, because addCustomListViewToContainer puts
		// the list view into it.
		containerView = (LinearLayout)findViewById(R.id.container);
		initTopBar();
		loadListData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notice_center;
	}
	

	@Override
	protected String getViewTitle() {
		return getResources().getString(R.string.activity_notice_center_left_title);
	}
	
	/**
	 * 初始化顶部
	 */
	private void initTopBar() {
		ImageButton backBtn = (ImageButton)findViewById(R.id.btn_back);
		TextView readAllBtn = (TextView)findViewById(R.id.tv_all_read);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		readAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mark-all-read only contacts the server when the stored unread count is above
				// zero; otherwise a toast is shown and no request is sent.
				int notice = prefUtil.getSpUserRecevierNoticeNum();
				if(notice > 0){	
					//设置type
					setType("3");
					// A null id leaves only "type" in the body, because handleNotification adds
					// "id" only when it is non-empty.
					handleNotification(null);
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.activity_notice_center_no_unread), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}



	/**
	 * Posts a body of type plus an optional id. The answer goes to
	 * HandleNoticeRequestWrapDelegateImpl, and the caller has usually already changed the list
	 * locally.
	 */
	private void handleNotification(String noticeId) {
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		//处理信息包括 已读 删除 全部已读三种
		
		bodyMap.put("type", getType());
		if(!StringUtil.isEmpty(noticeId)){
			bodyMap.put("id", noticeId);
		}
		
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context, InterfaceUrlDefine.F_SERVER_HIDDLE_NOTIFICATIONCENTER_TYPE, bodyMap, new HandleNoticeRequestWrapDelegateImpl());
		commonRequestWrap.postCommonRequest();
	}
	
	/**
	 * Success only matters for type "3". Read and delete already changed the list before the
	 * request was sent.
	 */
	private class HandleNoticeRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{
		// The type of this request, as a later tap sets the screen's type before this one answers.
		private final String type = getType();

		@Override
		public void requestSuccess(CommonResultBody resultBody) {
			// After mark-all-read succeeds, the stored count becomes 0 and every loaded notice
			// gets status "2", so rows redraw in the read colour. An empty list skips the redraw.
			if("3".equals(type)){
				//标识所有接收到的评论列表为已被查看
				prefUtil.setSpUserRecevierNoticeNum(0);
				if(relatedNoticieList != null && relatedNoticieList.size() > 0){
					for(WhisperNoticeVo vo :relatedNoticieList){
						vo.setStatus("2");
					}
					
					updateListView();
				}
			}
		}
	}

	@Override
	public void addCustomListViewToContainer(View listView) {
		// Clearing the container first means a repeated call replaces the list view instead of
		// stacking a second one.
		containerView.removeAllViews();
		containerView.addView(listView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View getCustomCovertView(int position) {
		return inflater.inflate(R.layout.activity_notice_center_listview_item, null);
	}

	@Override
	public void initCustomCovertView(View convertView,final int position) {
		LinearLayout frontView = (LinearLayout)convertView.findViewById(R.id.main_item);
		ImageView userPhoto = (ImageView)convertView.findViewById(R.id.user_photo);
		TextView userName = (TextView)convertView.findViewById(R.id.user_name);
		TextView commentTime = (TextView)convertView.findViewById(R.id.comment_time);
		TextView commentType = (TextView)convertView.findViewById(R.id.comment_type);
		ImageView whisperPhoto = (ImageView)convertView.findViewById(R.id.whisper_photo);
		
		// Status "1" draws the texts in black; any other status, including null, uses the read
		// colour.
		final WhisperNoticeVo vo = relatedNoticieList.get(position);
		// 1为未读 2为已读
		int color = Color.BLACK;
		if("1".equals(vo.getStatus())){
			color = Color.BLACK;
		}else{
			color = getResources().getColor(R.color.config_not_bond_text_color);
		}
		
		userName.setTextColor(color);
		commentTime.setTextColor(color);
		commentType.setTextColor(color);
		
		userName.setText(vo.getNickname());
		
		// createtime must match "yyyy-MM-dd HH:mm:ss". If parsing fails, only the stack trace is
		// printed and the time text is left as it was.
		if(!StringUtil.isEmpty(vo.getCreatetime())){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date commentDate = sdf.parse(vo.getCreatetime());
				commentTime.setText(DateUtil.formatGameDiscussDate(commentDate));
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
		
		
		// 6 评论 7 赞 9 回复评论 10分享
		if(Global.SHAKE_NOTIFICATION_TYPE_FRIEND_COMMENTED.equals(vo.getType()) || Global.SHAKE_NOTIFICATION_TYPE_FRIEND_COMMENTED_REPLY.equals(vo.getType())){
			// Comment and reply notices show their own content, likes show a fixed string, and any
			// type not listed leaves commentType unchanged.
			commentType.setText(vo.getContent()); 
		}else if(Global.SHAKE_NOTIFICATION_TYPE_FRIEND_LIKEED.equals(vo.getType())){
			commentType.setText(getString(R.string.activity_notice_center_praise_your_yoyo)); 
		}else if(Global.SHAKE_NOTIFICATION_TYPE_FRIEND_SHARED.equals(vo.getType())){
			// The share count goes before a fixed suffix; for example, nums 3 gives "3" followed
			// by that text.
			commentType.setText(new StringBuilder(String.valueOf(vo.getNums())).append(getString(R.string.activity_notice_center_share_your_yoyo_people)).toString()); 
		}
		
		// Images are requested only for non-empty URLs; otherwise the views keep what they already
		// show.
		if(!StringUtil.isEmpty(vo.getHead())){
			ImageLoader.getInstance().displayImage(vo.getHead(), userPhoto, userPhotoOptions);
		}
		
		if(!StringUtil.isEmpty(vo.getPurl())){
			ImageLoader.getInstance().displayImage(vo.getPurl(), whisperPhoto, whisperSmallPhotoOptions);
		}
			
		
		userPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginUserId = prefUtil.getSpUserAccessId();
				// Tapping your own avatar does nothing. Any other user opens the profile screen
				// with the poster's id as the "userId" extra.
				if(!loginUserId.equals(vo.getUserid())){
					Intent userDetailIntent = new Intent();
					userDetailIntent.putExtra("userId", vo.getUserid());
					userDetailIntent.setClass(getApplicationContext(), OtherUserProfileFragmentActivity.class);
					startActivity(userDetailIntent);
				}
			}
		});
		
		//点击跳转到细语详情页面
		frontView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only unread rows go to the server. The row is marked read and redrawn without
				// waiting for the answer, and the stored count drops by one but never below zero.
				// The detail screen opens whether or not the notice was unread.
				if("1".equals(vo.getStatus())){
					//只有未读信息才需要跟服务器交互
					setType("1");
					handleNotification(vo.getId());
					vo.setStatus("2");
					updateListView();
					//更新本地未读计数
					int notice = prefUtil.getSpUserRecevierNoticeNum();
					if(notice > 0){
						notice -- ;
						prefUtil.setSpUserRecevierNoticeNum(notice);
					}
				}
				startWhiserDetail(vo);
			}
		});
		
		Button delNotice = (Button)convertView.findViewById(R.id.notice_center_delete_btn);
		
		delNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setType("2");
				handleNotification(vo.getId());
				// Removes the row at the position captured when the row was bound. This happens
				// right after the request is sent, whatever the server answers.
				getViewListData().remove(position);
				updateListView();
				closeAllOpenItem();
			}
		});		
	}

	@Override
	public String getCustomRequestType() {
		return InterfaceUrlDefine.F_SERVER_GET_NOTIFICATIONCENTER_TYPE;
	}

	@Override
	public int getCustomRequestPageSize() {
		// Number of notices asked for per page.
		return 15;
	}

	@Override
	public List getViewListData() {
		return relatedNoticieList;
	}

	
	/**
	 * 启动细语详情
	 * @param vo
	 */
	private void startWhiserDetail(WhisperNoticeVo vo){
		// Copies the notice's whisper fields into a one-item list, so the detail screen gets
		// position 0 pointing at that only entry. The status is always sent as "1".
		WhisperHomePhotoVo wh = new WhisperHomePhotoVo();
		wh.setUserid(vo.getPuid());
		wh.setId(vo.getPid());
		wh.setUrl(vo.getPurl());
		wh.setNickname(vo.getSnickname());
		wh.setStatus("1");
		wh.setContent(vo.getWconten());
		wh.setCreatetime(vo.getCreatetime());
		wh.setOpt1(vo.getOpt1());
		wh.setOpt2(vo.getOpt2());
		wh.setOpt3(vo.getOpt3());
		wh.setMyopt1(vo.getMyopt1());
		wh.setMyopt2(vo.getMyopt2());
		wh.setMyopt3(vo.getMyopt3());

		wh.setPhoto(vo.getPhoto());
		
		
		
		ArrayList<WhisperHomePhotoVo> whList = new ArrayList<WhisperHomePhotoVo>();
		whList.add(wh);
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WhisperDetailListCommonActivity.class);
		intent.putExtra("position", 0);
		intent.putParcelableArrayListExtra("whisperList", whList);
		//评论需要自动定位到评论列表
		if(Global.SHAKE_NOTIFICATION_TYPE_FRIEND_COMMENTED.equals(vo.getType()) || Global.SHAKE_NOTIFICATION_TYPE_FRIEND_COMMENTED_REPLY.equals(vo.getType())){
			// Comment and reply notices also ask the detail screen to open on its comment list.
			intent.putExtra("isStartCommentList", true);
		}
		startActivity(intent);
	}
	
}
