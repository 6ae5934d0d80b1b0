/*
 * Shows a full-width dialog anchored to the bottom of the screen. Its scroll wheels pick a year,
 * month, day, hour, minute, second and half-day, and an optional pair of wheels picks a remind
 * amount and unit. Builder collects values, flags and listeners; the constructor copies them
 * through initFromBuilder, and onCreate binds the views and fills the wheels with updateWheels. A
 * DateChangeListener then writes each scrolled value back into the shared fields, keeps the date
 * within the builder's min and max times, and refreshes the day list and the title. show()
 * snapshots the starting values, which the negative and cancel callbacks report, while the
 * positive button reports the current values or the remind choice.
 */
package com.pelvara.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.util.DateHelper;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelChangedListener;
import com.pelvara.design.widget.wheel.OnWheelClickedListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;
import com.pelvara.design.widget.wheel.adapter.ArrayWheelAdapter;
import com.pelvara.lib.design.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The int fields from year to halfDay are the live selection. Wheel listeners rewrite them, and
 * the buttons, the title and the range check read them.
 */
public class TimePickerDialog extends Dialog {

	/** The builder that has been used in this dialog */
	protected final Builder builder;
	/** The context reference of this dialog */
	protected Context context;
	/** Positive button text */
	protected CharSequence positiveText;
	/** Negative button text */
	protected CharSequence negativeText;
	/** Title text */
	protected CharSequence title;
	/** Whether to dismiss the dialog on user clicking button */
	protected boolean dismissOnClick;
	/**
	 * Passed to setCyclic on every wheel that updateWheels shows.
	 */
	protected boolean cyclic;
	/** Whether to show the remind options */
	protected boolean showRemind;

	/**
	 * month is 1-based (1..12), matching monthValues, and becomes month-1 only when it is handed
	 * to a Calendar. hour is 0..23 in both hour formats.
	 */
	protected int year;
	protected int month;
	protected int day;
	protected int hour;
	protected int minute;
	protected int second;
	/** 0 is AM, 1 is PM */
	protected int halfDay;
	/** 0:24H 1:12H */
	protected int hourFormat;
	/** The values at the time the dialog was shown */
	protected int initialYear;
	/**
	 * Filled by show(). clampDate falls back to these when a clamped value is not on its wheel.
	 */
	protected int initialMonth;
	protected int initialDay;
	protected int initialHour;
	protected int initialMinute;
	protected int initialSecond;
	protected int initialHalfDay;
	/**
	 * These hold entries of remindValues and remindTypeValues, and updateWheels finds them again
	 * by string equality.
	 */
	protected String remindAmount;
	protected String remindType;
	/**
	 * Decides which listener the positive button calls and which wheels applyRemindMode shows.
	 */
	protected boolean remindSelected;

	// views
	protected LinearLayout yearOption, monthOption, dayOption, hourOption, minuteOption, secondOption, halfDayOption, remindOption, remindTypeOption;

	/**
	 * Wheel index n stands for element n of the matching array. An array is built only when its
	 * field is flagged and stays null otherwise. updateDayWheel replaces dayValues whenever the
	 * year or month changes.
	 */
	protected int[] yearValues;
	protected int[] monthValues;
	protected int[] dayValues;
	protected int[] hourValues;
	protected int[] minuteValues;
	protected int[] secondValues;
	protected String[] halfDayValues;
	protected String[] remindValues;
	protected String[] remindTypeValues;

	protected WheelVerticalView yearWheel;
	protected WheelVerticalView monthWheel;
	protected WheelVerticalView dayWheel;
	protected WheelVerticalView hourWheel;
	protected WheelVerticalView minuteWheel;
	protected WheelVerticalView secondWheel;
	protected WheelVerticalView halfDayWheel;
	protected WheelVerticalView remindWheel;
	protected WheelVerticalView remindTypeWheel;

	protected TextView titleView;
	protected TextView negativeButton;
	protected TextView positiveButton;
	protected TextView clearButton;
	protected TextView remindView;
	protected TextView selfDefinedView;

	/**
	 * Cleared by initFromBuilder when the builder has no title; updateTitle then composes the
	 * title from the selected values.
	 */
	protected boolean hasCustomTitle = true;

	protected OnDateSetListener dateSetListener;
	protected OnTimeClickListener positiveListener;
	protected OnTimeClickListener negativeListener;
	protected OnClearListener clearListener;
	protected OnTimeCancelListener cancelListener;
	protected OnRemindSelectedListener remindListener;

	/**
	 * Kept as a field, unlike the other adapters, which updateWheels creates as locals.
	 */
	protected WheelTextAdapter yearAdapter;
	/**
	 * The listener pair currently attached to the wheels. updateWheels detaches it before
	 * attaching a fresh pair, and it is null only before the first updateWheels call.
	 */
	private DateChangeListener dateChangeListener;
	private WheelClickListener wheelClickListener;

	// whether the year/month/day/hour/minute views are visible
	protected boolean yearVisible, monthVisible, dayVisible, hourVisible, minuteVisible, secondVisible, halfDayVisible, remindVisible, remindTypeVisible;

	/**
	 * All builder values are copied here, before onCreate runs. The builder itself stays
	 * referenced because later code reads minuteStep, secondStep, hourFormat, minTime and maxTime
	 * from it directly.
	 */
	protected TimePickerDialog(Builder builder) {
		super(builder.context, builder.themeResId);
		this.builder = builder;
		initFromBuilder();
	}

	/**
	 * The dialog runs this on its first show. Views must be bound before the title and wheels are
	 * filled, because both steps write into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker_dialog);
		titleView = (TextView) findViewById(R.id.title);
		remindView = (TextView) findViewById(R.id.remind);
		selfDefinedView = (TextView) findViewById(R.id.self_defined);
		positiveButton = (TextView) findViewById(R.id.positive_btn);
		negativeButton = (TextView) findViewById(R.id.negative_btn);
		clearButton = (TextView) findViewById(R.id.clear_btn);

		yearOption = (LinearLayout) findViewById(R.id.year_option);
		monthOption = (LinearLayout) findViewById(R.id.month_option);
		dayOption = (LinearLayout) findViewById(R.id.day_option);
		hourOption = (LinearLayout) findViewById(R.id.hour_option);
		minuteOption = (LinearLayout) findViewById(R.id.minute_option);
		secondOption = (LinearLayout) findViewById(R.id.second_option);
		halfDayOption = (LinearLayout) findViewById(R.id.half_day_option);
		remindOption = (LinearLayout) findViewById(R.id.remind_option);
		remindTypeOption = (LinearLayout) findViewById(R.id.remind_type_option);

		yearWheel = (WheelVerticalView) findViewById(R.id.year_wheel);
		monthWheel = (WheelVerticalView) findViewById(R.id.month_wheel);
		dayWheel = (WheelVerticalView) findViewById(R.id.day_wheel);
		hourWheel = (WheelVerticalView) findViewById(R.id.hour_wheel);
		minuteWheel = (WheelVerticalView) findViewById(R.id.minute_wheel);
		secondWheel = (WheelVerticalView) findViewById(R.id.second_wheel);
		halfDayWheel = (WheelVerticalView) findViewById(R.id.half_day_wheel);
		remindWheel = (WheelVerticalView) findViewById(R.id.remind_wheel);
		remindTypeWheel = (WheelVerticalView) findViewById(R.id.remind_type_wheel);

		positiveButton.setText(positiveText);
		negativeButton.setText(negativeText);

		// handle title
		if (hasCustomTitle) {
			titleView.setText(title);
		} else {
			updateTitle();
		}

		//handle remind
		if (showRemind) {
			applyRemindMode();
		} else {
			updateWheels();
		}

		// The two tabs switch between remind mode and date mode. The active tab is drawn in the
		// theme colour and the other in grey.
		remindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindSelected = true;
				applyRemindMode();
				remindView.setTextColor(context.getResources().getColor(R.color.time_picker_dialog_theme_color));
				selfDefinedView.setTextColor(context.getResources().getColor(R.color.color_666666));
			}
		});
		selfDefinedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindSelected = false;
				applyRemindMode();
				selfDefinedView.setTextColor(context.getResources().getColor(R.color.time_picker_dialog_theme_color));
				remindView.setTextColor(context.getResources().getColor(R.color.color_666666));
			}
		});

		// handle positive button
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Exactly one of these two branches can run, chosen by remindSelected: the remind
				// listener gets the amount and unit strings, and the positive listener gets the
				// live date fields.
				if (remindSelected && remindListener != null) {
					remindListener.onRemindSelected(remindAmount, remindType);
				}
				if (!remindSelected && positiveListener != null) {
					positiveListener.onClick(view, year, month, day, hour, minute, second, halfDay);
				}
				if (dismissOnClick) {
					dismiss();
				}
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports the snapshot taken in show(), not the values the wheels point at now.
				if (negativeListener != null) {
					negativeListener.onClick(view, initialYear, initialMonth, initialDay, initialHour, initialMinute,  initialSecond, initialHalfDay);
				}
				if (dismissOnClick) {
					dismiss();
				}
			}
		});
		// The clear button is shown only when a clear listener was supplied.
		if (clearListener == null) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setOnClickListener(new SafeClickListener() {
				@Override
				public void onSingleClick(View v) {
					if (clearListener != null) {
						clearListener.onClear();
					}
					if (dismissOnClick) {
						dismiss();
					}
				}
			});
		}

		// Cancelling, as opposed to pressing a button, also reports the show() snapshot to
		// cancelListener.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					cancelListener.onCancel(dialog, initialYear, initialMonth, initialDay, initialHour, initialMinute, initialSecond, initialHalfDay);
				}
			}
		});

		// set layout params
		Window window = getWindow();
		// The window is widened to match its parent and pinned to the bottom edge, so the picker
		// opens as a bottom sheet.
		window.setWindowAnimations(R.style.Theme_animation);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);

	}

	/**
	 * Both remind tabs are shown and the title is hidden in either mode. Remind mode shows only
	 * the amount and unit wheels. Date mode shows year through minute but not seconds.
	 * halfDayVisible is left as initFromBuilder set it. Because the visibility flags change, the
	 * wheels are rebuilt at the end.
	 */
	private void applyRemindMode() {
		remindView.setVisibility(View.VISIBLE);
		selfDefinedView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		if (remindSelected) {
			yearVisible = false;
			monthVisible = false;
			dayVisible = false;
			hourVisible = false;
			minuteVisible = false;
			secondVisible = false;
			remindVisible = true;
			remindTypeVisible = true;
		} else {
			yearVisible = true;
			monthVisible = true;
			dayVisible = true;
			hourVisible = true;
			minuteVisible = true;
			secondVisible = false;
			remindVisible = false;
			remindTypeVisible = false;
		}
		updateWheels();
	}

	/**
	 * Copies every builder value into the dialog's fields and builds the value array of each
	 * flagged wheel.
	 */
	public void initFromBuilder() {
		context = builder.context;
		positiveText = builder.positiveText;
		negativeText = builder.negativeText;
		if (builder.title == null) {
			hasCustomTitle = false;
		} else {
			title = builder.title;
		}
		// The minute and second fields must be copied before createMinuteValues and
		// createSecondValues run below, because those methods snap the fields onto their step
		// grids.
		year = builder.year;
		month = builder.month;
		day = builder.day;
		hour = builder.hour;
		minute = builder.minute;
		second = builder.second;
		halfDay = builder.halfDay;
		hourFormat = builder.hourFormat;
		cyclic = builder.cyclic;
		dismissOnClick = builder.dismissOnClick;
		showRemind = builder.showRemind;

		dateSetListener = builder.dateSetListener;
		positiveListener = builder.positiveListener;
		negativeListener = builder.negativeListener;
		clearListener = builder.clearListener;
		cancelListener = builder.cancelListener;
		remindListener = builder.remindListener;

		// flag bits: 1 year, 2 month, 4 day, 8 hour, 16 minute, 32 second, 64 half day
		int flags = builder.flags;
		if ((flags & 1) == 1) {
			yearVisible = true;
			yearValues = createYearValues(builder);
		}
		if ((flags & 2) == 2) {
			monthVisible = true;
			monthValues = createMonthValues(builder, year);
		}
		if ((flags & 4) == 4) {
			dayVisible = true;
			dayValues = createDayValues(builder, year, month);
		}
		if ((flags & 8) == 8) {
			hourVisible = true;
			hourValues = createHourValues(builder, year, month, day);
		}
		// The half-day wheel appears when bit 64 is set, or when the hour wheel is shown in
		// 12-hour format. For example, flags 8|16 with hourFormat 1 shows the hour, minute and
		// half-day wheels.
		if ((flags & 0x40) == 64 || ((flags & 8) == 8 && builder.hourFormat != 0)) {
			halfDayVisible = true;
			halfDayValues = createHalfDayValues();
		}
		if ((flags & 0x10) == 16) {
			minuteVisible = true;
			minuteValues = createMinuteValues(builder, year, month, day, hour);
		}
		if ((flags & 0x20) == 32) {
			secondVisible = true;
			secondValues = createSecondValues(builder);
		}
		// An empty type falls back to index 0 of createRemindTypeValues, whose list holds
		// "1".."30", so the amount then defaults to "1". Any type string outside the three labels
		// makes createRemindValues return null.
		if (showRemind) {

			remindSelected = builder.remindSelected;
			remindTypeValues = createRemindTypeValues();
			if (!TextUtils.isEmpty(builder.remindType)) {
				remindType = builder.remindType;
			} else {
				remindType = remindTypeValues[0];
			}
			remindValues = createRemindValues(remindType);
			if (!TextUtils.isEmpty(builder.remindAmount)) {
				remindAmount = builder.remindAmount;
			} else {
				remindAmount = remindValues[0];
			}
		}
	}

	/**
	 * Each visible wheel gets a new adapter built from its formatted value array, is moved to the
	 * index of its current field value (index 0 when that value is absent), and gets the new
	 * listener pair. Each hidden wheel's container is set to GONE.
	 */
	protected void updateWheels() {
		if (dateChangeListener != null) {
			for (WheelVerticalView wheel : new WheelVerticalView[]{yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel, secondWheel, halfDayWheel, remindWheel, remindTypeWheel}) {
				wheel.removeChangingListener(dateChangeListener);
				wheel.removeClickingListener(wheelClickListener);
			}
		}
		DateChangeListener listener = new DateChangeListener();
		WheelClickListener clickListener = new WheelClickListener();
		dateChangeListener = listener;
		wheelClickListener = clickListener;

		if (yearVisible) {
			int selectedYearIndex = indexOfInt(yearValues, year);
			yearOption.setVisibility(View.VISIBLE);
			// Years are padded to four digits, for example 7 becomes "0007".
			yearAdapter = new WheelTextAdapter(context, formatNumbers(yearValues, true), true);
			yearWheel.setViewAdapter(yearAdapter);
			yearWheel.setCurrentItem(selectedYearIndex == -1 ? 0 : selectedYearIndex);
			yearWheel.setCyclic(cyclic);

			// A fresh listener pair is added every time this runs; the pair from the previous run
			// is removed first, so each wheel holds a single pair.
			yearWheel.addChangingListener(listener);
			yearWheel.addClickingListener(clickListener);
		} else {
			yearOption.setVisibility(View.GONE);
		}

		if (monthVisible) {
			int selectedMonthIndex = indexOfInt(monthValues, month);
			monthOption.setVisibility(View.VISIBLE);
			WheelTextAdapter monthAdapter = new WheelTextAdapter(context, formatNumbers(monthValues, false), true);
			monthWheel.setViewAdapter(monthAdapter);
			monthWheel.setCurrentItem(selectedMonthIndex == -1 ? 0 : selectedMonthIndex);
			monthWheel.setCyclic(cyclic);

			monthWheel.addChangingListener(listener);
			monthWheel.addClickingListener(clickListener);
		} else {
			monthOption.setVisibility(View.GONE);
		}

		if (dayVisible) {
			int selectedDayIndex = indexOfInt(dayValues, day);
			dayOption.setVisibility(View.VISIBLE);
			WheelTextAdapter dayAdapter = new WheelTextAdapter(context, formatNumbers(dayValues, false), true);
			dayWheel.setViewAdapter(dayAdapter);
			dayWheel.setCurrentItem(selectedDayIndex == -1 ? 0 : selectedDayIndex);
			dayWheel.setCyclic(cyclic);

			dayWheel.addChangingListener(listener);
			dayWheel.addClickingListener(clickListener);
		} else {
			dayOption.setVisibility(View.GONE);
		}

		if (halfDayVisible) {
			halfDayOption.setVisibility(View.VISIBLE);
			WheelTextAdapter halfDayAdapter = new WheelTextAdapter(context, halfDayValues, true);
			halfDayWheel.setViewAdapter(halfDayAdapter);
			// halfDay is used directly as the index, which works because halfDayValues lists the 0
			// entry first and the 1 entry second.
			halfDayWheel.setCurrentItem(halfDay);
			halfDayWheel.setCyclic(cyclic);

			halfDayWheel.addChangingListener(listener);
			halfDayWheel.addClickingListener(clickListener);
		} else {
			halfDayOption.setVisibility(View.GONE);
		}

		if (hourVisible) {
			int selectedHourIndex = indexOfInt(hourValues, hour);
			hourOption.setVisibility(View.VISIBLE);
			// The labels come from formatHours while the index comes from the 0..23 values, so the
			// hour wheel has 24 items in both formats.
			WheelTextAdapter hourAdapter = new WheelTextAdapter(context, formatHours(hourValues, builder.hourFormat), true);
			hourWheel.setViewAdapter(hourAdapter);
			hourWheel.setCurrentItem(selectedHourIndex == -1 ? 0 : selectedHourIndex);
			hourWheel.setCyclic(cyclic);

			hourWheel.addChangingListener(listener);
			hourWheel.addClickingListener(clickListener);
		} else {
			hourOption.setVisibility(View.GONE);
		}

		if (minuteVisible) {
			int selectedMinuteIndex = indexOfInt(minuteValues, minute);
			minuteOption.setVisibility(View.VISIBLE);
			WheelTextAdapter minuteAdapter = new WheelTextAdapter(context, formatNumbers(minuteValues, false), true);
			minuteWheel.setViewAdapter(minuteAdapter);
			// The fallback index is the number of whole steps in the minute: minute 37 with step 5
			// gives index 7, which is the value 35. createMinuteValues has usually snapped the
			// minute already, so the lookup tends to succeed.
			minuteWheel.setCurrentItem(selectedMinuteIndex == -1 ? minute/builder.minuteStep : selectedMinuteIndex);
			minuteWheel.setCyclic(cyclic);

			minuteWheel.addChangingListener(listener);
			minuteWheel.addClickingListener(clickListener);
		} else {
			minuteOption.setVisibility(View.GONE);
		}

		if (secondVisible) {
			secondOption.setVisibility(View.VISIBLE);
			WheelTextAdapter secondAdapter = new WheelTextAdapter(context, formatNumbers(secondValues, false), true);
			secondWheel.setViewAdapter(secondAdapter);
			// The index is computed directly from the second, with no lookup: 47 with step 10
			// gives index 4, which is the value 40.
			secondWheel.setCurrentItem(second / builder.secondStep);
			secondWheel.setCyclic(cyclic);

			secondWheel.addChangingListener(listener);
			secondWheel.addClickingListener(clickListener);
		} else {
			secondOption.setVisibility(View.GONE);
		}

		if (remindVisible) {
			int selectedRemindIndex = indexOfString(remindValues, remindAmount);
			remindOption.setVisibility(View.VISIBLE);
			WheelTextAdapter remindAdapter = new WheelTextAdapter(context, remindValues, true);
			remindWheel.setViewAdapter(remindAdapter);
			remindWheel.setCurrentItem(selectedRemindIndex);
			remindWheel.setCyclic(cyclic);

			remindWheel.addChangingListener(listener);
			remindWheel.addClickingListener(clickListener);
		} else {
			remindOption.setVisibility(View.GONE);
		}

		if (remindTypeVisible) {
			int selectedRemindTypeIndex = indexOfString(remindTypeValues, remindType);
			remindTypeOption.setVisibility(View.VISIBLE);
			WheelTextAdapter remindTypeAdapter = new WheelTextAdapter(context, remindTypeValues, true);
			remindTypeWheel.setViewAdapter(remindTypeAdapter);
			remindTypeWheel.setCurrentItem(selectedRemindTypeIndex);
			remindTypeWheel.setCyclic(cyclic);

			remindTypeWheel.addChangingListener(listener);
			remindTypeWheel.addClickingListener(clickListener);
		} else {
			remindTypeOption.setVisibility(View.GONE);
		}
	}

	/**
	 * The years run from year-yearsBefore to year+yearsAfter. When yearsBefore exceeds the year,
	 * it is cut to year-1 so that the list starts at year 1; for example, year 50 with 100 before
	 * becomes 1..150. This write goes back into the builder. The default of 100 years on each side
	 * gives 201 entries.
	 */
	protected int[] createYearValues(Builder builder) {
		if (builder.yearsBefore > builder.year) {
			builder.yearsBefore = builder.year - 1;

		}
		int from = builder.year - builder.yearsBefore;
		int to = builder.year + builder.yearsAfter;
		int length = to - from + 1; // including the last value
		int[] result = new int[length];
		for (int i = from; i <= to; i++) {
			result[i - from] = i;
		}
		return result;

	}

	/**
	 * Returns 1..12 whatever year is passed.
	 */
	protected int[] createMonthValues(Builder builder, int year) {
		int length = 12;
		int[] values = new int[length];
		for (int i = 0; i < length; i++) {
			values[i] = i + 1;
		}
		return values;
	}

	/**
	 * Returns 1..n, where n is the day count DateHelper gives for the year and 1-based month.
	 */
	protected int[] createDayValues(Builder builder, int year, int month) {
		int maxDays = DateHelper.getDaysInMonth(year, month);
		int length = maxDays - 1 + 1;
		int[] values = new int[length];
		for (int i = 1; i <= maxDays; i++) {
			values[i - 1] = i;
		}
		return values;
	}

	protected String[] createHalfDayValues() {
		return new String[]{"上午", "下午"};
	}

	/**
	 * Returns 0..23 whatever arguments are passed; the 12-hour format changes only the labels,
	 * through formatHours.
	 */
	protected int[] createHourValues(Builder builder, int year, int month, int day) {
		int length = 24;
		int[] values = new int[length];
		for (int i = 0; i < length; i++) {
			values[i] = i;
		}
		return values;
	}

	/**
	 * The length is 60/step, plus one when the step does not divide 60. Step 5 gives 12 values,
	 * 0..55, and step 7 gives 9 values, 0..56. The list always starts at 0.
	 */
	protected int[] createMinuteValues(Builder builder, int year, int month, int day, int hour) {
		int length = 60/builder.minuteStep;
		if (60 % builder.minuteStep != 0) {
			if (59 % builder.minuteStep == 0 || 0 % builder.minuteStep == 0) {
				length += 1;
			}
		}
		int[] values = new int[length];

		int from;
		int step = builder.minuteStep;
		if (0 % builder.minuteStep == 0) {
			from = 0;
		} else {
			from = 0 + builder.minuteStep - 0 % builder.minuteStep;
		}

		for (int i = from; i <= 59; i += step) {
			values[(i - from) / step] = i;
		}
		// Snaps the minute field down to the nearest listed value: 37 with step 5 becomes 35, and
		// 58 becomes 55 because it lies at or past the last value.
		if (minute >= values[length - 1]) {
			minute = values[length - 1];
		} else {
			for (int i = 0; i < length-1; i++) {
				if (minute >= values[i] && minute < values[i+1]) {
					minute = values[i];
				}
			}
		}
		return values;
	}

	/**
	 * Built the same way as the minutes, by adding secondStep from 0. Step 10 gives 0..50 and step
	 * 7 gives 0..56. The second field is then snapped down onto the list, for example 47 becomes
	 * 40 with step 10.
	 */
	protected int[] createSecondValues(Builder builder) {
		int length;
		int length0 = 60/builder.secondStep;
		if (60 % builder.secondStep == 0) {
			length = length0;
		} else {
			length = length0 + 1;
		}
		int[] values = new int[length];
		int index = 0;
		int value = 0;
		while (index < values.length) {
			values[index] = value;
			index++;
			value += builder.secondStep;
		}
		if (second >= values[values.length - 1]) {
			second = values[values.length - 1];
		} else {
			for (int i = 0; i < values.length-1; i++) {
				if (second >= values[i] && second < values[i+1]) {
					second = values[i];
				}
			}
		}
		return values;
	}

	/**
	 * Index 0 of createRemindTypeValues yields "1".."30", index 1 yields "1".."23", and index 2
	 * yields eleven values from "5" to "55" in steps of 5. Any other string yields null.
	 */
	private String[] createRemindValues(String type) {
		String[] result = null;

		if ("分钟".equals(type)) {
			result = new String[]{"5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
		} else if ("小时".equals(type)) {
			result = new String[23];
			for (int i = 0; i < result.length; i++) {
				result[i] = String.valueOf(i+1);
			}
		} else if ("天".equals(type)) {
			result = new String[30];
			for (int i = 0; i < result.length; i++) {
				result[i] = String.valueOf(i+1);
			}
		}
		return result;
	}

	private String[] createRemindTypeValues() {
		return new String[]{"天", "小时", "分钟"};
	}

	/**
	 * With hasMoreSpace, values are padded to four characters (9 becomes "0009", 99 becomes
	 * "0099", 999 becomes "0999"). Otherwise only values below 10 get one leading zero.
	 */
	private String[] formatNumbers(int[] source, boolean hasMoreSpace) {
		String[] strings = new String[source.length];
		for (int i = 0; i < source.length; i++) {
			int value = source[i];
			if (hasMoreSpace) {
				if (value < 10) {
					strings[i] = "000" + value;
				} else if (value < 100) {
					strings[i] = "00" + value;
				} else if (value < 1000) {
					strings[i] = "0" + value;
				} else {
					strings[i] = "" + value;
				}
			} else {
				if (value < 10) {
					strings[i] = "0" + value;
				} else {
					strings[i] = "" + value;
				}
			}
		}
		return strings;
	}

	/**
	 *
	 * @param source should be 0 ~ 23
	 */
	protected String[] formatHours(int[] source, int hourFormat) {
		// In the 12-hour format, 0 shows as "12", 1..12 keep their number padded to two digits,
		// and 13..23 lose 12. So the labels read 12, 01..11, 12, 01..11, and index 12 and index 0
		// both show "12"; the half-day wheel tells them apart.
		String[] strings = new String[source.length];
		if (hourFormat == 0) {
			int index = 0;
			for (index = 0; index < source.length; index++) {
				int value = source[index];
				if (value < 10) {
					strings[index] = "0" + value;
				} else {
					strings[index] = "" + value;
				}
			}
		} else {
			int index = 0;
			for (index = 0; index < source.length; index++) {
				int value = source[index];
				if (value == 0) {
					strings[index] = "12";
				} else {
					if (value < 10) {
						strings[index] = "0" + value;
					} else if (10 <= value && value <= 12) {
						strings[index] = "" + value;
					} else if (13 <= value && value <= 21) {
						value = value - 12;
						strings[index] = "0" + value;
					} else {
						value = value - 12;
						strings[index] = "" + value;
					}
				}
			}
		}
		return strings;
	}
	
	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDayWheel() {
		Log.e("AAA", "updateDay");
		if (dayVisible) {
			// The selected day is read from the old array before the list is rebuilt for the
			// current year and month. If that day no longer exists, the last day is chosen: day 31
			// moved into a 30-day month lands on index 29, which is day 30.
			int selectedDay = dayValues[dayWheel.getCurrentItem()];
			dayValues = createDayValues(builder, year, month);
			int dayIndex = indexOfInt(dayValues, selectedDay);
			if (dayIndex == -1) {
				dayIndex = dayValues.length - 1;
			}
			WheelTextAdapter dayAdapter = new WheelTextAdapter(context, formatNumbers(dayValues, false), dayIndex, true);
			dayWheel.setViewAdapter(dayAdapter);
			dayWheel.setCurrentItem(dayIndex);
		}
	}

	/**
	 * Returns -1 for a null or empty array as well as for a missing value, and callers substitute
	 * their own fallback index.
	 */
	private int indexOfInt(int[] array, int value) {
		if (array == null || array.length == 0) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An empty value also returns -1, because TextUtils.isEmpty is checked before any comparison.
	 */
	private int indexOfString(String[] array, String value) {
		if (array == null || TextUtils.isEmpty(value) || array.length == 0) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Changes the dialog title according to the selected values
	 */
	private void updateTitle() {
		// The parts are appended in a fixed order, each with its suffix resource. The hour field
		// is shown as 0..23 even in the 12-hour format.
		StringBuilder title = new StringBuilder();
		if (yearVisible) {
			title.append(year).append(context.getString(R.string.year_suffix));
		}
		if (monthVisible) {
			title.append(month).append(context.getString(R.string.month_suffix));
		}
		if (dayVisible) {
			title.append(day).append(context.getString(R.string.day_suffix)).append(" ");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(getSelectedMillis());
			// The local day shadows the field and holds Calendar's DAY_OF_WEEK (1..7, starting at
			// Sunday), so WEEK_DAYS is indexed 0..6 from Sunday.
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			title.append(DateHelper.WEEK_DAYS[day - 1]).append(" ");
		}
		if (halfDayVisible) {
			title.append(halfDay == 0 ? context.getString(R.string.am) : context.getString(R.string.pm)).append(" ");
		}
		if (hourVisible) {
			title.append(hour).append(context.getString(R.string.hour_suffix));
		}
		if (minuteVisible) {
			title.append(minute).append(context.getString(R.string.minute_suffix));
		}
		if (secondVisible) {
			title.append(second).append(context.getString(R.string.second_suffix));
		}
		titleView.setText(title.toString());
	}

	/** Represents formatting adapter for wheel */
	private class WheelTextAdapter extends ArrayWheelAdapter<String> {

		/**
		 * WheelTextAdapter constructor
		 * with current value measurement
		 */
		public WheelTextAdapter(Context context, String[] data, int current, boolean loop) {
			// This constructor also records the index passed by onChanged as the adapter's current
			// index. The other constructor leaves it unset.
			super(context, data, loop);
			setItemResource(R.layout.time_picker_item);
			setItemTextResource(R.id.time_picker_item_text);
			setCurrentIndex(current);
		}

		/**
		 * WheelTextAdapter constructor
		 * without current value measurement
		 */
		public WheelTextAdapter(Context context, String[] data, boolean loop) {
			super(context, data, loop);
			setItemResource(R.layout.time_picker_item);
			setItemTextResource(R.id.time_picker_item_text);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
	}

	/**
	 * Tapping an item moves that wheel to it. The remind wheels are not handled, so tapping them
	 * does nothing here.
	 */
	private class WheelClickListener implements OnWheelClickedListener {

		@Override
		public void onItemClicked(AbstractWheel wheel, int itemIndex) {
			if (wheel == yearWheel) {
				yearWheel.setCurrentItem(itemIndex);
			}
			if (wheel == monthWheel) {
				monthWheel.setCurrentItem(itemIndex);
			}
			if (wheel == dayWheel) {
				dayWheel.setCurrentItem(itemIndex);
			}
			if (wheel == hourWheel) {
				hourWheel.setCurrentItem(itemIndex);
			}
			if (wheel == minuteWheel) {
				minuteWheel.setCurrentItem(itemIndex);
			}
			if (wheel == secondWheel) {
				secondWheel.setCurrentItem(itemIndex);
			}
			if (wheel == halfDayWheel) {
				halfDayWheel.setCurrentItem(itemIndex);
			}
		}
	}

	/** Represents listener used for monitoring main wheels scrolling */
	private class DateChangeListener implements OnWheelChangedListener {

		/**
		 * minCal and maxCal are loaded once in the constructor. Because updateWheels creates a new
		 * instance each time, each rebuild picks up the builder's current limits.
		 */
		GregorianCalendar selectedCal = new GregorianCalendar(Locale.getDefault());
		GregorianCalendar maxCal = new GregorianCalendar(Locale.getDefault());
		GregorianCalendar minCal = new GregorianCalendar(Locale.getDefault());

		/**
		 * Set while clampDate moves the wheels, so any onChanged fired in the meantime returns at
		 * once instead of checking the range again.
		 */
		boolean updating = false;

		public DateChangeListener() {
			maxCal.setTimeInMillis(builder.maxTime);
			maxCal.set(Calendar.MILLISECOND, 0);
			minCal.setTimeInMillis(builder.minTime);
			minCal.set(Calendar.MILLISECOND, 0);
		}

		/**
		 *
		 * @return -1:this date is before the min date
		 *          0:this date is in the range;
		 * 			1:is after the max date
		 */
		protected int compareWithRange() {
			// month is 1-based here and Calendar months are 0-based, hence month-1. Milliseconds
			// are zeroed, as in min and max.
			selectedCal.set(year, month-1, day, hour, minute, second);
			// Hidden fields still take part in the check. With only date wheels shown, the
			// builder's hour, minute and second are included, so the last allowed day counts as
			// out of range when that time of day is later than maxCal's.
			selectedCal.set(Calendar.MILLISECOND, 0);
			return selectedCal.getTimeInMillis() < minCal.getTimeInMillis() ? -1 :
				selectedCal.getTimeInMillis() > maxCal.getTimeInMillis() ? 1 : 0;
		}

		/**
		 * 直接更正到最大或者最小
		 * @param compare 1:最大值,-1:最小值
		 */
		protected void clampDate(int compare) {
			// Copies all six fields from the limit that was crossed, then moves each visible wheel
			// to the matching index, or to the initial value's index when the match is absent.
			// halfDay is not recalculated here.
			if (compare != 0) {
				updating = true;

				GregorianCalendar extremeCal = compare > 0 ? maxCal : minCal;
				year = extremeCal.get(Calendar.YEAR);
				month = extremeCal.get(GregorianCalendar.MONTH) + 1;
				day = extremeCal.get(GregorianCalendar.DAY_OF_MONTH);
				hour = extremeCal.get(GregorianCalendar.HOUR_OF_DAY);
				minute = extremeCal.get(GregorianCalendar.MINUTE);
				second = extremeCal.get(GregorianCalendar.SECOND);

				//如果找不到就置为初始值,更新wheel
				if (yearVisible) {
					int index = indexOfInt(yearValues, year);
					if (index == -1) {
						index = indexOfInt(yearValues, initialYear);
					}
					yearWheel.setCurrentItem(index);
				}
				if (monthVisible) {
					int index = indexOfInt(monthValues, month);
					if (index == -1) {
						index = indexOfInt(monthValues, initialMonth);
					}
					monthWheel.setCurrentItem(index);
				}
				if (dayVisible) {
					int index = indexOfInt(dayValues, day);
					if (index == -1) {
						index = indexOfInt(dayValues, initialDay);
					}
					dayWheel.setCurrentItem(index);
				}
				if (hourVisible) {
					int index = indexOfInt(hourValues, hour);
					if (index == -1) {
						index = indexOfInt(hourValues, initialHour);
					}
					hourWheel.setCurrentItem(index);
				}
				if (minuteVisible) {
					int index = indexOfInt(minuteValues, minute);
					if (index == -1) {
						index = indexOfInt(minuteValues, initialMinute);
					}
					minuteWheel.setCurrentItem(index);
				}
				if (secondVisible) {
					int index = indexOfInt(secondValues, second);
					if (index == -1) {
						index = indexOfInt(secondValues, initialSecond);
					}
					secondWheel.setCurrentItem(index);
				}
				updateTitle();

				updating = false;
			}
		}

		/**
		 * Each branch writes the field at newValue and checks the range. Year and month also
		 * refresh the day list when in range. When out of range, the branch clamps and takes the
		 * index the wheel then holds. The adapter is then replaced with one whose current index is
		 * newValue.
		 */
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			if (updating) {
				return;
			}
			Log.e("AAA", oldValue + " " + newValue + " " + wheel.toString());
			int compare = 0;

			if (wheel == yearWheel) {
				year = yearValues[newValue];
				compare = compareWithRange();
				if (compare == 0) {
					updateDayWheel();
				} else {//否则更新为边界值
					clampDate(compare);
					newValue = yearWheel.getCurrentItem();
				}
				yearWheel.setViewAdapter(new WheelTextAdapter(context, formatNumbers(yearValues, true), newValue, true));
			}

			if (wheel == monthWheel) {
				month = monthValues[newValue];
				compare = compareWithRange();
				if (compare == 0) {
					updateDayWheel();
				} else {
					clampDate(compare);
					newValue = monthWheel.getCurrentItem();
				}
				monthWheel.setViewAdapter(new WheelTextAdapter(context, formatNumbers(monthValues, false), newValue, true));
			}

			if (wheel == dayWheel) {
				day = dayValues[newValue];
				compare = compareWithRange();
				if (compare != 0) {
					clampDate(compare);
					newValue = dayWheel.getCurrentItem();
				}
				dayWheel.setViewAdapter(new WheelTextAdapter(context, formatNumbers(dayValues, false), newValue, true));
			}

			if (wheel == hourWheel) {
				hour = hourValues[newValue];
				compare = compareWithRange();
				if (compare != 0) {
					clampDate(compare);
					newValue = hourWheel.getCurrentItem();
				}
				// With the half-day wheel shown, crossing index 12 in either direction moves the
				// AM/PM wheel; compare still decides below whether the title and dateSetListener
				// are updated.
				if (halfDayVisible) {
					if (oldValue < 12 && newValue >= 12) {
						halfDayWheel.setCurrentItem(1);
					} else if (oldValue >= 12 && newValue < 12) {
						halfDayWheel.setCurrentItem(0);
					}
				}
				hourWheel.setViewAdapter(new WheelTextAdapter(context, formatHours(hourValues, builder.hourFormat), newValue, true));
			}

			if (wheel == minuteWheel) {
				minute = minuteValues[newValue];
				compare = compareWithRange();
				if (compare != 0) {
					clampDate(compare);
					newValue = minuteWheel.getCurrentItem();
				}
				minuteWheel.setViewAdapter(new WheelTextAdapter(context, formatNumbers(minuteValues, false), newValue, true));
			}

			if (wheel == secondWheel) {
				second = secondValues[newValue];
				compare = compareWithRange();
				if (compare != 0) {
					clampDate(compare);
					newValue = secondWheel.getCurrentItem();
				}
				secondWheel.setViewAdapter(new WheelTextAdapter(context, formatNumbers(secondValues, false), newValue, true));
			}

			if (wheel == halfDayWheel) {
				if (halfDayValues[newValue].equals("上午")) {
					halfDay = 0;
					if (hourVisible) {
						// Looks up hour-12 when switching to AM; an hour already below 12 is kept.
						// Not found sends the wheel to index 0.
						int selectedHourIndex = indexOfInt(hourValues, hour >= 12 ? hour-12 : hour);
						if (selectedHourIndex != -1) {
							hourWheel.setCurrentItem(selectedHourIndex);
						} else {
							hourWheel.setCurrentItem(0);
						}
					} else {
						hour = 0;
					}
				} else {
					halfDay = 1;
					// Only an hour index below 12 moves forward: hour 9 goes to the index of 21.
					// An hour that is already afternoon stays where it is.
					if (hourVisible && hourWheel.getCurrentItem() < 12) {
						int selectedHourIndex = indexOfInt(hourValues, hour+12);
						if (selectedHourIndex != -1) {
							hourWheel.setCurrentItem(selectedHourIndex);
						} else {
							hourWheel.setCurrentItem(hourValues.length - 1);
						}
					} else if (!hourVisible) {
						hour = 12;
					}
				}
				halfDayWheel.setViewAdapter(new WheelTextAdapter(context, halfDayValues, newValue, true));
			}

			if (wheel == remindWheel) {
				remindAmount = remindValues[newValue];
				remindWheel.setViewAdapter(new WheelTextAdapter(context, remindValues, newValue, true));
			}

			if (wheel == remindTypeWheel) {
				remindType = remindTypeValues[newValue];
				// Changing the unit rebuilds the amount list and resets the amount to its first
				// entry. Switching to index 2 of the type list, for example, gives "5".
				remindValues = createRemindValues(remindType);
				remindWheel.setCurrentItem(0);
				remindAmount = remindValues[0];
				remindWheel.setViewAdapter(new WheelTextAdapter(context, remindValues, 0, true));
				remindTypeWheel.setViewAdapter(new WheelTextAdapter(context, remindTypeValues, newValue, true));
			}

			// compare stays 0 for the half-day and remind wheels too, so those changes also
			// refresh the title and notify dateSetListener.
			if (compare == 0) {
				updateTitle();
				if (dateSetListener != null) {
					dateSetListener.onDateSet(year, month, day, hour, minute, second, halfDay);
				}
			}
		}
	}

	/**
	 * The snapshot is taken before super.show(), which runs onCreate on first display. Showing the
	 * dialog again takes a new snapshot from the values selected at that moment.
	 */
	@Override
	public void show() {
		initialYear = year;
		initialMonth = month;
		initialDay = day;
		initialHour = hour;
		initialMinute = minute;
		initialSecond = second;
		initialHalfDay = halfDay;
		super.show();
	}

	/**
	 * Gets currently selected time in milliseconds
	 */
	public long getSelectedMillis() {
		// Unlike toTimeMillis, this leaves the milliseconds from the moment getInstance ran, so
		// two calls with the same fields can differ below one second.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTimeInMillis();
	}

	/**
	 * Converts the given date and time to milliseconds
	 */
	public static long toTimeMillis(int year, int month, int day, int hour, int minute, int second) {
		// month is 1-based here: toTimeMillis(y, 1, ...) sets Calendar month 0. Milliseconds are
		// zeroed, like the range calendars.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Call-back interface for when the clock have successfully returned a value
	 *
	 */
	public interface OnDateSetListener {

		/**
		 * Called whenever the user updates the TimePicker.
		 */
		void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay);
	}

	/**
	 * Receives the remindAmount and remindType strings as they stand when the positive button is
	 * pressed.
	 */
	public interface OnRemindSelectedListener {
		void onRemindSelected(String amount, String unit);
	}

	/**
	 * Call-back interface for positive button and negative button
	 *
	 */
	public interface OnTimeClickListener {
		void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay);
	}

	/**
	 * Receives the show() snapshot, not the current wheel values.
	 */
	public interface OnTimeCancelListener {
		void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int second, int halfDay);
	}

	public interface OnClearListener {
		void onClear();
	}

	/**
	 * Creates the Time Dialog
	 *
	 */
	public static class Builder {
		/**
		 * Setters validate their input and silently ignore values out of range. Day depends on the
		 * year and month, so setYear and setMonth both revalidate it: with day 31, setMonth(2)
		 * resets the day to 1.
		 */
		protected Context context;
		/**
		 * Holds the bit values listed in initFromBuilder.
		 */
		public int flags;
		protected int year;
		protected int month;
		protected int day;
		protected int hour;
		protected int minute;
		protected int second;
		/** 0 is AM, 1 is PM */
		protected int halfDay;
		/** The max years before the year */
		protected int yearsBefore;
		/** The max years after the year */
		protected int yearsAfter;
		/** 0 is 24H,1 is 12H */
		protected int hourFormat;
		/**
		 * The default is 5, and setMinuteStep accepts 1..59. Like secondStep, it is read from the
		 * builder each time the minute or second wheel is placed.
		 */
		protected int minuteStep;
		/** by default is 10 seconds */
		protected int secondStep;
		protected String remindAmount;
		protected String remindType;
		protected boolean remindSelected;

		protected CharSequence title;
		protected int themeResId;
		protected CharSequence positiveText;
		protected CharSequence negativeText;

		/**
		 * The defaults are 0 and Long.MAX_VALUE. setYear, setYearRange and setDate reset minTime
		 * to year 1, so setMinTime must come after them to take effect.
		 */
		protected long minTime;
		protected long maxTime;
		protected boolean cyclic;
		protected boolean dismissOnClick;
		protected boolean showRemind;

		protected OnDateSetListener dateSetListener;
		protected OnTimeClickListener positiveListener;
		protected OnTimeClickListener negativeListener;
		protected OnClearListener clearListener;
		protected OnTimeCancelListener cancelListener;
		protected OnRemindSelectedListener remindListener;

		/**
		 * The defaults are assigned first, then initToNow fills the date fields from the clock
		 * through the normal setters.
		 */
		public Builder(Context context) {
			this.context = context;

			themeResId = R.style.Theme_at_her;
			positiveText = "确定";
			negativeText = "取消";
			yearsBefore = 100;
			yearsAfter = 100;
			hourFormat = 0;
			minuteStep = 5;
			secondStep = 10;
			minTime = 0;
			maxTime = Long.MAX_VALUE;
			dismissOnClick = true;
			showRemind = false;

			initToNow();
		}

		/**
		 * Initializes the date to now
		 */
		private void initToNow() {
			setDateMillis(System.currentTimeMillis());
		}

		/**
		 * Each field goes through its setter, so this also resets minTime to year 1 through
		 * setYear. setHour already sets halfDay, and the explicit setHalfDay below repeats the
		 * same choice.
		 */
		public Builder setDateMillis(long milliseconds) {
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(milliseconds);
			setYear(ca.get(Calendar.YEAR));
			setMonth(ca.get(Calendar.MONTH) + 1);
			setDay(ca.get(Calendar.DAY_OF_MONTH));
			setHour(ca.get(Calendar.HOUR_OF_DAY));
			setMinute(ca.get(Calendar.MINUTE));
			setSecond(ca.get(Calendar.SECOND));

			if (hour >= 0 && hour < 12) {
				setHalfDay(0);
			} else {
				setHalfDay(1);
			}
			return this;
		}

		public Builder setMaxTime(long time) {
			maxTime = time;
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(time);
			Log.e("xxx", "maxTime " + calendar.get(Calendar.YEAR) + " " + (calendar.get(GregorianCalendar.MONTH) + 1) + " "
					+ calendar.get(GregorianCalendar.DAY_OF_MONTH) +" " + calendar.get(GregorianCalendar.HOUR_OF_DAY) + " "
					+ calendar.get(GregorianCalendar.MINUTE) + " " + calendar.get(GregorianCalendar.SECOND));
			return this;
		}

		public Builder setMinTime(long time) {
			minTime = time;
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(time);
			Log.e("xxx", "minTme " + calendar.get(Calendar.YEAR) + " " + (calendar.get(GregorianCalendar.MONTH) + 1) + " "
					+ calendar.get(GregorianCalendar.DAY_OF_MONTH) +" "
					+ calendar.get(GregorianCalendar.HOUR_OF_DAY) + " "
					+ calendar.get(GregorianCalendar.MINUTE) + " " + calendar.get(GregorianCalendar.SECOND));
			return this;
		}

		/**
		 * combine visible fields to display in the title
		 */
		public Builder addFlags(int visibleFlag) {
			flags |= visibleFlag;
			return this;
		}

		/**
		 * Sets the year and resets the min time to the year 1
		 */
		public Builder setYear(int year) {
			this.year = year;
			Calendar cal = Calendar.getInstance();
			cal.set(GregorianCalendar.YEAR, 1);
			setMinTime(cal.getTimeInMillis());
			return setDay(this.day);
		}

		/**
		 * set the number of years before and after
		 * @param before
		 * @param after
		 */
		public Builder setYearRange(int before, int after) {
			if (before >= 0) {
				yearsBefore = before;
			}
			if (after >= 0) {
				yearsAfter = after;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(GregorianCalendar.YEAR, 1);
			setMinTime(cal.getTimeInMillis());
			return this;
		}

		/**
		 * set the the number of years before the year to min,
		 * set the number of year after the year to max.
		 * @param $year
		 * @param yearBefore
		 * @param yearAfter
		 */
		public Builder setDate(int $year, int yearBefore, int yearAfter) {
			setYearRange(yearBefore, yearAfter);
			return setYear($year);
		}

		/**
		 * A month outside 1..12 is ignored, but the day is revalidated either way.
		 */
		public Builder setMonth(int month) {
			if (month > 0 && month <= 12) {
				this.month = month;
			}
			return setDay(this.day);
		}

		/**
		 * Example: setDay(30) while the month is 2 stores 1.
		 */
		public Builder setDay(int day) {
			int maxDay = DateHelper.getDaysInMonth(year, month);
			if (day > 0 && day <= maxDay) {
				this.day = day;
			} else {// 如果设置的月份的日期不存在，则按 1 计算
				this.day = 1;
			}
			return this;
		}

		/**
		 * Hours 0..11 also set halfDay to 0, and 12..23 set it to 1. Any other value changes
		 * nothing.
		 */
		public Builder setHour(int hour) {
			if (hour >= 0 && hour < 12) {
				this.hour = hour;
				setHalfDay(0);
			} else if (hour >= 12 && hour <= 23){
				this.hour = hour;
				setHalfDay(1);
			}
			return this;
		}

		public Builder setMinute(int minute) {
			if (minute >= 0 && minute < 60) {
				this.minute = minute;
			}
			return this;
		}

		/**
		 * A step that does not divide 60 leaves a shorter last gap, for example 7 gives 0..56.
		 */
		public Builder setMinuteStep(int step) {
			if (step > 0 && step < 60) {
				minuteStep = step;
			}
			return this;
		}

		public Builder setSecond(int second) {
			if (second >= 0 && second < 60) {
				this.second = second;
			}
			return this;
		}

		public Builder setHalfDay(int halfDay) {
			if (halfDay == 0 || halfDay == 1) {
				this.halfDay = halfDay;
			}
			return this;
		}

		/**
		 * Must equal an entry of the list that createRemindValues builds for the chosen type, or
		 * updateWheels finds no index for it.
		 */
		public Builder setRemindAmount(String amount) {
			this.remindAmount = amount;
			return this;
		}

		/**
		 * Must be one of the three labels from createRemindTypeValues. An empty value falls back
		 * to the first of them.
		 */
		public Builder setRemindType(String type) {
			this.remindType = type;
			return this;
		}

		public Builder setRemindSelected(boolean is) {
			this.remindSelected = is;
			return this;
		}

		public Builder setDismissOnClick(boolean is) {
			dismissOnClick = is;
			return this;
		}

		public Builder setShowRemind(boolean is) {
			showRemind = is;
			return this;
		}

		public Builder setPositiveText(CharSequence positiveText) {
			this.positiveText = positiveText;
			return this;
		}

		public Builder setNegativeText(CharSequence negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public Builder setDateSetListener(@NonNull OnDateSetListener listener) {
			dateSetListener = listener;
			return this;
		}

		public Builder setPositiveListener(@NonNull OnTimeClickListener listener) {
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeListener(@NonNull OnTimeClickListener listener) {
			negativeListener = listener;
			return this;
		}

		public Builder setClearListener(@Nullable OnClearListener listener) {
			clearListener = listener;
			return this;
		}

		public Builder setCancelListener(@Nullable OnTimeCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		public Builder setRemindListener(@Nullable OnRemindSelectedListener listener) {
			remindListener = listener;
			return this;
		}

		/**
		 * The dialog copies most values at construction, so later setter calls reach it only
		 * through the fields it reads from the builder afterwards, such as the steps, hourFormat
		 * and min/max times.
		 */
		public TimePickerDialog build() {
			return new TimePickerDialog(this);
		}

	}

}
