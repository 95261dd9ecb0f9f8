// Small replacement for the AndBase library's AbWheelUtil (a stand-in written from its callers):
// fills three AbWheelViews as a date or a date-and-time picker shown in the activity's bottom
// dialog (id 1). OK writes the choice into the TextView and closes the dialog; cancel only closes.
package com.ab.view.wheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AbWheelUtil {
	/** the activity's bottom dialog, where the pickers are shown */
	private static final int DIALOG_BOTTOM = 1;

	/**
	 * year, month and day wheels; OK writes yyyy-MM-dd. The years run from startYear for yearCount
	 * years. initStart also writes the default date into textView now.
	 */
	public static void initWheelDatePicker(final Activity activity, final TextView textView,
			final AbWheelView yearView, final AbWheelView monthView, final AbWheelView dayView,
			Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			final int startYear, int yearCount, boolean initStart) {
		yearView.setItems(numbers(startYear, yearCount, "%d年"), defaultYear - startYear);
		monthView.setItems(numbers(1, 12, "%d月"), defaultMonth - 1);
		Runnable days = new Runnable() {
			public void run() {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(startYear + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
				int day = dayView.getCurrentItem();
				dayView.setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%d日"), day);
			}
		};
		days.run();
		dayView.setCurrentItem(defaultDay - 1);
		yearView.onChange = days;
		monthView.onChange = days;
		final Runnable write = new Runnable() {
			public void run() {
				textView.setText(String.format("%04d-%02d-%02d", startYear + yearView.getCurrentItem(),
						monthView.getCurrentItem() + 1, dayView.getCurrentItem() + 1));
			}
		};
		buttons(activity, okBtn, cancelBtn, write, initStart);
	}

	/**
	 * day, hour and minute wheels; the days run from today for a year (the default date is chosen
	 * when it falls there, else today). OK writes yyyy-MM-dd HH:mm:00. initStart also writes the
	 * default now.
	 */
	public static void initWheelTimePicker(final Activity activity, final TextView textView,
			final AbWheelView dayView, final AbWheelView hourView, final AbWheelView minuteView,
			Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			int defaultHour, int defaultMinute, boolean initStart) {
		final Calendar first = Calendar.getInstance();
		first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Calendar wanted = (Calendar) first.clone();
		wanted.set(defaultYear, defaultMonth - 1, defaultDay);
		List<String> dayItems = new ArrayList<String>();
		Calendar c = (Calendar) first.clone();
		for (int i = 0; i < 365; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			dayItems.add(String.format("%d月%d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		}
		long dayMs = 24L * 60 * 60 * 1000;
		long offset = (wanted.getTimeInMillis() - first.getTimeInMillis() + dayMs / 2) / dayMs;
		dayView.setItems(dayItems, offset >= 0 && offset < 365 ? (int) offset : 0);
		hourView.setItems(numbers(0, 24, "%02d时"), defaultHour);
		minuteView.setItems(numbers(0, 60, "%02d分"), defaultMinute);
		final Runnable write = new Runnable() {
			public void run() {
				Calendar d = (Calendar) first.clone();
				d.add(Calendar.DAY_OF_MONTH, dayView.getCurrentItem());
				textView.setText(String.format("%04d-%02d-%02d %02d:%02d:00", d.get(Calendar.YEAR),
						d.get(Calendar.MONTH) + 1, d.get(Calendar.DAY_OF_MONTH),
						hourView.getCurrentItem(), minuteView.getCurrentItem()));
			}
		};
		buttons(activity, okBtn, cancelBtn, write, initStart);
	}

	private static void buttons(final Activity activity, Button okBtn, Button cancelBtn,
			final Runnable write, boolean initStart) {
		if (initStart) {
			write.run();
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				write.run();
				activity.removeDialog(DIALOG_BOTTOM);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.removeDialog(DIALOG_BOTTOM);
			}
		});
	}

	/** count values from start, each formatted with format */
	private static List<String> numbers(int start, int count, String format) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(String.format(format, start + i));
		}
		return list;
	}
}
