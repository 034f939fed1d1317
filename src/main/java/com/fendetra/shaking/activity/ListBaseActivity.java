/*
 * Base for screens that show a paged list: onCreate builds a CommonPagingList and passes this
 * activity as its delegate, and the overrides here supply the container, request headers, page
 * size, JSON parsing, caching and the default item settings. Subclasses provide the list data, the
 * item views, the request type and where the list view is added. The request type string is used
 * in the request_type header, picks the response parser and keys the response cache. Cached data
 * is returned only on the first cache lookup of an instance, and getPagingListViewWrap returns
 * null here, so subclasses supply the concrete wrap.
 */
package com.fendetra.shaking.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.base.loopj.RequestClient;
import com.fendetra.shaking.base.loopj.ResponseCachePolicy;
import com.fendetra.shaking.global.Global;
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
 * Description:所有带list的基类
 */
public abstract class ListBaseActivity extends TopBarBaseActivity implements CommonPagingList.CommonPagingListDelegate {

    /**
     * Created in onCreate; every protected list accessor below forwards to it, so none may be
     * called before onCreate has run.
     */
    private CommonPagingList commonPagingList;
    /**
     * One-shot flag, set on the first cache lookup so later lookups skip the cache entirely.
     */
    private boolean hadLoadedCacheData = false;
    protected Context context;
    protected LayoutInflater inflater;
    protected UserInfoPreUtil prefUtil;
    /**
     * Not assigned in this class; getContainerView returns it as is, so it stays null unless a
     * subclass sets it.
     */
    protected LinearLayout containerView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefUtil = UserInfoPreUtil.getInstance(context);
        inflater = LayoutInflater.from(context);


        // Built last because the constructor takes the context and inflater set just above.
        commonPagingList = new CommonPagingList(context, inflater,this);
    }



    @Override
    public PagingListViewWrapBase getPagingListViewWrap(
            PagingListViewWrapBase.PagingListViewWrapDelegate pagingListViewWrapDelegate) {
        // Null in this class; RefreshingListBaseActivity and SwipeListBaseActivity return concrete
        // wraps.
        return null;
    }

    @Override
    public ViewGroup getContainerView() {
        return containerView;
    }

    @Override
    public int getCustomListCount() {
        // getViewListData must not return null, or this throws a NullPointerException.
        return getViewListData().size();
    }



    @Override
    public int getCustomListViewItemType(int position) {
        // With a type count of 1, 0 is the only valid type index.
        return 0;
    }

    @Override
    public int getCustomListViewTypeCount() {
        return 1;
    }


    @Override
    public boolean isCustomAdapterItemEnable(int position) {
        // Items are disabled by default; SwipeListBaseActivity returns true instead.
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
        // request_type, src and version are always sent, while token and imei are added only when
        // non-empty.
        HashMap<String, String> headerMap = new HashMap<String, String>();
        String requestType = getCustomRequestType();
        headerMap.put("request_type", requestType);
        headerMap.put("src", ChannelCode.getChannelCode(context));
        String userToken = prefUtil.getSpUserAccessToken();
        if (!StringUtil.isEmpty(userToken)) {
            headerMap.put("token", userToken);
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
        // No extra body parameters by default; subclasses override this to add them.
        return null;
    }

    @Override
    public int getCustomRequestPageSize() {
        return Global.PAGE_SIZE;
    }

    @Override
    public ResponseBodyBase getCustomResponseBodyFromJson(String responseStr) {
        // The request type tells the shared parser which response body to build.
        return InterfaceResultParser.getResponseBodyFromJson(getCustomRequestType(),responseStr);
    }

    @Override
    public void addAll(ResponseBodyBase resultBody) {
        // Appends each loaded page to the subclass's list, so getList() must not be null.
        getViewListData().addAll(resultBody.getList());
    }

    @Override
    public String getCustomResponseCacheData(int curPage) {
        String responseCacheData;

        // Example: the first call, for page 1, returns the cached string for (type, 1); a later
        // call for page 2 returns null even if page 2 was cached.
        if (!hadLoadedCacheData) {
            hadLoadedCacheData =true;
            ResponseCachePolicy cachePolicy = ResponseCachePolicy.getInstance();
            responseCacheData = cachePolicy.getResponseCacheData(getCustomRequestType(), curPage);
        } else {
            responseCacheData = null;
        }

        // 自定义 这里需要从缓存读取数据，没有则为null
        return responseCacheData;
    }

    @Override
    public void cacheCustomServerResponseData(String responseString, int curPage) {
        ResponseCachePolicy cachePolicy = ResponseCachePolicy.getInstance();
        try {
            // Stored as UTF-8 bytes keyed by request type and page. Every Java platform must
            // support UTF-8, so the catch is not expected to run.
            cachePolicy.cacheResponseData(getCustomRequestType(), curPage, responseString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowEmpty() {
        // The empty view is shown only when the list has no header view.
        return commonPagingList.getListHeaderView()==null;
    }

    protected View getListHeaderView() {
        return commonPagingList.getListHeaderView();
    }

    @Override
    public boolean ifNeedDataWhenListEmpty() {
        return false;
    }

    protected void updateListView() {
        commonPagingList.updateListView();
    }

    protected void loadListData() {
        commonPagingList.loadListData();
    }

    protected ListView getListView() {
        return commonPagingList.getListView();
    }

    protected BaseAdapter getListAdapter() {
        return commonPagingList.getListAdapter();
    }

    protected boolean isListViewRefreshing() {
        return commonPagingList.isListViewRefreshing();
    }

    protected String getListHeaderViewTag() {
        return commonPagingList.getListHeaderViewTag();
    }


    /** 
    * 获取列表视图的列表数据 
    * @return 
    */
    @Override
    public abstract List getViewListData();
    /** 
     * 获取列表的每项对应的视图
     * @param positon
     * @return
     */
    @Override
    public abstract View getCustomCovertView(int positon);
    /** 
     * 给列表中的子view赋值
     * @param convertView
     * @param position
     */
    @Override
    public abstract void initCustomCovertView(View convertView, int position);

    /**
     * Used as the request_type header, the parser selector and the cache key.
     */
    public abstract String getCustomRequestType();

    @Override
    public abstract void addCustomListViewToContainer(View listView);

}
