/*
 * Builds full-page views that replace the list when the first page cannot be shown, and hands each
 * one to the delegate to place. The error page's reload tap swaps in a loading page; the empty
 * page takes optional tip text. No data is loaded here: the reload tap only passes a fresh loading
 * view to addFirstPageReloadingView.
 */
package com.garrilix.androidcommonpaginglibrary.listwrap.loaderrorview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrilix.androidcommonpaginglibrary.R;

/**
 * 第一页加载失败或返回为空时，替换整个列表容器的 view：错误页（带重新加载按钮）、重新加载中页、空数据页。
 */
public class LoadListDataErrorViewWrap {

	private LoadListDataErrorViewWrapDelegate loadListDataErrorViewWrapDelegate;

	public LoadListDataErrorViewWrap(LoadListDataErrorViewWrapDelegate loadListDataErrorViewWrapDelegate) {
		this.loadListDataErrorViewWrapDelegate = loadListDataErrorViewWrapDelegate;
	}

	/**
	 * 显示第一页加载失败页；点击重新加载后换成加载中页，由 delegate 重新加载
	 */
	public void setLoadFirstPageDataFailureView(final Context context, final LayoutInflater inflater) {
		// Inflated with no parent; the delegate decides where it goes.
		View errorView = inflater.inflate(R.layout.common_paging_load_error_view, null);
		View reloadBtn = errorView.findViewById(R.id.reload_btn);
		View.OnClickListener reloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new loading view is inflated on each tap, so repeated taps each pass a
				// different view.
				View loadingView = inflater.inflate(R.layout.common_paging_load_view, null);
				loadListDataErrorViewWrapDelegate.addFirstPageReloadingView(loadingView);
			}
		};
		// 布局中没有按钮时整页可点
		if (reloadBtn != null) {
			reloadBtn.setOnClickListener(reloadListener);
		} else {
			errorView.setOnClickListener(reloadListener);
		}
		loadListDataErrorViewWrapDelegate.addLoadFirstPageDataFailureView(errorView);
	}

	/**
	 * 显示空数据页，tip 为提示文字
	 */
	public void setLoadDataResponseEmptyView(LayoutInflater inflater, String tip) {
		View emptyView = inflater.inflate(R.layout.common_paging_load_empty_view, null);
		View tipText = emptyView.findViewById(R.id.empty_tip_text);
		// A null tip keeps whatever text the layout defines.
		if (tipText instanceof TextView && tip != null) {
			((TextView) tipText).setText(tip);
		}
		loadListDataErrorViewWrapDelegate.addEmptyView(emptyView);
	}

	public interface LoadListDataErrorViewWrapDelegate {

		void addLoadFirstPageDataFailureView(View errorView);

		void addFirstPageReloadingView(View loadingView);

		void addEmptyView(View emptyView);
	}
}
