/*
 * Shows the signed-in user's profile for editing and uploads a new profile photo. It fills the
 * inherited view fields from the stored user info, and lets the user change sex and birthday
 * through the base class's dialogs. The photo upload runs in steps: a tap on the photo container
 * opens the util's select dialog, and activity results for the three pick request codes are passed
 * back to the util. A successful pick then starts the upload with token and client parameters, and
 * the delegate callbacks drive the progress wheel. isNeedUpdateMySelf is shared with the base
 * class and returned as the UPDATE_TAG extra on back.
 */
package com.fendetra.shaking.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UploadUserPhotoBaseUtil;
import com.fendetra.shaking.utils.UploadUserPhotoUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.garrilix.androidprogresslibrary.ProgressWheel;

import java.util.Calendar;
import java.util.HashMap;

public class MyDetailInfoActivity extends MyDetailInfoBaseActivity{
	private boolean isSelf = true;
	private UploadUserPhotoUtil uploadUserPhotoUtil;

	private ProgressWheel userPhotoLoadProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it sets context and prefUtil, which initTitle and
		// the next line use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydetailinfo);
		initTitle(context.getString(R.string.activity_myselfpersonal_tittle_tx));
		// userInfo must be loaded before initView, which reads the nickname, sex, birthday, cities
		// and create time from it.
		userInfo = prefUtil.getSpUserInfo();
		initView();
		// The util is created after the views exist; until then a tap on the photo container does
		// nothing because of the null check.
		initUploadUserPhotoUtil();
	}


	private void initTitle(String titleText) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(titleText);
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes whether a photo upload succeeded, so the caller can decide whether to
				// refresh; the next button instead submits and finishes through the base class.
				intent.putExtra(UPDATE_TAG, isNeedUpdateMySelf);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ImageButton nextBtn = (ImageButton) findViewById(R.id.btn_next);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitUserInfo();
			}
		});
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		container = (LinearLayout) findViewById(R.id.container);
		
		userPhotoContainer = (FrameLayout) findViewById(R.id.user_photo_container);
		userPhotoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(uploadUserPhotoUtil != null) {
					uploadUserPhotoUtil.showSelectDialog();
				}
			}
		});
		
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		userPhotoLoadProgress = (ProgressWheel) findViewById(R.id.user_photo_load_progress);
		// Hidden until uploadPhotoStart swaps it in for the photo.
		userPhotoLoadProgress.setVisibility(View.INVISIBLE);
		
		loadUserPhoto();

		userNickName = (EditText) findViewById(R.id.user_nick_name);
		userNickName.setText(userInfo.getNickname());

		userSex = (TextView) findViewById(R.id.user_sex);
		// isSelf starts true and is not changed here, so the sex field is always filled and
		// clickable.
		if (isSelf) {
			String sexText = "";
			// Matches the codes in submitUserInfo: "2" shows the man text, and every other value,
			// including "1", shows the woman text.
			if (userInfo.getSex().equals("2")) {
				sexText = getString(R.string.user_sex_man_tip);
			} else {
				sexText = getString(R.string.user_sex_woman_tip);
			}
			userSex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getUserSexSelectDialogWrap().showSelectDialog();
				}
			});
			userSex.setText(sexText);
		}

		userBirthday = (TextView) findViewById(R.id.user_birthday);
		final String birthday = userInfo.getBirthday();
		// The field only becomes clickable when a birthday is stored; with an empty one it stays
		// blank and can't be edited here.
		if (!StringUtil.isEmpty(birthday)) {
			// 不为空需要判断
			userBirthday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Parses the stored birthday captured above, so the dialog opens at that date
					// even after a new one was picked; if parsing gives null, no dialog opens.
					Calendar selectCalendar = getUserBirthdaySelectDialogWrap().getCalendarFromString(birthday);
					if (selectCalendar != null) {
						getUserBirthdaySelectDialogWrap().showBirthdaySelectDialog(selectCalendar);
					}
				}
			});
			userBirthday.setText(birthday);
		}

		userLocation = (TextView) findViewById(R.id.user_location);
		String location = UserInfoTrasformUtil.getUserBelongCity(userInfo.getCity_1(), userInfo.getCity_2(), this);
		userLocation.setText(location);

		userRegistTime = (TextView) findViewById(R.id.user_regist_time);
		String createTime = userInfo.getCreatetime();
		if (!StringUtil.isEmpty(createTime)) {
			userRegistTime.setText(createTime);
		}

	}
	
	private void loadUserPhoto() {
		// Reads whatever URL is stored at call time; with an empty URL the photo view's visibility
		// is left unchanged.
		String url = prefUtil.getSpUserPhotoUrl();
		if (!StringUtil.isEmpty(url)) {
			userPhoto.setVisibility(View.VISIBLE);
			ImageLoadingConfig.displayImage(url, userPhoto, R.drawable.user_default_photo);
		}
	}
	
	private void initUploadUserPhotoUtil() {
		if(uploadUserPhotoUtil == null) {
			uploadUserPhotoUtil = new UploadUserPhotoUtil(this, null, new UploadUserPhotoBaseUtil.UploadUserPhotoUtilDelegate() {
				@Override
				public void uploadPhotoSuccess(UploadUserPhotoResultVo result) {
					// Makes the back paths report UPDATE_TAG true to the caller.
					isNeedUpdateMySelf = true;
					loadUserPhoto();
				}
				@Override
				public void pickPhotoSuccess(Intent data) {
					// The picked data isn't read here; the util uploads on its own, and this only
					// builds the query parameters.
					if(uploadUserPhotoUtil != null) {
						String token = prefUtil.getSpUserAccessToken();

						HashMap<String, String> urlParams = new HashMap<>();
						urlParams.put("token", token);
						urlParams.put("src", ChannelCode.getChannelCode(getApplicationContext()));
						urlParams.put("type", String.valueOf(1));
						urlParams.put("version", StringUtil.getVersionName(getApplicationContext()));

						uploadUserPhotoUtil.uploadUserPhoto(urlParams);
					}
				}
				
				@Override
				public void uploadPhotoStart() {
					userPhoto.setVisibility(View.INVISIBLE);
					userPhotoLoadProgress.setVisibility(View.VISIBLE);
				}
				@Override
				public void uploadPhotoProgress(int bytesWritten, int totalSize) {
					// Scales bytes to 0–360 for the wheel: 512 of 1024 bytes gives 180, shown as
					// 180*100/360 = 50%. Values over 360 are clamped. If totalSize is 0, the
					// double division gives Infinity, which casts to Integer.MAX_VALUE and is
					// clamped to 360; with 0 bytes it gives NaN, which casts to 0.
					int picLoadPro = (int) (bytesWritten * 360.0 / totalSize);
					if(picLoadPro > 360) {
						picLoadPro = 360;
					}
					userPhotoLoadProgress.setProgress(picLoadPro);
					userPhotoLoadProgress.setText(((int)((double)picLoadPro * 100/360))  + "%");
				}
				@Override
				public void uploadPhotoFinish() {
					// Resets the wheel so that the next upload starts at 0%, and shows the photo
					// again, also after a failed upload.
					userPhotoLoadProgress.setVisibility(View.INVISIBLE);
					userPhoto.setVisibility(View.VISIBLE);
					userPhotoLoadProgress.setProgress(0);
					userPhotoLoadProgress.setText("0" + "%");
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All three pick request codes go to the util the same way; any other request code is
		// ignored.
		if(requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS) {
			uploadUserPhotoUtil.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_CAMERA) {
			uploadUserPhotoUtil.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FINISH) {
			uploadUserPhotoUtil.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only sets the result; returning super.onKeyDown lets the default back handling finish
		// the activity with that result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(UPDATE_TAG, isNeedUpdateMySelf);
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
