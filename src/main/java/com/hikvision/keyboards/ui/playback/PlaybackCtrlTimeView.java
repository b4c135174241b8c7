/*
 * Builds the playback control strip from playback_ctrl_time: a TimeBar timeline plus close, speed,
 * pause, capture, record and full-screen buttons. Button clicks and times picked on the TimeBar
 * all go to one PlaybackClickListener, which must be set with setPlaybackClickListener before the
 * user touches the view. The host drives the display back through the enable, full-screen, icon,
 * segment and time setters. The strip starts with most controls disabled and dimmed.
 */
package com.hikvision.keyboards.ui.playback;

import android.content.Context;
import android.hikvision.padsdk.JNITimeSeg;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CallerLog;
import app.util.DateUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.TimeBar;

import java.util.Calendar;
import java.util.Date;

/**
 * Timeline view with player controls.
 */
public class PlaybackCtrlTimeView extends LinearLayout implements View.OnClickListener {
    private ImageView closeBackButton;
    private ImageView slowBackButton;
    private ImageView pauseButton;

    private ImageView captureButton;
    private ImageView recordButton;

    private ImageView fastBackButton;
    private ImageView fullScreenButton;
    private ImageView exitFullScreenButton;

    private TimeBar timeBar;

    private TimeBar.TimeChangeListener timeBarCallback;

    private PlaybackClickListener clickListener;

    public PlaybackCtrlTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.playback_ctrl_time, this);
        findViews();

        // Controls start disabled at 0.3 alpha. Pause and exit-full-screen are not disabled by
        // this call.
        setControlsEnabled(false, false);

        bindClickListeners();
    }

    private void findViews() {
        closeBackButton = findViewById(R.id.close_back_btn);
        slowBackButton = findViewById(R.id.slow_back_speed_btn);
        pauseButton = findViewById(R.id.pause_back_btn);
        // pauseButton has just been found, so its icon can be set here; true selects the replay
        // drawable.
        setPauseIcon(true);

        captureButton = findViewById(R.id.capture_btn);
        recordButton = findViewById(R.id.play_back_record);

        fastBackButton = findViewById(R.id.fast_back_speed_btn);
        fullScreenButton = findViewById(R.id.full_screen_btn);

        findViewById(R.id.playback_bar).setOnClickListener(this);
        exitFullScreenButton = findViewById(R.id.exit_full_btn);

        timeBar = findViewById(R.id.playback_bar);
        // The timeline starts with no segments and is positioned at the current time.
        timeBar.clearRecords();

        Calendar currentTime = Calendar.getInstance();
        timeBar.setCurrentTime(currentTime);

        timeBarCallback = new TimeBar.TimeChangeListener() {
            @Override
            public void onTimeChanged(Calendar c) {
                CallerLog.logInfoSimple("onTimePickedCallback currentTime --> " + DateUtils.formatCalendar(c));
                // Throws if no PlaybackClickListener has been set yet.
                clickListener.onTimePicked(c);
            }
        };

        timeBar.setTimeBarCallback(timeBarCallback);
    }

    private void bindClickListeners() {
        pauseButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        exitFullScreenButton.setOnClickListener(this);
        fastBackButton.setOnClickListener(this);
        slowBackButton.setOnClickListener(this);
        closeBackButton.setOnClickListener(this);
    }

    public void resetTimeBar() {
        timeBar.clearRecords();
    }

    /**
     * Switches six buttons on or off; pause and exit-full-screen are left out. With skipAlpha true
     * only the enabled state changes. Otherwise, enabling restores alpha 1 on those six plus pause
     * and exit-full-screen, while disabling dims only the six to 0.3. Pause and exit-full-screen
     * then keep whatever alpha they had.
     */
    public void setControlsEnabled(boolean enabled, boolean skipAlpha) {
        fastBackButton.setEnabled(enabled);
        slowBackButton.setEnabled(enabled);
        closeBackButton.setEnabled(enabled);
        captureButton.setEnabled(enabled);
        fullScreenButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);

        if (skipAlpha) {
            return;
        }

        if (enabled) {
            fastBackButton.setAlpha(1.0f);
            slowBackButton.setAlpha(1.0f);
            closeBackButton.setAlpha(1.0f);
            pauseButton.setAlpha(1.0f);
            captureButton.setAlpha(1.0f);
            fullScreenButton.setAlpha(1.0f);
            exitFullScreenButton.setAlpha(1.0f);
        } else {
            fastBackButton.setAlpha(0.3f);
            slowBackButton.setAlpha(0.3f);
            closeBackButton.setAlpha(0.3f);
            captureButton.setAlpha(0.3f);
            fullScreenButton.setAlpha(0.3f);
        }
        // Record's alpha is set after the branch, so it follows enabled in both cases, but it is
        // skipped when skipAlpha is true.
        recordButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Like setControlsEnabled, but it leaves the close button's enabled state alone and never dims
     * it, so close stays usable while the others are off. Enabling still resets close's alpha to
     * 1.
     */
    public void setBackControlsEnabled(boolean enabled, boolean skipAlpha) {
        fastBackButton.setEnabled(enabled);
        slowBackButton.setEnabled(enabled);
        captureButton.setEnabled(enabled);
        fullScreenButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);

        if (skipAlpha) {
            return;
        }

        if (enabled) {
            fastBackButton.setAlpha(1.0f);
            slowBackButton.setAlpha(1.0f);
            closeBackButton.setAlpha(1.0f);
            captureButton.setAlpha(1.0f);
            fullScreenButton.setAlpha(1.0f);
            exitFullScreenButton.setAlpha(1.0f);
        } else {
            fastBackButton.setAlpha(0.3f);
            slowBackButton.setAlpha(0.3f);
            captureButton.setAlpha(0.3f);
            fullScreenButton.setAlpha(0.3f);
        }
        recordButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Has the same effect as setBackControlsEnabled on the same buttons.
     */
    public void setSpeedControlsEnabled(boolean enabled, boolean skipAlpha) {
        fastBackButton.setEnabled(enabled);
        slowBackButton.setEnabled(enabled);
        captureButton.setEnabled(enabled);
        fullScreenButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);

        if (skipAlpha) {
            return;
        }

        if (enabled) {
            fastBackButton.setAlpha(1.0f);
            slowBackButton.setAlpha(1.0f);
            closeBackButton.setAlpha(1.0f);
            captureButton.setAlpha(1.0f);
            fullScreenButton.setAlpha(1.0f);
            exitFullScreenButton.setAlpha(1.0f);
        } else {
            fastBackButton.setAlpha(0.3f);
            slowBackButton.setAlpha(0.3f);
            captureButton.setAlpha(0.3f);
            fullScreenButton.setAlpha(0.3f);
        }
        recordButton.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * INVISIBLE rather than GONE keeps each hidden button's space, so the strip's layout does not
     * shift. Capture and record are hidden along with the full-screen button.
     */
    public void setFullScreenMode(boolean isFullScreen) {
        if (isFullScreen) {
            fullScreenButton.setVisibility(INVISIBLE);
            exitFullScreenButton.setVisibility(VISIBLE);
            captureButton.setVisibility(INVISIBLE);
            recordButton.setVisibility(INVISIBLE);
        } else {
            fullScreenButton.setVisibility(VISIBLE);
            exitFullScreenButton.setVisibility(INVISIBLE);
            captureButton.setVisibility(VISIBLE);
            recordButton.setVisibility(VISIBLE);
        }
    }

    public Date getCurrentDate() {
        // Reads the position straight from the TimeBar, so it reflects drags and setter calls
        // alike.
        return timeBar.getCurrentTime();
    }

    public ImageView getRecordView() {
        // Looks the record button up by id on each call instead of using the recordButton field.
        return (ImageView) findViewById(R.id.play_back_record);
    }

    public void setPauseIcon(boolean isPause) {
        // true shows the replay drawable and false the pause drawable.
        pauseButton.setBackgroundResource(isPause ? R.drawable.playback_replay_selector : R.drawable.playback_pause_selector);
    }

    public void setRecordSegments(JNITimeSeg[] array) {
        // Clearing first makes the bar show only the given array's segments.
        timeBar.clearRecords();
        timeBar.setSegments(array);
    }

    @Override
    public void onClick(View v) {
        // Only these eight button ids are handled. Any other view, including the TimeBar that is
        // also registered with this listener, falls through to default. Every handled case needs
        // clickListener to be set.
        switch (v.getId()) {
            case R.id.full_screen_btn:
                clickListener.onFullScreen();
                break;

            case R.id.exit_full_btn:
                clickListener.onExitFullScreen();
                break;

            case R.id.pause_back_btn:
                clickListener.onPause();
                break;

            case R.id.capture_btn:
                clickListener.onCapture();
                break;

            case R.id.slow_back_speed_btn:
                clickListener.onSlowBack();
                break;

            case R.id.fast_back_speed_btn:
                clickListener.onFastBack();
                break;

            case R.id.play_back_record:
                clickListener.onRecord();
                break;

            case R.id.close_back_btn:
                clickListener.onClose();
                break;

            default:
                break;
        }
    }

    public void setCurrentProgress(Calendar calendar) {
        // Makes the same call as setCurrentTimeDrag; both move the TimeBar's current position.
        timeBar.setCurrentTime(calendar);
    }

    public void setCurrentTimeDrag(Calendar c) {
        this.timeBar.setCurrentTime(c);
    }

    public void setPlaybackClickListener(PlaybackClickListener listener) {
        this.clickListener = listener;
    }

    public interface PlaybackClickListener {
        void onCapture();

        void onSlowBack();

        void onClose();

        void onTimePicked(Calendar calendar);

        void onRecord();

        void onFastBack();

        void onPause();

        void onExitFullScreen();

        void onFullScreen();
    }
}
