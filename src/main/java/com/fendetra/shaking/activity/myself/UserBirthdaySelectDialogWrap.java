/*
 * Offers a birthday picker whose dates lie more than 10 and less than 50 years before today, and
 * hands the chosen Calendar to the delegate. The slider is built on the first show and reused
 * afterwards. One "yyyy-MM-dd" formatter handles conversion between strings and Calendars in both
 * directions.
 */
package com.fendetra.shaking.activity.myself;

import android.content.Context;

import com.googlecode.android.widgets.DateSlider.AlternativeDateSlider;
import com.googlecode.android.widgets.DateSlider.DateSlider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserBirthdaySelectDialogWrap {
	private Context context;

	private UserBirthdaySelectDialogWrapDelegate userBirthdaySelectDialogWrapDelegate;

	private AlternativeDateSlider alternativeDateSlider;

	public UserBirthdaySelectDialogWrap(Context context,UserBirthdaySelectDialogWrapDelegate userBirthdaySelectDialogWrapDelegate) {
		this.context = context;
		this.userBirthdaySelectDialogWrapDelegate = userBirthdaySelectDialogWrapDelegate;
	}

	public static interface UserBirthdaySelectDialogWrapDelegate {
		void updateSelectDate(Calendar calendar);

	}

	/**
	 * Passes the chosen date on to the delegate unchanged.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			userBirthdaySelectDialogWrapDelegate.updateSelectDate(selectedDate);
		}
	};

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public void showBirthdaySelectDialog(Calendar selectTime) {
		// Only the first call builds the slider, so its start date and bounds come from that call.
		// Later calls just show it again.
		if (alternativeDateSlider == null) {
			// Max is today minus 10 years minus one day, and min is today minus 50 years plus one
			// day, so both exact 10-year and 50-year birthdays are outside the range.
			Calendar alterMaxTime = Calendar.getInstance();
			alterMaxTime.add(Calendar.YEAR, -10);
			alterMaxTime.add(Calendar.DAY_OF_YEAR, -1);

			Calendar alterMinTime = Calendar.getInstance();
			alterMinTime.add(Calendar.YEAR, -50);
			alterMinTime.add(Calendar.DAY_OF_YEAR, 1);

			if (selectTime == null) {
				// With no date given, the slider starts at the latest allowed date.
				selectTime = alterMaxTime;
			}

			alternativeDateSlider = new AlternativeDateSlider(context,
					mDateSetListener, selectTime, alterMinTime, alterMaxTime);
		}

		alternativeDateSlider.show();
	}

	/**
	 * 将字符串转为Calendar
	 * 
	 * @param dateStr
	 * @return
	 */
	public Calendar getCalendarFromString(String dateStr) {
		// Stays null when the string does not match "yyyy-MM-dd", so callers get null rather than
		// an exception for bad text.
		Calendar calendar = null;
		try {
			Date date = sdf.parse(dateStr);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * 将时间转化为String
	 * 
	 * @param calendar
	 * @return
	 */
	public String getDateStrFromCalendar(Calendar calendar) {
		// Stays null if getting or formatting the time throws; the exception is swallowed.
		String re_time = null;
		try {
			Date date = calendar.getTime();
			re_time = sdf.format(date);
		} catch (Exception e) {

		}
		return re_time;
	}
}
