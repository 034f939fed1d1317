/*
 * Draws the current image as a centre-cropped disc with an optional stroked ring around it. Every
 * setImage override refreshes the cached bitmap field and invalidates, so onDraw always shades
 * from the latest image, and bitmapOf rasterises drawables that are not bitmaps. onDraw builds a
 * new BitmapShader on each frame, scaled so that the bitmap covers the inner circle's square. The
 * ring and the disc share one centre and one outer radius, so a wider border shrinks the picture.
 */
package com.fendetra.shaking.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fendetra.shaking.R;

/**
 * 圆形头像: draws its image cropped to a circle (centre crop) with a ring of border_width in
 * border_color around it.
 */
public class CircleImageView extends ImageView {
	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	/**
	 * Pixels, read with getDimensionPixelSize; the default of 0 means no ring is drawn.
	 */
	private int borderWidth = DEFAULT_BORDER_WIDTH;
	private int borderColor = DEFAULT_BORDER_COLOR;
	/**
	 * Cache read by onDraw; while it is null only the ring is drawn.
	 */
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		super(context);
		// This constructor reads no attributes, so the border keeps its defaults: zero width and
		// white.
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		// Reads the drawable again so that an image already set during the superclass constructor
		// is cached as well.
		bitmap = bitmapOf(getDrawable());
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = bitmapOf(drawable);
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = bitmapOf(getDrawable());
		invalidate();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = bitmapOf(getDrawable());
		invalidate();
	}

	/**
	 * Returns a BitmapDrawable's own bitmap, otherwise paints the drawable once into a new
	 * ARGB_8888 bitmap at its intrinsic size; null gives null.
	 */
	private static Bitmap bitmapOf(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1, and Math.max turns that into 1 so
		// createBitmap gets a valid size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		// colour drawables have no size: one pixel is enough for the shader to stretch
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The content box without padding; the circle is centred in it.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Example: a 100x80 content box with a 4 px border gives outer 40 and inner 36.
		float outer = Math.min(w, h) / 2f;
		float inner = outer - borderWidth;

		// A border as wide as half the short side leaves inner at zero or below, so no picture is
		// drawn.
		if (bitmap != null && inner > 0) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// centre crop the bitmap onto the inner circle's square
			float side = inner * 2;
			// Takes the larger ratio so both sides cover the square. Example: a 200x100 bitmap
			// with side 72 gives max(0.36, 0.72) = 0.72, a 144x72 image, translated by cx-72 and
			// cy-36 so its centre lands on the circle's centre.
			float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
			shaderMatrix.reset();
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke straddles its path, so the radius sits half a width inside outer. Example:
			// width 4 and outer 40 give radius 38, a ring from 36 to 40 that meets the inner disc
			// exactly.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}
}
