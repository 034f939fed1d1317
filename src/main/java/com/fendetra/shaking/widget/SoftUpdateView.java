/*
 * Shows a progress value as a pill-shaped bar with the whole-number percentage centred on it.
 * setMax and setProgress clamp their input and use postInvalidate, so they can be called off the
 * UI thread. They are synchronized on the view, as is getPercent, which onDraw uses, so a frame
 * never reads max and progress halfway through an update.
 */
package com.fendetra.shaking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 软件更新下载进度条: a horizontal bar filled progress/max with the percentage in the middle.
 */
public class SoftUpdateView extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private int max = 100;
	private int progress = 0;

	public SoftUpdateView(Context context) {
		this(context, null);
	}

	public SoftUpdateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SoftUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rimPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		barPaint.setColor(Color.rgb(0x3c, 0xb3, 0x71));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public synchronized void setMax(int max) {
		// A negative max becomes 0, and the progress is cut down to the new max.
		this.max = Math.max(0, max);
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Clamps to 0..max using the current max, so setMax should come first. Example: with max
		// 200, setProgress(250) stores 200.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	/** 0..100 */
	public synchronized int getPercent() {
		// The long product avoids int overflow for large values, and max 0 gives 0 instead of
		// dividing by zero. Example: progress 50 of max 200 gives 25.
		return max <= 0 ? 0 : (int) (progress * 100L / max);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is 1.8 times the text size plus vertical padding; the width takes whatever the
		// parent offers.
		int h = (int) (textPaint.getTextSize() * 1.8f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// A corner radius of half the height rounds the ends into semicircles.
		float radius = (bottom - top) / 2f;
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, rimPaint);
		int percent = getPercent();
		// At 0% only the rim is drawn. The fill spans percent/100 of the inner width, so it grows
		// in whole-percent steps.
		if (percent > 0) {
			rect.set(left, top, left + (right - left) * percent / 100f, bottom);
			canvas.drawRoundRect(rect, radius, radius, barPaint);
		}
		// Moves the baseline by half of ascent plus descent so the glyphs sit centred on the bar's
		// middle line.
		float y = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(percent + "%", (left + right) / 2f, y, textPaint);
	}
}
