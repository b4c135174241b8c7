package com.hikvision.keyboards.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

import shadows.ShadowJNIBusiness;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class PlaybackTest {

    /** Drags the time bar by dx pixels (left is later: about 9 s a pixel on this screen). */
    static void drag(View bar, float dx) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 + dx, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500 + dx, 10, 0));
    }

    static int press(PlaybackActivity playback, int id) throws Exception {
        playback.findViewById(id).performClick();
        Thread.sleep(300);
        AppFlow.waitUntil(() -> true);
        return playback.getPlayWindow().getWindowMode();
    }

    static void openChannel(PlaybackActivity playback, int chan) {
        playback.findViewById(R.id.tab_key).performClick();
        for (char c : String.valueOf(chan).toCharArray()) {
            playback.findViewById(LiveViewTest.DIGITS[c - '0']).performClick();
        }
        playback.findViewById(R.id.num_panel_btn_cam).performClick();
    }

    @Test
    public void playbackFindsPlaysSeeksPausesChangesSpeedCapturesAndStops() throws Exception {
        PlaybackActivity playback = (PlaybackActivity) AppFlow.loginKeyboard(1);
        int chan = LiveViewTest.addDeviceByWeb("127.0.0.21");
        File disk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "udisk");
        playback.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(disk)));
        Thread.sleep(8000); // the stand-in's device records from the moment it is added

        // Channel 1 on today's date from the number pad: the records are found and play.
        openChannel(playback, chan);
        AppFlow.waitUntil(() -> playback.getPlayWindow().getWindowMode() == 1);
        AppFlow.waitUntil(() -> ShadowJNIBusiness.getSetting("playbackTime") != null);
        long before = (Long) ShadowJNIBusiness.getSetting("playbackTime");

        // Seek 3 s on by dragging the time bar, then pause, resume, fast, capture and stop.
        drag(playback.findViewById(R.id.playback_bar), -0.3f);
        AppFlow.waitUntil(() -> (Long) ShadowJNIBusiness.getSetting("playbackTime") > before + 2000);
        assertEquals(2, press(playback, R.id.pause_back_btn));
        assertEquals(3, press(playback, R.id.pause_back_btn));
        press(playback, R.id.fast_back_speed_btn);
        assertEquals("8x", LiveViewTest.toast());
        press(playback, R.id.capture_btn);
        AppFlow.waitUntil(() -> disk.list() != null && disk.list().length == 1);
        assertEquals(0, press(playback, R.id.close_back_btn));
    }

    @Test
    public void aDateWithNoRecordsShowsTheCodesMessage() throws Exception {
        PlaybackActivity playback = (PlaybackActivity) AppFlow.loginKeyboard(1);
        int chan = LiveViewTest.addDeviceByWeb("127.0.0.22");
        playback.findViewById(R.id.pre_day_btn).performClick();
        openChannel(playback, chan);
        AppFlow.waitUntil(() -> !LiveViewTest.toast().isEmpty());
        assertEquals(ErrorHelper.getErrMessage(-1), LiveViewTest.toast());
        assertEquals(0, playback.getPlayWindow().getWindowMode());
    }
}
