package com.fendetra.shaking.widget.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.fendetra.shaking.R;

import java.util.LinkedList;

/**
 * 横向滑动翻页: shows its adapter's views one screen each, side by side; a sideways drag or fling
 * turns to the next or previous view. Only the current view and sidebuffer views on each side are
 * kept. A FlowIndicator, if set, hears of scrolling and switching.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private final LinkedList<View> loadedViews = new LinkedList<View>();
	private final Scroller scroller;
	private final int touchSlop;
	private final int maximumVelocity;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private float downX, downY;

	private Adapter adapter;
	private int sideBuffer = 2;
	private int currentBufferIndex;
	private int currentAdapterIndex;
	private int currentScreen;
	private int nextScreen = INVALID_SCREEN;
	private boolean firstLayout = true;
	private FlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			View v = getSelectedView();
			int index = v == null ? 0 : currentAdapterIndex;
			resetFocus(adapter == null ? 0 : Math.min(index, Math.max(0, adapter.getCount() - 1)));
		}

		@Override
		public void onInvalidated() {
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, int sideBuffer) {
		this(context, null);
		this.sideBuffer = sideBuffer;
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
			sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, sideBuffer);
			a.recycle();
		}
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
		if (firstLayout) {
			scrollTo(currentScreen * width, 0);
			firstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int w = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
				childLeft += w;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				touchState = TOUCH_STATE_SCROLLING;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState != TOUCH_STATE_SCROLLING && Math.abs(ev.getX() - downX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (lastMotionX - ev.getX());
				lastMotionX = ev.getX();
				int scrollX = getScrollX();
				int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
				int target = Math.max(0, Math.min(maxX, scrollX + deltaX));
				scrollBy(target - scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			recycleVelocityTracker();
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			recycleVelocityTracker();
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// offsets as if every view of the adapter were laid out
			int shift = (currentAdapterIndex - currentBufferIndex) * getWidth();
			indicator.onScrolled(h + shift, v, oldh + shift, oldv);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		nextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != INVALID_SCREEN) {
			int direction = nextScreen - currentScreen;
			currentScreen = nextScreen;
			nextScreen = INVALID_SCREEN;
			if (direction != 0) {
				viewSwitched(direction);
			}
		}
	}

	/** Moves the window of loaded views one step after a switch. */
	private void viewSwitched(int direction) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (direction > 0) {
			currentAdapterIndex++;
			currentBufferIndex++;
			if (currentAdapterIndex > sideBuffer) {
				View recycled = loadedViews.removeFirst();
				detachViewFromParent(recycled);
				currentBufferIndex--;
			}
			int newIndex = currentAdapterIndex + sideBuffer;
			if (newIndex < count) {
				loadedViews.addLast(makeAndAddView(newIndex, true));
			}
		} else {
			currentAdapterIndex--;
			currentBufferIndex--;
			if (count - 1 - currentAdapterIndex > sideBuffer) {
				View recycled = loadedViews.removeLast();
				detachViewFromParent(recycled);
			}
			int newIndex = currentAdapterIndex - sideBuffer;
			if (newIndex >= 0) {
				loadedViews.addFirst(makeAndAddView(newIndex, false));
				currentBufferIndex++;
			}
		}
		requestLayout();
		setVisibleView(currentBufferIndex);
		notifySwitched();
	}

	private void setVisibleView(int indexInBuffer) {
		currentScreen = indexInBuffer;
		nextScreen = INVALID_SCREEN;
		scroller.forceFinished(true);
		if (getWidth() > 0) {
			scrollTo(currentScreen * getWidth(), 0);
		} else {
			firstLayout = true;
		}
		invalidate();
	}

	private void notifySwitched() {
		View v = getSelectedView();
		if (v == null) {
			return;
		}
		if (indicator != null) {
			indicator.onSwitched(v, currentAdapterIndex);
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(v, currentAdapterIndex);
		}
	}

	private View makeAndAddView(int position, boolean addToEnd) {
		View child = adapter.getView(position, null, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, addToEnd ? -1 : 0, lp, true);
		return child;
	}

	private void resetFocus(int position) {
		for (View v : loadedViews) {
			removeDetachedView(v, false);
		}
		removeAllViewsInLayout();
		loadedViews.clear();
		if (adapter == null || adapter.getCount() == 0) {
			requestLayout();
			return;
		}
		int count = adapter.getCount();
		position = Math.max(0, Math.min(position, count - 1));
		int start = Math.max(0, position - sideBuffer);
		int end = Math.min(count - 1, position + sideBuffer);
		for (int i = start; i <= end; i++) {
			loadedViews.addLast(makeAndAddView(i, true));
		}
		currentAdapterIndex = position;
		currentBufferIndex = position - start;
		requestLayout();
		setVisibleView(currentBufferIndex);
		notifySwitched();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	public int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		resetFocus(initialPosition);
	}

	@Override
	public View getSelectedView() {
		return currentBufferIndex >= 0 && currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		resetFocus(position);
	}
}
