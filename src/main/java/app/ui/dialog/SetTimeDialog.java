/*
 * Lets the user pick a date and a 24-hour time, and keeps the choice in one Calendar that the
 * picker listeners update field by field. Setup binds the pickers, limits the date range, seeds
 * the calendar from the date picker and hides the pickers' selection dividers through reflection.
 * Confirm hands that Calendar to the registered TimeCallback; cancel dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Description 时间设置
 * 
 */
public class SetTimeDialog extends BaseDialog implements View.OnClickListener {
	private TimePicker timePicker;
	private DatePicker datePicker;
	/**
	 * Created when the dialog is built, so fields that no listener touches, such as seconds, keep
	 * the value they had at that moment.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Must be set through setCallback before confirm is tapped, since onClick calls it directly.
	 */
	private TimeCallback callback;
	public interface TimeCallback {
		void onTimeSelected(Calendar selected);
	}

	public SetTimeDialog(Activity context) {
		showDialog(context, R.layout.dlg_set_time);
	}

	/**
	 * Looks up each inner NumberPicker by its framework id name, blocks focus for its children so
	 * the digit field inside cannot take focus, and sets its divider to the transparency colour;
	 * it reads both pickers, so they must already be bound.
	 */
	private void tintPickerDividers() {
		Resources system = Resources.getSystem();

		int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
		NumberPicker hourNumberPicker = timePicker.findViewById(hourNumberPickerId);
		hourNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setDividerColor(hourNumberPicker, R.color.transparency);

		int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
		NumberPicker minuteNumberPicker = timePicker.findViewById(minuteNumberPickerId);
		minuteNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setDividerColor(minuteNumberPicker, R.color.transparency);

		int yearNumberPickerId = system.getIdentifier("year", "id", "android");
		NumberPicker yearNumberPicker = datePicker.findViewById(yearNumberPickerId);
		yearNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setDividerColor(yearNumberPicker, R.color.transparency);

		int monthNumberPickerId = system.getIdentifier("month", "id", "android");
		NumberPicker monthNumberPicker = datePicker.findViewById(monthNumberPickerId);
		monthNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setDividerColor(monthNumberPicker, R.color.transparency);

		int dayNumberPickerId = system.getIdentifier("day", "id", "android");
		NumberPicker dayNumberPicker = datePicker.findViewById(dayNumberPickerId);
		dayNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setDividerColor(dayNumberPicker, R.color.transparency);

	}

	// NumberPicker has no public setter for its divider, so the private field is set by reflection
	private void setDividerColor(NumberPicker picker, int color) {
		// Walks NumberPicker's declared fields, picks the divider by name and stops at the first
		// match; the colour resource is resolved against the activity and wrapped in a
		// ColorDrawable. If no field has that name, nothing changes.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, new ColorDrawable(android.support.v4.content.ContextCompat.getColor(activity, color)));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	protected void initDialogViews() {
		timePicker.setIs24HourView(true);
		tintPickerDividers();
	}

	@Override
	protected void initDialogData() {
		timePicker = findView(R.id.dlg_time_picker);
		datePicker = findView(R.id.dlg_date_picker);

		Calendar startDate = Calendar.getInstance();
		startDate.set(1970, 1, 1, 0, 0, 0);
		Calendar todayDate = Calendar.getInstance();
		// Calendar months count from zero, so month 11 here makes the upper bound 31 December 2037
		// at 23:59:59.
		todayDate.set(2037, 11, 31, 23, 59, 59);
		datePicker.setMinDate(startDate.getTimeInMillis());
		datePicker.setMaxDate(todayDate.getTimeInMillis());
	}

	@Override
	protected void initDialogListeners() {
		contentView.findViewById(R.id.dlg_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.dlg_cancel).setOnClickListener(this);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// Only the hour and minute are updated here; the date part is left to the date
				// listener.
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});
		// The date picker starts from the calendar's current date, and the three reads after init
		// copy the date the picker then shows back into the calendar, so the two agree before any
		// change.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(year, monthOfYear,dayOfMonth);
						
					}
				});
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH,datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
	}
	
	public void setCallback(TimeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.dlg_confirm:
			// The same Calendar object is passed rather than a copy, and the dialog stays open
			// after confirm; only cancel dismisses it here.
			callback.onTimeSelected(calendar);
			break;
        case R.id.dlg_cancel:
			dismissDialog();
			break;
		}
	}
}
