/*
 * Lists chat friends in one of two modes, chosen by the unfocus extra. Main mode shows followed
 * friends plus a summary row for the rest; unfocus mode shows only friends not followed. On create
 * it fetches one page of up to 200 friends and writes them into DataManager. refreshList always
 * rebuilds the rows from DataManager: on resume, on a new-message broadcast, after the server
 * merge, after a delete and when a started screen returns. In main mode the top-right button
 * toggles whether others can chat with me.
 */
package com.fendetra.shaking.activity.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.base.xmpp.YoYoMessageReceiverHandle;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserChatRefuseUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.softkeyboard.CommonInputBar;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.chatvo.MessageVo;
import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidwhipserpublish.base.loopj.RequestPostJsonWrap;
import com.loopj.android.http.handler.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天好友列表<br>
 * 
 * The people I chat with: the server list (F00.00.01.11) is merged into DataManager, and the list
 * shows them from DataManager with the last message and the unread count, newest first. The
 * people I follow are listed here; the ones I do not follow sit behind a first row (with a red dot
 * while it holds unread messages), which opens this screen again with the extra "unfocus". A tap
 * opens the chat, a long press offers to delete the friend (F00.00.01.13). The top-right button
 * opens or closes my chat (F00.00.01.101).
 */
public class ChatFriendFocusActivity extends TopBarBaseActivity implements
		YoYoMessageReceiverHandle.MessageArrivedListener,
		UserChatRefuseUtil.UserChatRefuseUtilDelegate {

	/**
	 * Intent extra key; when true, the screen lists only friends that are not followed.
	 */
	public static final String EXTRA_UNFOCUS = "unfocus";
	private static final int REQUEST_CHAT = 1;
	/**
	 * Only the first page is requested, so at most this many friends come from the server per
	 * visit.
	 */
	private static final int LOAD_PAGE_SIZE = 200;

	private static final int ITEM_TYPE_UNFOCUS = 0;
	private static final int ITEM_TYPE_FRIEND = 1;

	/** true: 未关注的人的消息 */
	private boolean unfocusMode;
	private LayoutInflater inflater;
	private UserInfoPreUtil prefUtil;
	private ListView listView;
	private TextView emptyText;
	private FriendAdapter adapter;
	private CommonInputBar emojiConverter;
	private YoYoMessageReceiverHandle messageReceiverHandle;
	private UserChatRefuseUtil userChatRefuseUtil;

	private ArrayList<ChatFriendVo> friends = new ArrayList<ChatFriendVo>();
	/**
	 * Number of unfollowed friends, counted in both modes. In main mode it decides whether the
	 * summary row exists and supplies its label.
	 */
	private int unfocusCount = 0;
	/**
	 * Red-dot flag for the summary row. It is set when any unfollowed friend has unread messages
	 * or the red-indicator pref is "1".
	 */
	private boolean unfocusUnread = false;
	private AlertDialog deleteDialog;

	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private DisplayImageOptions userPhotoOptions = ImageLoadingConfig
			.generateDisplayImageOptions(R.drawable.user_default_photo);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the base class calls getViewTitle during it, and the
		// title depends on the mode.
		unfocusMode = getIntent().getBooleanExtra(EXTRA_UNFOCUS, false);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		prefUtil = UserInfoPreUtil.getInstance(this);

		LinearLayout container = (LinearLayout) findViewById(R.id.user_chat_friends_container);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText(unfocusMode ? R.string.activity_chat_friend_unfocus_no_contact
				: R.string.fragment_message_no_chat_friend);
		// Built with a null delegate only to reuse getReceivedStr when showing the last message.
		emojiConverter = new CommonInputBar(this, inflater, container, null);

		listView = new ListView(this);
		adapter = new FriendAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The summary row's item is null, so a long press on it is not consumed and offers
				// no delete.
				Object item = adapter.getItem(position);
				if (item instanceof ChatFriendVo) {
					showDeleteDialog((ChatFriendVo) item);
					return true;
				}
				return false;
			}
		});
		container.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The chat switch is wired only in main mode. userChatRefuseUtil stays null in unfocus
		// mode and is used only from the dialog set up here.
		if (!unfocusMode) {
			userChatRefuseUtil = new UserChatRefuseUtil(this, this);
			next.setVisibility(View.VISIBLE);
			updateChatSwitchIcon();
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChatSwitchDialog();
				}
			});
		}

		messageReceiverHandle = new YoYoMessageReceiverHandle(this);
		messageReceiverHandle.registMsgArrivedReceiver(this);
		loadFriendsFromServer();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_message;
	}

	@Override
	protected String getViewTitle() {
		return getString(unfocusMode ? R.string.activity_chat_friend_unfocus_view_title
				: R.string.fragment_message_view_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds from the local store whenever the screen comes back, picking up read state and
		// new messages.
		refreshList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageReceiverHandle.unregistMsgArrivedReceiver(this);
	}

	@Override
	public void onNewMessageArrived() {
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both ChatActivity and the unfocus screen are started with REQUEST_CHAT, so returning
		// from either reloads the list. The returned data is not read.
		if (requestCode == REQUEST_CHAT) {
			refreshList();
		}
	}

	// ------------------------- 数据 -------------------------------

	/** 服务器上的好友列表并入本地库 */
	private void loadFriendsFromServer() {
		String token = prefUtil.getSpUserAccessToken();
		StringEntity entity = RequestPostJsonWrap.generateCommonPostEntity(this, "F00.00.01.11",
				token, 1, LOAD_PAGE_SIZE, 0, null);
		// A null entity means the request could not be built. The list then shows only what is
		// already stored.
		if (entity == null) {
			return;
		}
		RequestClient.post(this, entity, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ResponseBodyBase body = null;
				try {
					// Parse errors are caught, so a malformed reply ends like a failed one.
					body = InterfaceResultParser.getResponseBodyFromJson("F00.00.01.11", responseString);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// Only a header result of "1" counts as success.
				if (body == null || body.getHeader() == null || !"1".equals(body.getHeader().getResult())) {
					return;
				}
				List list = body.getList();
				if (list != null) {
					DataManager dm = DataManager.getInstance(ChatFriendFocusActivity.this);
					for (Object o : list) {
						if (o instanceof ChatFriendVo) {
							ChatFriendVo friend = (ChatFriendVo) o;
							// Copies photo into avatarUrl when it is empty, so every stored friend
							// from the server carries an avatar url.
							if (StringUtil.isEmpty(friend.getAvatarUrl())) {
								friend.setAvatarUrl(friend.getPhoto());
							}
							dm.putOrUpdateFriend(friend);
						}
					}
				}
				// Runs after the merge so the rows show the server data.
				refreshList();
			}
		});
	}

	private static boolean isUnfocus(ChatFriendVo vo) {
		// A friend counts as not followed when level is empty or "0"; any other level is followed.
		return StringUtil.isEmpty(vo.getLevel()) || "0".equals(vo.getLevel());
	}

	/** 从本地库重建列表 */
	private void refreshList() {
		DataManager dm = DataManager.getInstance(this);
		ArrayList<ChatFriendVo> all = dm.getChatFriendList();
		friends.clear();
		unfocusCount = 0;
		// The counters are reset on each rebuild so they reflect only the current store.
		unfocusUnread = false;
		if (all != null) {
			for (ChatFriendVo vo : all) {
				if (isUnfocus(vo)) {
					unfocusCount++;
					if (dm.getUnreadMsgCount(vo.getUserid()) > 0) {
						unfocusUnread = true;
					}
				}
				// Keeps friends whose followed state matches the mode. Example: A has level "1", B
				// has "0" with 2 unread, and C has no level. Main mode lists A under a summary row
				// counting 2 with a red dot; unfocus mode lists B and C.
				if (isUnfocus(vo) == unfocusMode) {
					friends.add(vo);
				}
			}
		}
		// The red-indicator pref forces the dot even without unread messages. Tapping the summary
		// row sets the pref back to "0".
		if ("1".equals(prefUtil.getShowRedIndicator())) {
			unfocusUnread = true;
		}
		adapter.notifyDataSetChanged();
		// getCount includes the summary row, so the empty text appears only when there are no rows
		// at all.
		boolean empty = adapter.getCount() == 0;
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	private boolean hasUnfocusRow() {
		// The summary row appears only in main mode, and only when at least one unfollowed friend
		// exists.
		return !unfocusMode && unfocusCount > 0;
	}

	private void onRowClick(int position) {
		// A null item is the summary row.
		Object item = adapter.getItem(position);
		if (item instanceof ChatFriendVo) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatFriend", (ChatFriendVo) item);
			// Started for a result so the list reloads on return with any read state or flag
			// changes made in the chat.
			startActivityForResult(intent, REQUEST_CHAT);
		} else {
			prefUtil.setSpShowRedIndicator("0");
			Intent intent = new Intent(this, ChatFriendFocusActivity.class);
			intent.putExtra(EXTRA_UNFOCUS, true);
			startActivityForResult(intent, REQUEST_CHAT);
		}
	}

	// ------------------------- 删除好友 -------------------------------

	private void showDeleteDialog(final ChatFriendVo vo) {
		View view = inflater.inflate(R.layout.yoyo_delete_friend, null);
		deleteDialog = new AlertDialog.Builder(this).create();
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				deleteFriend(vo);
			}
		});
		deleteDialog.setCanceledOnTouchOutside(true);
		deleteDialog.show();
		// Gravity and the custom view are applied after show(), because AlertDialog installs its
		// own layout when first shown. The view is stretched to the Global.SCREEN_WIDTH set at app
		// start.
		deleteDialog.getWindow().setGravity(Gravity.BOTTOM);
		deleteDialog.getWindow().setContentView(view, new ViewGroup.LayoutParams(Global.SCREEN_WIDTH,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void deleteFriend(ChatFriendVo vo) {
		DelChatFriendWrap delChatFriendWrap = new DelChatFriendWrap(this,
				new DelChatFriendWrap.DelChatFriendWrapDelegate() {
					@Override
					public void delFriendSuccess(String fuid, int position) {
						// Removes the friend from the local store by the returned id and rebuilds
						// the list. The position passed back is not used.
						DataManager.getInstance(ChatFriendFocusActivity.this).deleteFriend(fuid);
						refreshList();
					}

					@Override
					public void delFriendFailure(String resultStr) {
						Toast.makeText(ChatFriendFocusActivity.this, R.string.activity_chat_friend_del_failed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void delFriendFinish() {
					}
				});
		// Passes the friend's index in the filtered list. This is one less than the adapter
		// position when the summary row is shown.
		delChatFriendWrap.deleteFriend(new WrapParams(vo.getUserid(), friends.indexOf(vo), 0));
	}

	// ------------------------- 开关聊天 -------------------------------

	/** pref user_chat_refuse "0" = 关闭了聊天 */
	private boolean isChatOpen() {
		// Any value other than "0", including an unset pref, counts as open.
		return !"0".equals(prefUtil.getSpUserChatRefuseStatus());
	}

	private void updateChatSwitchIcon() {
		next.setImageResource(isChatOpen() ? R.drawable.activity_chat_friend_focus_open_chat_indicator
				: R.drawable.activity_chat_friend_focus_close_chat_indicator);
	}

	private void showChatSwitchDialog() {
		// The state is captured when the dialog opens. Confirming sends "0" to close chat or "1"
		// to open it.
		final boolean open = isChatOpen();
		new AlertDialog.Builder(this)
				.setMessage(open ? R.string.activity_chat_friend_focus_close_chat_tip
						: R.string.activity_chat_friend_focus_open_chat_tip)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						userChatRefuseUtil.setRefuseChatStatus(open ? "0" : "1");
					}
				}).show();
	}

	@Override
	public void setChatResuseStatusFinish() {
	}

	@Override
	public void setChatResuseStatusCallback(String refuse) {
		// The pref and icon change only when the util reports the new status back.
		prefUtil.setSpUserChatRefuseStatus(refuse);
		updateChatSwitchIcon();
	}

	// ------------------------- 列表 -------------------------------

	private String formatMsgTime(Date date) {
		if (date == null) {
			return "";
		}
		String day = dayFormat.format(date);
		// On the same calendar day as now, only the time is shown; otherwise only the date. A
		// message at 09:15 today shows "09:15", and one from an earlier day shows its yyyy-MM-dd
		// date.
		return day.equals(dayFormat.format(new Date())) ? timeFormat.format(date) : day;
	}

	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one row for the summary when hasUnfocusRow holds.
			return friends.size() + (hasUnfocusRow() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (hasUnfocusRow()) {
				if (position == 0) {
					return null;
				}
				// Shifts past the summary row: while it is shown, position 3 maps to friends index
				// 2.
				position--;
			}
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the summary row only while it is shown. The separate view type keeps
			// its layout from being recycled into friend rows.
			return hasUnfocusRow() && position == 0 ? ITEM_TYPE_UNFOCUS : ITEM_TYPE_FRIEND;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == ITEM_TYPE_UNFOCUS) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.activity_chat_listview_item_unfocus, parent, false);
				}
				TextView info = (TextView) convertView.findViewById(R.id.chat_friend_info);
				info.setText(getString(R.string.activity_chat_friend_unfocus) + " (" + unfocusCount + ")");
				// The label ends with the unfollowed count in brackets, for example " (2)" for two
				// friends.
				convertView.findViewById(R.id.chat_unfocus_friend_unread_msg_indicator)
						.setVisibility(unfocusUnread ? View.VISIBLE : View.GONE);
				return convertView;
			}

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_message_listview_item, parent, false);
			}
			ChatFriendVo vo = (ChatFriendVo) getItem(position);
			DataManager dm = DataManager.getInstance(ChatFriendFocusActivity.this);

			ImageView userPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
			TextView unreadCount = (TextView) convertView.findViewById(R.id.chat_friend_unread_msg_count);
			TextView nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
			View sexIndicator = convertView.findViewById(R.id.chat_friend_sex_indicator);
			TextView age = (TextView) convertView.findViewById(R.id.chat_friend_age);
			TextView lastTime = (TextView) convertView.findViewById(R.id.chat_friend_last_visit_time);
			TextView lastContent = (TextView) convertView.findViewById(R.id.chat_friend_last_msg_content);

			// Prefers avatarUrl over photo, and resets to the default image first so a recycled
			// row never keeps another user's picture.
			String url = !StringUtil.isEmpty(vo.getAvatarUrl()) ? vo.getAvatarUrl() : vo.getPhoto();
			userPhoto.setImageResource(R.drawable.user_default_photo);
			if (!StringUtil.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, userPhoto, userPhotoOptions);
			}

			int unread = dm.getUnreadMsgCount(vo.getUserid());
			if (unread > 0) {
				// Counts above 99 are capped: 120 shows "99+", while 5 shows "5".
				unreadCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
				unreadCount.setVisibility(View.VISIBLE);
			} else {
				unreadCount.setVisibility(View.GONE);
			}

			nickname.setText(vo.getNickname());
			// Sex "2" picks the male drawable and "1" the woman drawable. Other values leave the
			// background as it is.
			if ("2".equals(vo.getSex())) {
				sexIndicator.setBackgroundResource(R.drawable.yoyo_male_photo);
			} else if ("1".equals(vo.getSex())) {
				sexIndicator.setBackgroundResource(R.drawable.yoyo_woman_photo);
			}
			age.setText(vo.getAge());

			MessageVo last = dm.getLastMessage(vo.getUserid());
			if (last != null) {
				// Prefers the timestamp over recvTime, as the chat screen does.
				lastTime.setText(formatMsgTime(last.getTimestamp() != null ? last.getTimestamp()
						: last.getRecvTime()));
				lastContent.setText(emojiConverter.getReceivedStr(last.getContent()));
			} else {
				// With no stored message, shows the friend's lastMsgTime and the city line in
				// place of message content.
				lastTime.setText(formatMsgTime(vo.getLastMsgTime()));
				lastContent.setText(UserInfoTrasformUtil.getUserBelongCity(vo.getCity_1(), vo.getCity_2(),
						getApplicationContext()));
			}
			return convertView;
		}
	}
}
