/*
 * Shows a pull-to-refresh list of recommended tags, two per row, under a swipeable banner header,
 * plus a shake button that needs a logged-in user. onCreate works out the pixel sizes from the
 * screen width once. getFragmentView inflates the layout. addCustomListViewToContainer adds an
 * empty header to the list, puts the list in containerView and starts the banner request. When
 * that request succeeds with at least one banner, initViewPager builds the pager and indicator and
 * swaps them into the header. Rows are built by getCustomCovertView and filled from voList by
 * initCustomCovertView; getViewListData hands out that same list instance.
 */
package com.fendetra.shaking.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.others.OtherUserProfileFragmentActivity;
import com.fendetra.shaking.activity.recommend.HomeBannerWebviewActivity;
import com.fendetra.shaking.activity.recommend.RecommendTagActivity;
import com.fendetra.shaking.activity.recommend.ShakeActivity;
import com.fendetra.shaking.activity.theme.ThemeDetailActivity;
import com.fendetra.shaking.activity.userguide.UserLoginDialogWrap;
import com.fendetra.shaking.activity.whisper.WhisperDetailListCommonActivity;
import com.fendetra.shaking.base.loopj.CommonRequestWrap;
import com.fendetra.shaking.base.loopj.CommonRequestWrapDelegateAbstractImpl;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.base.CommonResultBody;
import com.fendetra.shaking.vo.recommend.BannerBody;
import com.fendetra.shaking.vo.recommend.BannerListVo;
import com.fendetra.shaking.vo.recommend.BannerVo;
import com.fendetra.shaking.vo.recommend.RecommendTagVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.fendetra.shaking.widget.ItemClickableViewPager;
import com.fendetra.shaking.widget.viewpageindicator.CirclePageIndicator;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MainRecommendFragment extends RefreshingListBaseFragment {

    private AbsListView.LayoutParams itemParams;
    private RelativeLayout.LayoutParams imgLP;
    /**
     * Flat list of recommended tags; each list row shows column consecutive entries of it, as
     * sliced in initCustomCovertView.
     */
    private ArrayList<RecommendTagVo> voList = new ArrayList<RecommendTagVo>();
    /**
     * Cells per row; the width formula in onCreate divides by 2 and subtracts three paddings, so
     * changing this alone breaks the sizing.
     */
    private int column = 2;// 列数
    /**
     * Set only by a successful banner request; the pager adapter reads it directly, and the
     * adapter is only created after this was checked to be non-empty.
     */
    private ArrayList<BannerVo> bannerList;
    private int RECOMMEND_IMG_WIDTH;// 图片宽
    private int RECOMMEND_IMG_HEIGHT;// 图片高
    private int RECOMMEND_IMG_BOTTOM_HEIGHT;// 底部文字高
    private int RECOMMEND_IMG_PADDING;// 图片之间间隔
    private UserLoginDialogWrap userLoginDialogWrap;
    private ImageButton shakeBtn;

    private DisplayImageOptions recommendPhotoOptions = ImageLoadingConfig
            .generateDisplayImageOptions(R.drawable.user_default_photo);
    private DisplayImageOptions bannerPhotoOptions = ImageLoadingConfig
            .generateDisplayImageOptions(R.drawable.theme_default_big_bg);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources re = getResources();
        DisplayMetrics metrics = re.getDisplayMetrics();
        int widths = metrics.widthPixels;
        RECOMMEND_IMG_PADDING = re.getDimensionPixelSize(R.dimen.recommend_item_double_column_padding);
        // Each of the two cells gets a left margin of one padding, which leaves one padding on the
        // right: on a 720 px screen with 10 px padding, (720 - 30) / 2 = 345, and 10 + 345 + 10 +
        // 345 + 10 = 720.
        RECOMMEND_IMG_WIDTH = (widths - RECOMMEND_IMG_PADDING * 3) / 2;
        // Image height keeps a 270:640 ratio to the screen width, not to the cell width;
        // multiplying before dividing keeps precision, so a 720 px screen gives 720 * 270 / 640 =
        // 303 after integer division.
        RECOMMEND_IMG_HEIGHT = widths * 270 / 640;
        RECOMMEND_IMG_BOTTOM_HEIGHT = re.getDimensionPixelSize(R.dimen.recommend_item_double_column_bottom_height);

        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Built once here and applied to the first child of every cell in getCustomCovertView, so
        // rows do not allocate their own.
        imgLP = new RelativeLayout.LayoutParams(RECOMMEND_IMG_WIDTH, RECOMMEND_IMG_HEIGHT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first load of tag rows; the banner is fetched separately, from
        // addCustomListViewToContainer.
        loadListData();
    }


    /**
     * 初始化轮播图
     */
    private void initViewPager() {
        // Runs on each successful banner response, so every call builds a fresh header view and
        // adapter rather than updating the old ones.
        View bannerView = inflater.inflate(R.layout.fragment_recommend_headerview, null);
        ItemClickableViewPager mViewPager = (ItemClickableViewPager) bannerView
                .findViewById(R.id.fragment_recommend_lunbo);
        mViewPager.setAdapter(new FragmentRecommendPagerAdapter());
        // Pager height is 360/640 of the screen width, the same as the placeholder header in
        // addCustomListViewToContainer; on a 720 px screen that is 405 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Global.SCREEN_WIDTH * 360 / 640);
        mViewPager.setLayoutParams(lp);

        CirclePageIndicator indicator = (CirclePageIndicator) bannerView
                .findViewById(R.id.fragment_recommend_circle_indicator);
        indicator.setViewPager(mViewPager);
        // Fallback used when the fragment is detached, because getResources() needs an attached
        // fragment and this runs from a request callback.
        float density = 1.5f;
        if (isAdded()) {
            density = getResources().getDisplayMetrics().density;
        }
        indicator.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // Dot radius is 4 dp in pixels, for example 8 px at density 2.
        indicator.setRadius(4 * density);
        // Unselected dots and their outlines are white at alpha 77 of 255, and the selected dot is
        // opaque white, all on a fully transparent background.
        indicator.setPageColor(Color.argb(77, 255, 255, 255));
        indicator.setFillColor(Color.argb(255, 255, 255, 255));
        indicator.setStrokeColor(Color.argb(77, 255, 255, 255));

        // The cast expects a LinearLayout, which the header built in addCustomListViewToContainer
        // is; removeAllViews lets a later banner response replace an earlier one instead of
        // stacking; if the list or header is missing, the banner is built but not shown.
        if (getListView() != null) {
            LinearLayout listHeaderView = (LinearLayout) getListHeaderView();
            if (listHeaderView != null) {
                listHeaderView.removeAllViews();
                listHeaderView.addView(bannerView);
            }
        }
    }

    private void loadBannerData() {
        // Fixed request type code with no body map; this delegate overrides only requestSuccess,
        // so on failure no banner is built and the header stays empty.
        CommonRequestWrap commonRequestWrap = new CommonRequestWrap(context, "F00.00.01.97", null,
                new BannerRequestWrapDelegateImpl());

        commonRequestWrap.postCommonRequest();

    }

    private class BannerRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
        @Override
        public void requestSuccess(CommonResultBody resultBody) {
            // Casts the generic result to BannerBody; a null or empty banner list skips
            // initViewPager and leaves the header as it was.
            BannerListVo listVo = ((BannerBody) resultBody).getBody();
            bannerList = listVo.getBanner();
            if (bannerList != null && bannerList.size() > 0) {
                initViewPager();
            }
        }

    }

    // 轮播图适配器
    private class FragmentRecommendPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads the shared field live, so the page count follows the latest assigned banner
            // list.
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the ImageView itself, because instantiateItem returns the view as
            // its key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a CENTER_CROP ImageView tagged with its index, whose picture is loaded
            // from the banner URL through the shared ImageLoader with the big theme placeholder
            // options.
            final BannerVo vo = bannerList.get(position);
            ImageView img = new ImageView(context);
            img.setTag(position);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(vo.getPurl(), img, bannerPhotoOptions);
            ((ViewPager) container).addView(img);
            // Dispatches on the banner type string: 1 opens a user profile with pid, 2 a whisper
            // detail, 3 a theme detail with pid as sid, 4 a tag page with pid and title, 5 a web
            // page at durl; any other type, including null, does nothing.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if ("1".equals(vo.getType())) {// 跳个人中心
                        intent.setClass(context, OtherUserProfileFragmentActivity.class);
                        intent.putExtra("userId", vo.getPid());
                        startActivity(intent);
                    } else if ("2".equals(vo.getType())) {// 跳轻语
                        intent.setClass(context, WhisperDetailListCommonActivity.class);
                        // Copies the banner's whisper fields into a one-element list, opened at
                        // index 0, with status fixed to "1".
                        WhisperHomePhotoVo whisperVo = new WhisperHomePhotoVo();
                        whisperVo.setId(vo.getId());
                        whisperVo.setUrl(vo.getUrl());
                        whisperVo.setContent(vo.getContent());
                        whisperVo.setOpt1(vo.getOpt1());
                        whisperVo.setOpt2(vo.getOpt2());
                        whisperVo.setOpt3(vo.getOpt3());
                        whisperVo.setMyopt1(vo.getMyopt1());
                        whisperVo.setMyopt2(vo.getMyopt2());
                        whisperVo.setMyopt3(vo.getMyopt3());
                        whisperVo.setCreatetime(vo.getCreatetime());
                        whisperVo.setUserid(vo.getUserid());
                        whisperVo.setNickname(vo.getNickname());
                        whisperVo.setPhoto(vo.getPhoto());
                        whisperVo.setCity_1(vo.getCity_1());
                        whisperVo.setCity_2(vo.getCity_2());
                        whisperVo.setStatus("1");
                        ArrayList<WhisperHomePhotoVo> whisperPhotoArray = new ArrayList<WhisperHomePhotoVo>();
                        whisperPhotoArray.add(whisperVo);
                        intent.putExtra("position", 0);
                        intent.putParcelableArrayListExtra("whisperList", whisperPhotoArray);
                        startActivity(intent);
                    } else if ("3".equals(vo.getType())) {// 跳专题
                        intent.setClass(context, ThemeDetailActivity.class);
                        intent.putExtra("sid", vo.getPid());
                        startActivity(intent);
                    } else if ("4".equals(vo.getType())) {// 跳标签
                        intent.setClass(context, RecommendTagActivity.class);
                        intent.putExtra("tid", vo.getPid());
                        intent.putExtra("title", vo.getTitle());
                        startActivity(intent);
                    }else if("5".equals(vo.getType())){//跳页面
                        intent.setClass(context,HomeBannerWebviewActivity.class);
                        intent.putExtra("url", vo.getDurl());
                        startActivity(intent);
                    }
                }
            });
            return img;
        }
    }

    /**
     * Created on first use and then reused, so repeated taps share one dialog wrapper bound to the
     * activity it was created with.
     */
    public UserLoginDialogWrap getUserLoginDialogWrap() {
        if (userLoginDialogWrap == null) {
            userLoginDialogWrap = new UserLoginDialogWrap(getActivity());
        }
        return userLoginDialogWrap;
    }

    @Override
    public View getFragmentView() {
        View mainView = inflater.inflate(R.layout.fragment_recommend, null);
        containerView = (LinearLayout) mainView.findViewById(R.id.container);

        shakeBtn = (ImageButton) mainView.findViewById(R.id.shake_btn);
        shakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login dialog with the shake-specific message instead of
                // the shake screen.
                boolean isLogin = prefUtil.isLogin();
                if (isLogin) {
                    startActivity(new Intent(context, ShakeActivity.class));
                } else {
                    getUserLoginDialogWrap().showLoginDialog(R.string.user_login_dialog_shake_msg);
                }
            }
        });
        return mainView;
    }

    @Override
    public void addCustomListViewToContainer(View listView) {
        // Inflates an empty header sized like the banner (360/640 of the screen width) and tags it
        // with getListHeaderViewTag(); the banner request starts only after the list is in place,
        // because its callback fills this header.
        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.fragment_recommend_banner_container, null);
        AbsListView.LayoutParams bannerLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Global.SCREEN_WIDTH * 360 / 640);
        headerView.setLayoutParams(bannerLp);
        headerView.setTag(getListHeaderViewTag());

        ((PullToRefreshListView) listView).getRefreshableView().addHeaderView(headerView);

        // Replaces anything already in the container with the list, which fills it in both
        // directions.
        containerView.removeAllViews();
        containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        loadBannerData();
    }

    @Override
    public View getCustomCovertView(int position) {
        // Builds one empty row of column cells, each RECOMMEND_IMG_WIDTH wide and image plus
        // caption tall, with one padding of margin to the left and top; the first child of each
        // cell gets the shared image size.
        LinearLayout whisperLayout = new LinearLayout(context);
        whisperLayout.setLayoutParams(itemParams);
        LinearLayout.LayoutParams whisperLayoutParams = new LinearLayout.LayoutParams(RECOMMEND_IMG_WIDTH,
                RECOMMEND_IMG_HEIGHT + RECOMMEND_IMG_BOTTOM_HEIGHT);
        whisperLayoutParams.leftMargin = RECOMMEND_IMG_PADDING;
        whisperLayoutParams.topMargin = RECOMMEND_IMG_PADDING;
        for (int i = 0; i < column; i++) {
            RelativeLayout whisperItemCell = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_recommend_listview_item, null);
            whisperLayout.addView(whisperItemCell, whisperLayoutParams);
            whisperItemCell.getChildAt(0).setLayoutParams(imgLP);
        }
        return whisperLayout;
    }

    @Override
    public void initCustomCovertView(View convertView, int position) {
        final LinearLayout recommendLayout = (LinearLayout) convertView;
        // Every cell starts hidden, so a recycled row that now holds fewer items shows no stale
        // cells.
        for (int i = 0; i < recommendLayout.getChildCount(); i++) {
            recommendLayout.getChildAt(i).setVisibility(View.GONE);
        }
        // Row position maps to a slice of voList: with column 2, row 3 covers indices 6 and 7; if
        // voList has 7 items, cend is clamped to 7 and only the left cell is shown.
        int cstart = position * column;
        int cend = (position + 1) * column;
        if (cend > voList.size()) {
            cend = voList.size();
        }
        for (int i = cstart; i < cend; i++) {
            final RecommendTagVo vo = voList.get(i);
            RelativeLayout whisperItemCell = (RelativeLayout) recommendLayout.getChildAt(i - cstart);
            ImageView img = (ImageView) whisperItemCell.findViewById(R.id.user_photo);
            TextView title = (TextView) whisperItemCell.findViewById(R.id.recommend_item_title);
            ImageView hotIcon = (ImageView) whisperItemCell.findViewById(R.id.hot_icon);
            // Empty values are shown too (the default image, no title), so a reused cell keeps
            // nothing of an earlier item.
            ImageLoader.getInstance().displayImage(vo.getUrl(), img, recommendPhotoOptions);
            title.setText(vo.getTitle());
            // Any non-zero hot value shows the icon; it is set both ways because the cell may be a
            // reused one.
            if (vo.getHot() != 0) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }
            whisperItemCell.setVisibility(View.VISIBLE);
            // Tapping opens the tag page with this item's id as tid and its title.
            whisperItemCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RecommendTagActivity.class);
                    intent.putExtra("tid", vo.getId());
                    intent.putExtra("title", vo.getTitle());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public String getCustomRequestType() {
        // Fixed request type code for the tag list.
        return "F00.00.01.98";
    }

    @Override
    public List getViewListData() {
        // Returns the field itself, not a copy, so rows read whatever is added to it.
        return voList;
    }
}
