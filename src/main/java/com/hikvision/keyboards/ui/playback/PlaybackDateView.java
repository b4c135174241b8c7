/*
 * Keeps the chosen playback day as yyyy-MM-dd text in dateText, starting at today. The user can
 * move it a day back or forward, or pick it from a DatePickerDialog. Each change rewrites the text
 * and then passes the new string to the DateChangeListener, which must be set before any click.
 * getDateText reads the same text back. The text is the only date state and is parsed again on
 * every action.
 */
package com.hikvision.keyboards.ui.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.DatePickerDialog;
import app.util.DateUtils;

import com.hikvision.keyboards.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Playback date selector with previous and next day buttons.
 */
public class PlaybackDateView extends LinearLayout implements View.OnClickListener {
    /**
     * Each view keeps its own TextView, so a restarted screen still reads its date.
     */
    private TextView dateText;

    /**
     * shiftDate compares its argument with preDayCode only, so any other value, including
     * afterDayCode, moves forward.
     */
    private int preDayCode = 1;
    private int afterDayCode = 2;
    private DatePickerDialog datePicker;

    private DateChangeListener dateListener;

    public PlaybackDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Moves one day with Calendar.add, so month and year roll over, and stops at the lower and
     * upper bounds built below. At a bound the text stays the same, but the listener is still
     * called. Unparsable text does nothing.
     */
    private void shiftDate(int offset) {
        Calendar c = DateUtils.parseDate(dateText.getText().toString(), "yyyy-MM-dd");
        if (c != null) {
            Calendar minDateC = Calendar.getInstance();
            minDateC.set(1970, Calendar.JANUARY, 1);

            Calendar maxDateC = Calendar.getInstance();
            maxDateC.set(2037, Calendar.DECEMBER, 31);

            if (offset == this.preDayCode) {
                if (!isSameDay(c, minDateC)) {
                    c.add(Calendar.DAY_OF_MONTH, -1);
                }
            } else if (!isSameDay(c, maxDateC)) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }

            String dateStr = DateUtils.formatCalendarWithPattern(c, "yyyy-MM-dd");
            dateText.setText(dateStr);
            dateListener.onDateChanged(dateStr);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.play_back_date_layout, this);
        findViews();
    }

    private void findViews() {
        findViewById(R.id.pre_day_btn).setOnClickListener(this);
        findViewById(R.id.after_day_btn).setOnClickListener(this);
        dateText = findViewById(R.id.date_text);

        Date date = new Date();
        // Uses the same yyyy-MM-dd pattern that shiftDate and openDatePicker parse with.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = dateFormat.format(date);
        dateText.setText(nowDate);
        dateText.setOnClickListener(this);
    }

    public String getDateText() {
        return dateText.getText().toString();
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        // Compares only the year, month and day-of-month fields, so times of day are ignored.
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) &&
                (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) &&
                (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }

    private void openDatePicker() {
        Calendar calendar = DateUtils.parseDate(dateText.getText().toString(), "yyyy-MM-dd");
        if (calendar == null) {
            return;
        }
        // The dialog is built from the parsed date only when none exists. Both callbacks dismiss
        // it and null the field, so the next opening builds a new one from the current text.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(getContext(), calendar);
        }
        datePicker.show();
        // The listener is attached after show(). A selected string is written to dateText without
        // checking and then passed to dateListener.
        datePicker.setListener(new DatePickerDialog.DateSelectListener() {
            @Override
            public void onCancel() {
                datePicker.dismiss();
                datePicker = null;
            }

            @Override
            public void onDateSelected(String dateStr) {
                datePicker.dismiss();
                datePicker = null;
                dateText.setText(dateStr);
                dateListener.onDateChanged(dateStr);
            }
        });
    }

    public void releaseDateText() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_day_btn:
                shiftDate(preDayCode);
                break;

            case R.id.after_day_btn:
                shiftDate(afterDayCode);
                break;

            case R.id.date_text:
                openDatePicker();
                break;

            default:
                break;
        }
    }

    public void setDateTextListener(DateChangeListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface DateChangeListener {
        void onDateChanged(String dateString);
    }
}
