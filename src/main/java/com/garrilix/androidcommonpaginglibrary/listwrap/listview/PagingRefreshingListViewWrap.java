/*
 * Wraps the paging list in a pull-to-refresh view: the wrapper goes into the container, while the
 * inner ListView gets the adapter and footers. A user pull asks the delegate to load unless a load
 * is already running. A programmatic refresh only shows the refreshing state and leaves loading to
 * the caller. A refresh requested before the list exists is remembered until refreshComplete.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.garrilix.androidcommonpaginglibrary.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 可下拉刷新的列表包装类：加入容器的是 PullToRefreshListView，getListView() 返回其中的 ListView。
 */
public class PagingRefreshingListViewWrap extends PagingListViewWrapBase {

	private PullToRefreshListView pullToRefreshListView;

	// 列表还没创建时就要求刷新（如页面首次显示即刷新），记下刷新状态直到本次加载结束
	private boolean isPendingRefreshing = false;

	// setListViewRefreshing 中调用 setRefreshing 时为 true，此时的下拉回调不再发起加载（由调用方发起）
	private boolean isSettingRefreshing = false;

	public PagingRefreshingListViewWrap(PagingListViewWrapDelegate pagingListViewWrapDelegate) {
		this.pagingListViewWrapDelegate = pagingListViewWrapDelegate;
	}

	@Override
	protected ListView getConfigedListView(LayoutInflater inflater) {
		// Inflated without a parent; the base class adds it to the container through
		// getAddToContainerView.
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.common_paging_refresh_list_view, null);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新：没有正在进行的加载时加载第一页
				if (!isSettingRefreshing && !pagingListViewWrapDelegate.isListDataLoading()) {
					pagingListViewWrapDelegate.loadListData();
				}
			}
		});
		ListView refreshableView = pullToRefreshListView.getRefreshableView();
		refreshableView.setCacheColorHint(0);
		refreshableView.setVerticalFadingEdgeEnabled(false);
		return refreshableView;
	}

	@Override
	protected View getAddToContainerView() {
		return pullToRefreshListView;
	}

	/**
	 * 置为刷新状态（之后由调用方加载数据）
	 */
	public void setListViewRefreshing() {
		// Before the list exists only the flag is set, so isListViewRefreshing reports true until
		// refreshComplete.
		if (pullToRefreshListView == null) {
			isPendingRefreshing = true;
			return;
		}
		isSettingRefreshing = true;
		// The finally block resets the flag even if setRefreshing throws; if it stayed set, later
		// user pulls would be ignored.
		try {
			pullToRefreshListView.setRefreshing();
		} finally {
			isSettingRefreshing = false;
		}
	}

	@Override
	public boolean isListViewRefreshing() {
		return isPendingRefreshing || (pullToRefreshListView != null && pullToRefreshListView.isRefreshing());
	}

	@Override
	public void refreshComplete() {
		isPendingRefreshing = false;
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
		}
	}
}
