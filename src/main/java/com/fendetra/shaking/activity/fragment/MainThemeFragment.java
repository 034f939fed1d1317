/*
 * Shows a pull-to-refresh list of themes, one full-width image with a count per row, and pages by
 * the id of the last loaded theme. onCreate computes the shared row size, onActivityCreated starts
 * loading, getFragmentView sets up the title bar, and addCustomListViewToContainer spaces the rows
 * and places the list. Each row is inflated by getCustomCovertView and filled from themeList by
 * initCustomCovertView, whose click opens that theme's detail page.
 */
package com.fendetra.shaking.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.theme.ThemeDetailActivity;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.themevo.ThemeVo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrilix.androidnetwork.imgloadconfig.ImageLoadingConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainThemeFragment extends RefreshingListBaseFragment {

    private ArrayList<ThemeVo> themeList = new ArrayList<ThemeVo>();
    private LinearLayout.LayoutParams bgLp;

    private DisplayImageOptions themeBigPhotoOptions = ImageLoadingConfig
            .generateDisplayImageOptions(R.drawable.theme_default_big_bg);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row height is 300/640 of the screen width, for example 337 px on a 720 px screen after
        // integer division; one params object serves every row.
        bgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.SCREEN_WIDTH * 300 / 640);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadListData();

    }

    @Override
    public View getFragmentView() {
        View mainView = inflater.inflate(R.layout.fragment_theme, null);
        containerView = (LinearLayout) mainView.findViewById(R.id.container);

        ImageButton backBtn = (ImageButton) mainView.findViewById(R.id.btn_back);
        // INVISIBLE rather than GONE, so the back button still keeps its space in the layout.
        backBtn.setVisibility(View.INVISIBLE);

        TextView titleView = (TextView) mainView.findViewById(R.id.title);
        titleView.setText(getString(R.string.activity_main_bottom_theme_item_text));

        return mainView;
    }

    @Override
    public void addCustomListViewToContainer(View listView) {
        // 10 px fallback when detached, because getResources() needs an attached fragment.
        int padding = 10;
        if (isAdded()) {
            padding = getResources().getDimensionPixelOffset(R.dimen.theme_listview_divider_height);
        }
        ((PullToRefreshListView) listView).getRefreshableView().setDividerHeight(padding);

        containerView.removeAllViews();
        containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getCustomCovertView(int position) {
        View convertView = inflater.inflate(R.layout.fragment_theme_listitem, null);
        RelativeLayout themeRl = (RelativeLayout) convertView.findViewById(R.id.theme_rl);
        themeRl.setLayoutParams(bgLp);
        return convertView;
    }

    @Override
    public void initCustomCovertView(View convertView, int position) {
        // position indexes themeList directly, one theme per row.
        final ThemeVo vo = themeList.get(position);
        ImageView themeBg = (ImageView) convertView.findViewById(R.id.theme_bg_img);
        TextView themePicCounts = (TextView) convertView.findViewById(R.id.theme_pic_counts);
        ImageLoader.getInstance().displayImage(vo.getUrl(), themeBg, themeBigPhotoOptions);
        themePicCounts.setText(vo.getJnums());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes id, title, image URL and content along, so the detail page has them when
                // it opens.
                Intent intent = new Intent();
                intent.setClass(context, ThemeDetailActivity.class);
                intent.putExtra("sid", vo.getId());
                intent.putExtra("title",vo.getTitle());
                intent.putExtra("headimg",vo.getUrl());
                intent.putExtra("themeInfo",vo.getContent());
                startActivity(intent);
            }
        });
    }

    @Override
    public String getCustomRequestType() {
        return "F00.00.01.79";
    }

    @Override
    public HashMap<String, String> getCustomRequestBodyMap() {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        // A refresh sends no lastid; paging sends the id of the last loaded theme, or an empty
        // string when none are loaded yet.
        if (!isListViewRefreshing()) {
            String lastid = "";
            if (themeList!=null && themeList.size()>0) {
                lastid = themeList.get(themeList.size()-1).getId();
            }
            bodyMap.put("lastid", lastid);
        }
        return bodyMap;
    }

    @Override
    public List getViewListData() {
        // The field itself, so rows and paging read the same list.
        return themeList;
    }
}
