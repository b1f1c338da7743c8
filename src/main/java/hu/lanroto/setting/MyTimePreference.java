package hu.lanroto.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import hu.lanroto.R;
import hu.lanroto.util.MyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog preference holding an hour and a minute, persisted as "H:M" text without zero padding.
 */
public class MyTimePreference extends DialogPreference {
	// Default Hour and Min = 0
	private int mHour = 0;
	private int mMinute = 0;

	// TimePicker widget
	private TimePicker picker = null;

	private final String DEFAULT_VALUE = "00:00";

	public static int getHour(String time) {
		String[] pieces = time.split(":");
		return (Integer.parseInt(pieces[0]));
	}

	/**
	 * Expects "H:M". A text without ":" fails on the minute index, and a non-number throws
	 * NumberFormatException.
	 */
	public static int getMinute(String time) {
		String[] pieces = time.split(":");
		return (Integer.parseInt(pieces[1]));
	}

	public MyTimePreference(Context ctxt) {
		this(ctxt, null);
		myInit();
	}

	public MyTimePreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, 0);
		myInit();
	}

	public MyTimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);

		setPositiveButtonText(MyUtil.fordit(R.string.Ok));
		setNegativeButtonText(MyUtil.fordit(R.string.Cancel));
		myInit();
	}

	/**
	 * Creates the picker at construction, so updateSummary sees its 24-hour setting before the
	 * dialog is ever opened.
	 */
	public void myInit(){
		onCreateDialogView();
	}

	public void setTime(String t) {
		if (t != null) {
			// create a new Date object set to the specified time
			Date date = MyTimePreference.toDate(t);
			setTime(date.getHours(), date.getMinutes());
		}
	}

	public void setTime(int h, int m) {
		// 24-hour
		mHour = h;
		mMinute = m;

		// Return time in "HH:MM"
		String time = toTime(h, m);
		// Save time to shared preference
		persistString(time);

		notifyDependencyChange(shouldDisableDependents());
		notifyChanged();
	}

	public String toTime(int h, int m){
		// For example, 9 and 5 give "9:5"; toDate still parses that as 09:05.
		return String.valueOf(h) + ":" + String.valueOf(m);
	}

	// Post Dialog Box Closed
	public void updateSummary() {
		// Convert current hour and minute into time format
		String time = String.valueOf(mHour) + ":" + String.valueOf(mMinute);
		// Convert into 24-Hour format and display as Summary.
		if (picker != null && picker.is24HourView()) {
			// The picker is set to 24-hour view, so this branch is taken. The other branch would
			// show 18:0 as "06:00 PM".
			setSummary(MyTimePreference.time24(time));
		} else {
			setSummary(MyTimePreference.time24to12(time));
		}

	}

	// Create Dialog Box View
	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		// 24 hour view by default.
		picker.setIs24HourView(true);
		return picker;
	}

	@Override
	// Dialog Box only
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// The picker shows the stored time each time the dialog opens.
		picker.setCurrentHour(mHour);
		picker.setCurrentMinute(mMinute);
	}

	@Override
	@SuppressLint("WrongCall")
	protected void onDialogClosed(boolean positiveResult) {

		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			int hour = picker.getCurrentHour();
			int min = picker.getCurrentMinute();
			// When the listener rejects the value, nothing is stored here. MySettingActivity's
			// listener always returns false and calls setTime itself.
			if (! callChangeListener(toTime(hour,min)))
				return;
			setTime(hour, min);
			// draw the summary
			updateSummary();

		}
	}

	/**
	 * Returns null when the text does not parse. Only the hour and minute of the result are
	 * meaningful.
	 */
	public static Date toDate(String dateString) {
		try {
			return new SimpleDateFormat("HH:mm", Locale.US).parse(dateString);
		} catch (ParseException e) {}
		return null;
	}

	/*
	 * Convert time to 24-Hour Format
	 *
	 * @param String Input time format
	 *
	 * @return String Time in 24 format
	 */
	public static String time24(String time) {
		Date d = toDate(time);
		return d == null ? time
				: new SimpleDateFormat("HH:mm", Locale.US).format(d);
	}

	/*
	 * Convert time to 12-Hour Format
	 *
	 * @param String Input time format
	 *
	 * @return String Time in 12-Hr format
	 */
	public static String time24to12(String time) {
		Date d = toDate(time);
		return d == null ? time
				: new SimpleDateFormat("hh:mm a", Locale.US).format(d);
	}

	// Assing default value
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return (a.getString(index));
	}

	@Override
	// Set Initial value HH:MM
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String time;
		if (restoreValue) {
			if (defaultValue == null) {
				// Restore existing state
				time = this.getPersistedString(DEFAULT_VALUE);
			} else {
				// Restore existing state
				time = this.getPersistedString(DEFAULT_VALUE);
			}
		} else {
			// Set state to default value from attrs.xml
			time = defaultValue.toString();
		}
		// Set Default Hour and Min
		setTime(getHour(time), getMinute(time));
		updateSummary();
	}

}
