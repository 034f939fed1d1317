/*
 * Draws a circular progress indicator made of an optional filled centre, a full rim ring, an
 * optional contour outside the rim, an arc whose sweep in degrees equals progress, and centred
 * text lines. Sizes and colours start from defaults and may be overridden by layout attributes.
 * They are copied into the Paint objects once, in the constructor, and the circle's rectangles are
 * recomputed whenever the view size changes.
 */
package com.garrilix.androidprogresslibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fendetra.shaking.R;

/**
 * 圆形进度条：底圈（rim）上画一段进度弧（bar），弧长为 progress 度（0-360），圆心画文字（如 "45%"）。
 * 布局属性见 R.styleable.ProgressWheel。
 */
public class ProgressWheel extends View {

	// 进度，0-360（度）
	private int progress = 0;
	private String text = "";
	private String[] splitText = {};

	// 尺寸（像素）
	private float barWidth;
	private float rimWidth;
	private float textSize;
	private float contourSize;
	// 圆的半径，0 表示按 view 大小
	private float radius;

	// 颜色
	private int barColor = 0xAA000000;
	private int rimColor = 0xAADDDDDD;
	private int circleColor = Color.TRANSPARENT;
	private int contourColor = 0xAA000000;
	private int textColor = 0xFF000000;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF circleBounds = new RectF();
	private final RectF innerCircleBounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = dp(4);
		rimWidth = dp(4);
		textSize = sp(14);
		contourSize = 0;
		radius = 0;
		if (attrs != null) {
			// Attributes are parsed before setupPaints, so the Paints pick up the overridden sizes
			// and colours.
			parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
		}
		setupPaints();
	}

	private void parseAttributes(TypedArray a) {
		try {
			barWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
			rimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
			textSize = a.getDimension(R.styleable.ProgressWheel_textSize1, textSize);
			contourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, contourSize);
			radius = a.getDimension(R.styleable.ProgressWheel_radius, radius);
			barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
			rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
			circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
			contourColor = a.getColor(R.styleable.ProgressWheel_contourColor, contourColor);
			textColor = a.getColor(R.styleable.ProgressWheel_textColor1, textColor);
			if (a.hasValue(R.styleable.ProgressWheel_text)) {
				setText(a.getString(R.styleable.ProgressWheel_text));
			}
		} finally {
			// Recycled in finally so the TypedArray is returned even if a lookup throws.
			a.recycle();
		}
	}

	private void setupPaints() {
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);

		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.FILL);

		contourPaint.setColor(contourColor);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(contourSize);

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupBounds(w, h);
	}

	/**
	 * 按 view 大小与 padding 算出圆的位置：居中的正方形，radius 属性给出时不超过它
	 */
	private void setupBounds(int w, int h) {
		int contentWidth = w - getPaddingLeft() - getPaddingRight();
		int contentHeight = h - getPaddingTop() - getPaddingBottom();
		float size = Math.min(contentWidth, contentHeight);
		if (radius > 0) {
			// A radius attribute of 50 px caps the box at 100 px even inside a larger view.
			size = Math.min(size, radius * 2);
		}
		// The strokes are centred on the circle, so half the wider stroke is taken off the radius
		// to keep it inside the box; with a 200 px box and 8 px strokes, half becomes 100 - 4 =
		// 96.
		float half = Math.max(0, size / 2 - Math.max(barWidth, rimWidth) / 2);
		float centerX = getPaddingLeft() + contentWidth / 2f;
		float centerY = getPaddingTop() + contentHeight / 2f;
		circleBounds.set(centerX - half, centerY - half, centerX + half, centerY + half);
		// The fill stops at the inner edge of the rim: 96 - 8/2 = 92 in the same example.
		float inner = Math.max(0, half - rimWidth / 2);
		innerCircleBounds.set(centerX - inner, centerY - inner, centerX + inner, centerY + inner);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (circleBounds.isEmpty()) {
			// Covers a draw that happens before any onSizeChanged call.
			setupBounds(getWidth(), getHeight());
		}
		// 圆心填充
		if (Color.alpha(circleColor) != 0) {
			canvas.drawArc(innerCircleBounds, 360, 360, false, circlePaint);
		}
		// 底圈
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		// 外轮廓
		if (contourSize > 0) {
			// Radius to the outer edge of the rim stroke, where the contour stroke is centred.
			float outer = circleBounds.width() / 2 + rimWidth / 2;
			canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), outer, contourPaint);
		}
		// 进度弧，从正上方顺时针
		if (progress > 0) {
			// -90 degrees is the top of the circle and a positive sweep runs clockwise, so
			// progress 90 fills the top-right quarter.
			canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		}
		// 文字，多行时按行垂直居中
		if (splitText.length > 0) {
			float lineHeight = textPaint.descent() - textPaint.ascent();
			// ascent is negative, so descent - ascent is a full line height; with two 20 px lines
			// around centre 100, the block starts at 80 and each baseline is its line top minus
			// ascent.
			float top = circleBounds.centerY() - lineHeight * splitText.length / 2f;
			for (int i = 0; i < splitText.length; i++) {
				float textWidth = textPaint.measureText(splitText[i]);
				float x = circleBounds.centerX() - textWidth / 2;
				float y = top + lineHeight * i - textPaint.ascent();
				canvas.drawText(splitText[i], x, y, textPaint);
			}
		}
	}

	/**
	 * 设置进度（度数，0-360，超出时取边界值）
	 */
	public void setProgress(int progress) {
		// Values outside 0-360 are clamped: 400 becomes 360 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(360, progress));
		invalidate();
	}

	/**
	 * 设置圆心文字，可用 "\n" 分行
	 */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		// Null or "" give no lines, so nothing is drawn in the centre.
		this.splitText = this.text.length() == 0 ? new String[0] : this.text.split("\n");
		invalidate();
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}
}
