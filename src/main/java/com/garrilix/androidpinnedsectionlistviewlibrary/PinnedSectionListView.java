/*
 * Extends ListView so the section header of the topmost visible section is drawn as an overlay at
 * the top of the list. Scroll callbacks and layout passes call updatePinnedView, which finds the
 * nearest header at or above the first visible item. It builds a private copy of that header
 * through createPinnedView and works out how far the next header pushes it up. dispatchDraw then
 * paints that copy over the children. Any adapter data change or adapter swap clears the state
 * through resetPinnedView, and the next scroll or layout rebuilds it.
 */
package com.garrilix.androidpinnedsectionlistviewlibrary;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组头悬停的 ListView：适配器实现 PinnedSectionListAdapter 时，当前分组的头部停在列表顶部，
 * 下一个分组头上来时把它推上去；适配器是普通适配器时与 ListView 一样。
 */
public class PinnedSectionListView extends ListView {

	/**
	 * 支持悬停的适配器：指出哪些 view type 是分组头
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	// 悬停头下方阴影的高度（dp）
	private static final int SHADOW_HEIGHT_DP = 8;

	private boolean shadowVisible = true;
	private GradientDrawable shadowDrawable;
	private int shadowHeight;

	// 当前悬停的头部及其在列表中的位置
	private View pinnedView;
	private int pinnedPosition = -1;
	// 被下一个分组头向上推的距离（<=0）
	private int pinnedTranslateY = 0;

	private OnScrollListener userScrollListener;

	/**
	 * Registered on the list itself in init; it forwards every callback to the caller's listener
	 * first and then updates the pinned header.
	 */
	private final OnScrollListener pinnedScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedView(firstVisibleItem, visibleItemCount);
		}
	};

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetPinnedView();
		}

		@Override
		public void onInvalidated() {
			resetPinnedView();
		}
	};

	private ListAdapter observedAdapter;

	public PinnedSectionListView(Context context) {
		super(context);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(pinnedScrollListener);
		// Converts 8 dp to pixels, rounded to the nearest whole pixel; at density 1.33 that is
		// 10.64 + 0.5, cast to 11.
		shadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x40000000, 0x00000000 });
	}

	/**
	 * 是否在悬停头下方画阴影
	 */
	public void setShadowVisible(boolean visible) {
		if (shadowVisible != visible) {
			shadowVisible = visible;
			invalidate();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// 自己的滚动监听保留，调用方的监听由它转发
		userScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first so its changes stop resetting this list.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
			observedAdapter = null;
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
			observedAdapter = adapter;
		}
		resetPinnedView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Forgetting the position forces updatePinnedView to rebuild and remeasure the header
			// at the new width.
			pinnedPosition = -1;
		}
		updatePinnedView(getFirstVisiblePosition(), getChildCount());
	}

	private void resetPinnedView() {
		pinnedView = null;
		pinnedPosition = -1;
		pinnedTranslateY = 0;
		invalidate();
	}

	/**
	 * 位置 position 的条目是否为分组头（position 含列表的 header）
	 */
	private boolean isPinnedPosition(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return false;
		}
		ListAdapter innerAdapter = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		if (!(innerAdapter instanceof PinnedSectionListAdapter)) {
			return false;
		}
		// The full adapter's view type is used: HeaderViewListAdapter returns a negative type for
		// list headers and footers, which the viewType >= 0 test rejects, so they are never
		// pinned.
		int viewType = adapter.getItemViewType(position);
		return viewType >= 0 && ((PinnedSectionListAdapter) innerAdapter).isItemViewTypePinned(viewType);
	}

	private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
		if (visibleItemCount <= 0 || getAdapter() == null) {
			if (pinnedView != null) {
				resetPinnedView();
			}
			return;
		}
		// 第一个可见条目及其上方最近的分组头
		int sectionPosition = -1;
		// Walks back from the first visible item, so a section long enough to scroll its header
		// out of view still keeps that header pinned.
		for (int i = firstVisibleItem; i >= 0; i--) {
			if (isPinnedPosition(i)) {
				sectionPosition = i;
				break;
			}
		}
		if (sectionPosition < 0) {
			if (pinnedView != null) {
				resetPinnedView();
			}
			return;
		}
		if (sectionPosition != pinnedPosition || pinnedView == null) {
			createPinnedView(sectionPosition);
		}
		if (pinnedView == null) {
			return;
		}
		// 下一个分组头进入悬停头的区域时，把悬停头向上推
		int translateY = 0;
		int pinnedHeight = pinnedView.getHeight();
		// Only the first header after the first visible item is examined; its child index is its
		// position minus firstVisibleItem.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (isPinnedPosition(i)) {
				View nextSection = getChildAt(i - firstVisibleItem);
				if (nextSection != null) {
					int distance = nextSection.getTop() - getListPaddingTop();
					if (distance < pinnedHeight) {
						// With a 60 px pinned header and the next header 25 px below the list's
						// top padding, translateY is 25 - 60 = -35, so the pinned copy slides 35
						// px up.
						translateY = distance - pinnedHeight;
					}
				}
				break;
			}
		}
		if (translateY != pinnedTranslateY) {
			pinnedTranslateY = translateY;
		}
		invalidate();
	}

	private void createPinnedView(int position) {
		// No convertView is passed, so the adapter is not handed a recycled row to reuse for the
		// pinned copy.
		View view = getAdapter().getView(position, null, this);
		if (view == null) {
			resetPinnedView();
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
		int heightSpec;
		// A positive fixed height in the layout params is used exactly; otherwise the header may
		// take up to the list's inner height.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			int maxHeight = getHeight() - getListPaddingTop() - getListPaddingBottom();
			heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxHeight), MeasureSpec.AT_MOST);
		}
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		pinnedView = view;
		pinnedPosition = position;
		pinnedTranslateY = 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView == null) {
			return;
		}
		int left = getListPaddingLeft();
		int top = getListPaddingTop() + pinnedTranslateY;
		int pinnedHeight = pinnedView.getHeight();
		canvas.save();
		// The clip starts at the list's top padding, so the part pushed up by a negative
		// pinnedTranslateY is hidden instead of drawn over the padding.
		canvas.clipRect(left, getListPaddingTop(), left + pinnedView.getWidth(),
				getListPaddingTop() + pinnedHeight + (shadowVisible ? shadowHeight : 0));
		canvas.translate(left, top);
		pinnedView.draw(canvas);
		if (shadowVisible) {
			shadowDrawable.setBounds(0, pinnedHeight, pinnedView.getWidth(), pinnedHeight + shadowHeight);
			shadowDrawable.draw(canvas);
		}
		canvas.restore();
	}
}
