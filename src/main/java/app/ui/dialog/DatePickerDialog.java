/*
 * Shows an AlertDialog with a DatePicker limited to 1970-01-01 through 2037-12-31, and reports the
 * chosen day as a yyyy-MM-dd string through DateSelectListener. The constructor builds the dialog
 * around the play_back_datepicker layout and keeps the starting Calendar. show() displays the
 * dialog, sets that layout as the window content, and only then looks up the picker and buttons,
 * so initDatePicker and bindClicks depend on show() having run. Reflection on NumberPicker makes
 * the year, month and day dividers transparent.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import app.util.CallerLog;
import app.util.DateUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;

import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialogBase {
    private Context context;

    public interface DateSelectListener {
        void onDateSelected(String date);
        void onCancel();
    }

    private DatePicker datePicker;
    private LinearLayout okBtn;  // 确定按钮
    private LinearLayout quitBtn;  // 退出按钮
    private Calendar calendar;
    private DateSelectListener listener;

    /**
     * initialDate is stored by reference and only read when initDatePicker runs, so changes the
     * caller makes to it before show() change the starting date.
     */
    public DatePickerDialog(Context context, Calendar initialDate) {
        this.context = context;
        this.calendar = initialDate;
        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(this.context).inflate(R.layout.play_back_datepicker,null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);  // 设置点击外围不关闭
        CallerLog.logInfoSimple("PlayBackDateDlg mDate --> " + DateUtils.formatCalendar(calendar));
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 隐藏日期选择器的分割线
     */
    private void hidePickerDividers () {
        // The ids are resolved by name in the android package because the year, month and day
        // NumberPickers come from the platform DatePicker layout, not from this app's R class.
        // Blocking descendant focus keeps their inner text fields from taking focus.
        Resources systemResources = Resources.getSystem();
        int yearSpinnerId = systemResources.getIdentifier("year", "id", "android");
        NumberPicker yearPicker = datePicker.findViewById(yearSpinnerId);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDivider(yearPicker, R.color.transparency);

        int monthSpinnerId = systemResources.getIdentifier("month", "id", "android");
        NumberPicker monthPicker = datePicker.findViewById(monthSpinnerId);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDivider(monthPicker, R.color.transparency);

        int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
        NumberPicker dayPicker = datePicker.findViewById(daySpinnerId);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDivider(dayPicker, R.color.transparency);
    }

    /**
     * 通过反射设置选择器分割线的颜色
     */
    private void setPickerDivider(NumberPicker np, int cr) {
        // Scans the declared fields for the one named mSelectionDivider and replaces it with a
        // ColorDrawable of colour cr. If no field has that name, the loop ends without changing
        // anything; an access failure is only printed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field field : pickerFields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(np, new ColorDrawable(ContextCompat.getColor(context, cr)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public void initDatePicker() {
        if(dialog.getWindow() == null){
            return;
        }
        quitBtn = dialog.findViewById(R.id.date_quit_btn);
        okBtn = dialog.findViewById(R.id.date_ok_btn);
        datePicker = dialog.findViewById(R.id.date_picker);

        Calendar minCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and 11 is December. The allowed range
        // therefore runs from the first second of 1970 to the last second of 2037, in the default
        // time zone.
        minCalendar.set(1970, 0, 1, 0, 0, 0);
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(2037, 11, 31, 23, 59, 59);
        if(datePicker != null) {
            datePicker.setMinDate(minCalendar.getTimeInMillis());
            datePicker.setMaxDate(maxCalendar.getTimeInMillis());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        }
                    });
            hidePickerDividers();
        }
    }

    /**
     * 设置回调
     */
    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定按钮点击事件
     */
    public void bindClicks() {
        // listener is used without a null check, so setListener must be called before either
        // button is tapped. Neither button dismisses the dialog; that is left to the listener or
        // to dismiss().
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Only year, month and day are set on a fresh Calendar, so the time of day stays
                // at the current time, which the yyyy-MM-dd pattern drops. The picker's zero-based
                // month 2 is written as "03".
                Calendar choose = Calendar.getInstance();
                choose.set(year, month, day);
                listener.onDateSelected(DateUtils.formatCalendarWithPattern(choose, "yyyy-MM-dd"));
            }
        });
    }

    public void show() {
        if (dialog == null) {
            return;
        }

        dialog.show();
        // setContentView runs after show(), so the window's content is a fresh inflation of the
        // layout. The views that initDatePicker and bindClicks find come from that content, which
        // is why they must follow it.
        Window window = dialog.getWindow();
        // 设置软键盘状态
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 设置dialog布局
        window.setContentView(R.layout.play_back_datepicker);
        // 初始化日期
        initDatePicker();
        bindClicks();
    }
}
