/*
 * Collects a nickname, a birthday and a profile photo, and keeps the submit button disabled until
 * all three are present. It then uploads the photo together with the nickname and birthday through
 * UploadUserPhotoUtil. The state nickName, birthDay and hasSelectedUploadPhoto is written by the
 * text watcher, the birthday dialog delegate and updateUserPhotoView, and each of these writers
 * calls checkBtnIfEnable to recompute the button. A photo comes either from the stored photo URL,
 * loaded on creation, or from the picker, whose results arrive through onActivityResult. On upload
 * success the values are saved to preferences, MainActivity is started only when sourceIsLogin is
 * set, and ShakingApplication's exit() is called.
 */
package com.fendetra.shaking.activity.userguide;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.ShakingApplication;
import com.fendetra.shaking.activity.chat.RequestProgressDialogWrap;
import com.fendetra.shaking.activity.fragment.MainActivity;
import com.fendetra.shaking.activity.myself.UserBirthdaySelectDialogWrap;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UploadUserPhotoBaseUtil;
import com.fendetra.shaking.utils.UploadUserPhotoUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.UploadUserPhotoResultVo;
import com.fendetra.shaking.widget.CircleImageView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.HashMap;

public class GetUserBasicInfoForRegistActivity extends Activity {
    private TextView title;
    private ImageButton btnBack;

    private CircleImageView userPhotoView;
    private ImageView defaultUserPhotoView;

    private EditText editUserNick;
    private TextView editUserAge;
    private Button btnSubmit;

    protected LayoutInflater inflate;
    private UserInfoPreUtil prefUtil;

    private UserBirthdaySelectDialogWrap userBirthdaySelectDialogWrap;

    private UploadUserPhotoUtil uploadUserPhotoUtil;
    private ProgressDialog progressDialog;
    // taken from the "sourceIsLogin" intent extra; true opens MainActivity after upload
    private boolean sourceIsLogin;

    private String nickName;
    private String birthDay;
    /**
     * Set only by updateUserPhotoView, so it becomes true once a stored or picked photo has been
     * shown and is never reset on this screen.
     */
    private boolean hasSelectedUploadPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yoyo_activity_get_user_basic_info_for_regist);
        // Registers this activity with ShakingApplication, whose exit() this screen later calls on
        // success and on Back.
        ShakingApplication.getInstance().addActivity(this);
        prefUtil = UserInfoPreUtil.getInstance(this);
        inflate = LayoutInflater.from(this);
        nickName = prefUtil.getSpUserName();
        Intent sourceIntent=getIntent();
        if(sourceIntent!=null){
            sourceIsLogin=sourceIntent.getBooleanExtra("sourceIsLogin",false);
        }
        initTopBar();
        // The upload helper comes first: a stored photo already in memory completes inside initView.
        initUploadUserPhotoUtil();
        initView();
        // Created after initView; the age field's click listener reads this field only when
        // clicked, so it is set by then.
        userBirthdaySelectDialogWrap = new UserBirthdaySelectDialogWrap(this, new UserBirthdaySelectDialogWrapDelegateImpl());
    }

    private void initTopBar() {
        title = (TextView) findViewById(R.id.title);
        title.setText("关于你");
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        // Hidden rather than wired, so the top bar offers no way back; the hardware Back key is
        // handled in onKeyDown.
        btnBack.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        // The stored-photo loader below dismisses this dialog (tip type3); uploadUserPhoto later
        // replaces the field with a new dialog before the upload starts.
        progressDialog = RequestProgressDialogWrap.createProgressDialog(this, R.string.progress_dialog_tip_type3);

        userPhotoView = (CircleImageView) findViewById(R.id.iv_head);
        defaultUserPhotoView = (ImageView) findViewById(R.id.default_icon);
        editUserNick = (EditText) findViewById(R.id.edit_user_nick);
        editUserAge = (TextView) findViewById(R.id.et_number);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        userPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadUserPhotoUtil != null) {
                    uploadUserPhotoUtil.showSelectDialog();
                }
            }
        });

        // Set before the watcher is attached, so the prefilled name does not run afterTextChanged;
        // checkBtnIfEnable at the end of initView reads it instead.
        editUserNick.setText(nickName);
        editUserNick.setFocusable(true);
        editUserNick.addTextChangedListener(mTextWatcher);

        editUserAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userBirthdaySelectDialogWrap.showBirthdaySelectDialog(null);
            }
        });

        // When a photo URL is already stored, it is displayed and counted as a selected photo, so
        // a returning user need not pick again.
        String url = prefUtil.getSpUserPhotoUrl();
        if (!StringUtil.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, userPhotoView, ImageLoadingConfig.generateDisplayImageOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            dismissProgressDialog();
                            // A null or recycled bitmap is ignored, leaving hasSelectedUploadPhoto
                            // false; a usable one is also passed to saveBitmapToLocalFile on the
                            // upload helper, which must already exist at this point.
                            if (loadedImage != null && !loadedImage.isRecycled()) {
                                updateUserPhotoView(loadedImage);
                                uploadUserPhotoUtil.saveBitmapToLocalFile(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            dismissProgressDialog();
                        }
                    });
        }
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadUserPhoto();
            }
        });
        // Runs once at startup; birthDay is still null here, so the button always starts disabled.
        checkBtnIfEnable();
    }

    /**
     * Declared as a field initializer, so it exists before onCreate calls initView to attach it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stores the raw text; checkBtnIfEnable then overwrites nickName with the trimmed
            // version.
            nickName = editUserNick.getText().toString();
            checkBtnIfEnable();
        }
    };

    /**
     * Enables submit only when the trimmed nickname is non-empty, a photo has been shown and a
     * birthday has been chosen; a nickname of three spaces, for example, trims to empty and keeps
     * the button disabled. It also leaves nickName trimmed, which is the value uploadUserPhoto
     * sends.
     */
    private void checkBtnIfEnable() {
        nickName = editUserNick.getText().toString();
        nickName = nickName.trim();
        if (StringUtil.isEmpty(nickName) || !hasSelectedUploadPhoto || StringUtil.isEmpty(birthDay)) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * Marks the photo as selected before recomputing the button, so the check sees the new state.
     */
    private void updateUserPhotoView(Bitmap userPhoto) {
        hasSelectedUploadPhoto = true;
        userPhotoView.setImageBitmap(userPhoto);
        defaultUserPhotoView.setVisibility(View.GONE);
        checkBtnIfEnable();
    }

    /**
     * The null guard makes repeated calls keep the first helper. In the delegate, pickPhotoSuccess
     * shows the picked image, uploadPhotoStart shows whatever dialog progressDialog holds at that
     * moment, and uploadPhotoFinish dismisses it.
     */
    private void initUploadUserPhotoUtil() {
        if (uploadUserPhotoUtil == null) {
            uploadUserPhotoUtil = new UploadUserPhotoUtil(this, null, new UploadUserPhotoBaseUtil.UploadUserPhotoUtilDelegate() {
                @Override
                public void pickPhotoSuccess(Intent data) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Decodes at half the screen width in both dimensions; on a 1080-pixel-wide
                    // screen that is 540 by 540.
                    ImageSize userPhotoImgWH = new ImageSize(dm.widthPixels / 2, dm.widthPixels / 2);
                    final Bitmap showImg = ImageLoader.getInstance().loadImageSync("file://"
                                    + Global.UPLOAD_USER_PHOTO_CLIPED_FILE_PATH, userPhotoImgWH,
                            ImageLoadingConfig.generateDisplayImageOptionsNoCatchDisc());

                    if (showImg != null && !showImg.isRecycled()) {
                        updateUserPhotoView(showImg);
                    }
                }

                @Override
                public void uploadPhotoStart() {
                    RequestProgressDialogWrap.showProgressDialog(progressDialog);
                }

                @Override
                public void uploadPhotoProgress(int bytesWritten, int totalSize) {

                }

                @Override
                public void uploadPhotoSuccess(UploadUserPhotoResultVo result) {
                    // Saves the nickname and the birthday string that were sent with this upload,
                    // then leaves the screen.
                    prefUtil.setSpUserName(nickName);
                    prefUtil.setSpUserAge(birthDay);
                    goMainActivity();
                }

                @Override
                public void uploadPhotoFinish() {
                    dismissProgressDialog();
                }
            });
        }
    }

    private void dismissProgressDialog() {
        RequestProgressDialogWrap.dismissProgressDialog(progressDialog);
    }

    private void uploadUserPhoto() {
        // Replaces the startup dialog with one showing tip type2, so this is the dialog that
        // uploadPhotoStart shows.
        progressDialog = RequestProgressDialogWrap.createProgressDialog(this, R.string.progress_dialog_tip_type2);
        String token = prefUtil.getSpUserAccessToken();
        // All values are read when submit is pressed; the button is enabled only when nickName and
        // birthDay are non-empty, so ncn and btd are always filled.
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("token", token);
        urlParams.put("src", ChannelCode.getChannelCode(this));
        urlParams.put("type", "1");
        urlParams.put("version", StringUtil.getVersionName(this));
        urlParams.put("ncn", nickName);
        urlParams.put("btd", birthDay);
        if (uploadUserPhotoUtil != null) {
            uploadUserPhotoUtil.uploadUserPhoto(urlParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photo picker request codes handled by UploadUserPhotoUtil
        if (requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_ALBUMS || requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FROM_CAMERA
                || requestCode == UploadUserPhotoUtil.REQUEST_CODE_PICK_PHOTO_FINISH) {
            uploadUserPhotoUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class UserBirthdaySelectDialogWrapDelegateImpl implements UserBirthdaySelectDialogWrap.UserBirthdaySelectDialogWrapDelegate {
        @Override
        public void updateSelectDate(Calendar selectedDate) {
            // Keeps the formatted date string for the upload, while the visible field shows an age
            // instead.
            birthDay = userBirthdaySelectDialogWrap.getDateStrFromCalendar(selectedDate);
            Calendar curCalendar = Calendar.getInstance();
            int curYear = curCalendar.get(Calendar.YEAR);
            int selectedYear = selectedDate.get(Calendar.YEAR);
            // The age is the difference of calendar years only; a birthday chosen ten years before
            // the current year shows 10 whatever its month and day.
            editUserAge.setText(String.valueOf(curYear - selectedYear));
            checkBtnIfEnable();
        }
    }

    public UserBirthdaySelectDialogWrap getUserBirthdaySelectDialogWrap() {
        return userBirthdaySelectDialogWrap;
    }

    private void goMainActivity() {
        // MainActivity is started only when the caller set the sourceIsLogin extra; exit() follows
        // in both cases.
        if (sourceIsLogin){
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }

        ShakingApplication.getInstance().exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back calls exit(), and the event still goes on to super.onKeyDown.
            ShakingApplication.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
