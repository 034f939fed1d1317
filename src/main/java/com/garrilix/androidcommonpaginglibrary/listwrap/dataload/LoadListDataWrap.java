/*
 * Loads one page of list data through a delegate: loadListData works out the page number from the
 * last server pager and builds a JSON POST entity. It then replays any cached response for that
 * page and posts the request, and both replies pass through handleServerResponse. Non-empty server
 * pages are cached, and successful server replies update the stored pager and total count, which
 * shape the next page number and request. The delegate supplies request parts and JSON parsing and
 * receives the success, failure and end notifications. isListLoading stays true from the start of
 * a load until onFinish or the no-entity branch.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap.dataload;

import android.content.Context;
import android.widget.Toast;

import com.garrilix.androidcommonpaginglibrary.R;
import com.garrilix.androidcommonpaginglibrary.loopj.PagingRequestClient;
import com.garrilix.androidcommonpaginglibrary.loopj.PagingRequestPostJsonWrap;
import com.garrilix.androidcommonpaginglibrary.vo.PagerVo;
import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;
import com.garrilix.androidcommonpaginglibrary.vo.ResultHeaderVo;
import com.loopj.android.http.handler.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 描述          列表中数据加载封装类<br>
 */

public class LoadListDataWrap {
    private LoadListDataWrap.ListDataLoadWrapDelegate listDataLoadWrapDelegate;
    private Context context;

    /**
     * Set at the start of every load and cleared only in onFinish or when no entity is built;
     * callers read it through isListDataLoading.
     */
    private boolean isListLoading = false;
    /**
     * Stays null until a server reply carries a pager, so getLoadPage falls back to page 1 until
     * then.
     */
    private PagerVo pageVo; // 分页信息
    /**
     * Sent back with every request and changed only by a successful server reply, never by cached
     * data.
     */
    private int totalCount; // 服务器返回的记录总数

    public LoadListDataWrap(Context context, LoadListDataWrap.ListDataLoadWrapDelegate listDataLoadWrapDelegate) {
        this.context = context;
        this.listDataLoadWrapDelegate = listDataLoadWrapDelegate;
    }

    public void loadListData() {
        isListLoading = true;

        // 获取请求数据体的map
        HashMap<String, String> bodyMap = this.listDataLoadWrapDelegate.getRequestBodyMap();

        // Worked out once and captured by the callbacks, so every notification for this load names
        // the page that was requested.
        int curPage = getLoadPage();

        StringEntity stringEntity = PagingRequestPostJsonWrap.generateCommonPostEntity(this.listDataLoadWrapDelegate.getRequestHeaderMap(), curPage, this.listDataLoadWrapDelegate.getRequestPageSize(), totalCount, bodyMap);
        // The cached page is replayed before the network call, so the list can show cached rows
        // first and then get the server's version of the same page.
        if (stringEntity != null) {
            // 处理缓存数据
            handleCacheData(curPage);

            // 发起网络请求
            PagingRequestClient.post(context, this.listDataLoadWrapDelegate.getAppRequestServerUrl(), stringEntity, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode,
                                      Header[] headers, String responseString,
                                      Throwable throwable) {
                    // Failure only reports the page; the loading flag is reset in onFinish.
                    listDataLoadWrapDelegate.notifyLoadListFailure(curPage);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    handleServerResponse(responseString, curPage, false);
                }

                @Override
                public void onFinish() {
                    isListLoading = false;
                    listDataLoadWrapDelegate.notifyLoadListEnd();
                }
            });
        } else {
            // No request is sent: the load ends here.
            isListLoading = false;
            listDataLoadWrapDelegate.notifyLoadListEnd();
        }
    }

    private void handleCacheData(int curPage) {
        // 获取缓存数据并通知列表更新
        String cacheJsonStr = this.listDataLoadWrapDelegate.getResponseCacheData(curPage);
        // Null, empty or the literal text "null" count as no cache, and nothing is replayed.
        if (!isEmptyStr(cacheJsonStr)) {
            handleServerResponse(cacheJsonStr, curPage, true);
        }
    }

    /**
     * A reply counts as success when the header result is "1" and the body is not null. Cached
     * data notifies success only when its list is non-empty, and it never reports failure or
     * touches the pager or total. A server reply that fails shows the result text as a toast, or
     * the network tip when the parse, header or body is null.
     */
    private synchronized void handleServerResponse(String responseString, int curPage, boolean isCacheData) {
        ResponseBodyBase resultBody = this.listDataLoadWrapDelegate.getResponseBodyFromJson(responseString);
        if (null != resultBody) {
            ResultHeaderVo resultVo = resultBody.getHeader();
            if (null != resultVo) {
                String result = resultVo.getResult();
                if ("1".equals(result)) {
                    Object listBody = resultBody.getBody();
                    if (null != listBody) {
                        List voList = resultBody.getList();
                        if (isCacheData) {
                            if (null != voList && voList.size() != 0) {
                                this.listDataLoadWrapDelegate.notifyLoadListSuccess(resultBody, curPage);
                            }
                            return;
                        }

                        // Only server pages with at least one item are passed to the cache, so an
                        // empty page is never stored.
                        if (null != voList && voList.size() > 0) {
                            this.listDataLoadWrapDelegate.cacheServerResponseData(responseString, curPage);
                        }

                        // 服务器返回的分页数据
                        if (null != resultBody.getPager()) {
                            // A reply without a pager keeps the previous pageVo.
                            pageVo = resultBody.getPager();
                        }

                        // 服务器返回的记录总数
                        try {
                            // If pageVo is still null or totalRows is not a number, the exception
                            // is caught and totalCount keeps its old value; success is still
                            // reported below.
                            totalCount = Integer.parseInt(pageVo.getTotalRows());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.listDataLoadWrapDelegate.notifyLoadListSuccess(resultBody, curPage);
                        return;
                    }
                } else {
                    if (isCacheData) {
                        return;
                    } else {
                        this.listDataLoadWrapDelegate.notifyLoadListFailure(curPage);
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }

        // Reached when parsing gave null, the header was null, or result was "1" with a null body;
        // cached data ends here silently.
        if (!isCacheData) {
            this.listDataLoadWrapDelegate.notifyLoadListFailure(curPage);
            Toast.makeText(context, context.getString(R.string.common_paging_network_failure_tip), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public boolean isListDataLoading() {
        return isListLoading;
    }

    public int getServerResponseTotalCount() {
        return totalCount;
    }

    /**
     * Example: a pager current page of "2" gives 3, while no pager or unparsable text gives 0 + 1
     * = 1. A refreshing list always gives 1.
     */
    private int getLoadPage() {
        int curPage = 0;
        try {
            curPage = Integer.parseInt(pageVo.getCurrentPage());
        } catch (Exception e) {

        }
        ++curPage;
        if (this.listDataLoadWrapDelegate.isListViewRefreshing()) {
            curPage = 1;
        }

        return curPage;
    }

    private boolean isEmptyStr(String str) {
        if (null == str || "".equals(str) || "null".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * The loader calls the getters while building each request, the parse and cache methods while
     * handling replies, and the notify methods to report the outcome per page. notifyLoadListEnd
     * ends every load.
     */
    public interface ListDataLoadWrapDelegate {

        // 获取请求数据体的map
        HashMap<String, String> getRequestBodyMap();

        HashMap<String, String> getRequestHeaderMap();

        String getAppRequestServerUrl();

        // 分页中每页数据要显示的条数
        int getRequestPageSize();

        boolean isListViewRefreshing();

        ResponseBodyBase getResponseBodyFromJson(String jsonStr);

        String getResponseCacheData(int curPage);

        void cacheServerResponseData(String jsonStr, int curPage);

        void notifyLoadListSuccess(ResponseBodyBase bodyBase, int curPage);

        void notifyLoadListFailure(int curPage);

        void notifyLoadListEnd();
    }
}
