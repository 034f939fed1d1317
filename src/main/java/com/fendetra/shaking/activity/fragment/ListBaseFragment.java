/*
 * Base fragment for paged server-backed lists; the paging, request, cache and adapter work happens
 * in CommonPagingList, which calls back into this class through its delegate interface. onCreate
 * must run first because it sets context, prefUtil and inflater and builds commonPagingList.
 * onCreateView then returns the subclass's getFragmentView. Subclasses supply the request type,
 * which keys the parser, the cache and a header. They also supply the backing list that parsed
 * pages are appended to, the row views and containerView.
 */
package com.fendetra.shaking.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.base.loopj.ResponseCachePolicy;
import com.fendetra.shaking.utils.DeviceInfoUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.garrilix.androidcommonpaginglibrary.listwrap.CommonPagingList;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingListViewWrapBase;
import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.garrilix.androidnetwork.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * 分页列表Fragment基类，子类提供列表数据、请求类型以及item View
 */
public abstract class ListBaseFragment extends Fragment implements CommonPagingList.CommonPagingListDelegate {

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * Subclasses must set this. getContainerView returns it, and addCustomListViewToContainer is
     * the subclass hook that receives the list view.
     */
    protected LinearLayout containerView;

    protected UserInfoPreUtil prefUtil;

    private CommonPagingList commonPagingList;
    
    /**
     * Makes getCustomResponseCacheData return cached data at most once per fragment instance.
     */
    private boolean hadLoadedCacheData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        prefUtil = UserInfoPreUtil.getInstance(context);
        inflater = LayoutInflater.from(context);
        commonPagingList = new CommonPagingList(context,inflater,this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getFragmentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public ViewGroup getContainerView() {
        return containerView;
    }

    @Override
    public int getCustomListCount() {
        // The subclass list must not be null; its size is the item count.
        return getViewListData().size();
    }

    @Override
    public int getCustomListViewItemType(int position) {
        // By default every row has type 0 and there is one type; subclasses with several row
        // layouts override both.
        return 0;
    }

    @Override
    public int getCustomListViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isCustomAdapterItemEnable(int position) {
        return false;
    }

    @Override
    public View getCustomEmptyFooterView() {
        return null;
    }

    @Override
    public String getCustomAppRequestServerUrl() {
        return RequestClient.getBaseDataInterfaceUrl();
    }

    @Override
    public HashMap<String, String> getCustomRequestHeaderMap() {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // request_type, src and version are always sent; token and imei are added only when
        // non-empty.
        headerMap.put("request_type", getCustomRequestType());
        headerMap.put("src", ChannelCode.getChannelCode(context));
        String token = prefUtil.getSpUserAccessToken();
        if (!StringUtil.isEmpty(token)) {
            headerMap.put("token", token);
        }
        headerMap.put("version", StringUtil.getVersionName(context));
        String imei = DeviceInfoUtil.getIMEI(context);
        if (!StringUtil.isEmpty(imei)) {
            headerMap.put("imei", imei);
        }
        return headerMap;
    }

    @Override
    public HashMap<String, String> getCustomRequestBodyMap() {
        return null;
    }

    @Override
    public int getCustomRequestPageSize() {
        // Each page request asks for 12 items.
        return 12;
    }

    @Override
    public ResponseBodyBase getCustomResponseBodyFromJson(String responseStr) {
        return InterfaceResultParser.getResponseBodyFromJson(getCustomRequestType(), responseStr);
    }

    @Override
    public void addAll(ResponseBodyBase resultBody) {
        // Parsed pages are appended to the subclass's own list, so getViewListData must return the
        // same mutable list each time.
        getViewListData().addAll(resultBody.getList());
    }

    @Override
    public String getCustomResponseCacheData(int curPage) {
        //只加载一次
        String responseCacheData = null;
        // Only the first call reads the cache, whatever page it asks for; every later call, such
        // as a pull-to-refresh, gets null.
        if (!hadLoadedCacheData) {
            hadLoadedCacheData = true;
            ResponseCachePolicy cachePolicy = ResponseCachePolicy.getInstance();
            responseCacheData = cachePolicy.getResponseCacheData(getCustomRequestType(), curPage);
        }
        return responseCacheData;
    }

    @Override
    public void cacheCustomServerResponseData(String responseString, int curPage) {
        ResponseCachePolicy cachePolicy = ResponseCachePolicy.getInstance();
        try {
            // Responses are stored per request type and page as UTF-8 bytes. Java always supports
            // UTF-8, so the catch does not fire in practice.
            cachePolicy.cacheResponseData(getCustomRequestType(), curPage, responseString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowEmpty() {
        // The empty state is shown only when the list has no header view.
        return commonPagingList.getListHeaderView() == null;
    }

    protected View getListHeaderView() {
        return commonPagingList.getListHeaderView();
    }

    @Override
    public boolean ifNeedDataWhenListEmpty() {
        return false;
    }

    public String getListHeaderViewTag() {
        return commonPagingList.getListHeaderViewTag();
    }

    public void updateListView() {
        commonPagingList.updateListView();
    }

    public void loadListData() {
        commonPagingList.loadListData();
    }

    public ListView getListView() {
        return commonPagingList.getListView();
    }

    public BaseAdapter getListAdapter() {
        return commonPagingList.getListAdapter();
    }

    public boolean isListViewRefreshing() {
        return commonPagingList.isListViewRefreshing();
    }

    protected void reloadFragmentListData() {
        // The null check lets this be called before onCreate. The other wrappers assume onCreate
        // has already run.
        if (commonPagingList!=null)
        commonPagingList.reloadFragmentListData();
    }

    protected void reFreshingListData() {
        commonPagingList.reFreshingListData();
    }

    @Override
    public abstract void addCustomListViewToContainer(View listView);


    @Override
    public abstract View getCustomCovertView(int position);

    @Override
    public abstract void initCustomCovertView(View convertView, int position);

    @Override
    public abstract PagingListViewWrapBase getPagingListViewWrap(PagingListViewWrapBase.PagingListViewWrapDelegate pagingListViewWrapDelegate);

    @Override
    public abstract List getViewListData();

    public abstract String getCustomRequestType();

    public abstract View getFragmentView();

}
