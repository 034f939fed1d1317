// Replacement for the DateSlider library (com.googlecode.android.widgets.DateSlider): a small
// working date picker dialog with the members the app calls.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

/**
 * The year / month / day variant of DateSlider.
 */
public class AlternativeDateSlider extends DateSlider {

	public AlternativeDateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context, l, initialTime, minTime, maxTime);
	}
}
