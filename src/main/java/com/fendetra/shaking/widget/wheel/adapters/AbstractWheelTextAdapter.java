/*
 * Turns each wheel index into a single-line, centred TextView whose text comes from the subclass's
 * getItemText. getItem and getEmptyItem share one styling helper, which reuses a recycled TextView
 * or builds a new one. Colour and size set through the setters therefore take effect the next time
 * a view is produced.
 */
package com.fendetra.shaking.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are centred TextViews showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
	public static final int DEFAULT_TEXT_SIZE = 20;
	private static final int ITEM_PADDING_DP = 8;

	protected Context context;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the range gives null rather than a view; for example, index 5 with 5
		// items returns null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = textViewFor(convertView);
		CharSequence text = getItemText(index);
		// Null text becomes an empty string, so a reused view does not keep its previous label.
		textView.setText(text == null ? "" : text);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = textViewFor(convertView);
		textView.setText("");
		return textView;
	}

	private TextView textViewFor(View convertView) {
		// A convertView that is not a TextView is discarded. Styling is reapplied on every call
		// because a recycled view may carry settings from before a setter changed them.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setTypeface(Typeface.SANS_SERIF);
		textView.setLines(1);
		// Converts 8 dp to pixels for the current screen density and applies it on all four sides.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
				context.getResources().getDisplayMetrics());
		textView.setPadding(pad, pad, pad, pad);
		return textView;
	}
}
