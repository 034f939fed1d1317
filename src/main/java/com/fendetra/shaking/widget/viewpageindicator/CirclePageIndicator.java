/*
 * Binds to a ViewPager by installing itself as the pager's page-change listener and forwarding
 * every callback to one optional listener. Scroll callbacks update currentPage and pageOffset, and
 * selection updates snapPage. onDraw spaces the circles radius*3 apart along the long axis and
 * places the filled circle from those fields. The page count is always read live from the pager's
 * adapter, so a data change only needs a relayout. setViewPager must run before setCurrentItem,
 * and drawing and touches do nothing until a pager with pages is bound.
 */
package com.fendetra.shaking.widget.viewpageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fendetra.shaking.R;

/**
 * 圆点页面指示器: one circle per page of the ViewPager, the current page's circle filled. With snap
 * the filled circle jumps page by page, otherwise it follows the scroll. A tap left or right of the
 * current circle turns one page that way.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Pixels; the step between circle centres and the measured size both derive from it.
	 */
	private float radius;
	private int orientation;
	private boolean centered;
	private boolean snap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/**
	 * The last page reported as selected; snap mode draws the filled circle only from this.
	 */
	private int snapPage;
	/**
	 * The fraction of the way from currentPage toward the next page, as reported by
	 * onPageScrolled.
	 */
	private float pageOffset;
	/**
	 * The pager's last scroll state, used by onPageSelected to decide whether to jump.
	 */
	private int scrollState;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		// Falls back to the vpiCirclePageIndicatorStyle theme attribute for defaults.
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		// Defaults: centred, horizontal, a transparent page fill, a 1 dp stroke, a 3 dp radius and
		// no snap.
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centeredd, true);
		orientation = a.getInt(R.styleable.CirclePageIndicator_orientation, HORIZONTAL);
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x00000000));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColorr, 0xFFDDDDDD));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColorr, 0xFFFFFFFF));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radiuss, 3 * density);
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
		a.recycle();
	}

	public void setPageColor(int pageColor) {
		pagePaint.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		// The measured size depends on the radius, so a new layout pass is needed as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Returns 0 when unbound or when there is no adapter, which turns drawing and touches into
	 * no-ops.
	 */
	private int pageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		// If the pages shrank below the current page, moves the pager to the last page and skips
		// this frame; setCurrentItem invalidates, so the next frame draws.
		if (currentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (orientation == HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}
		// One diameter plus one radius of gap between neighbouring centres.
		float step = radius * 3;
		float shortOffset = shortPaddingBefore + radius;
		float longOffset = longPaddingBefore + radius;
		if (centered) {
			// Example: width 100 with no padding, radius 3 (step 9) and 4 pages gives 3 + 50 - 18
			// = 35, so centres at 35, 44, 53 and 62.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * step) / 2.0f);
		}
		// Shrinks the page fill by half the stroke so it sits inside the outline; with no stroke
		// it equals radius and the outline pass below is skipped.
		float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2.0f : radius;

		for (int i = 0; i < count; i++) {
			float c = longOffset + i * step;
			float x = orientation == HORIZONTAL ? c : shortOffset;
			float y = orientation == HORIZONTAL ? shortOffset : c;
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(x, y, pageRadius, pagePaint);
			}
			if (pageRadius != radius) {
				canvas.drawCircle(x, y, radius, strokePaint);
			}
		}

		// Snap mode uses only the selected page. Otherwise the fraction is added: page 1 at offset
		// 0.5 with step 9 puts the fill 13.5 past the first centre.
		float fill = (snap ? snapPage : currentPage) * step;
		if (!snap) {
			fill += pageOffset * step;
		}
		float c = longOffset + fill;
		float x = orientation == HORIZONTAL ? c : shortOffset;
		float y = orientation == HORIZONTAL ? shortOffset : c;
		canvas.drawCircle(x, y, radius, fillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int count = pageCount();
		if (count == 0) {
			return false;
		}
		// Claims the down event so the matching up event is delivered here.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float size = orientation == HORIZONTAL ? getWidth() : getHeight();
			float pos = orientation == HORIZONTAL ? ev.getX() : ev.getY();
			// Compares the touch with the view's midpoint, not with the circles' positions. At the
			// first or last page the tap is still consumed but turns nothing.
			if (pos < size / 2f && currentPage > 0) {
				viewPager.setCurrentItem(currentPage - 1);
			} else if (pos > size / 2f && currentPage < count - 1) {
				viewPager.setCurrentItem(currentPage + 1);
			}
			return true;
		}
		return false;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager changes nothing. Binding another one clears the old pager's
		// listener first, removing whatever listener it had.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		// Both counters start from the pager's current page, so snap and free modes agree at
		// first.
		currentPage = snapPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Applied after binding, because setCurrentItem throws while no pager is bound.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		// Sets both counters so the fill moves at once, without waiting for pager callbacks.
		currentPage = snapPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// The count is read live in onDraw and onMeasure, so a relayout and a redraw are enough.
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left or top, and positionOffset the fraction toward the next
		// page.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// In free mode, while the pager is dragging or settling, onPageScrolled keeps moving the
		// fill, so selection only records snapPage; when idle or in snap mode it jumps directly.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
		}
		snapPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// count diameters plus count-1 one-radius gaps plus 1 px plus padding. Example: 4 pages at
		// radius 3 give 24 + 9 + 1 = 34 px before padding.
		int longWanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
		int shortWanted = (int) (2 * radius + 1);
		if (orientation == HORIZONTAL) {
			setMeasuredDimension(resolveSize(longWanted, widthMeasureSpec),
					resolveSize(shortWanted + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(shortWanted + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize((int) (getPaddingTop() + getPaddingBottom() + count * 2 * radius + (count - 1) * radius + 1), heightMeasureSpec));
		}
	}
}
