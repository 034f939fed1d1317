// Replacement for the DateSlider library (com.googlecode.android.widgets.DateSlider): a small
// working date picker dialog with the members the app calls.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendetra.shaking.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog for picking a date between a minimum and a maximum: year, month and day pickers under a
 * title that shows the chosen date, and OK / cancel buttons. OK hands the date to the
 * OnDateSetListener.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final OnDateSetListener onDateSetListener;
	protected final Calendar minTime;
	protected final Calendar maxTime;
	protected final Calendar time;

	private TextView titleText;
	private NumberPicker yearPicker, monthPicker, dayPicker;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.onDateSetListener = l;
		this.minTime = minTime == null ? null : dayOf(minTime);
		this.maxTime = maxTime == null ? null : dayOf(maxTime);
		this.time = dayOf(initialTime == null ? Calendar.getInstance() : initialTime);
		clamp(this.time);
	}

	private static Calendar dayOf(Calendar c) {
		Calendar d = Calendar.getInstance();
		d.clear();
		d.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return d;
	}

	private void clamp(Calendar c) {
		if (minTime != null && c.before(minTime)) {
			c.setTimeInMillis(minTime.getTimeInMillis());
		}
		if (maxTime != null && c.after(maxTime)) {
			c.setTimeInMillis(maxTime.getTimeInMillis());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context ctx = getContext();
		int pad = dp(12);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);

		titleText = new TextView(ctx);
		titleText.setId(R.id.dateSliderTitleText);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setPadding(pad, pad, pad, pad);
		root.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout container = new LinearLayout(ctx);
		container.setId(R.id.dateSliderContainer);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				onPickerChanged();
			}
		};
		yearPicker = createPicker(ctx, container, change);
		monthPicker = createPicker(ctx, container, change);
		dayPicker = createPicker(ctx, container, change);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setId(R.id.dateSliderButLayout);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(ctx);
		ok.setId(R.id.dateSliderOkButton);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		Button cancel = new Button(ctx);
		cancel.setId(R.id.dateSliderCancelButton);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		updateViews();
	}

	private NumberPicker createPicker(Context ctx, LinearLayout container, NumberPicker.OnValueChangeListener l) {
		NumberPicker p = new NumberPicker(ctx);
		p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		p.setWrapSelectorWheel(false);
		p.setOnValueChangedListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = dp(6);
		container.addView(p, lp);
		return p;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}

	/** Year, month or day was turned: take the new date, keeping the day inside its month. */
	private void onPickerChanged() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, yearPicker.getValue());
		c.set(Calendar.MONTH, monthPicker.getValue() - 1);
		int day = Math.min(dayPicker.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
		c.set(Calendar.DAY_OF_MONTH, day);
		setTime(c);
	}

	/**
	 * Sets the shown date, kept between the minimum and the maximum.
	 */
	public void setTime(Calendar c) {
		time.setTimeInMillis(dayOf(c).getTimeInMillis());
		clamp(time);
		updateViews();
	}

	/**
	 * The chosen date (a copy).
	 */
	public Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time.getTimeInMillis());
		return c;
	}

	private void updateViews() {
		if (yearPicker == null) {
			return;
		}
		int y = time.get(Calendar.YEAR);
		int m = time.get(Calendar.MONTH) + 1;
		int d = time.get(Calendar.DAY_OF_MONTH);
		boolean atMinYear = minTime != null && y == minTime.get(Calendar.YEAR);
		boolean atMaxYear = maxTime != null && y == maxTime.get(Calendar.YEAR);
		boolean atMinMonth = atMinYear && m == minTime.get(Calendar.MONTH) + 1;
		boolean atMaxMonth = atMaxYear && m == maxTime.get(Calendar.MONTH) + 1;

		setRange(yearPicker, minTime == null ? y - 100 : minTime.get(Calendar.YEAR),
				maxTime == null ? y + 100 : maxTime.get(Calendar.YEAR), y);
		setRange(monthPicker, atMinYear ? minTime.get(Calendar.MONTH) + 1 : 1,
				atMaxYear ? maxTime.get(Calendar.MONTH) + 1 : 12, m);
		setRange(dayPicker, atMinMonth ? minTime.get(Calendar.DAY_OF_MONTH) : 1,
				atMaxMonth ? maxTime.get(Calendar.DAY_OF_MONTH) : time.getActualMaximum(Calendar.DAY_OF_MONTH), d);
		titleText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time.getTime()));
	}

	private static void setRange(NumberPicker p, int min, int max, int value) {
		// NumberPicker wants min <= value <= max at every step
		p.setMinValue(Math.min(min, p.getMinValue()));
		p.setMaxValue(Math.max(max, p.getMaxValue()));
		p.setValue(value);
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
	}
}
