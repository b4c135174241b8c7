/*
 * Shows one preview window full screen and drives it through FullScreenPresenter, which reports
 * back through the FullScreenView callbacks. Playback follows the activity's visibility. onResume
 * shows the PTZ buttons, restarts play for the shared playWindow and subscribes to event channel
 * 2. onPause releases the PTZ panel, stops play, hides the channel panel and unsubscribes. The
 * channel panel, the PTZ panel and the event observer all act on that same playWindow. A
 * touch-down for which AppUtil.isRapidClick returns true closes the screen.
 */
package com.hikvision.keyboards.ui.live.fullscreen;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.preview.PreviewWindow;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EventDispatcher;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.videowall.operate.ChanPanel;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;

import java.util.Observable;
import java.util.Observer;

public class FullScreenActivity extends BaseUsbActivity implements FullScreenView {
    private PlayWindowView windowView;
    private ChanPanel operateBar;
    private PtzControlPanel ptzPanel;
    /**
     * The presenter picks one of its 16 cycle-task slots by playWindow.getWindowIndex(), so the
     * window index must fall in 0 to 15.
     */
    private int windowIndex = 1;

    private PreviewWindow playWindow;
    private FullScreenPresenter presenter;

    @Override
    public void close() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ptzPanel.release();
        presenter.stopPlay(playWindow);
        operateBar.hidePanel();
        // Unsubscribing the same observer from channel 2 that onResume subscribes keeps capture
        // requests from reaching a paused screen.
        EventDispatcher.getInstance().unsubscribe(2, messageObserver);
    }

    @Override
    protected void onResume() {
        // Uses ptzPanel and presenter, so initViews and initData must already have set them, or
        // these calls throw NullPointerException.
        super.onResume();
        ptzPanel.showButton();
        // resumePlay reads the saved full-screen parameters, so each return to the foreground
        // starts play again after onPause stopped it.
        presenter.resumePlay(playWindow);
        EventDispatcher.getInstance().subscribe(2, messageObserver);
    }

    @Override
    public void onPtzCommandDone(int command, int action) {
        ptzPanel.updateIconState(command, action);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    @Override
    protected void initData() {
        presenter = new FullScreenPresenter(this);
    }

    @Override
    protected void initViews() {
        windowView = findViewById(R.id.play_win_view);
        playWindow = new PreviewWindow(windowIndex);
        playWindow.setView(windowView);
        operateBar = new ChanPanel(activity);
        ptzPanel = new PtzControlPanel(this);

        // The add button only toggles the channel panel; choices made there arrive through
        // operateListener.
        windowView.addPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateBar.toggle();
            }
        });
    }

    @Override
    protected void initListeners() {
        operateBar.setOperateListener(operateListener);
        ptzPanel.setListener(ptzListener);

        windowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch-down for which AppUtil.isRapidClick returns true ends the
                        // activity.
                        if (AppUtil.isRapidClick()) {
                            close();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        CallerLog.logInfo("*** MotionEvent.ACTION_UP");
                        break;
                }
                // Returning true consumes every touch, so the window view keeps receiving the rest
                // of each gesture.
                return true;
            }
        });
    }

    /**
     * Forwards each PTZ button command to the presenter, which ignores it unless the window is
     * playing and not in mode 2.
     */
    PtzControlPanel.PtzCommandListener ptzListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int cmd, int direction, int speed) {
            CallerLog.logInfo("OnPtzControlListener click");
            presenter.ptzControl(playWindow, cmd, direction, speed);
        }
    };

    ChanPanel.ChanPanelListener operateListener = new ChanPanel.ChanPanelListener() {
        // Set when the listener is created, so a channel chosen within the first second is also
        // dropped.
        long lastClickTime = System.currentTimeMillis();

        @Override
        public void onHide() {
        }

        @Override
        public void onClear() {
            // onClear moves to the next item and onEnter to the previous one, since the second
            // argument to processNextPrev is isPrev. Each path shows a loading indicator that the
            // presenter's early exits dismiss.
            LoadingManager.showWithTimeout(activity);
            presenter.processNextPrev(playWindow, false);
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onGroupSelected(int position) {
            LoadingManager.showWithTimeout(activity);
            presenter.startCyclePlay(playWindow, position);
        }

        @Override
        public void onEnter() {
            LoadingManager.showWithTimeout(activity);
            presenter.processNextPrev(playWindow, true);
        }

        @Override
        public void onChanSelected(int chanId) {
            // Selections less than 1000 ms apart are ignored. For example, clicks at 0 ms and 800
            // ms start only one play, while a third at 1200 ms is accepted, because the timer was
            // last reset at 0 ms.
            if((System.currentTimeMillis() - lastClickTime) < 1000) {
                CallerLog.logInfoSimple("click time between too short");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            LoadingManager.showWithTimeout(activity);
            presenter.startPlay(playWindow, chanId);
        }
    };

    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The payload must be a Message; code 6 requests a snapshot and every other code is
            // ignored.
            Message msg = (Message) data;
            switch (msg.what) {
                case 6:
                    LoadingManager.showWithTimeout(activity);
                    presenter.capturePic(playWindow);
                    break;
            }
        }
    };

}
