/*
 * Renders a vertical picker from a WheelViewAdapter without being a ViewGroup. It builds a private
 * LinearLayout of item views around currentItem, measures and lays it out itself, and draws it
 * translated so currentItem sits in the middle band, shifted by scrollingOffset. Drags change
 * scrollingOffset directly. Flings and settling run a Scroller stepped by scrollStep on each
 * animation frame, and doScroll turns whole item heights of offset into changes of currentItem.
 * Every change of item or data goes through invalidateItems, which recreates all item views.
 */
package com.fendetra.shaking.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fendetra.shaking.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: shows a few items of its adapter in a column, the current one in the middle band.
 * Dragging or flinging scrolls it, and it always comes to rest on an item; a tap reports the item
 * tapped.
 */
public class WheelView extends View {
	/**
	 * Sets the view's height as itemHeight times this count.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Length of the settle animation in milliseconds.
	 */
	private static final int SCROLL_DURATION = 300;
	private static final int BAND_COLOR = 0x2233B5E5;
	private static final int LINE_COLOR = 0xFF33B5E5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	/** items currentItem-half-1 .. currentItem+half+1, one extra on each side for scrolling */
	private final LinearLayout itemsLayout;
	/**
	 * Adapter index of the layout's first child; it can be negative, and onDraw uses currentItem
	 * minus this to find the centre child.
	 */
	private int firstItem;
	/**
	 * Zero until the items are measured; while it is zero, drawing, taps and scrolling do nothing.
	 */
	private int itemHeight = 0;
	/** how far the items are moved down from their rest place, in px */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling. It blocks tap reports, and it keeps
	 * setCurrentItem from cancelling the scroller.
	 */
	private boolean scrollingPerformed;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * The scroller's Y at the previous frame; deltas are taken against it, and it is reset to 0
	 * whenever an animation starts.
	 */
	private int lastScrollY;
	/**
	 * True while the scroller runs the settle animation rather than a fling.
	 */
	private boolean justifying;

	private final Paint bandPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final Paint shadePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Re-clamps the current item in case the count shrank, then rebuilds. With no items
			// setCurrentItem returns early, and the rebuild clears the views.
			setCurrentItem(currentItem);
			invalidateItems();
		}

		@Override
		public void onInvalidated() {
			invalidateItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is what lets the detector go on to report scrolls and
				// flings.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so its negation makes
				// a downward drag positive, like scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// Flings from 0 with practically no bounds; the wheel's ends are enforced in
				// scrollStep through atEnd.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(scrollStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0 && !scrollingPerformed) {
					// Rounds the tap's distance from the vertical centre to whole items. Example:
					// height 250, itemHeight 50 and a tap at y 190 give (190 - 125) / 50 = 1.3, so
					// the next item.
					int shift = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
					int index = currentItem + shift;
					if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
						// Iterates over a copy so a listener can remove itself during the callback
						// without a ConcurrentModificationException.
						for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
							l.onItemClicked(WheelView.this, index);
						}
					}
				}
				return true;
			}
		});
		bandPaint.setColor(BAND_COLOR);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			// Detaches from the old adapter so its data changes no longer rebuild this wheel.
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Forgets the old items' height; the rebuild below measures the new ones.
		itemHeight = 0;
		setCurrentItem(currentItem);
		invalidateItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows the item in the middle, kept inside 0..count-1; changed listeners hear of a change.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Example: with 10 items, index 12 becomes 9 and -1 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (!scroller.isFinished() && !scrollingPerformed) {
			scroller.forceFinished(true);
		}
		// Drops any partial scroll, so the item snaps to the centre without animation.
		scrollingOffset = 0;
		changeCurrentItem(index);
	}

	private void changeCurrentItem(int index) {
		// Even the same index rebuilds, so a reset offset or new data shows; listeners hear only
		// real changes, with the old and new index.
		if (index == currentItem) {
			invalidateItems();
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidateItems();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, currentItem);
		}
	}

	private void invalidateItems() {
		buildItems();
		requestLayout();
		invalidate();
	}

	private void buildItems() {
		itemsLayout.removeAllViews();
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Example: 5 visible items give half 3, so indexes current-3 to current+3, seven views;
		// the extra row on each side fills the gap while scrolling.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			View v = null;
			if (i >= 0 && i < count) {
				v = viewAdapter.getItem(i, null, itemsLayout);
			} else {
				v = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			// A blank View keeps every child's position aligned with its index.
			if (v == null) {
				v = new View(getContext());
			}
			itemsLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Before the first layout the width is 0, and the items are measured at their natural
		// width.
		measureItems(getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 0);
	}

	/** Measures the items and gives every one the height of the tallest. */
	private void measureItems(int width) {
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			h = Math.max(h, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
		// Keeps the previous height if every child measured 0.
		if (h > 0 && h != itemHeight) {
			itemHeight = h;
		}
		if (itemHeight > 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				// Giving every child the same height makes index times itemHeight match the real
				// layout positions that onDraw relies on; the second measure applies it.
				itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
			}
			itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an exact width is passed to the items; otherwise they measure at their natural
		// width.
		int specWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() : 0;
		measureItems(specWidth);
		int width = Math.max(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		// Example: itemHeight 40 and 5 visible items ask for 200 px plus padding.
		int height = Math.max(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left - getPaddingLeft() - getPaddingRight();
		// Remeasures at the width actually granted when it differs from the measured one.
		if (w > 0 && itemsLayout.getMeasuredWidth() != w) {
			measureItems(w);
		}
		// Laid out at the origin; onDraw positions the items by translating the canvas.
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fades from translucent white at both edges to clear over a third of the height. Example:
		// h 300 puts the stops at 0, 1/3, 2/3 and 1.
		int shade = Math.max(1, h / 3);
		shadePaint.setShader(new LinearGradient(0, 0, 0, h,
				new int[] { 0xCCFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xCCFFFFFF },
				new float[] { 0f, shade / (float) h, 1f - shade / (float) h, 1f }, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int center = getHeight() / 2;
		// 当前项居中
		int k = currentItem - firstItem;
		// Example: height 200, itemHeight 40 and k 3 give 100 - 120 - 20 = -40, so the current
		// item's top lands at -40 + 120 = 80 and it spans 80 to 120, centred on 100.
		float dy = center - k * itemHeight - itemHeight / 2f + scrollingOffset;
		canvas.save();
		// Clips to the padded area so the extra rows above and below do not spill out.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), dy);
		itemsLayout.draw(canvas);
		canvas.restore();

		float bandTop = center - itemHeight / 2f;
		float bandBottom = center + itemHeight / 2f;
		canvas.drawRect(0, bandTop, getWidth(), bandBottom, bandPaint);
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);
		canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes events even when disabled or empty, so they do not reach views behind the
		// wheel.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (getParent() != null) {
				// Stops parents from taking over vertical drags partway through.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A new touch halts any fling or settle where it is.
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			scrollingPerformed = false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// onFling runs inside the detector call above and starts the scroller, so a fling leaves
		// the scroller running and settles through scrollStep; only a plain release settles here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		// Start and finish are each reported once per scroll, however many frames it spans.
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
		// Redraws even when no scroll was in progress.
		invalidate();
	}

	/** Moves the items by delta px (down is positive), turning the current item as they pass. */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		// Integer division truncates toward zero. Example: itemHeight 40 and offset 95 give steps
		// 2, pos current-2 and 15 px left over.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
			// At the top, steps are limited to currentItem and overscroll to half an item.
			// Example: current 1, itemHeight 40 and offset 95 give steps 1, then min(55, 20) + 40
			// = 60, which leaves 20 after the subtraction below.
			scrollingOffset = Math.min(scrollingOffset - steps * itemHeight, itemHeight / 2) + steps * itemHeight;
		} else if (pos >= count) {
			steps = currentItem - (count - 1);
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset - steps * itemHeight, -itemHeight / 2) + steps * itemHeight;
		}
		scrollingOffset -= steps * itemHeight;
		if (pos != currentItem) {
			changeCurrentItem(pos);
		} else {
			invalidate();
		}
	}

	/** Brings the nearest item to the middle. */
	private void justify() {
		// More than half an item off moves one item toward the offset. Example: offset 25 with
		// itemHeight 40 selects the previous item and leaves -15.
		if (itemHeight > 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
			int pos = currentItem + (scrollingOffset > 0 ? -1 : 1);
			if (pos >= 0 && pos < viewAdapter.getItemsCount()) {
				scrollingOffset += scrollingOffset > 0 ? -itemHeight : itemHeight;
				changeCurrentItem(pos);
			}
		}
		if (scrollingOffset != 0) {
			justifying = true;
			lastScrollY = 0;
			// Animates the remaining offset back to 0; each frame's delta passes through doScroll.
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			postOnAnimation(scrollStep);
		} else {
			finishScrolling();
		}
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Feeds the scroller's change since the last frame into doScroll.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
			// True when the wheel is pushed past the first or last item.
			boolean atEnd = (currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0);
			// A fling stops at an end and justify springs it back; the settle animation itself
			// runs to completion.
			if (more && !(atEnd && !justifying)) {
				postOnAnimation(this);
			} else {
				scroller.forceFinished(true);
				if (justifying) {
					justifying = false;
					// Clears any rounding remainder left by the last frame.
					scrollingOffset = 0;
					finishScrolling();
				} else {
					// When a fling ends, snaps to the nearest item.
					justify();
				}
			}
		}
	};
}
