/*
 * Lets a ViewPager's swiping be switched off at run time: while paging is disabled, both touch
 * handling and interception return false, so swipes neither change pages nor are taken from child
 * views.
 */
package com.fendetra.shaking.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableScrollViewPager extends ViewPager {

	/**
	 * Set to true in the constructor, so the pager swipes normally until setPagingEnabled(false)
	 * is called.
	 */
	private boolean isPagingEnabled;

	public DisableScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.isPagingEnabled = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.isPagingEnabled) {
			return super.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent args) {
		if (this.isPagingEnabled) {
			return super.onInterceptTouchEvent(args);
		}

		return false;
	}

	public void setPagingEnabled(boolean b) {
		this.isPagingEnabled = b;
	}

}
