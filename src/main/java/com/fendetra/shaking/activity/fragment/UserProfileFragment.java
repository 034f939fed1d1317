/*
 * Shows the signed-in user's own profile as a list whose header holds the photo, name, sex, city,
 * signature, notice and unread-message badges and recent visitor avatars, while the list data and
 * adapter come from the inherited base class. onActivityCreated builds the header, prepares the
 * photo-upload helper and its progress dialog, registers a receiver for the "yoyo.refresh.whisper"
 * broadcast, and starts the list and visitor loads. Header taps open editing screens with request
 * codes, and onActivityResult sends each result back into a partial header refresh. Photo-picking
 * results go to the upload helper instead. On later resumes, and when the fragment is shown again,
 * a preference flag decides whether the header, visitors and list are rebuilt.
 */
package com.fendetra.shaking.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.chat.ChatFriendFocusActivity;
import com.fendetra.shaking.activity.myself.MyDetailInfoActivity;
import com.fendetra.shaking.activity.myself.MySelfPersonalNameComplementActivity;
import com.fendetra.shaking.activity.myself.MyselfSignatureSubmitActivity;
import com.fendetra.shaking.activity.myself.NoticeCenterActivity;
import com.fendetra.shaking.activity.myself.VisitPersonListActivity;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.base.xmpp.YoYoMessageReceiverHandle;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UploadUserPhotoBaseUtil;
import com.fendetra.shaking.utils.UploadUserPhotoUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.fendetra.shaking.vo.VisitPersonListVo;
import com.fendetra.shaking.vo.VisitPersonVo;
import com.fendetra.shaking.vo.body.VisitPersonBody;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.fendetra.shaking.widget.CircleImageView;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.garrilix.androidwhipserpublish.base.loopj.RequestPostJsonWrap;
import com.loopj.android.http.handler.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class UserProfileFragment extends UserProfileBaseFragment implements YoYoMessageReceiverHandle.MessageArrivedListener {
	/**
	 * Lets the first onResume skip the refresh, since onActivityCreated has just loaded
	 * everything. After that first call it stays false for the life of the instance.
	 */
	private boolean isFirstTime = true;

	/**
	 * onActivityResult tests the upload helper's codes and REQUEST_SCAN_WHISPER_PHOTO before
	 * these, so a clash with any of them would send the result to the wrong branch.
	 */
	private static final int REQUEST_EDIT_SIGNATURE = 5;
	private static final int REQUEST_EDIT_USER_INFO = 6;
	private static final int REQUEST_EDIT_NAME = 7;

	private ProgressDialog progressDialog;
	private WhisperRefreshBroadcastReceiver whisperRefreshReceiver;
	private UploadUserPhotoUtil uploadUserPhotoUtil;
	/**
	 * Set on the header photo so uploadPhotoSuccess can find it again through findViewWithTag on
	 * the list, without holding a view reference.
	 */
	private static final String userPhotoTag = "user_photo";
	private YoYoMessageReceiverHandle yoYoMessageReceiverHandle;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so onNewMessageArrived only fires between resume
		// and pause.
		yoYoMessageReceiverHandle.registMsgArrivedReceiver(context);// 注册广播

		if (!isFirstTime) {
			// 更新消息
			updateMsgLabel();
			updateMyselfView();
		} else {
			// Flips the flag to false, so every later resume refreshes the badges and checks the
			// update flag.
			isFirstTime = !isFirstTime;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Showing a hidden fragment does not pass through onResume, so the same conditional
		// refresh is repeated here.
		if (!hidden) {
			updateMyselfView();
		}
	}

	/**
	 * This can be reached from both onResume and onHiddenChanged. The work runs only when the user
	 * is logged in and the preference flag is set.
	 */
	private synchronized void updateMyselfView() {
		if (prefUtil.isLogin() && prefUtil.isNeedUpdateMyselfView()) {
			System.out.println("\r\n\r\n UserProfileFragment update myself view..........");

			// 先设置未更新状态
			prefUtil.disableUpdateMyselfView();

			// Re-read before the header and data reload, so they use the id currently stored in
			// preferences.
			userId = prefUtil.getSpUserAccessId();
			// 单独更新头部信息
			initListHeadView();

			// 加载来访用户
			loadVisitPerson();

			// 重新刷新数据
			reFreshingListData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume, so the receiver is never left registered while
		// paused.
		yoYoMessageReceiverHandle.unregistMsgArrivedReceiver(context);// 取消广播
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The receiver is created in onActivityCreated, so it is still null if the view is
		// destroyed before that step ran.
		if (whisperRefreshReceiver != null) {
			context.unregisterReceiver(whisperRefreshReceiver);
		}
	}

	@Override
	public void onNewMessageArrived() {
		updateMsgLabel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the profile as the user's own before any view is created.
		isOwn = true;

		// 每次创建预设未更新
		prefUtil.disableUpdateMyselfView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The handler must exist before the first onResume registers it, and it reports new
		// messages back to this fragment.
		yoYoMessageReceiverHandle = new YoYoMessageReceiverHandle(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is initialised before the header, which initListHeadView obtains through
		// getListHeaderView.
		initListView();
		initListHeadView();
		userId = prefUtil.getSpUserAccessId();

		// 使用用户头像上传
		initUploadUserPhotoUtil();

		progressDialog = new ProgressDialog(context);
		// Cannot be cancelled by the user. pickPhotoSuccess shows it and uploadPhotoFinish
		// dismisses it, so it blocks the screen for the whole upload.
		progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_tip_type11));
		progressDialog.setCancelable(false);

		// 动态注册需要处理的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yoyo.refresh.whisper");
		whisperRefreshReceiver = new WhisperRefreshBroadcastReceiver();
		context.registerReceiver(whisperRefreshReceiver, intentFilter);

		// 加载微享数据
		loadListData();
		// The visitor avatars load on their own request, independent of the list data.
		loadVisitPerson();
	}

	private void initListHeadView() {
		LinearLayout headView = (LinearLayout) getListHeaderView();
		initUserProfileHeadView(headView);
	}

	@Override
	public View getUserProfileView() {
		return inflater.inflate(R.layout.activity_user_profile_view, null);
	}

	@Override
	public View getUserProfileHeadView() {
		return inflater.inflate(R.layout.activity_user_profile_head_view, null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getCustomEmptyFooterView() {
		// Sizes the empty-list view to fill the space left under the header. When the fragment is
		// not added it is returned unsized, because getResources on a detached fragment throws.
		View emptyView = inflater.inflate(R.layout.fragment_user_profile_load_empty, null);
		LinearLayout headView = (LinearLayout) getListHeaderView();
		if (UserProfileFragment.this.isAdded()) {
			// 设置listview空View的高度
			Resources re = getResources();
			DisplayMetrics metrics = re.getDisplayMetrics();
			int screenHeight = metrics.heightPixels;
			int emptyViewWidth = metrics.widthPixels;
			// This half-screen fallback is what remains if any later step fails.
			int emptyViewHeight = screenHeight / 2;// 默认设置listview空View的高度为总高度的一半

			try {

				// 计算出可用空余空间
				headView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				int headViewHeight = headView.getMeasuredHeight();

				// Reads the platform's internal status_bar_height resource id through reflection,
				// because it is not public. If the class or field is missing, an exception is
				// thrown and the catch block applies.
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object object = clazz.newInstance();
				Field field = clazz.getField("status_bar_height");
				int statusBarHeightId = Integer.parseInt(field.get(object).toString());
				// 系统检测的statusBarHeight，这个体检条的高度。
				int statusBarHeight = re.getDimensionPixelSize(statusBarHeightId);
				int bottomBarHeight = re.getDimensionPixelSize(R.dimen.activity_main_tab_height);

				// For example, with a screen of 1920 px, a header of 800, a status bar of 75 and a
				// tab bar of 150, the result is 1920 - 800 - 75 - 150 = 895 px.
				emptyViewHeight = screenHeight - headViewHeight - statusBarHeight - bottomBarHeight;

				emptyView.setLayoutParams(new AbsListView.LayoutParams(emptyViewWidth, emptyViewHeight));
			} catch (Exception e) {
				// Any failure in measuring, reflection or resource lookup falls back to the full
				// width and half the screen height.
				emptyView.setLayoutParams(new AbsListView.LayoutParams(emptyViewWidth, emptyViewHeight));
			}
		}
		return emptyView;
	}

	/***
	 * 初始化头部布局
	 * 
	 * @param viewContainer
	 */
	private void initUserProfileHeadView(LinearLayout viewContainer) {
		LinearLayout userBaseInfo = (LinearLayout) viewContainer.findViewById(R.id.user_base_info);
		LinearLayout noticeContainer = (LinearLayout) viewContainer.findViewById(R.id.user_notice_container);
		LinearLayout msgContainer = (LinearLayout) viewContainer.findViewById(R.id.user_msg_container);
		TextView userSignature = (TextView) viewContainer.findViewById(R.id.user_signature);
		LinearLayout visitLayout = (LinearLayout) viewContainer.findViewById(R.id.user_profile_visit_layout);

		userBaseInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent complete = new Intent(context, MyDetailInfoActivity.class);
				// Started for a result so that onActivityResult can redraw the photo, name, sex
				// and city when the editor reports a change.
				startActivityForResult(complete, REQUEST_EDIT_USER_INFO);
			}
		});

		viewContainer.findViewById(R.id.user_name).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent editName = new Intent(context, MySelfPersonalNameComplementActivity.class);
				// The editor receives the stored user info under the "userInfo" key, and its
				// result comes back under REQUEST_EDIT_NAME.
				editName.putExtra("userInfo", prefUtil.getSpUserInfo());
				startActivityForResult(editName, REQUEST_EDIT_NAME);
			}
		});

		noticeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NoticeCenterActivity.class);
				startActivity(intent);
			}
		});

		msgContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ChatFriendFocusActivity.class));// 所有的消息记录,使用关注列表
			}
		});

		visitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, VisitPersonListActivity.class));
			}
		});

		// The text is filled from preferences before the click listener is attached. Later changes
		// come back through REQUEST_EDIT_SIGNATURE.
		updateUserSignature(userSignature);
		userSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent updateSignatureIntent = new Intent();
				updateSignatureIntent.setClass(context, MyselfSignatureSubmitActivity.class);
				startActivityForResult(updateSignatureIntent, REQUEST_EDIT_SIGNATURE);
			}
		});

		// The header fields and badges are re-read from preferences every time the header is
		// initialised.
		updateUserPrivateInfo(viewContainer);
		updateMsgLabel();

	}

	/***
	 * 更新用户签名信息
	 * 
	 * @param userSignature
	 */
	private void updateUserSignature(TextView userSignature) {
		String signature = prefUtil.getSpUserSignature();
		// An empty signature shows a publish prompt in plain gray. Otherwise the signature itself
		// is shown in a slightly different gray.
		if (StringUtil.isEmpty(signature)) {
			userSignature.setText(getString(R.string.fragment_myself_clickto_publish_signature));
			userSignature.setTextColor(Color.GRAY);
		} else {
			userSignature.setText(signature);
			userSignature.setTextColor(Color.parseColor("#999797"));
		}
	}

	/***
	 * 更新头像、昵称、性别和位置信息
	 * 
	 * @param viewContainer
	 */
	private void updateUserPrivateInfo(LinearLayout viewContainer) {
		CircleImageView userPhoto = (CircleImageView) viewContainer.findViewById(R.id.user_photo);
		TextView userName = (TextView) viewContainer.findViewById(R.id.user_name);
		ImageView userSexIndicator = (ImageView) viewContainer.findViewById(R.id.user_sex_indicator);
		TextView userLocation = (TextView) viewContainer.findViewById(R.id.user_location);
		userPhotoUrl = prefUtil.getSpUserPhotoUrl();
		userPhoto.setTag(userPhotoTag);
		// 设置照片
		if (!StringUtil.isEmpty(userPhotoUrl)) {
			ImageLoadingConfig.displayImage(userPhotoUrl, userPhoto, R.drawable.user_default_photo);
		}

		userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The helper is created in onActivityCreated after this header, so the click
				// handler guards against it being absent.
				if (uploadUserPhotoUtil != null) {
					uploadUserPhotoUtil.showSelectDialog();
				}
			}
		});

		userName.setText(prefUtil.getSpUserName());
		// 更新性别
		String sex = prefUtil.getSpUserSex();
		// "1" selects the woman indicator and "2" the man indicator. Any other value leaves the
		// indicator image unchanged.
		if ("1".equals(sex)) {
			userSexIndicator.setImageResource(R.drawable.user_profile_head_view_woman_indicator);
		} else if ("2".equals(sex)) {
			userSexIndicator.setImageResource(R.drawable.user_profile_head_view_man_indicator);
		}

		// 设置位置信息
		String city1 = prefUtil.getSpUserCity_1();
		String city2 = prefUtil.getSpUserCity_2();
		// The unknown-location text appears only when both city values are empty. If either is
		// set, both are passed to UserInfoTrasformUtil for display.
		if (StringUtil.isEmpty(city1) && StringUtil.isEmpty(city2)) {
			userLocation.setText(getString(R.string.fragment_myself_location_unknow));
		} else {
			// 显示中文定位的
			userLocation.setText(UserInfoTrasformUtil.getUserBelongCity(city1, city2, context));
		}

	}

	/***
	 * 显示通知/消息（私信，xmpp消息）
	 */
	private void updateMsgLabel() {
		// Called on header init, on each non-first resume and for each arrived message. A count of
		// zero or less hides its badge.
		LinearLayout headView = (LinearLayout) getListHeaderView();
		TextView noticeCount = (TextView) headView.findViewById(R.id.notice_count_label);
		TextView msgCount = (TextView) headView.findViewById(R.id.msg_count_label);

		// 更新通知
		int notice_nums = prefUtil.getSpUserRecevierNoticeNum();
		if (notice_nums > 0) {
			noticeCount.setVisibility(View.VISIBLE);
			noticeCount.setText(String.valueOf(notice_nums));
		} else {
			noticeCount.setVisibility(View.GONE);
		}

		// 更新消息数量
		DataManager dm = DataManager.getInstance(context);
		// If no DataManager is returned, the message badge keeps its previous state.
		if (dm != null) {
			int totalUnreadCount = dm.getTotalUnreadMsgCount();
			if (totalUnreadCount > 0) {
				msgCount.setVisibility(View.VISIBLE);
				msgCount.setText(String.valueOf(totalUnreadCount));
			} else {
				msgCount.setVisibility(View.GONE);
			}
		}
	}

	/****
	 * Activity返回值处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 拍照、选图、裁剪的返回交给头像上传工具处理
		if (requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS || requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_CAMERA || requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FINISH) {
			// Camera, album and crop results are all handed to the upload helper unchanged,
			// including the result code.
			uploadUserPhotoUtil.onActivityResult(requestCode, resultCode, data);

			// 微享更换头像
		} else if (requestCode == REQUEST_SCAN_WHISPER_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					ArrayList<WhisperHomePhotoVo> photoList = data.getParcelableArrayListExtra("whisperList");

					if (photoList != null) {

						whisperPhotoArray.clear();
						whisperPhotoArray = null;
						whisperPhotoArray = photoList;
						getListAdapter().notifyDataSetChanged();

					} else {
						whisperPhotoArray = photoList;
						getListAdapter().notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == REQUEST_EDIT_SIGNATURE) {
			if (resultCode == Activity.RESULT_OK) {
				// The signature is redrawn from preferences only when the editor sets this flag.
				boolean isNeedUpdateSignature = data.getBooleanExtra("isNeedRefreshSignatureInfo", false);
				if (isNeedUpdateSignature) {

					TextView userSignature = (TextView) ((LinearLayout) getListHeaderView()).findViewById(R.id.user_signature);
					updateUserSignature(userSignature);
				}
			}
		} else if (requestCode == REQUEST_EDIT_NAME) {
			// The new name is taken directly from the "nickName" extra rather than re-read from
			// preferences.
			if (resultCode == Activity.RESULT_OK) {
				((TextView) ((LinearLayout) getListHeaderView()).findViewById(R.id.user_name)).setText(data.getStringExtra("nickName"));
			}
		} else if (requestCode == REQUEST_EDIT_USER_INFO) {
			if (resultCode == Activity.RESULT_OK) {
				// When this flag is set, the photo, name, sex and location are all re-read from
				// preferences.
				boolean isNeedUpdate = data.getBooleanExtra("isNeedUpdate", false);
				if (isNeedUpdate) {
					LinearLayout headView = (LinearLayout) getListHeaderView();
					updateUserPrivateInfo(headView);
				}
			}
		}
	}

	/***
	 * 图片上传工具类初始化
	 */
	private void initUploadUserPhotoUtil() {
		// 初始化头像上传请求
		if (uploadUserPhotoUtil == null) {
			// Built only once. The cast requires the fragment's context to be an Activity.
			uploadUserPhotoUtil = new UploadUserPhotoUtil((Activity) context, this, new UploadUserPhotoBaseUtil.UploadUserPhotoUtilDelegate() {

				@Override
				public void uploadPhotoStart() {
				}

				@Override
				public void uploadPhotoFinish() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

				@Override
				public void uploadPhotoProgress(int bytesWritten, int totalSize) {
				}

				@Override
				public void uploadPhotoSuccess(UploadUserPhotoResultVo result) {
					ImageView icon = (ImageView) getListView().findViewWithTag(userPhotoTag);
					// 保存新照片地址
					userPhotoUrl = prefUtil.getSpUserPhotoUrl();
					if (icon != null && !StringUtil.isEmpty(userPhotoUrl)) {
						ImageLoadingConfig.displayImage(userPhotoUrl, icon, R.drawable.user_default_photo);
					}
				}

				@Override
				public void pickPhotoSuccess(Intent data) {
					// Shown before the upload starts. It stays up until uploadPhotoFinish
					// dismisses it.
					progressDialog.show();
					if (uploadUserPhotoUtil != null) {
						String token = prefUtil.getSpUserAccessToken();

						HashMap<String, String> urlParams = new HashMap<String, String>();
						urlParams.put("token", token);
						urlParams.put("src", ChannelCode.getChannelCode(context));
						urlParams.put("type", String.valueOf(1));

						// 版本号
						urlParams.put("version", StringUtil.getVersionName(context));

						uploadUserPhotoUtil.uploadUserPhoto(urlParams);
					}
				}
			});
		}
	}

	/***
	 * 加载来访用户头像
	 */
	private void loadVisitPerson() {
		String token = prefUtil.getSpUserAccessToken();
		// The request asks for visitor data with the stored token. If no entity can be built,
		// nothing is sent and the avatars stay as they are.
		StringEntity stringEntity = RequestPostJsonWrap.generateCommonPostEntity(context, "F00.00.01.29", token, 1, 6, 0, null);
		if (stringEntity != null) {
			RequestClient.post(context, stringEntity, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {

					// 解析vo
					VisitPersonBody resultBody = InterfaceResultParser.getVisitPersonListFromJson(responseString);
					if (resultBody != null) {
						ResultHeaderVo resultVo = resultBody.getHeader();
						VisitPersonListVo listVo = resultBody.getBody();
						if (resultVo != null) {
							String result = resultVo.getResult();
							// Only a header result of "1" updates the avatars. Any other result is
							// dropped silently.
							if ("1".equals(result)) {
								if (listVo != null) {
									ArrayList<VisitPersonVo> visitPersons = listVo.getUser();
									if (visitPersons != null && visitPersons.size() > 0) {
										LinearLayout headView = (LinearLayout) getListHeaderView();
										if (headView != null) {
											LinearLayout visitContainer = (LinearLayout) headView.findViewById(R.id.user_profile_visit_container);
											// Visitors fill the container's child views in order.
											// getChildAt returns null past the last child, so
											// extra visitors are skipped. For example, 8 visitors
											// and 6 image slots show the first 6, and slots with
											// no new visitor keep their old image.
											for (int i = 0; i < visitPersons.size(); i++) {
												ImageView userPhoto = (ImageView) visitContainer.getChildAt(i);
												if (userPhoto != null) {
													VisitPersonVo vo = visitPersons.get(i);
													String url = vo.getPhoto();
													if (!StringUtil.isEmpty(url)) {
														ImageLoader.getInstance().displayImage(url, userPhoto, visitPhotoOptions);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				@Override
				public void onFinish() {
				}
			});
		}
	}

	/**
	 * Built once per fragment instance and shared by every visitor avatar load.
	 */
	DisplayImageOptions visitPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions();

	/**
	 * Declared as an inner class so it can call reFreshingListData on this fragment. It is
	 * registered in onActivityCreated and unregistered in onDestroyView.
	 */
	class WhisperRefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action reloads the list. Any other action delivered to the receiver is
			// ignored.
			if ("yoyo.refresh.whisper".equals(action)) {
				reFreshingListData();
			}
		}
	}

}
