/*
 * Supplies the ListView for the paging wrapper base by inflating a pinned-section list from a
 * layout. It sets the list up with no dividers, fading edge, shadow, fast scroll or vertical
 * scrollbar, on a white background. getAddToContainerView returns the base class's listView field,
 * so the list itself is the view placed in the container, with no wrapping layout.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap.listview;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.garrilix.androidcommonpaginglibrary.R;
import com.garrilix.androidpinnedsectionlistviewlibrary.PinnedSectionListView;

/**
 * 描述          带section的ListView上拉下拉封装类<br>
 */

public class PagingPinnedSectionListViewWrap extends PagingListViewWrapBase {

    /**
     * Stores the delegate in the field inherited from the base class.
     */
    public PagingPinnedSectionListViewWrap(PagingListViewWrapDelegate pagingListViewWrapDelegate) {
        this.pagingListViewWrapDelegate = pagingListViewWrapDelegate;
    }

    @Override
    protected ListView getConfigedListView(LayoutInflater inflater) {
        // Inflated with a null parent, so the list is not attached to any parent here.
        PinnedSectionListView pinnedSectionListView = (PinnedSectionListView) inflater.inflate(R.layout.common_paging_pinned_section_list_view, null);

        // 设置属性

        pinnedSectionListView.setDividerHeight(0);
        pinnedSectionListView.setVerticalFadingEdgeEnabled(false);
        pinnedSectionListView.setShadowVisible(false);
        pinnedSectionListView.setCacheColorHint(0);
        pinnedSectionListView.setFastScrollEnabled(false);
        pinnedSectionListView.setBackgroundColor(Color.WHITE);
        pinnedSectionListView.setVerticalScrollBarEnabled(false);

        return pinnedSectionListView;
    }

    @Override
    protected View getAddToContainerView() {
        return listView;
    }
}
