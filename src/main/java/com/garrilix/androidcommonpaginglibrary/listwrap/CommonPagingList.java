/*
 * Builds a paged list from three helper wraps and one caller-supplied delegate. The loader fetches
 * pages, the list-view wrap draws rows and footers, and the error-view wrap fills the container
 * with failure or empty screens. Three private adapter classes turn each wrap's callbacks into
 * calls on CommonPagingListDelegate. A page of data moves from the loader through
 * notifyLoadListSuccess or notifyLoadListFailure into the delegate's list, and then to the
 * list-view wrap. The rows live only in the delegate's getViewListData list, which this class
 * clears and fills. Refreshing needs the delegate to have returned a PagingRefreshingListViewWrap.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrilix.androidcommonpaginglibrary.R;
import com.garrilix.androidcommonpaginglibrary.listwrap.dataload.LoadListDataWrap;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingListViewWrapBase;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingRefreshingListViewWrap;
import com.garrilix.androidcommonpaginglibrary.listwrap.loaderrorview.LoadListDataErrorViewWrap;
import com.garrilix.androidcommonpaginglibrary.vo.ResponseBodyBase;

import java.util.HashMap;
import java.util.List;

/**
 * 分页列表类。
 */
public class CommonPagingList {
	// listview 包装对象
	protected PagingListViewWrapBase pagingListViewWrap;
	// 数据加载包装对象
	protected LoadListDataWrap listDataLoadWrap;

	// 列表数据视图加载失败的children view包装类
	protected LoadListDataErrorViewWrap loadListDataErrorViewWrap;

	protected Context context;
	// Lyaout对象，用来将xml转化为对象
	protected LayoutInflater inflater;
	
	/**
	 * Supplies every URL, header, row view, cache and list operation, and all three adapter
	 * classes forward to it. It is stored before any wrap is built.
	 */
	private CommonPagingListDelegate commonPagingListDelegate;
	
	/**
	 * 构造器，初始化数据
	 * @param context context
	 * @param inflater layoutinflater
	 * @param commonPagingListDelegate commonPagingListDelegate,后续各方法委托类的实现
	 */
	public CommonPagingList(Context context, LayoutInflater inflater,CommonPagingListDelegate commonPagingListDelegate) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.commonPagingListDelegate =commonPagingListDelegate;
		// The loader is built before the list-view wrap because the callbacks handed to that wrap
		// forward isListDataLoading and loadListData to listDataLoadWrap.
		listDataLoadWrap = new LoadListDataWrap(context, new ListDataLoadWrapDelegateImpl());
		// The caller chooses the wrap type here. reloadFragmentListData and reFreshingListData
		// later cast it to PagingRefreshingListViewWrap, so any other wrap type makes them throw
		// ClassCastException.
		pagingListViewWrap = commonPagingListDelegate.getPagingListViewWrap(new PagingListViewWrapDelegateImpl());
		this.loadListDataErrorViewWrap = new LoadListDataErrorViewWrap(new LoadListDataErrorViewWrapDelegateImpl());
	}

	/**
	 * 更新ListView
	 */
	public void updateListView() {
		// Redraws the delegate's current list. The success callback already does this after a
		// load, so it is only needed after the list is changed some other way.
		pagingListViewWrap.updateListView(inflater);
	}

	/**
	 * 加载列表数据
	 */
	public void loadListData() {
		// Only starts a page load. The result comes back through the notify methods of
		// ListDataLoadWrapDelegateImpl, not to the caller.
		listDataLoadWrap.loadListData();
	}

	/**
	 * 获取listView
	 * @return listView
	 */
	public ListView getListView() {
		return pagingListViewWrap.getListView();
	}

	/**
	 * 获取ListView适配器
	 * @return ListView适配器
	 */
	public BaseAdapter getListAdapter() {
		return pagingListViewWrap.getListAdapter();
	}

	/**
	 * 获取ListView刷新状态，正在刷新还是没有刷新
	 * @return 是否正在刷新
	 */
	public boolean isListViewRefreshing() {
		return pagingListViewWrap.isListViewRefreshing();
	}

	/**
	 * 获取ListHeaderView TAG
	 * @return ListHeaderView TAG
	 */
	public String getListHeaderViewTag() {
		return pagingListViewWrap.getListHeaderViewTag();
	}

	/**
	 * 获取ListHeaderView
	 * @return ListHeaderView
	 */
	public View getListHeaderView() {
		return pagingListViewWrap.getListHeaderView();
	}

	/**
	 * Fragment start 重新获取listView数据
	 */
	public void reloadFragmentListData() {
		// Reloads only when the list is idle and still empty. A load in flight, a refresh in
		// progress or any existing rows each make this a no-op, so returning to the fragment does
		// not fetch data already shown.
		if (listDataLoadWrap.isListDataLoading())
			return;
		if (pagingListViewWrap.isListViewRefreshing())
			return;
		if (commonPagingListDelegate.getViewListData().size() != 0)
			return;

		((PagingRefreshingListViewWrap) pagingListViewWrap).setListViewRefreshing();
		// The refreshing state is set before the load, so notifyLoadListSuccess clears the old
		// rows instead of appending to them.
		listDataLoadWrap.loadListData();
	}

	/**
	 * 刷新列表中的数据
	 */
	public void reFreshingListData() {
		// Unlike reloadFragmentListData, this ignores existing rows and any refresh already
		// running, and skips only while a load is in flight.
		if(listDataLoadWrap.isListDataLoading())
			return ;
		
		((PagingRefreshingListViewWrap) pagingListViewWrap).setListViewRefreshing();
		loadListData();
	}
	
	/**
	 * 分页列表类。后续各种方法委托类，由分页列表子类实现
	 *
	 */
	public interface CommonPagingListDelegate {
		/**
		 * 回调方法，返回PagingListViewWrapBase实现类，如判断为刷新返回 new PagingRefreshingListViewWrap(context, delegate);
		 * 否则返回 new PagingListViewWrap(context, delegate);
		 * @param delegate 借口，分页列表类包装对象
		 * @return PagingListViewWrapBase实现类
		 */
		PagingListViewWrapBase getPagingListViewWrap(PagingListViewWrapBase.PagingListViewWrapDelegate delegate);

		/**
		 * 根据传进来的PullToRefreshListView子类对象，添加listview到容器中。
		 * @param listView PullToRefreshListView子类对象
		 */
		void addCustomListViewToContainer(View listView);

		/**
		 * 获取客户端请求服务端的URL
		 * @return 请求服务端的URL
		 */
		String getCustomAppRequestServerUrl();

		/**
		 * 获取请求服务端的头部数据
		 * @return 请求服务端的头部数据
		 */
		HashMap<String, String> getCustomRequestHeaderMap();

		/**
		 * 获取客户端请求服务端的URL的请求主体
		 * @return 请求主体
		 */
		HashMap<String, String> getCustomRequestBodyMap();

		/**
		 * 获取请求数据的页大小
		 * @return 页大小
		 */
		int getCustomRequestPageSize();

		/**
		 * 获取空时的Footer
		 * @return view
		 */
		View getCustomEmptyFooterView();
		
		/**
		 * 根据json的字符串返回响应的ResponseBodyBase对象
		 * @param responseStr json 字符串
		 * @return 需要的数据对象
		 */
		ResponseBodyBase getCustomResponseBodyFromJson(String responseStr);

		/** ---------------------------------------- Adapter Extend Methods ------------------------------- */
		/**
		 * 获取list的总数
		 * @return list的总数
		 */
		int getCustomListCount();

		/**
		 * 获取view的类型
		 * @param position 子view位置
		 * @return view的类型
		 */
		int getCustomListViewItemType(int position);

		/**
		 * 获取view的类型数目
		 * @return view的类型数目
		 */
		int getCustomListViewTypeCount();

		/**
		 * 判断子view是否enable
		 * @param position 子view位置
		 * @return 是否enable
		 */
		boolean isCustomAdapterItemEnable(int position);

		/**
		 * 获取子view的converView
		 * @param position 子view位置
		 * @return View对象
		 */
		View getCustomCovertView(int position);

		/**
		 * 初始化view
		 * @param convertView view对象
		 * @param position 子view位置
		 */
		void initCustomCovertView(View convertView, int position);

		/**
		 * 返回该页缩缓存的json数据。
		 * @param curPage 当前选择的页
		 * @return 该页缓存的json数据
		 */
		String getCustomResponseCacheData(int curPage);

		/**
		 * 缓存返回的json数据。
		 * @param responseString 返回的json数据
		 * @param curPage 当前页
		 */
		void cacheCustomServerResponseData(String responseString, int curPage);

		/**
		 * 加载更多图片时，通知界面界面加载更多数据，添加到现有list后面用于更新。
		 * @param responseBody 需要添加的内容
		 */
		void addAll(ResponseBodyBase responseBody);

		/**
		 * 返回加载更多数据时所需要更新的数据list
		 * @return 需要更新ui的数据
		 */
		List getViewListData();

		/**
		 * 返回该ListView的container，以用来添加error View等
		 * @return containerView
		 */
		ViewGroup getContainerView();

		/**
		 * 为空时数据的返回
		 * @return 是否需要为空时的数据
		 */
		boolean ifNeedDataWhenListEmpty();
		
		/**
		 * 当没有数据时是否显示需要显示emptyView
		 * @return 没有数据时是否显示需要显示emptyView
		 */
		boolean isShowEmpty();
	}

	// listView 与子视图 包装方法的实现
	private class PagingListViewWrapDelegateImpl implements PagingListViewWrapBase.PagingListViewWrapDelegate {

		/**
		 * Each method forwards either to the loader or to the caller's delegate, adding only the
		 * mapping from wrap callback names to the Custom-prefixed delegate methods.
		 */
		@Override
		public boolean isListDataLoading() {
			return listDataLoadWrap.isListDataLoading();
		}

		@Override
		public void loadListData() {
			listDataLoadWrap.loadListData();
		}

		@Override
		public void addListViewToContainer(View listView) {
			commonPagingListDelegate.addCustomListViewToContainer(listView);
		}

		@Override
		public int getListCount() {
			return commonPagingListDelegate.getCustomListCount();
		}

		@Override
		public int getListViewItemType(int position) {
			return commonPagingListDelegate.getCustomListViewItemType(position);
		}

		@Override
		public int getListViewTypeCount() {
			return commonPagingListDelegate.getCustomListViewTypeCount();
		}

		@Override
		public boolean isAdapterItemEnable(int position) {
			return commonPagingListDelegate.isCustomAdapterItemEnable(position);
		}

		@Override
		public View getCovertView(int position) {
			return commonPagingListDelegate.getCustomCovertView(position);
		}

		@Override
		public void initCovertView(View convertView, int position) {
			commonPagingListDelegate.initCustomCovertView(convertView, position);
		}

		@Override
		public View getEmptyFooterView() {
			return commonPagingListDelegate.getCustomEmptyFooterView();
		}
	}

	// 数据加载包装类的实现
	private class ListDataLoadWrapDelegateImpl implements LoadListDataWrap.ListDataLoadWrapDelegate {

		/**
		 * These getters ask the delegate on every call instead of caching, so the loader gets
		 * whatever the delegate returns at that moment.
		 */
		@Override
		public String getAppRequestServerUrl() {
			return commonPagingListDelegate.getCustomAppRequestServerUrl();
		}

		@Override
		public HashMap<String, String> getRequestHeaderMap() {
			return commonPagingListDelegate.getCustomRequestHeaderMap();
		}

		@Override
		public HashMap<String, String> getRequestBodyMap() {
			return commonPagingListDelegate.getCustomRequestBodyMap();
		}

		@Override
		public int getRequestPageSize() {
			return commonPagingListDelegate.getCustomRequestPageSize();
		}

		@Override
		public ResponseBodyBase getResponseBodyFromJson(String responseStr) {
			return commonPagingListDelegate.getCustomResponseBodyFromJson(responseStr);
		}

		@Override
		public boolean isListViewRefreshing() {
			// Exposes the list view's refresh state to the loader; notifyLoadListSuccess reads the
			// same state to decide whether to clear the rows.
			return pagingListViewWrap.isListViewRefreshing();
		}

		@Override
		public void notifyLoadListFailure(int curLoadPage) {
			// A failure on page 1 replaces the whole container with a retry screen only if the
			// delegate wants empty views. Otherwise, and on every later page, the rows stay and
			// the footer shows a click-to-reload tip.
			if (curLoadPage == 1 && commonPagingListDelegate.isShowEmpty()) {
				loadListDataErrorViewWrap.setLoadFirstPageDataFailureView(context, inflater);
			} else {
				// listview footer view
				pagingListViewWrap.setFooterLoadCurPageView(inflater, context.getResources().getString(R.string.common_paging_click_reload_tip));
			}
		}

		@Override
		public void notifyLoadListSuccess(ResponseBodyBase resultBody, int curLoadPage) {

			// Counts the rows in this page, treating a null list as zero rows.
			List voList = resultBody.getList();
			int serverResponseCurPageCount=0;
			if(voList != null && voList.size() != 0)
				serverResponseCurPageCount = voList.size();

			// An empty first page tries three outcomes in order: keep the delegate's empty-list
			// data and show an empty footer, show a full empty view, or show the empty footer
			// under an existing header. If none applies, the code falls through, adds nothing, and
			// hides the footer because a count of 0 does not match a non-zero page size.
			if (serverResponseCurPageCount == 0 && curLoadPage == 1) {
				if (commonPagingListDelegate.ifNeedDataWhenListEmpty()) {
					commonPagingListDelegate.addAll(resultBody);
					pagingListViewWrap.updateListView(inflater);
					pagingListViewWrap.setFooterEmptyView(inflater);
					return;
				} else if (commonPagingListDelegate.isShowEmpty()) {
					loadListDataErrorViewWrap.setLoadDataResponseEmptyView(inflater, context.getResources().getString(R.string.common_paging_list_load_empty_tip));
					return;
				} else if (getListHeaderView() != null) {
					pagingListViewWrap.setFooterEmptyView(inflater);
					return;
				}
			}

			if (voList != null && voList.size() > 0) {
				// A refresh or a page-1 load replaces the rows, and later pages append. A page
				// with no rows leaves the existing rows untouched.
				if (pagingListViewWrap.isListViewRefreshing()||curLoadPage == 1 ) {
					commonPagingListDelegate.getViewListData().clear();
				}
				commonPagingListDelegate.addAll(resultBody);
			}
			pagingListViewWrap.updateListView(inflater);

			// Example: page size 20, page 2 returns 20 rows, the list now holds 40 and the loader
			// reports 55 in total. Since 20 equals 20 and 55 > 40, the loading footer stays. If
			// page 3 then returns 15 rows, 15 differs from 20 and the footer is hidden.
			boolean isShowFooterView = false;
			// 当前页面总记录有前页大小个，并且从服务器取到的总记录数大于当前数据集合中的数量，继续正在加载
			if (serverResponseCurPageCount == getRequestPageSize() && listDataLoadWrap.getServerResponseTotalCount() > commonPagingListDelegate.getViewListData().size()) {
				isShowFooterView = true;
			}
			pagingListViewWrap.setFooterLoadingView(isShowFooterView);
		}

		@Override
		public void notifyLoadListEnd() {
			// Ends the refresh state only if it is set, so a load that refreshing did not start
			// leaves the wrap unchanged.
			if (pagingListViewWrap.isListViewRefreshing()) {
				pagingListViewWrap.refreshComplete();
			}
		}

		/**
		 * Caching is keyed by page number and left entirely to the delegate.
		 */
		@Override
		public String getResponseCacheData(int curPage) {
			return commonPagingListDelegate.getCustomResponseCacheData(curPage);
		}

		@Override
		public void cacheServerResponseData(String responseString, int curPage) {
			commonPagingListDelegate.cacheCustomServerResponseData(responseString,curPage);
			
		}
	}

	// 列表数据视图加载失败包装类Delegate的实现
	private class LoadListDataErrorViewWrapDelegateImpl implements LoadListDataErrorViewWrap.LoadListDataErrorViewWrapDelegate {
		@Override
		public void addLoadFirstPageDataFailureView(View errorView) {
			// Empties the container first so the error view fills it alone, at match-parent size
			// in both directions, in place of the list view.
			commonPagingListDelegate.getContainerView().removeAllViews();
			commonPagingListDelegate.getContainerView().addView(errorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void addFirstPageReloadingView(View loadingView) {
			// The loading view is shown before the load starts, so a retry from the error screen
			// shows progress while the first page is fetched.
			commonPagingListDelegate.getContainerView().removeAllViews();
			commonPagingListDelegate.getContainerView().addView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			listDataLoadWrap.loadListData();
		}

		@Override
		public void addEmptyView(View emptyView) {
			// Replaces the container's content with the empty view, the same way as the failure
			// view.
			commonPagingListDelegate.getContainerView().removeAllViews();
			commonPagingListDelegate.getContainerView().addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

}
