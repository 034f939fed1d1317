/*
 * Paged list base whose getPagingListViewWrap returns a PagingRefreshingListViewWrap built on the
 * given delegate, replacing the null wrap from ListBaseActivity; onCreate adds nothing beyond the
 * parent.
 */
package com.fendetra.shaking.activity;

import android.os.Bundle;

import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingListViewWrapBase;
import com.garrilix.androidcommonpaginglibrary.listwrap.listview.PagingRefreshingListViewWrap;

public abstract class RefreshingListBaseActivity extends ListBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public PagingListViewWrapBase getPagingListViewWrap(
            PagingListViewWrapBase.PagingListViewWrapDelegate pagingListViewWrapDelegate) {
        return new PagingRefreshingListViewWrap(pagingListViewWrapDelegate);
    }
}
