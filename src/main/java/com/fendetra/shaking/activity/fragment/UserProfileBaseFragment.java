/*
 * Shows a user's whisper photos as a three-column grid of tappable thumbnails inside a
 * pull-to-refresh list, leaving the page layout and list header to subclasses. getFragmentView
 * takes the subclass's page view, keeps its R.id.container as the list host and wires the optional
 * settings button; addCustomListViewToContainer then puts the header and list into that container.
 * Each list row is a horizontal LinearLayout of three cells built by getCustomCovertView and
 * filled from whisperPhotoArray by initCustomCovertView. isOwn selects the request type and body,
 * whether a rejected status label shows, and which detail activity opens on tap. onCreate computes
 * the cell sizes that row building uses, so it must run before any row is created.
 */
package com.fendetra.shaking.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.config.ConfigActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.activity.whisper.WhisperDetailListMySelfActivity;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.fendetra.shaking.widget.FocusImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class UserProfileBaseFragment extends RefreshingListBaseFragment {

    /**
     * Request code for the detail activity started when a thumbnail is tapped, so subclasses can
     * match its result.
     */
    protected final static int REQUEST_SCAN_WHISPER_PHOTO = 4;

    private int USER_PROFILE_IMG_PADDING;
    private int USER_PROFILE_IMG_SIZE;
    private int USER_PROFILE_WHISPER_STATUS_TEXT_HEIGHT;

    protected String userId;
    protected String userPhotoUrl;

    /**
     * One list serves three roles: adapter data (getViewListData), the source for each grid cell,
     * and the list handed to the detail activity. A cell's index here is therefore also the
     * "position" extra.
     */
    protected ArrayList<WhisperHomePhotoVo> whisperPhotoArray = new ArrayList<WhisperHomePhotoVo>();

    private int column = 3;

    protected boolean isOwn = false;

    private DisplayImageOptions whisperPhotoOptions = null;

    /**
     * Built once here, so every cell load uses the same small default whisper drawable as its
     * placeholder.
     */
    public UserProfileBaseFragment() {
        super();
        whisperPhotoOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.whisper_default_small_bg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int widths = dm.widthPixels;
        USER_PROFILE_IMG_PADDING = resources.getDimensionPixelSize(R.dimen.user_profile_img_padding);
        // Each cell has only a left margin, and four paddings are subtracted for three cells. With
        // width 1080 and padding 10, each side is (1080-40)/3 = 346 px, and a row uses 3*(346+10)
        // = 1068 px, leaving 12 px on the right.
        USER_PROFILE_IMG_SIZE = (widths - USER_PROFILE_IMG_PADDING * 4) / 3;
        USER_PROFILE_WHISPER_STATUS_TEXT_HEIGHT = resources.getDimensionPixelSize(R.dimen.user_profile_whisper_status_text_height);
    }

    /***
     * 构建whisper图片view
     * @return
     */
    private LinearLayout createWhisperPhotoView() {
        // Cell layout is image at child 0 and status text at child 1; setUserWhisperCell reads the
        // children by these indexes.
        LinearLayout whisperPhotoViewContainer = new LinearLayout(context);
        whisperPhotoViewContainer.setOrientation(LinearLayout.VERTICAL);

        FocusImageView imageView = new FocusImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.color.gray);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(USER_PROFILE_IMG_SIZE, USER_PROFILE_IMG_SIZE);
        lp.leftMargin = USER_PROFILE_IMG_PADDING;
        lp.topMargin = USER_PROFILE_IMG_PADDING;
        whisperPhotoViewContainer.addView(imageView, lp);

        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(USER_PROFILE_IMG_SIZE, USER_PROFILE_WHISPER_STATUS_TEXT_HEIGHT);
        // 设置位置
        tlp.leftMargin = USER_PROFILE_IMG_PADDING;
        // The negative top margin pulls the text bar up over the bottom edge of the square image,
        // so the status reads as a caption strip on the photo.
        tlp.topMargin = -USER_PROFILE_WHISPER_STATUS_TEXT_HEIGHT;
        // 文字
        TextView tx = new TextView(context);
        tx.setBackgroundColor(Color.parseColor("#3f000000"));
        tx.setTextColor(Color.RED);
        tx.setTextSize(12);
        tx.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tx.setSingleLine(true);
        whisperPhotoViewContainer.addView(tx, tlp);

        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        whisperPhotoViewContainer.setLayoutParams(clp);

        return whisperPhotoViewContainer;
    }

    /***
     * 设置单元格内容
     * @param photo
     * @param cell
     */
    private void setUserWhisperCell(final WhisperHomePhotoVo photo, LinearLayout cell, final int i) {
        // Indexes follow the child order set in createWhisperPhotoView.
        ImageView imageView = (ImageView) cell.getChildAt(0);
        TextView imgStatus = (TextView) cell.getChildAt(1);
        String title = photo.getTitle();
        // A title always wins. Without one, only the owner sees the rejected label, and only for
        // status "-1". Every branch sets visibility because list rows are reused, and a label from
        // an earlier photo would otherwise remain.
        if (StringUtil.isEmpty(title)) {
            if (isOwn) {
                if ("-1".equals(photo.getStatus())) {
                    imgStatus.setText(getString(R.string.fragment_myself_base_shenheweitongguo));
                    imgStatus.setTextColor(Color.RED);
                    imgStatus.setVisibility(View.VISIBLE);
                } else {
                    imgStatus.setVisibility(View.GONE);
                }
            } else {
                imgStatus.setVisibility(View.GONE);
            }
        } else {
            imgStatus.setText(title);
            imgStatus.setTextColor(Color.WHITE);
            imgStatus.setVisibility(View.VISIBLE);
        }

        // The image is loaded only when the URL is non-empty.
        if (!StringUtil.isEmpty(photo.getUrl())) {
            ImageLoader.getInstance().displayImage(photo.getUrl(), imageView, whisperPhotoOptions);
        }

        // whisper信息点击显示
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isOwn) {
                    intent.setClass(context, WhisperDetailListMySelfActivity.class);
                } else {
                    intent.setClass(context, WhisperDetailListCommonActivity.class);
                }
                // i is the absolute index into whisperPhotoArray, not the row position, so the
                // detail screen can open on the tapped photo within the full list.
                intent.putExtra("position", i);
                intent.putParcelableArrayListExtra("whisperList", whisperPhotoArray);
                startActivityForResult(intent, REQUEST_SCAN_WHISPER_PHOTO);
            }

        });

        // Undoes the GONE set by initCustomCovertView, so only cells that received a photo become
        // visible.
        cell.setVisibility(View.VISIBLE);
    }

    /***
     * 获取个人空间View
     * @return
     */
    public abstract View getUserProfileView();

    /***
     * 获取列表头部
     * @return
     */
    public abstract View getUserProfileHeadView();

    /***
     * 获取创建的View
     * @return
     */
    @Override
    public View getFragmentView() {
        // The subclass view must be a LinearLayout holding R.id.container, or the cast fails.
        // containerView later receives the list.
        LinearLayout mainView = (LinearLayout) getUserProfileView();

        containerView = (LinearLayout) mainView.findViewById(R.id.container);

        ImageButton setImg = (ImageButton) mainView.findViewById(R.id.user_setting_img);
        // The settings button is optional in the subclass layout.
        if (null != setImg) {
            setImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ConfigActivity.class);
                    startActivity(intent);
                }
            });
        }

        return mainView;
    }

    @Override
    public void addCustomListViewToContainer(View listView) {
        View headView = getUserProfileHeadView();
        // The header is tagged so it can be told apart from grid rows, and it is added as
        // non-selectable.
        headView.setTag(getListHeaderViewTag());
        ((PullToRefreshListView) listView).getRefreshableView().addHeaderView(headView, null, false);

        // Clearing first means a repeated call replaces the list instead of stacking another one.
        containerView.removeAllViews();
        containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getCustomCovertView(int position) {
        LinearLayout userPhotoLayout = new LinearLayout(context);
        userPhotoLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The cells are created once per row view and are only refilled afterwards, which keeps
        // list scrolling from building new views.
        for (int i = 0; i < column; i++) {
            userPhotoLayout.addView(createWhisperPhotoView());
        }
        return userPhotoLayout;
    }

    @Override
    public void initCustomCovertView(View convertView, int position) {
        LinearLayout userPhotoLayout = (LinearLayout) convertView;
        // All cells are hidden first, so a short last row shows only the photos it actually has.
        for (int i = 0; i < column; i++) {
            userPhotoLayout.getChildAt(i).setVisibility(View.GONE);
        }

        // With position 2 and column 3, the range is 6 to 9. If the list holds 7 photos, cend
        // clamps to 7, so only cell 0 (6 % 3) is filled and cells 1 and 2 stay hidden.
        int cstart = position * column;
        int cend = (position + 1) * column;

        if (cend > whisperPhotoArray.size()) {
            cend = whisperPhotoArray.size();
        }

        for (int i = cstart; i < cend; i++) {
            WhisperHomePhotoVo vo = whisperPhotoArray.get(i);
            setUserWhisperCell(vo, (LinearLayout) userPhotoLayout.getChildAt(i % column), i);
        }
    }

    @Override
    public String getCustomRequestType() {
        // The request type differs between the own profile and another user's profile.
        return (isOwn == false) ? "F00.00.01.70" : "F00.00.01.71";
    }

    @Override
    public int getCustomRequestPageSize() {
        return 15;
    }

    @Override
    public HashMap<String, String> getCustomRequestBodyMap() {
        // The own profile sends a null body, while another user's profile sends fuid = userId, so
        // userId must be set before a request is made.
        HashMap<String, String> bodyMap = null;
        if (isOwn == false) {
            bodyMap = new HashMap<String, String>();
            bodyMap.put("fuid", userId);
        }
        return bodyMap;
    }

    @Override
    public List getViewListData() {
        // This returns the field itself rather than a copy, so the base class always sees the
        // current photos.
        return whisperPhotoArray;
    }

    protected void initListView() {
        // Redraws the grid by delegating to the base class's updateListView.
        updateListView();
    }

}
