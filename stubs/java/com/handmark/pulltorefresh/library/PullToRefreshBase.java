// Replacement for the PullToRefresh library (com.handmark.pulltorefresh.library): a small working
// version with the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header, the refreshable view and a footer. Pulling the view down at
 * its top (or up at its bottom, as the mode allows) shows the header (footer); letting go past the
 * threshold starts a refresh and calls the listener, and onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * These labels are fixed strings; the library reads them from string resources and lets the
	 * app change them at run time.
	 */
	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_PULL_UP = "上拉加载";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新…";

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	private final int loadingSize;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private boolean beingDragged;
	private float initialY, initialX, lastY;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context, (AttributeSet) null);
		setMode(mode);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());

		headerView = createLoadingView(context);
		footerView = createLoadingView(context);
		refreshableView = createRefreshableView(context, attrs);

		addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createLoadingView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setVisibility(View.GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		if (mode == null) {
			mode = Mode.PULL_FROM_START;
		}
		this.mode = mode;
		this.currentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Shows the refreshing header and calls the listener (after this call returns).
	 */
	public void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * doScroll is ignored, and the refreshing header always appears at full height at once, unlike
	 * the library, where doScroll decides whether the view scrolls to show it.
	 */
	public void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		if (!mode.permitsPullFromStart() && mode.permitsPullFromEnd()) {
			currentMode = Mode.PULL_FROM_END;
		} else {
			currentMode = Mode.PULL_FROM_START;
		}
		startRefreshing();
	}

	/**
	 * Header and footer collapse at once here, while the library scrolls them back with an
	 * animation.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		beingDragged = false;
		setLoadingHeight(headerView, 0);
		setLoadingHeight(footerView, 0);
	}

	private void startRefreshing() {
		refreshing = true;
		TextView v = currentMode == Mode.PULL_FROM_END ? footerView : headerView;
		v.setText(TEXT_REFRESHING);
		setLoadingHeight(v, loadingSize);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!refreshing) {
					return;
				}
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(PullToRefreshBase.this);
				} else if (onRefreshListener2 != null) {
					if (currentMode == Mode.PULL_FROM_END) {
						onRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
					} else {
						onRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
					}
				}
			}
		});
	}

	private void setLoadingHeight(TextView v, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
		v.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = ev.getY();
			initialX = ev.getX();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - initialY;
			float dx = ev.getX() - initialX;
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
					currentMode = Mode.PULL_FROM_START;
					beingDragged = true;
				} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
					currentMode = Mode.PULL_FROM_END;
					beingDragged = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = ev.getY();
			initialX = ev.getX();
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				return onInterceptTouchEvent(ev);
			}
			lastY = ev.getY();
			updatePull(pullDistance());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance() >= loadingSize) {
					startRefreshing();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Half of the finger travel, in the direction of the current pull. */
	private int pullDistance() {
		float d = (lastY - initialY) / 2f;
		return Math.max(0, Math.round(currentMode == Mode.PULL_FROM_END ? -d : d));
	}

	/**
	 * The pull is shown by growing the header or footer height, where the library scrolls the
	 * whole widget instead.
	 */
	private void updatePull(int distance) {
		TextView v = currentMode == Mode.PULL_FROM_END ? footerView : headerView;
		if (distance >= loadingSize) {
			v.setText(TEXT_RELEASE);
		} else {
			v.setText(currentMode == Mode.PULL_FROM_END ? TEXT_PULL_UP : TEXT_PULL);
		}
		setLoadingHeight(v, distance);
	}
}
