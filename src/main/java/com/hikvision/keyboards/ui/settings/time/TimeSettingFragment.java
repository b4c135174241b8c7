/*
 * Shows and edits the device clock and time zone on one settings screen. initData binds the views
 * and builds the zone dialog, and both initViews and initListeners read the fields it sets.
 * initListeners fills in the current values and starts a once-a-second redraw of the date text.
 * Picking a date or a zone writes it through DateTimeUtils and records an entry with the business
 * object's writeLog. onPause cancels the redraw loop.
 */
package com.hikvision.keyboards.ui.settings.time;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.model.TimeZoneInfo;
import app.ui.dialog.SetTimeDialog;
import app.ui.dialog.ZoneDialog;
import app.util.AsyncRunner;
import app.util.DateTimeUtils;
import app.util.DateUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.base.BaseFragment;

import java.util.Calendar;

public class TimeSettingFragment extends BaseFragment implements
        TimeView, View.OnClickListener {

    private TextView dateText, zoneText;
    private RelativeLayout timeFrame;
    private Switch autoTimeSwitch;
    private boolean autoTime;
    private SetTimeDialog datePicker;
    private ZoneDialog zonePicker;
    private TimezoneSource timezoneSource;

    /**
     * Handler() with no Looper argument binds to the thread that constructs the fragment. Message
     * 0 redraws the date and posts itself again 1000 ms later, so the loop runs until onPause
     * removes the pending messages. The display has minute precision, so the text changes within
     * about a second of each minute rollover.
     */
    Handler clockHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://显示时间
                    dateText.setText(DateUtils.formatCalendarWithPattern(Calendar.getInstance(), "yyyy-MM-dd HH:mm"));
                    sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    /**
     * Only posts the first message; the handler reschedules every later one.
     */
    private void startClock() {
        clockHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * The argument is a string resource id, stored under the key that
     * WifiSettingsFragment.newInstance also uses.
     */
    public static TimeSettingFragment newInstance() {
        TimeSettingFragment fragment = new TimeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("set_fragment_tag_key", R.string.set_time);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_time;
    }

    @Override
    public void initListeners() {
        // The reader is only used when the zone row is clicked, and it rereads the zones on each
        // click.
        timezoneSource = new TimezoneReader(this);
        //填充内容
        dateText.setText(DateUtils.formatCalendarWithPattern(Calendar.getInstance(), "yyyy-MM-dd HH:mm"));
        zoneText.setText(DateTimeUtils.getTimeZoneDisplayString());
        // If initViews has already attached the switch listener, setChecked with a changed value
        // calls it and writes the same setting back.
        autoTime = DateTimeUtils.isAutoTimeEnabled();
        autoTimeSwitch.setChecked(autoTime);
        timeFrame.setAlpha(autoTime ? 0.6f : 1.0f);
        // A disabled TextView delivers no clicks, so the date picker can't be opened while auto
        // time is on.
        dateText.setEnabled(!autoTime);
        startClock();//开启定时刷新时间
    }

    @Override
    public void initData() {
        dateText = findView(R.id.set_time_data);
        zoneText = findView(R.id.set_time_zone);
        autoTimeSwitch = findView(R.id.set_time_switch);
        timeFrame = findView(R.id.time_frame);
        zonePicker = new ZoneDialog(activity);
    }

    @Override
    protected void initViews() {
        dateText.setOnClickListener(this);
        zoneText.setOnClickListener(this);
        autoTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the system setting on every toggle, then applies the same dim and enable
                // rule as initListeners.
                autoTime = isChecked;
                DateTimeUtils.setAutoTime(autoTime);
                timeFrame.setAlpha(autoTime ? 0.6f : 1.0f);
                dateText.setEnabled(!autoTime);
            }
        });
        zonePicker.setListener(new ZoneDialog.ZoneListener() {

            @Override
            public void onZoneSelected(TimeZoneInfo timeZone) {
                zonePicker.dismissDialog();
                DateTimeUtils.setSystemTimeZone(timeZone.zoneId);
                DateTimeUtils.setAutoTimeZone(false);
                zoneText.setText(DateTimeUtils.getTimeZoneDisplayString());
                // The background task only sleeps 100 ms. onFinished then reads the current time,
                // writes it back with setSystemTime, and logs it with the same writeLog arguments
                // as a manual date change.
                AsyncRunner.execute(new TaskCallback() {
                    @Override
                    public void runInBackground() {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                        DateTimeUtils.setSystemTime(java.util.Calendar.getInstance());
                        AppState.getInstance().getBusiness().writeLog(3, 82, "", OperationDescriber.describeOperation(13, DateUtils.formatCalendar(Calendar.getInstance())));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        BaseDialog dialog = null;
        switch (v.getId()) {
            case R.id.set_time_data://设置日期
                // A new date dialog and callback are made on each click, while zonePicker is
                // created once and reused.
                datePicker = new SetTimeDialog(activity);
                datePicker.setCallback(new SetTimeDialog.TimeCallback() {

                    @Override
                    public void onTimeSelected(java.util.Calendar calendar) {
                        // Sets the clock and shows the picked value at once, rather than waiting
                        // up to a second for the handler, then logs and dismisses.
                        DateTimeUtils.setSystemTime(calendar);
                        dateText.setText(DateUtils.formatCalendarWithPattern(calendar, "yyyy-MM-dd HH:mm"));
                        AppState.getInstance().getBusiness().writeLog(3, 82, "", OperationDescriber.describeOperation(13, DateUtils.formatCalendar(calendar)));
                        datePicker.dismissDialog();
                    }
                });
                dialog = datePicker;
                break;
            case R.id.set_time_zone://选择时区
                // Rereads the XML resource each time the zone row is clicked; any other view id
                // leaves dialog null and shows nothing.
                zonePicker.setZones(timezoneSource.loadTimezones(activity));
                dialog = zonePicker;
                break;
        }
        if (dialog != null) {
            dialog.showDialogWindow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending message, including the self-reposting message 0,
        // which ends the redraw loop.
        if (clockHandler != null) {
            clockHandler.removeCallbacksAndMessages(null);
        }
    }
}
