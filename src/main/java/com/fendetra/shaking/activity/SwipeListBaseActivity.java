/*
 * Paged list base whose list is built through PagingSwipeListViewWrap, with a width offset taken
 * from the screen size and a dimension resource. Items are enabled, unlike in ListBaseActivity,
 * and closeAllOpenItem closes any swiped-open rows.
 */
package com.fendetra.shaking.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fendetra.shaking.R;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingListViewWrapBase;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingSwipeListViewWrap;

public abstract class SwipeListBaseActivity extends ListBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public PagingListViewWrapBase getPagingListViewWrap(PagingListViewWrapBase.PagingListViewWrapDelegate pagingListViewWrapDelegate) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Screen width minus the notice_center_left_swipe_offset dimension; e.g. 1080 px wide and
        // a 180 px dimension passes 900.
        return new PagingSwipeListViewWrap(pagingListViewWrapDelegate,
                screenWidth - this.getResources().getDimensionPixelSize(R.dimen.notice_center_left_swipe_offset));
    }

    @Override
    public boolean isCustomAdapterItemEnable(int position) {
        return true;
    }

    /**
     * The cast requires the wrap's list view to be a SwipeListView, otherwise a ClassCastException
     * is thrown.
     */
    protected void closeAllOpenItem() {
        ((SwipeListView)(getListView())).closeOpenedItems();
    }
}
