/*
 * Builds a paging ListView lazily and manages its footer. A single footer slot shows a loading
 * row, a tap-to-reload row or an empty row; while the loading row is shown, scrolling to the end
 * asks the delegate for the next page. The adapter forwards count, view types, enablement and view
 * creation to the delegate, and subclasses supply the concrete ListView and the view that goes in
 * the container. Whichever of updateListView or a footer method runs first creates the list; later
 * updateListView calls reattach a detached container view and refresh the data.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilix.androidcommonpaginglibrary.R;

/**
 * 分页列表中 ListView 的包装基类：创建列表（子类给出具体的 ListView）、适配器、列表底部的"加载中"、
 * "点击重新加载"、"空数据" footer，以及滚动到"加载中" footer 时加载下一页。
 */
public abstract class PagingListViewWrapBase {

	// 列表头部 view 的 tag，宿主添加 header 时设置，getListHeaderView 按它查找
	private static final String LIST_HEADER_VIEW_TAG = "common_paging_list_header_view";

	// footer 可见而数据正在加载时，隔多久再检查一次（毫秒）
	private static final long FOOTER_RECHECK_DELAY = 300;

	protected PagingListViewWrapDelegate pagingListViewWrapDelegate;

	protected ListView listView;

	private PagingListAdapter listAdapter;

	private LayoutInflater inflater;

	// 本类加到列表底部的 footer（同一时间只有一个）
	private View currentFooterView;

	// "加载中" footer，复用同一个 view
	private View loadingFooterView;

	// 当前 footer 是否为"加载中"，是则滚动到底部时加载下一页
	private boolean isFooterLoading = false;

	/**
	 * Prevents queuing several delayed rechecks while a load is still running; the posted runnable
	 * resets it when it runs.
	 */
	private boolean isFooterRecheckPosted = false;

	/**
	 * 创建并配置列表（只在第一次需要列表时调用一次）
	 */
	protected abstract ListView getConfigedListView(LayoutInflater inflater);

	/**
	 * 返回要加入容器的 view（列表本身，或包着列表的 view）
	 */
	protected abstract View getAddToContainerView();

	/**
	 * 更新列表：第一次调用时创建列表并加入容器；列表被错误页或空页替换出容器后，再加回容器；然后刷新数据。
	 */
	public void updateListView(LayoutInflater inflater) {
		// A null inflater keeps the one stored earlier, so later callers may pass null.
		if (inflater != null) {
			this.inflater = inflater;
		}
		if (listView == null) {
			createListView(this.inflater);
			// Creation already sets a fresh adapter and adds the container view, so no refresh is
			// needed.
			return;
		}
		View containerView = getAddToContainerView();
		// A null parent means the container view was detached, for example replaced by an error or
		// empty page.
		if (containerView != null && containerView.getParent() == null) {
			pagingListViewWrapDelegate.addListViewToContainer(containerView);
		}
		listAdapter.notifyDataSetChanged();
	}

	public ListView getListView() {
		return listView;
	}

	public BaseAdapter getListAdapter() {
		return listAdapter;
	}

	/**
	 * 是否正在下拉刷新；不支持刷新的列表总是 false
	 */
	public boolean isListViewRefreshing() {
		return false;
	}

	/**
	 * 刷新结束；不支持刷新的列表不做处理
	 */
	public void refreshComplete() {
	}

	public String getListHeaderViewTag() {
		return LIST_HEADER_VIEW_TAG;
	}

	/**
	 * 返回带 getListHeaderViewTag() 的列表头部；没有列表或没有该头部时返回 null。
	 * 加入 header 后（布局之前）即可取到。
	 */
	public View getListHeaderView() {
		if (listView == null) {
			return null;
		}
		// After addHeaderView the list wraps its adapter in a HeaderViewListAdapter. The header is
		// read from that wrapper because it may not yet be a child of the list before layout.
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
			int headersCount = headerAdapter.getHeadersCount();
			for (int i = 0; i < headersCount; i++) {
				View headerView = headerAdapter.getView(i, null, listView);
				if (headerView != null && LIST_HEADER_VIEW_TAG.equals(headerView.getTag())) {
					return headerView;
				}
			}
		}
		return listView.findViewWithTag(LIST_HEADER_VIEW_TAG);
	}

	/**
	 * 本页加载失败：列表底部显示"点击重新加载"，点击后重新加载该页
	 */
	public void setFooterLoadCurPageView(LayoutInflater inflater, String tip) {
		ensureListView(inflater);
		View reloadView = this.inflater.inflate(R.layout.common_paging_listview_reload_next_page_item, listView, false);
		// 提示文字与点击都放在 reload_btn 上；布局中没有它时用第一个 TextView 显示提示、整行可点
		View reloadBtn = reloadView.findViewById(R.id.reload_btn);
		TextView tipText = reloadBtn instanceof TextView ? (TextView) reloadBtn : findFirstTextView(reloadView);
		if (tipText != null) {
			tipText.setText(tip);
		}
		(reloadBtn != null ? reloadBtn : reloadView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a load is running. Otherwise the loading footer replaces
				// the reload row before the page is requested, so there is no reload row left to
				// tap a second time.
				if (!pagingListViewWrapDelegate.isListDataLoading()) {
					setFooterLoadingView(true);
					pagingListViewWrapDelegate.loadListData();
				}
			}
		});
		// Marked as not a loading footer, so scrolling to the end does not start a load while this
		// row is shown.
		setFooterView(reloadView, false);
	}

	/**
	 * 列表为空：底部显示宿主给出的空 footer，宿主没有给出时显示默认的空提示
	 */
	public void setFooterEmptyView(LayoutInflater inflater) {
		ensureListView(inflater);
		View emptyView = pagingListViewWrapDelegate.getEmptyFooterView();
		if (emptyView == null) {
			emptyView = this.inflater.inflate(R.layout.common_paging_load_empty_view, listView, false);
			View tipText = emptyView.findViewById(R.id.empty_tip_text);
			if (tipText instanceof TextView) {
				((TextView) tipText).setText(R.string.common_paging_list_load_empty_tip);
			}
		}
		setFooterView(emptyView, false);
	}

	/**
	 * 显示或去掉底部的"加载中"；显示时，列表滚动到它便加载下一页
	 */
	public void setFooterLoadingView(boolean isShow) {
		if (!isShow) {
			setFooterView(null, false);
			return;
		}
		// The inflater is null here. This only creates a list if an earlier call stored an
		// inflater; otherwise no list exists and nothing is shown.
		ensureListView(null);
		if (listView == null) {
			return;
		}
		if (loadingFooterView == null) {
			loadingFooterView = this.inflater.inflate(R.layout.common_paging_listview_loading_item, listView, false);
		}
		setFooterView(loadingFooterView, true);
	}

	/**
	 * 还没有列表时创建它（如第一页加载失败、列表尚未创建时要显示 footer）
	 */
	private void ensureListView(LayoutInflater inflater) {
		if (inflater != null) {
			this.inflater = inflater;
		}
		if (listView == null && this.inflater != null) {
			createListView(this.inflater);
		}
	}

	private void createListView(LayoutInflater inflater) {
		listView = getConfigedListView(inflater);
		listAdapter = new PagingListAdapter();
		// 先设适配器再让宿主加 header，加 header 时列表即换成 HeaderViewListAdapter，getListHeaderView 马上可用
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(new FooterLoadingScrollListener());
		pagingListViewWrapDelegate.addListViewToContainer(getAddToContainerView());
	}

	private void setFooterView(View footerView, boolean isLoadingFooter) {
		if (listView == null) {
			return;
		}
		// Passing the same view again keeps its slot, so a repeated setFooterLoadingView(true)
		// does not remove and re-add the row.
		if (currentFooterView != null && currentFooterView != footerView) {
			listView.removeFooterView(currentFooterView);
			currentFooterView = null;
		}
		if (footerView != null && currentFooterView == null) {
			// A view can have only one parent, so a footer still attached elsewhere is detached
			// before being added.
			if (footerView.getParent() instanceof ViewGroup) {
				((ViewGroup) footerView.getParent()).removeView(footerView);
			}
			// Added as not selectable, so the footer is never clicked as a list item; the reload
			// row handles its own clicks.
			listView.addFooterView(footerView, null, false);
			currentFooterView = footerView;
		}
		// Cleared for any non-loading footer and for null; this is how removing the footer stops
		// paging.
		isFooterLoading = footerView != null && isLoadingFooter;
	}

	/**
	 * "加载中" footer 在屏幕上时加载下一页；正在加载则稍后再查一次
	 */
	private void checkFooterLoading() {
		if (!isFooterLoading || listView == null || currentFooterView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		// No children means the list has not been laid out, so footer visibility cannot be judged
		// yet.
		if (adapter == null || listView.getChildCount() == 0) {
			return;
		}
		// The footer is the last adapter position. With 12 rows plus the footer, the count is 13,
		// so the last visible position must reach 12.
		if (listView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return;
		}
		if (pagingListViewWrapDelegate.isListDataLoading()) {
			if (!isFooterRecheckPosted) {
				isFooterRecheckPosted = true;
				// Rechecks every 300 ms until the current load ends, so a list left at the bottom
				// without further scrolling still loads the next page.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						isFooterRecheckPosted = false;
						checkFooterLoading();
					}
				}, FOOTER_RECHECK_DELAY);
			}
			return;
		}
		pagingListViewWrapDelegate.loadListData();
	}

	private static TextView findFirstTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView textView = findFirstTextView(group.getChildAt(i));
				if (textView != null) {
					return textView;
				}
			}
		}
		return null;
	}

	private class FooterLoadingScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires whenever the visible range reaches the total, which includes the footer;
			// checkFooterLoading then checks again against the adapter.
			if (isFooterLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				checkFooterLoading();
			}
		}
	}

	/**
	 * 列表适配器，各方法交给 delegate
	 */
	private class PagingListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pagingListViewWrapDelegate.getListCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id. getItem gives no data, so code that needs a row's
			// data must ask the delegate.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return pagingListViewWrapDelegate.getListViewItemType(position);
		}

		@Override
		public int getViewTypeCount() {
			return pagingListViewWrapDelegate.getListViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return pagingListViewWrapDelegate.isAdapterItemEnable(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The delegate creates a view only when none is recycled and always binds it. ListView
			// hands back a recycled view of the same type that getItemViewType returned.
			View view = convertView == null ? pagingListViewWrapDelegate.getCovertView(position) : convertView;
			pagingListViewWrapDelegate.initCovertView(view, position);
			return view;
		}
	}

	/**
	 * 列表包装类回调宿主的接口
	 */
	public interface PagingListViewWrapDelegate {

		boolean isListDataLoading();

		void loadListData();

		void addListViewToContainer(View listView);

		int getListCount();

		int getListViewItemType(int position);

		int getListViewTypeCount();

		boolean isAdapterItemEnable(int position);

		View getCovertView(int position);

		void initCovertView(View convertView, int position);

		View getEmptyFooterView();
	}
}
