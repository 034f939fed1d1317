/*
 * Lists the whole hours from minHour to maxHour inclusive as text such as 7:00, mapping index i to
 * hour minHour + i.
 */
package com.fendetra.shaking.widget.wheel.adapters;

import android.content.Context;

/**
 * 免打扰时间: the hours minHour..maxHour, shown as "h:00"; item index = hour - minHour.
 */
public class NotifyTimeWheelAdapter extends AbstractWheelTextAdapter {
	private int minHour;
	private int maxHour;

	public NotifyTimeWheelAdapter(Context context, int minHour, int maxHour) {
		super(context);
		this.minHour = minHour;
		this.maxHour = maxHour;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return (minHour + index) + ":00";
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so hours 22 to 23 give 2 items.
		return maxHour - minHour + 1;
	}
}
