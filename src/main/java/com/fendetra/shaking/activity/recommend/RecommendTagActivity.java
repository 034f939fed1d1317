/*
 * Lists shared photo posts for one category tag, the "tid" extra, as a single-column
 * pull-to-refresh list built on RefreshingListBaseActivity. The base class calls the getCustom*
 * hooks to build paged requests, and getViewListData exposes voList, which it renders through
 * getCustomCovertView and initCustomCovertView. Tapping a photo opens the detail list with the
 * whole voList; the list it returns is merged back by id. Follow buttons go through
 * FocusPersonWrap, whose callback updates the item's contact flag and redraws the list.
 */
package com.fendetra.shaking.activity.recommend;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.RefreshingListBaseActivity;
import com.fendetra.shaking.activity.chat.WrapParams;
import com.fendetra.shaking.activity.discover.FocusPersonWrap;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.userguide.UserLoginDialogWrap;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.vo.focusvo.FocusActionVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidprogresslibrary.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 分享 主页 不同分享类型列表activity(心情 休闲 学习 ...)
 *
 */
public class RecommendTagActivity extends RefreshingListBaseActivity implements FocusPersonWrap.FocusPersonInterface {

    // 当前视图 要进入图片查看详情页的 待查看图片 位置(index)
    private int curShowRow = 0;

    // 当前fragment cell要显示的用户可分享类型信息列表数据
    private ArrayList<WhisperHomePhotoVo> voList = new ArrayList<WhisperHomePhotoVo>();

    //----------------------handler startActivityForResult request code begin---------------------------------

    // 显示待分享类型的用户信息
    public static final int REQUEST_SCAN_WHISPER_PHOTO = 3;

    //----------------------handler startActivityForResult request code end---------------------------------

    // 分享图片的大图长宽比
    private float bigPhotoRatio = 1.2f;
    /**
     * Image height is width times ratio. On a 720 px screen with 10 px padding the image is 700 x
     * 840.
     */
    private float ratio = bigPhotoRatio;
    // 分享图片cell布局间边距
    private int WHISPER_IMG_PADDING;
    // 分享图片的长 宽
    private int WHISPER_SINGLE_COLUMN_IMG_SIZE;
    // 分享图片cell顶部用户基本信息的bar长度
    private int WHISPER_SINGLE_COLUMN_TOP_HEIGHT;

    // 分享图片详情展示
    private DisplayImageOptions whisperBigPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.whisper_default_big_bg);

    // 用户头像默认显示
    private DisplayImageOptions whisperUserPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);

    /**
     * Sends follow and unfollow actions; results come back through focusPersonCallback together
     * with the list position given in WrapParams.
     */
    private FocusPersonWrap focusPersonUtil;
    // 登录选择dialog-包装类
    private UserLoginDialogWrap userLoginDialogWrap;

    // 标识(推荐 心情 热点 学习 通勤...)
    private String tid;

    /**
     * The dialog wrapper is created on first use and reused on every later call.
     */
    public UserLoginDialogWrap getUserLoginDialogWrap() {
        if (userLoginDialogWrap == null) {
            userLoginDialogWrap = new UserLoginDialogWrap(this);
        }
        return userLoginDialogWrap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addCustomListViewToContainer later puts the list view into this container.
        containerView = (LinearLayout) findViewById(R.id.container);
        Intent intent = getIntent();
        if (intent != null) {
            tid = intent.getStringExtra("tid");
            String titleText = intent.getStringExtra("title");
            if (titleText != null) {
                // The title text is only replaced when the caller supplies a "title" extra;
                // otherwise the layout's default remains.
                title.setText(titleText);
            }
        }
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int widths = metrics.widthPixels;
        WHISPER_IMG_PADDING = resources.getDimensionPixelSize(R.dimen.whisper_img_padding);
        // Image width is the screen width minus padding on both sides; for example, a 720 px
        // screen with 10 px padding gives 700 px.
        WHISPER_SINGLE_COLUMN_IMG_SIZE = widths - WHISPER_IMG_PADDING * 2;
        WHISPER_SINGLE_COLUMN_TOP_HEIGHT = resources.getDimensionPixelSize(R.dimen.whisper_listview_single_column_top_height);
        focusPersonUtil = new FocusPersonWrap(context, this);
        // 没有 tid 标识时直接关闭
        if (!StringUtil.isEmpty(tid)) {
            // Without a tid there is nothing to request, so the activity closes instead of
            // loading.
            loadListData();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommend_tag;
    }

    /**
     * Passes the full list and the tapped index; the detail screen's result comes back under
     * REQUEST_SCAN_WHISPER_PHOTO in onActivityResult.
     */
    private void startShowUserWhisper(int position) {
        Intent intent = new Intent(this, WhisperDetailListCommonActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("whisperList", voList);
        startActivityForResult(intent, REQUEST_SCAN_WHISPER_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN_WHISPER_PHOTO:
                // A cancelled result or a missing intent leaves the list unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<WhisperHomePhotoVo> photoList = data.getParcelableArrayListExtra("whisperList");
                    // When no position is returned, it defaults to 0.
                    int position = data.getIntExtra("position", 0);
                    updateListData(photoList, position);
                }

                break;
        }
    }

    /**
     * 更新分享图片列表(如 分享类型发生变化 ...)
     *
     * @param photoList 更新后(最新)的分享图片信息列表
     * @param position  最后查看图片的位置
     */
    public void updateListData(ArrayList<WhisperHomePhotoVo> photoList, int position) {
        // Each returned item replaces the voList entry with the same id; returned items with no
        // matching id are dropped rather than appended, so the list length never changes here.
        for (WhisperHomePhotoVo vo : photoList) {
            for (int i = 0; i < voList.size(); i++) {
                WhisperHomePhotoVo whisperHomePhotoVo = voList.get(i);
                if (vo.getId().equals(whisperHomePhotoVo.getId())) {
                    voList.set(i, vo);
                    break;
                }
            }
        }
        if (getListView() != null) {
            updateListView();
            // The row selected is one past the returned position; for example, position 3 selects
            // row 4, and a position of -1 or lower falls through to row 0.
            curShowRow = position + 1;
            if (curShowRow > 0) {
                getListView().setSelection(curShowRow);
            } else {
                getListView().setSelection(0);
            }
        }
    }

    @Override
    public void addCustomListViewToContainer(View view) {
        // Clears the container first so repeated calls leave exactly one list view inside it.
        containerView.removeAllViews();
        containerView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getCustomCovertView(int position) {
        // The outer wrapper uses AbsListView params because it is the row the list holds; the
        // inner cell gets fixed pixel dimensions.
        LinearLayout whisperLayout = new LinearLayout(this);
        whisperLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Cell height is the image height plus the top user bar; for example, width 700 with ratio
        // 1.2 gives 840 + WHISPER_SINGLE_COLUMN_TOP_HEIGHT.
        LinearLayout.LayoutParams whisperLayoutParams = new LinearLayout.LayoutParams(WHISPER_SINGLE_COLUMN_IMG_SIZE,
                (int) (WHISPER_SINGLE_COLUMN_IMG_SIZE * ratio) + WHISPER_SINGLE_COLUMN_TOP_HEIGHT);
        whisperLayoutParams.leftMargin = WHISPER_IMG_PADDING;
        whisperLayoutParams.topMargin = WHISPER_IMG_PADDING;
        LinearLayout whisperItemCell = (LinearLayout) inflater.inflate(R.layout.fragment_whisper_listview_item_single_column_cell, null);
        whisperLayout.addView(whisperItemCell, whisperLayoutParams);

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(WHISPER_SINGLE_COLUMN_IMG_SIZE
                , (int) (WHISPER_SINGLE_COLUMN_IMG_SIZE * ratio));

        // The photo view takes exactly the image size, so every row has the same height before the
        // image loads.
        whisperItemCell.findViewById(R.id.common_whisper_big_photo).setLayoutParams(imgLP);

        return whisperLayout;
    }

    @Override
    public void initCustomCovertView(View convertView, final int position) {
        // position and the item are captured as final, so each listener below acts on the item
        // this row was bound to.
        final WhisperHomePhotoVo whisperHomePhotoVo = voList.get(position);

        LinearLayout userBaseInfo = (LinearLayout) convertView.findViewById(R.id.user_base_info_container);
        userBaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), OtherUserProfileFragmentActivity.class);
                intent.putExtra("userId", whisperHomePhotoVo.getUserid());
                startActivity(intent);
            }
        });

        ImageView userSmallPhoto = (ImageView) convertView.findViewById(R.id.user_photo);
        TextView nickName = (TextView) convertView.findViewById(R.id.user_nick_name);
        TextView userLoaction = (TextView) convertView.findViewById(R.id.user_location);
        TextView focusBtn = (TextView) convertView.findViewById(R.id.focus_btn);
        // A contact value of "0" shows the follow label; any other value, including null, shows
        // the already-followed label.
        if ("0".equals(whisperHomePhotoVo.getContact())) {
            focusBtn.setText(R.string.fragment_discover_focus_on);
        } else {
            focusBtn.setText(R.string.fragment_discover_focus_already);
        }
        focusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(getApplicationContext());
                boolean isLogin = prefUtil.isLogin();
                if (isLogin) {
                    // Sends 1 when the contact value is "0" and 0 otherwise; the new state arrives
                    // later in focusPersonCallback.
                    if ("0".equals(whisperHomePhotoVo.getContact())) {
                        focusPersonUtil.focusAction(new WrapParams(whisperHomePhotoVo.getUserid(), position, 1));
                    } else {
                        focusPersonUtil.focusAction(new WrapParams(whisperHomePhotoVo.getUserid(), position, 0));
                    }
                } else {
                    // Logged-out users get the login choice dialog instead of a follow request.
                    getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_focus_msg);
                }
            }
        });
        nickName.setText(whisperHomePhotoVo.getNickname());
        userLoaction.setText(UserInfoTrasformUtil.getUserBelongCity(whisperHomePhotoVo.getCity_1(), whisperHomePhotoVo.getCity_2(), getApplicationContext()));

        ImageLoader.getInstance().displayImage(whisperHomePhotoVo.getPhoto(), userSmallPhoto, whisperUserPhotoOptions);

        ProgressWheel progressWheel = WhisperBigPhotoLoadWrap.initLoadProgressWheel(convertView);
        ImageView whisperPhoto = (ImageView) convertView.findViewById(R.id.whisper_photo);

        String picUrl = whisperHomePhotoVo.getBigUrl();
        // 没有大图地址时 兼容处理
        if (StringUtil.isEmpty(picUrl) && !StringUtil.isEmpty(whisperHomePhotoVo.getUrl())) {
            // 根据默认300*300的图片 获得标准尺寸(640x1136)的大图片
            picUrl = whisperHomePhotoVo.getUrl().replace("300_300", "640_1136");
            // Stores the derived URL on the item, so later binds and the detail screen receive it
            // without repeating the replacement.
            whisperHomePhotoVo.setBigUrl(picUrl);
        }
        // With neither URL, no load starts and the photo view keeps whatever it showed before.
        if (!StringUtil.isEmpty(picUrl)) {
            WhisperBigPhotoLoadWrap.loadWhisperBigPhoto(progressWheel, whisperPhoto, picUrl, whisperBigPhotoOptions);
        }
        whisperPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShowUserWhisper(position);
            }
        });
    }

    @Override
    public String getCustomRequestType() {
        // Fixed request type code that the base class sends with each list request.
        return "F00.00.01.99";
    }

    @Override
    public int getCustomRequestPageSize() {
        // Each page requests 16 items.
        return 16;
    }

    @Override
    public HashMap<String, String> getCustomRequestBodyMap() {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("tid", tid);
        // A refresh sends no lastid, so the first page comes back; loading more sends the id of
        // the last item held, or "" when the list is empty.
        if (!isListViewRefreshing()) {
            String lastid = "";
            if (voList != null && voList.size() > 0) {
                lastid = voList.get(voList.size() - 1).getId();
            }
            bodyMap.put("lastid", lastid);
        }
        return bodyMap;
    }

    @Override
    public List getViewListData() {
        // Returns the live voList rather than a copy, so the merges and contact updates here are
        // what the list shows after updateListView.
        return voList;
    }

    @Override
    public void focusPersonCallback(int listViewPosition, FocusActionVo focusActionVo) {
        // listViewPosition is the position this activity put into WrapParams, so it indexes voList
        // directly.
        WhisperHomePhotoVo whisperHomePhotoVo = voList.get(listViewPosition);
        if (whisperHomePhotoVo != null) {
            whisperHomePhotoVo.setContact(focusActionVo.getContact());
            updateListView();
        }
    }

}
