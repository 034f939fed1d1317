/*
 * Shows one conversation and sends messages in it. Every refresh (on resume, on a new-message
 * broadcast, after a send) re-reads the whole conversation from DataManager and marks it read. A
 * send posts to the server first and writes the message locally only once the server accepts it;
 * the sending flag blocks a second send in the meantime. Menu actions change the friend's black or
 * report flag in memory and in the local store, and finish() hands that friend back so the caller
 * can refresh.
 */
package com.fendetra.shaking.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.base.xmpp.YoYoMessageReceiverHandle;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.softkeyboard.CommonInputBar;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.chatvo.MessageVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 聊天窗口<br>
 * 
 * Extra "chatFriend" (ChatFriendVo). The conversation comes from DataManager; a new message is
 * sent with F00.00.01.14 and stored locally on success. The top-right menu blocks
 * (F00.00.01.33), reports (F00.00.01.32) or deletes (F00.00.01.13) the friend. Leaving hands
 * "chatFriend" back with its black and report flags as they stand.
 */
public class ChatActivity extends TopBarBaseActivity implements
		CommonInputBar.CommonInputBarDelegate,
		YoYoMessageReceiverHandle.MessageArrivedListener {

	/** 两条消息相隔超过5分钟时显示时间 */
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

	/**
	 * Rows with direction 1 are the friend's and use the "from" layout. Every other direction is
	 * drawn as my own.
	 */
	private static final int ITEM_TYPE_FROM = 0;
	private static final int ITEM_TYPE_TO = 1;

	private ChatFriendVo chatFriend;
	private String myUserId;
	private String myPhotoUrl;

	private LayoutInflater inflater;
	private ListView listView;
	private MessageAdapter adapter;
	/**
	 * Backing list for the adapter. loadMessages replaces its contents in place, so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<MessageVo> messages = new ArrayList<MessageVo>();
	private CommonInputBar commonInputBar;
	private YoYoMessageReceiverHandle messageReceiverHandle;
	private PopupWindow menuWindow;
	/**
	 * True from the moment a send is posted until requestFinish runs. A send tapped in between is
	 * dropped.
	 */
	private boolean sending = false;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	private DisplayImageOptions userPhotoOptions = ImageLoadingConfig
			.generateDisplayImageOptions(R.drawable.user_default_photo);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the base class calls getViewTitle during it, and
		// getViewTitle reads chatFriend for the nickname.
		chatFriend = (ChatFriendVo) getIntent().getSerializableExtra("chatFriend");
		super.onCreate(savedInstanceState);
		// Without a friend id there is no conversation. Returning here leaves adapter and
		// messageReceiverHandle null, which is why onResume and onDestroy check them.
		if (chatFriend == null || StringUtil.isEmpty(chatFriend.getUserid())) {
			finish();
			return;
		}
		inflater = LayoutInflater.from(this);
		UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(this);
		myUserId = prefUtil.getSpUserAccessId();
		myPhotoUrl = prefUtil.getSpUserPhotoUrl();

		// next comes from the base top bar, so this layout must contain btn_next.
		next.setVisibility(View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});

		LinearLayout listContainer = (LinearLayout) findViewById(R.id.chat_listview_container);
		listView = new ListView(this);
		listView.setDivider(null);
		// Always-scroll transcript mode plus stacking from the bottom keeps the newest message in
		// view whenever the data changes.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setStackFromBottom(true);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listContainer.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout root = (LinearLayout) findViewById(R.id.chat_container);
		commonInputBar = new CommonInputBar(this, inflater, root, this);
		commonInputBar.checkKeyboardHeight();
		commonInputBar.initChatInputBar();
		commonInputBar.showChatInputBar();
		commonInputBar.setSoftInputListener(listView);

		// Registers this screen for new-message broadcasts; onDestroy unregisters it.
		messageReceiverHandle = new YoYoMessageReceiverHandle(this);
		messageReceiverHandle.registMsgArrivedReceiver(this);
		loadMessages();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.yoyo_activity_chat;
	}

	@Override
	protected String getViewTitle() {
		return chatFriend == null ? "" : chatFriend.getNickname();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks in Global that a chat screen is in front. onPause sets it back to the in-app
		// state.
		Global.SHAKE_APP_CURRENT_STATE = Global.SHAKE_APP_STATE_ON_CHATTING;
		if (adapter != null) {
			loadMessages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.SHAKE_APP_CURRENT_STATE = Global.SHAKE_APP_STATE_IN_APP;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageReceiverHandle != null) {
			messageReceiverHandle.unregistMsgArrivedReceiver(this);
		}
		// Dismisses a menu that is still open so its window does not outlive the activity.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// While the keyboard is up, the first back press only closes it; the next one leaves the
		// screen.
		if (commonInputBar != null && commonInputBar.isSoftkeyBoardShowing()) {
			commonInputBar.closeSoftInput();
			return;
		}
		super.onBackPressed();
	}

	/** 返回时把chatFriend（屏蔽、举报状态）交给打开者 */
	@Override
	public void finish() {
		// Runs on every exit path, including after a delete, so the caller always receives the
		// friend with its current black and report flags. If onCreate bailed out without a friend,
		// no result is set.
		if (chatFriend != null) {
			Intent data = new Intent();
			data.putExtra("chatFriend", chatFriend);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	public void onNewMessageArrived() {
		if (adapter != null) {
			loadMessages();
		}
	}

	/** 从本地库读出会话, 并标为已读 */
	private void loadMessages() {
		// Reads the full conversation with this friend and clears its unread state. Opening or
		// refreshing the chat therefore consumes the unread count shown on the friend list.
		DataManager dm = DataManager.getInstance(this);
		ArrayList<MessageVo> list = dm.getMessageList(chatFriend.getUserid());
		dm.setMessagesRead(chatFriend.getUserid());
		messages.clear();
		// A null list from the store is treated as an empty conversation.
		if (list != null) {
			messages.addAll(list);
		}
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			// Jumps to the last row so the newest message is visible after each reload.
			listView.setSelection(messages.size() - 1);
		}
	}

	// ------------------------- 发送 -------------------------------

	@Override
	public View getCurrentFocusView() {
		return getCurrentFocus();
	}

	@Override
	public void sendMessage(final String msgContent) {
		if (sending) {
			return;
		}
		sending = true;
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("fuid", chatFriend.getUserid());
		bodyMap.put("content", msgContent);
		CommonRequestWrap commonRequestWrap = new CommonRequestWrap(this, "F00.00.01.14",
				bodyMap, new CommonRequestWrapDelegateAbstractImpl() {
					@Override
					public void requestSuccess(CommonResultBody commonResultBody) {
						sendSuccess(msgContent);
					}

					@Override
					public void requestServerFailure() {
						Toast.makeText(ChatActivity.this, R.string.mssage_sender_msg_send_failure,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void requestFinish(android.app.ProgressDialog progressDialog) {
						super.requestFinish(progressDialog);
						// Clearing the flag here, rather than in the success or failure callback,
						// lets the next send through once this request has ended.
						sending = false;
					}
				});
		commonRequestWrap.postCommonRequest();
	}

	private void sendSuccess(String msgContent) {
		Date now = new Date();
		MessageVo mo = new MessageVo();
		mo.setContent(msgContent);
		mo.setTimestamp(now);
		mo.setRecvTime(now);
		// Direction 0 marks my own message. The adapter draws any direction other than 1 with the
		// "to" layout.
		mo.setDirection(0);
		mo.setFromId(myUserId);
		mo.setToId(chatFriend.getUserid());
		mo.setUnread(false);

		DataManager dm = DataManager.getInstance(this);
		// Stamps the friend's lastMsgTime with the same instant as the message, and saves the
		// friend before the message itself.
		chatFriend.setLastMsgTime(now);
		dm.putOrUpdateFriend(chatFriend);
		dm.putMessage(mo);

		// The input is cleared only on success. The reload that follows shows the new row and
		// marks the conversation read.
		commonInputBar.getMsgContentEdit().setText("");
		loadMessages();
	}

	@Override
	public void listViewItemClickCallBack(int listViewPosition) {
	}

	@Override
	public void initChatInputBarEnd() {
	}

	@Override
	public void setInputBoxClickListenerEnd() {
	}

	// ------------------------- 菜单: 屏蔽 / 举报 / 删除 -------------------------------

	private boolean isBlacked() {
		// The flags are strings and only "1" counts as set. Null, "0" or any other value means not
		// blocked or not reported.
		return "1".equals(chatFriend.getBlack());
	}

	private boolean isReported() {
		return "1".equals(chatFriend.getReport());
	}

	private void showMenu(View anchor) {
		// A new popup is built on each tap, so its labels reflect the current black and report
		// flags.
		View menuView = inflater.inflate(R.layout.yoyo_popup_black, null);
		TextView blackText = (TextView) menuView.findViewById(R.id.black_text_tip);
		TextView reportText = (TextView) menuView.findViewById(R.id.report_text_tip);
		blackText.setText(isBlacked() ? R.string.activity_chat_message_blacked_user
				: R.string.activity_chat_message_black_user);
		reportText.setText(isReported() ? R.string.activity_chat_message_reported_user
				: R.string.activity_chat_message_report_user);

		menuWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background lets touches outside the focusable popup dismiss it.
		menuWindow.setBackgroundDrawable(new ColorDrawable(0));
		menuWindow.setOutsideTouchable(true);

		menuView.findViewById(R.id.ll_black).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				blackAction();
			}
		});
		menuView.findViewById(R.id.ll_complain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				reportAction();
			}
		});
		menuView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				deleteAction();
			}
		});
		// Drops the menu below the top-right button, aligned to its right edge.
		menuWindow.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}

	/** 屏蔽, 已屏蔽时解除 */
	private void blackAction() {
		BlackUserWrap blackUserWrap = new BlackUserWrap(this, new BlackUserWrap.BlackUserWrapDelegate() {
			@Override
			public void sueecess() {
				// Toggles the flag only after the server call succeeds. The toast reads
				// isBlacked() again afterwards, so it shows the new state. updateFriendIfExist
				// only changes a friend already in the store.
				chatFriend.setBlack(isBlacked() ? "0" : "1");
				DataManager.getInstance(ChatActivity.this).updateFriendIfExist(chatFriend);
				Toast.makeText(ChatActivity.this, isBlacked() ? R.string.activity_chat_message_blacked_user
						: R.string.activity_chat_message_black_user, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void failed() {
			}
		});
		// Unblocking calls the server directly, while blocking goes through BlackUserWrap's dialog
		// first.
		if (isBlacked()) {
			blackUserWrap.unblackUser(chatFriend.getUserid());
		} else {
			blackUserWrap.showBlackUserDialog(chatFriend.getUserid());
		}
	}

	/** 举报, 只能举报一次 */
	private void reportAction() {
		// An already reported friend only gets a toast. The report flag is set once
		// reportUserPictureCallback runs and is never cleared on this screen.
		if (isReported()) {
			Toast.makeText(this, R.string.activity_chat_message_reported_user, Toast.LENGTH_SHORT).show();
			return;
		}
		ReportUserWrap reportUserWrap = new ReportUserWrap(this, chatFriend.getUserid(),
				new ReportUserInfoWrapBase.ReportUserPicturInterface() {
					@Override
					public void reportUserPictureCallback() {
						chatFriend.setReport("1");
						DataManager.getInstance(ChatActivity.this).updateFriendIfExist(chatFriend);
						Toast.makeText(ChatActivity.this, R.string.user_picture_report_success_dialog_tip,
								Toast.LENGTH_SHORT).show();
					}
				});
		reportUserWrap.showReportDialog();
	}

	/** 删除好友: 确认后请求, 成功时删掉本地会话并关闭窗口 */
	private void deleteAction() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.activity_chat_friend_del) + " " + chatFriend.getNickname() + "?")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFriend();
					}
				}).show();
	}

	private void deleteFriend() {
		DelChatFriendWrap delChatFriendWrap = new DelChatFriendWrap(this,
				new DelChatFriendWrap.DelChatFriendWrapDelegate() {
					@Override
					public void delFriendSuccess(String fuid, int position) {
						// On success the friend is removed from the local store by the returned
						// id, then finish() hands the friend back. A failure toasts the server's
						// text.
						DataManager.getInstance(ChatActivity.this).deleteFriend(fuid);
						finish();
					}

					@Override
					public void delFriendFailure(String resultStr) {
						Toast.makeText(ChatActivity.this, resultStr, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void delFriendFinish() {
					}
				});
		// -1 stands where the list screen passes the friend's row index. delFriendSuccess here
		// does not use the position it gets back.
		delChatFriendWrap.deleteFriend(new WrapParams(chatFriend.getUserid(), -1, 0));
	}

	// ------------------------- 消息列表 -------------------------------

	private void startFriendProfile() {
		Intent intent = new Intent(this, OtherUserProfileFragmentActivity.class);
		intent.putExtra("userId", chatFriend.getUserid());
		startActivity(intent);
	}

	private static Date getShowDate(MessageVo vo) {
		// Prefers the sent timestamp and falls back to recvTime. When both are null, no time
		// header is shown for that row.
		return vo.getTimestamp() != null ? vo.getTimestamp() : vo.getRecvTime();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two layouts, the list only recycles a row into a view of the same direction.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return messages.get(position).getDirection() == 1 ? ITEM_TYPE_FROM : ITEM_TYPE_TO;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows cannot be selected or clicked; only the friend's avatar reacts to taps.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageVo vo = messages.get(position);
			boolean fromFriend = getItemViewType(position) == ITEM_TYPE_FROM;
			if (convertView == null) {
				convertView = inflater.inflate(fromFriend ? R.layout.activity_chat_listview_item_msg_from
						: R.layout.activity_chat_listview_item_msg_to, parent, false);
			}
			TextView timeText = (TextView) convertView.findViewById(R.id.chat_listview_item_msg_time);
			ImageView userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
			TextView content = (TextView) convertView.findViewById(R.id.msg_content);

			Date date = getShowDate(vo);
			Date prevDate = position > 0 ? getShowDate(messages.get(position - 1)) : null;
			// A time header appears on the first message and whenever the gap to the previous one
			// exceeds five minutes. For example, previous at 10:00 and this at 10:06 is a 6-minute
			// gap, so it is shown; 10:04 is 4 minutes, so it is hidden.
			if (date != null && (prevDate == null || date.getTime() - prevDate.getTime() > SHOW_TIME_INTERVAL)) {
				timeText.setText(timeFormat.format(date));
				timeText.setVisibility(View.VISIBLE);
			} else {
				timeText.setVisibility(View.GONE);
			}

			// The content goes through the input bar's getReceivedStr before it is displayed.
			content.setText(commonInputBar.getReceivedStr(vo.getContent()));

			String photoUrl;
			if (fromFriend) {
				// Prefers avatarUrl and falls back to photo, the same order the friend list uses.
				photoUrl = !StringUtil.isEmpty(chatFriend.getAvatarUrl()) ? chatFriend.getAvatarUrl()
						: chatFriend.getPhoto();
				userPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startFriendProfile();
					}
				});
			} else {
				photoUrl = myPhotoUrl;
			}
			// Resetting to the default first keeps a recycled row from showing another user's
			// photo while the new one loads, or when the url is empty.
			userPhoto.setImageResource(R.drawable.user_default_photo);
			if (!StringUtil.isEmpty(photoUrl)) {
				ImageLoader.getInstance().displayImage(photoUrl, userPhoto, userPhotoOptions);
			}
			return convertView;
		}
	}
}
