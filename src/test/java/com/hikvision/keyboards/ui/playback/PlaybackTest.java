/*
 * Robolectric tests of the playback screen, reached by keyboard login into page 1, with a device
 * added through LiveViewTest.addDeviceByWeb. A channel is opened from the activity's number pad,
 * and each step is checked by polling the play window's mode, the newest toast or the playback
 * time recorded by ShadowJNIBusiness. The tests expect mode 1 once playing, 2 and then 3 on two
 * pause presses, and 0 once closed or when no record is found. The first test keeps one stream
 * going through seek, pause, speed, capture and clip recording before closing it and searching
 * another date.
 */
package com.hikvision.keyboards.ui.playback;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.hikvision.keyboards.AppFlow;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.live.LiveViewTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shadows.ShadowJNIBusiness;

/**
 * A fixed screen size keeps the time bar's seconds-per-pixel scale stable for drag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class PlaybackTest {

    /** Drags the time bar by dx pixels (left is later: about 9 s a pixel on this screen). */
    public static void drag(View bar, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at x = 500, a move by dx and an up at the same point, all with one timestamp. A dx
        // of -0.3 at about 9 s a pixel is about 2.7 s later.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 + dx, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500 + dx, 10, 0));
    }

    /** Presses a control and waits until the playback window is in mode. */
    static void press(PlaybackActivity playback, int id, int mode) {
        playback.findViewById(id).performClick();
        LiveViewTest.await(() -> playback.getPlayWindow().getWindowMode() == mode);
    }

    /**
     * Unlike LiveViewTest.keypad, this has no pause between picks, and the buttons are found in
     * the activity itself rather than in overlays.
     */
    static void openChannel(PlaybackActivity playback, int chan) {
        playback.findViewById(R.id.tab_key).performClick();
        for (char c : String.valueOf(chan).toCharArray()) {
            playback.findViewById(LiveViewTest.DIGITS[c - '0']).performClick();
        }
        playback.findViewById(R.id.num_panel_btn_cam).performClick();
    }

    @Test
    public void playbackFindsPlaysSeeksPausesChangesSpeedCapturesRecordsAClipAndSearchesTheDatePicked() throws Exception {
        PlaybackActivity playback = (PlaybackActivity) AppFlow.loginKeyboard(1);
        int chan = LiveViewTest.addDeviceByWeb("127.0.0.21");
        File disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "udisk");
        playback.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(disk)));
        Thread.sleep(8000); // the stand-in's device records from the moment it is added

        // Channel 1 on today's date from the number pad: the records are found and play.
        openChannel(playback, chan);
        LiveViewTest.await(() -> playback.getPlayWindow().getWindowMode() == 1);
        LiveViewTest.await(() -> ShadowJNIBusiness.getSetting("playbackTime") != null);
        // The start time is read once the first playback time is recorded.
        long before = (Long) ShadowJNIBusiness.getSetting("playbackTime");

        // Seek 3 s on by dragging the time bar, then pause, resume, fast, capture.
        drag(playback.findViewById(R.id.playback_bar), -0.3f);
        // The roughly 2.7 s drag is checked as a gain of more than 2000 over the start time.
        LiveViewTest.await(() -> (Long) ShadowJNIBusiness.getSetting("playbackTime") > before + 2000);
        press(playback, R.id.pause_back_btn, 2);
        press(playback, R.id.pause_back_btn, 3);
        // Speed steps are reported by toast: one fast step goes from 1x to 2x, and two slow steps
        // give 1x and then 1/2x.
        playback.findViewById(R.id.fast_back_speed_btn).performClick();
        LiveViewTest.await(() -> LiveViewTest.toast().equals("2x")); // from the normal speed to double
        playback.findViewById(R.id.capture_btn).performClick();
        LiveViewTest.await(() -> disk.list() != null && disk.list().length == 1);

        // Two steps slower, below normal play; a clip recorded from the playing stream.
        playback.findViewById(R.id.slow_back_speed_btn).performClick();
        LiveViewTest.await(() -> LiveViewTest.toast().equals("1x"));
        playback.findViewById(R.id.slow_back_speed_btn).performClick();
        LiveViewTest.await(() -> LiveViewTest.toast().equals("1/2x"));
        playback.findViewById(R.id.play_back_record).performClick();
        LiveViewTest.await(() -> LiveViewTest.toast().equals(playback.getString(R.string.record_start)));
        playback.findViewById(R.id.play_back_record).performClick();
        LiveViewTest.await(() -> LiveViewTest.toast().equals(playback.getString(R.string.record_stop)));
        press(playback, R.id.close_back_btn, 0);

        // The date picked in the picker is the one searched: no records on it.
        playback.findViewById(R.id.date_text).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2024, 1, 29);
        picker.findViewById(R.id.date_ok_btn).performClick();
        assertEquals("2024-02-29", ((TextView) playback.findViewById(R.id.date_text)).getText().toString());
        openChannel(playback, chan);
        // No records on that date: the toast carries the message for code -1, and the window stays
        // in mode 0.
        LiveViewTest.await(() -> LiveViewTest.toast().equals(ErrorHelper.getErrMessage(-1)));
        assertEquals(0, playback.getPlayWindow().getWindowMode());
    }

    @Test
    public void aDateWithNoRecordsShowsTheCodesMessage() throws Exception {
        PlaybackActivity playback = (PlaybackActivity) AppFlow.loginKeyboard(1);
        int chan = LiveViewTest.addDeviceByWeb("127.0.0.22");
        // Stepping back one day goes to before the device was added, so that date has no records.
        playback.findViewById(R.id.pre_day_btn).performClick();
        openChannel(playback, chan);
        LiveViewTest.await(() -> !LiveViewTest.toast().isEmpty());
        assertEquals(ErrorHelper.getErrMessage(-1), LiveViewTest.toast());
        assertEquals(0, playback.getPlayWindow().getWindowMode());
    }
}
