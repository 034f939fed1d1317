/*
 * Gives list fragments a paging list wrapper with pull-to-refresh.
 */
package com.fendetra.shaking.activity.fragment;

import android.os.Bundle;

import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingListViewWrapBase;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingRefreshingListViewWrap;

public abstract class RefreshingListBaseFragment extends ListBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a new PagingRefreshingListViewWrap around the given delegate.
     */
    @Override
    public PagingListViewWrapBase getPagingListViewWrap(
            PagingListViewWrapBase.PagingListViewWrapDelegate pagingListViewWrapDelegate) {
        return new PagingRefreshingListViewWrap(pagingListViewWrapDelegate);
    }

}
