/*
 * Builds and binds the two kinds of rows in the followed-users feed: a post row with a big photo
 * plus praise and comment buttons, and an activity row with the post author's info and photo.
 * Callers inflate a row with a get method, then fill it for one FocusTrendsVo with the matching
 * init method. Both row kinds share initUserInfoView and loadWhisperImg. Sizes come once from the
 * screen width. Clicks on the photo, the comment button or a praise go back to the owner through
 * FocusItemUtilDelegate.
 */
package com.fendetra.shaking.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.recommend.WhisperBigPhotoLoadWrap;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.user.UserInfoTrasformUtil;
import com.fendetra.shaking.utils.user.WhisperOperationParamsWrap;
import com.fendetra.shaking.utils.user.WhisperPictureUtil;
import com.fendetra.shaking.vo.focusvo.FocusTrendsVo;
import com.fendetra.shaking.widget.CircleImageView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.garrilix.androidprogresslibrary.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 关注列表不同item View的获取，数据初始化等使用者
 */
public class FocusItemUtil {

    /**
     * Must be an Activity, because the constructor casts it for WhisperPictureUtil and it starts
     * activities directly.
     */
    private Context context;

    /**
     * Receives photo and comment clicks and praise notices. Only the praise path checks it for
     * null.
     */
    private FocusItemUtilDelegate focusItemUtilDelegate;

    private LayoutInflater inflater;

    /**
     * Sizes are scaled from a 640-pixel-wide design to the real screen width; they are fixed in
     * the constructor.
     */
    private int DISCOVER_FOCUS_PUBLISH_IMG_HEIGHT;
    private int DISCOVER_FOCUS_OTHER_PUBLISH_WIDTH;
    private int DISCOVER_FOCUS_OTHER_PUBLISH_HEIGHT;
    private int DISCOVER_FOCUS_OTHER_PUBLISH_LEFT_MARGIN;
    private int DISCOVER_FOCUS_OTHER_PUBLISH_BOTTOM_MARGIN;

    /**
     * One LayoutParams instance is shared by the other-publish block of every activity row, so
     * changing it resizes all of them.
     */
    private LinearLayout.LayoutParams otherPublishLp;

    private ImageLoader imgLoader;

    private DisplayImageOptions userIconOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.user_default_photo);
    private DisplayImageOptions imgOptions = ImageLoadingConfig.generateDisplayImageOptions(R.drawable.whisper_default_big_bg);

    private WhisperPictureUtil whisperPictureUtil;

    public FocusItemUtil(Context context, FocusItemUtilDelegate focusItemUtilDelegate) {
        this.context = context;
        this.focusItemUtilDelegate = focusItemUtilDelegate;
        // Throws ClassCastException if the context is not an Activity.
        this.whisperPictureUtil = new WhisperPictureUtil((Activity) context);
        inflater = LayoutInflater.from(context);
        imgLoader = ImageLoader.getInstance();
        Resources re = context.getResources();
        DisplayMetrics metrics = re.getDisplayMetrics();
        int widths = metrics.widthPixels;
        // Integer division truncates; on a 1080-pixel-wide screen this gives 1080*720/640 = 1215,
        // the other width 837, the height 1080, the left margin 40 (from 40.5) and the bottom
        // margin 43 (from 43.875).
        DISCOVER_FOCUS_PUBLISH_IMG_HEIGHT = widths * 720 / 640;
        DISCOVER_FOCUS_OTHER_PUBLISH_WIDTH = widths * 496 / 640;
        DISCOVER_FOCUS_OTHER_PUBLISH_HEIGHT = widths * 640 / 640;
        DISCOVER_FOCUS_OTHER_PUBLISH_LEFT_MARGIN = widths * 24 / 640;
        DISCOVER_FOCUS_OTHER_PUBLISH_BOTTOM_MARGIN = widths * 26 / 640;

        otherPublishLp = new LinearLayout.LayoutParams(DISCOVER_FOCUS_OTHER_PUBLISH_WIDTH, DISCOVER_FOCUS_OTHER_PUBLISH_HEIGHT);
        otherPublishLp.leftMargin = DISCOVER_FOCUS_OTHER_PUBLISH_LEFT_MARGIN;
        otherPublishLp.bottomMargin = DISCOVER_FOCUS_OTHER_PUBLISH_BOTTOM_MARGIN;
    }

    /**
     * 帖子发表view
     *
     * @return
     */
    public View getWhisperPublishView() {
        // Inflated with a null parent, so the root's XML layout attributes are dropped and the
        // list-row params are set by hand below.
        View view = inflater.inflate(R.layout.fragment_discover_focus_item_publish, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        // The photo is full width and 720/640 of the screen width tall, with a bottom margin from
        // resources.
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DISCOVER_FOCUS_PUBLISH_IMG_HEIGHT);
        imgLp.setMargins(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.discover_img_margin_bottom));
        RelativeLayout bigPhotoContainer = (RelativeLayout) view.findViewById(R.id.common_whisper_big_photo);
        bigPhotoContainer.setLayoutParams(imgLp);
        return view;
    }

    /**
     * 帖子操作view
     *
     * @return
     */
    public View getWhipserOperationView() {
        // Inflated without a parent for the same reason as the post row.
        View view = inflater.inflate(R.layout.fragment_discover_focus_item_operation, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        LinearLayout otherPublish = (LinearLayout) view.findViewById(R.id.other_user_publish_item);
        otherPublish.setLayoutParams(otherPublishLp);

        return view;
    }

    /**
     * 初始化帖子发表layout
     *
     * @param view
     * @param vo
     */
    public void initWhisperPublishView(View view, final FocusTrendsVo vo, final int listViewPosition) {
        LinearLayout userRl = (LinearLayout) view.findViewById(R.id.focus_user_rl);
        initUserInfoView(userRl, vo);
        loadWhisperImg(view.findViewById(R.id.common_whisper_big_photo), vo, listViewPosition);
        initWhisperPraiseAndCommentView(view, vo, listViewPosition);
    }

    /**
     * 初始化帖子图片点赞，评论view
     *
     * @param view
     * @param vo
     * @param listViewPosition
     */
    private void initWhisperPraiseAndCommentView(final View view, final FocusTrendsVo vo, final int listViewPosition) {
        LinearLayout praiseBtn = (LinearLayout) view.findViewById(R.id.focus_praise_ll);
        LinearLayout commentBtn = (LinearLayout) view.findViewById(R.id.focus_comment_ll);
        final TextView prisedNumber = (TextView) view.findViewById(R.id.whisper_prised_number);
        final TextView commentNumber = (TextView) view.findViewById(R.id.focus_comment_size);

        prisedNumber.setText(vo.getOpt1());
        commentNumber.setText(vo.getOpt3());

        if ("1".equals(vo.getMyopt1())) {
            ((ImageView) praiseBtn.findViewById(R.id.whisper_like_img_view)).setImageResource(R.drawable.focus_praise_pressed);
        } else {
            ((ImageView) praiseBtn.findViewById(R.id.whisper_like_img_view)).setImageResource(R.drawable.focus_praise_default);
        }

        praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second praise only shows a toast. The first one marks the item, adds one to
                // the count, tells the delegate, then sends the praise request.
                if (!"1".equals(vo.getMyopt1())) {
                    vo.setMyopt1("1");
                    // A count that will not parse counts as 0, so it becomes "1"; "12" becomes
                    // "13".
                    int optCount = 0;
                    try {
                        optCount = Integer.parseInt(vo.getOpt1());
                    } catch (Exception e) {

                    }

                    optCount += 1;
                    // Only the item data changes here; the shown count and icon follow it the next
                    // time this method binds the row.
                    vo.setOpt1(String.valueOf(optCount));

                    if (focusItemUtilDelegate != null) {
                        focusItemUtilDelegate.praiseWhisperPhotoCallBack();
                    }

                    // Operation "1" is sent with the post's author id and post id taken from the
                    // item.
                    whisperPictureUtil.whisperOperation(new WhisperOperationParamsWrap(
                            "1", -1, vo.getWuid(), vo.getWid(), false));
                } else {
                    Toast.makeText(context, context.getString(R.string.reraise_tips), Toast.LENGTH_SHORT).show();
                }
            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks the delegate to open the post with comments shown; a photo click
                // passes false.
                focusItemUtilDelegate.startShowUserWhisper(listViewPosition, true);
            }
        });
    }

    /**
     * 初始化赞评论等view
     *
     * @param view
     * @param vo
     * @param listViewPosition
     */
    public void initWhipserOperationView(View view, final FocusTrendsVo vo, final int listViewPosition) {
        LinearLayout userRl = (LinearLayout) view.findViewById(R.id.focus_user_rl);
        initUserInfoView(userRl, vo);
        initWhisperOperationUserInfo(view, vo, listViewPosition);
    }

    /**
     * 初始化赞评论view中其他人的信息view
     *
     * @param view
     * @param vo
     */
    private void initWhisperOperationUserInfo(View view, final FocusTrendsVo vo, final int listViewPosition) {
        RelativeLayout whisperPublishUserInfo = (RelativeLayout) view.findViewById(R.id.whisper_publish_user_base_info);
        // Clicking the author block opens the profile of wuid, not fuid.
        whisperPublishUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserDetailActivity(vo.getWuid());
            }
        });

        CircleImageView userIcon = (CircleImageView) view.findViewById(R.id.focus_other_user_icon);
        TextView userName = (TextView) view.findViewById(R.id.focus_other_user_name);
        TextView timeView = (TextView) view.findViewById(R.id.focus_other_action_time);

        imgLoader.displayImage(vo.getWphoto(), userIcon, userIconOptions);
        userName.setText(vo.getWnickname());
        timeView.setText(UserInfoTrasformUtil.getShowTime(vo.getWcreatetime(), context));

        loadWhisperImg(view.findViewById(R.id.common_whisper_big_photo), vo, listViewPosition);
    }

    /**
     * 初始化头像，名字等用户信息view
     *
     * @param userView
     * @param vo
     */
    public void initUserInfoView(View userView, final FocusTrendsVo vo) {
        CircleImageView userIcon = (CircleImageView) userView.findViewById(R.id.focus_user_icon);
        TextView userName = (TextView) userView.findViewById(R.id.focus_user_name);
        TextView userAction = (TextView) userView.findViewById(R.id.focus_user_action);
        TextView timeView = (TextView) userView.findViewById(R.id.focus_action_time);

        // An empty photo URL shows the default icon, not the one of the row's earlier user.
        imgLoader.displayImage(vo.getFphoto(), userIcon, userIconOptions);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the followed user whose action this row shows.
                startUserDetailActivity(vo.getFuid());
            }
        });

        if (!StringUtil.isEmpty(vo.getFnickname())) {
            userName.setText(vo.getFnickname());
        } else {
            userName.setText("");
        }

        // Types not handled by getActionFromType give an empty string, which leaves the action
        // text blank.
        String action = getActionFromType(vo);
        if (!StringUtil.isEmpty(action)) {
            userAction.setText(action);
        } else {
            userAction.setText("");
        }

        if (!StringUtil.isEmpty(vo.getCreatetime())) {
            timeView.setText(UserInfoTrasformUtil.getShowTime(vo.getCreatetime(), context));
        } else {
            timeView.setText("");
        }

        TextView commentView = (TextView) userView.findViewById(R.id.focus_comment_text);
        // The title is hidden when empty. For type 3 it appears both here and inside the action
        // text.
        if (StringUtil.isEmpty(vo.getTitle())) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            commentView.setText(vo.getTitle());
        }
    }

    /**
     * 根据type来获得动作的描述
     *
     * @param vo 关注item内容
     * @return
     */
    private String getActionFromType(FocusTrendsVo vo) {
        StringBuilder action = new StringBuilder();


        switch (vo.getType()) {
            case 2: {
                return context.getString(R.string.fragment_discover_focus_action_update_photo);
            }
            case 3: {
                action.append(context.getString(R.string.fragment_discover_focus_action_theme1));
                if (!StringUtil.isEmpty(vo.getTitle())) {
                    action.append(vo.getTitle());
                }
                action.append(context.getString(R.string.fragment_discover_focus_action_theme2));
                break;
            }
            case 6: {
                action.append(context.getString(R.string.fragment_discover_focus_action_praise1));
                action.append(vo.getWnickname());
                action.append(context.getString(R.string.fragment_discover_focus_action_praise2));
                break;
            }
            case 7: {
                action.append(context.getString(R.string.fragment_discover_focus_action_comment));
                action.append(vo.getWnickname());
                // Type 7 reuses the praise closing text after its own opening part.
                action.append(context.getString(R.string.fragment_discover_focus_action_praise2));
                break;
            }
        }

        return action.toString();
    }

    /**
     * 加载帖子大图
     */
    private void loadWhisperImg(View whisperBigPhotoContainer, final FocusTrendsVo vo, final int listViewPosition) {
        // The progress wheel is prepared for every row. A load starts only when the URL is
        // non-empty.
        ProgressWheel progressWheel = WhisperBigPhotoLoadWrap.initLoadProgressWheel(whisperBigPhotoContainer);
        ImageView img = (ImageView) whisperBigPhotoContainer.findViewById(R.id.whisper_photo);
        if (!StringUtil.isEmpty(vo.getUrl())) {
            WhisperBigPhotoLoadWrap.loadWhisperBigPhoto(progressWheel, img, vo.getUrl(), imgOptions);
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusItemUtilDelegate.startShowUserWhisper(listViewPosition, false);
            }
        });
    }

    /**
     * The profile screen reads the id from the "userId" extra.
     */
    private void startUserDetailActivity(String userId) {
        Intent intent = new Intent();
        intent.setClass(context, OtherUserProfileFragmentActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Implemented by the list owner. listViewPosition is the value passed to the init methods.
     */
    public interface FocusItemUtilDelegate {

        public void startShowUserWhisper(int listViewPosition, boolean showComment);

        public void praiseWhisperPhotoCallBack();
    }
}
