/*
 * Supplies a SwipeListView as the paging list and puts the list itself into the container, since
 * nothing wraps it.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.garrilix.androidcommonpaginglibrary.R;

/**
 * 可左滑显示操作按钮的列表包装类：列表本身是 SwipeListView，直接加入容器。
 */
public class PagingSwipeListViewWrap extends PagingListViewWrapBase {

	// 左滑后 front view 留在屏幕上的宽度（像素）
	private int swipeOffsetLeft;

	public PagingSwipeListViewWrap(PagingListViewWrapDelegate pagingListViewWrapDelegate, int swipeOffsetLeft) {
		this.pagingListViewWrapDelegate = pagingListViewWrapDelegate;
		this.swipeOffsetLeft = swipeOffsetLeft;
	}

	@Override
	protected ListView getConfigedListView(LayoutInflater inflater) {
		SwipeListView swipeListView = (SwipeListView) inflater.inflate(R.layout.common_paging_swipe_list_view, null);
		// The offset given to the constructor is applied once, when the list is created.
		swipeListView.setOffsetLeft(swipeOffsetLeft);
		swipeListView.setCacheColorHint(0);
		swipeListView.setVerticalFadingEdgeEnabled(false);
		return swipeListView;
	}

	@Override
	protected View getAddToContainerView() {
		// The base class sets listView from getConfigedListView before calling this.
		return listView;
	}
}
