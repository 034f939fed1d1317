/*
 * Darkens the image while the view is pressed. drawableStateChanged forces a redraw whenever the
 * view's state changes, and onDraw paints the mask over the finished image.
 */
package com.fendetra.shaking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的图片: an ImageView that lays a translucent dark layer over itself while pressed, so a
 * tap on a photo shows.
 */
public class FocusImageView extends ImageView {
	/**
	 * Black at alpha 0x60 of 0xFF, about 38% darkening.
	 */
	private static final int PRESSED_MASK_COLOR = Color.argb(0x60, 0, 0, 0);

	public FocusImageView(Context context) {
		super(context);
	}

	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on every state change, so the mask appears and clears together with the pressed
		// state.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			// drawColor fills the whole canvas, padding included.
			canvas.drawColor(PRESSED_MASK_COLOR);
		}
	}
}
