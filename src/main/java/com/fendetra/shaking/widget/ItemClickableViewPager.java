/*
 * Keeps the parent from intercepting this pager's gestures, except that a mostly vertical move
 * hands the gesture back to the parent and returns false. dispatchTouchEvent tracks raw screen
 * points between events, while onInterceptTouchEvent claims the gesture for paging as soon as the
 * local point moves at all from the down point.
 */
package com.fendetra.shaking.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ItemClickableViewPager extends ViewPager {
	private float xDown, yDown, xMove, yMove;
	private float x = 0,y = 0; 
	
	public ItemClickableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ItemClickableViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Set on every event before any check, so the parent can intercept only after the vertical
		// case below clears it.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			xDown = ev.getRawX();
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			xMove = ev.getRawX();
			yMove = ev.getRawY();
			float xOffSet = Math.abs(xMove - xDown);
			float yOffSet = Math.abs(yMove - yDown);
			// Resetting the reference point on each move makes the offsets per-event: dx 3 and dy
			// 15 give 3<10, 15>10 and 15>6, so that move is released to the parent.
			xDown = ev.getRawX();
			yDown = ev.getRawY();
			if (xOffSet < 10 && yOffSet > 10 && yOffSet > xOffSet * 2) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;// 表示拦截所有事件,不发给viewpager,也不会发给子控件
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {

		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(ev);// 发给viewpager和子控件
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			if (Math.abs(ev.getX() - x) > 0 || Math.abs(ev.getY() - y) > 0) { // 有任何移动即拦截事件
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
	
}
