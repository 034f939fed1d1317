/*
 * Page indicator bound to a ViewPager; it extends OnPageChangeListener, so it receives page
 * events, and also accepts a separate listener, a start position and data change notices.
 */
package com.fendetra.shaking.widget.viewpageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);
	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();

}
