/*
 * Shows the detail list of shaking posts for another user, and fills the top bar with the poster
 * of the item currently on screen. The base activity inflates the layout named here and calls
 * initTopMenuLayout once to find the bar's views and wire its clicks. It then calls
 * updateTopMenuLayout with each item that becomes current, and toggles the bar through the hide
 * and show methods. The photo options built in the constructor are shared by every later call that
 * loads a poster's photo.
 */
package com.fendetra.shaking.activity.whisper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <p>
 * 功能说明: 他() 人摇一摇 详情页 
 */
public class WhisperDetailListCommonActivity extends WhisperDetailListBaseActivity {

    private LinearLayout topMenuLayout;

    private TextView userNickname;
    private TextView userLoaction;
    private TextView whisperPublishTime;
    private ImageView userPhoto;

    /**
     * 用户默认头像的配置信息
     */
    private DisplayImageOptions userPhotoOptions;
    /******************************* activity life cycle callback method *****************************************************/

    public WhisperDetailListCommonActivity() {
        // Built once per instance and reused by every updateTopMenuLayout call, so switching items
        // does not rebuild them.
        userPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.activity_whisper_detail_list;
    }

    /******************************* implement父类摘要方法 *****************************************************/

    public void initTopMenuLayout(View topMenuContainer) {

        // Views are looked up in the activity's own content rather than inside topMenuContainer,
        // so they must exist in the layout returned by getLayoutViewId.
        topMenuLayout = (LinearLayout) findViewById(R.id.top_menu_layout);
        topMenuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 点击当前用户的名称时候，跳转当前用户信息的界面
                String mySelfId = UserInfoPreUtil.getInstance(getApplicationContext()).getSpUserAccessId();
                // Compares the poster of the item shown at tap time with the logged-in user's id.
                // Tapping one's own post does nothing, and any other poster's profile opens with
                // that id as the userId extra.
                if (!getCurrentShowVo().getUserid().equals(mySelfId)) {
                    Intent userDetail = new Intent();
                    userDetail.setClass(WhisperDetailListCommonActivity.this, OtherUserProfileFragmentActivity.class);
                    userDetail.putExtra("userId", getCurrentShowVo().getUserid());
                    startActivity(userDetail);
                }
            }
        });
        // The back button is found here too, and its handler hands control to the base class
        // through activityBack.
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);

        userNickname = (TextView) findViewById(R.id.user_nick_name);
        userLoaction = (TextView) findViewById(R.id.user_location);
        whisperPublishTime = (TextView) findViewById(R.id.whisper_publish_time);
        userPhoto = (ImageView) findViewById(R.id.user_photo);

        // 返回按钮的响应
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activityBack();
            }
        });
    }

    @Override
    public void updateTopMenuLayout(WhisperHomePhotoVo vo) {

        userNickname.setText(vo.getNickname());
        // The city text and the relative time are both worked out by the shared utility from the
        // raw fields, with this activity as the context for its resources.
        userLoaction.setText(UserInfoTrasformUtil.getUserBelongCity(vo.getCity_1(), vo.getCity_2(), this));
        whisperPublishTime.setText(UserInfoTrasformUtil.getShowTime(vo.getCreatetime(), this));
        // 设定动态的用户头像
        String url = vo.getPhoto();
        // An empty photo URL shows the default photo (the options' image for an empty URI).
        ImageLoader.getInstance().displayImage(url, userPhoto, userPhotoOptions);
    }

    @Override
    public void hiddenTopMenuLayout() {
        // Hide and show change only visibility, so the views and listeners set in
        // initTopMenuLayout stay in place for the next show.
        topMenuLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTopMenuLayout() {
        topMenuLayout.setVisibility(View.VISIBLE);
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
