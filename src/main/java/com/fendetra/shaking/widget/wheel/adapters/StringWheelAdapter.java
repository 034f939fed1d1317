/*
 * Wheel text adapter that lists the integers from minValue to maxValue inclusive, each rendered as
 * text with a " CM" suffix; the default range is 0 to 9.
 */
package com.fendetra.shaking.widget.wheel.adapters;

import android.content.Context;

public class StringWheelAdapter extends AbstractWheelTextAdapter {

	private static final int DEFAULT_MIN_VALUE = 0;
	public static final int DEFAULT_MAX_VALUE = 9;
	private int minValue;
	private int maxValue;
	private String format;

	public StringWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public StringWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public StringWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// With format "%02d" and minValue 5, index 0 gives "05 CM"; with no format it gives "5
			// CM".
			return format != null ? String.format(format, value)+" CM" : Integer.toString(value)+" CM";
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count, so 0..9 gives 10; if maxValue is below minValue the count is zero or
		// negative, and getItemText returns null for every index.
		return maxValue - minValue + 1;
	}
}
