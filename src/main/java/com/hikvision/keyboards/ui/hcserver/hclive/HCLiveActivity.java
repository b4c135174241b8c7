/*
 * Runs a live-view screen of four play windows that drives a WallController built with this
 * activity as its WallView. Touches on a window select it and make it the controller's operate
 * device, and a quick second tap on a stream-type-1 window opens ServerFullScreenActivity.
 * Title-bar buttons, the channel panel, the PTZ panel, dispatcher messages and voice keywords are
 * all turned into controller calls, most of them behind a timed loading overlay. onResume
 * subscribes to the dispatcher, forces the single-window layout and restores the screen, and
 * onPause saves, stops and releases everything again.
 */
package com.hikvision.keyboards.ui.hcserver.hclive;

import android.content.Intent;
import android.hikvision.padsdk.JNIWallResource;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.live.play.ChanInfo;
import app.live.play.LivePlayController;
import app.live.play.PreviewToolbar;
import app.live.play.WallController;
import app.live.play.WallView;
import app.popup.ServerLiveDividedPopup;
import app.model.WindowSpec;
import app.preview.PlayWindow;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.LayoutUtils;
import app.util.ScreenUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.HCDrawerActivity;
import com.hikvision.keyboards.ui.serverlive.serverfullscreen.ServerFullScreenActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * As a WallView this activity is called back by the controller through showResources,
 * showChanPage, showChanPageAt, refreshView, updateWindow and the getters at the end.
 */
public class HCLiveActivity extends HCDrawerActivity implements HCDrawerActivity.MenuListener, View.OnClickListener, WallView {
    private RelativeLayout mToolbarLayout;
    private ImageView mMenuImage;
    private ImageView mChanBtn;
    private ImageView mWinModeBtn;
    private ImageView mCloseAllBtn;
    private ImageView mToolbarBtn;
    private ImageView mExitFullScreenBtn;
    private FrameLayout mFullScreenView;
	private ChannelPanel mChannelPanel;

    /**
     * Last window passed to setSelectedWindow; null until the first selection, and the toolbar
     * button does nothing while it is null.
     */
    private PlayWindow mCurWindow;

	private PreviewToolbar mPreviewToolbar;

	/**
	 * Entry i becomes PlayWindow number i+1, so window indexes are 1-based and
	 * mLivePlayWindows.get(index - 1) finds the window for an index.
	 */
	private static final int[] PLAY_WINDOW_IDS = {
            R.id.play_window_1,
            R.id.play_window_2,
            R.id.play_window_3,
            R.id.play_window_4};

	/**
	 * True only between onResume and onPause; voice commands are dropped while it is false.
	 */
	private boolean mIsUIShowing = false;
	/**
	 * Set by every updateWindow call; while true, lifting a finger on a window calls
	 * mPlayController.resume().
	 */
	private boolean mIsFullScreen = false;

	/**
	 * True when the current ACTION_DOWN hit the same window as the previous one, which
	 * isDoubleClick requires.
	 */
	private boolean sameWinTouch = false;
	/**
	 * 1-based index of the window that last received ACTION_DOWN; 0 means no window has been
	 * touched yet.
	 */
	private int lastTouchedWin = 0;
	/**
	 * Current split mode, 1 at start, used as the grid divisor and re-applied by the
	 * exit-full-screen button.
	 */
	private int mWinNumDiv = 1;
	/**
	 * Time of the last voice result, whether it was acted on or rejected, used for the 1000 ms
	 * debounce in onKeywords.
	 */
	private long lastVoiceTime;

    private ArrayList<PlayWindowView> mLiveScreenViews = new ArrayList<PlayWindowView>();
    private ArrayList<PlayWindow> mLivePlayWindows = new ArrayList<PlayWindow>();

	private WallController mPlayController;
	private ServerLiveDividedPopup mDividedPopup;
	private PtzControlPanel mPtzControlPanel;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_ismclive, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        AppState.getInstance().getBusiness().setWallMode(2);
        mPlayController = new LivePlayController(this);

        mChanBtn = findViewById(R.id.chan_btn);
        mChannelPanel = new ChannelPanel(activity);

		// title bar buttons
        mWinModeBtn = findViewById(R.id.win_mode_btn);
        mToolbarBtn = findViewById(R.id.toolbar_btn);
        mMenuImage = findViewById(R.id.menu_image);
        mCloseAllBtn = findViewById(R.id.close_all_btn);
        mExitFullScreenBtn = findViewById(R.id.exit_fullscreen_btn);
        mFullScreenView = findViewById(R.id.live_full_outframe);
        mFullScreenView.setVisibility(View.GONE);
        mPtzControlPanel = new PtzControlPanel(this);
        mToolbarLayout = findViewById(R.id.toolbar_layout);

        // Clearing first keeps both lists index-aligned with PLAY_WINDOW_IDS even if initViews
        // runs again.
        mLiveScreenViews.clear();
        mLivePlayWindows.clear();

		for (int i = 0; i < PLAY_WINDOW_IDS.length; i++) {
			final PlayWindowView windowView = findViewById(PLAY_WINDOW_IDS[i]);
			mLiveScreenViews.add(windowView);
			final PlayWindow playWindow = new PlayWindow(i+1);
			// mWinNumDiv is still 1 here, so every window starts on the single-window grid.
			playWindow.computeGrid(mWinNumDiv);
			playWindow.setView(windowView);
            final int windowIndex = playWindow.getWindowIndex();
			windowView.setOnTouchListener(new View.OnTouchListener() {
				// Each window's listener keeps its own last tap time.
				long lastClickTime;

                //判断是否是连续点击窗口2次
                boolean isDoubleClick() {
                    boolean isDouble = false;
                    long currentClickTime = System.currentTimeMillis();
                    long duration = currentClickTime - lastClickTime;
                    //判断是否在规定时间间隔
                    if (sameWinTouch) {
                        if (0 < duration && duration < 500) {
                            isDouble = true;
                            lastClickTime = 0;
                            return isDouble;
                        }
                    }
                    lastClickTime = currentClickTime;
                    return isDouble;
                }

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						CallerLog.logInfoCaller("onTouch ACTION_DOWN --> " + playWindow.getWindowIndex());
						// sameWinTouch must be computed before lastTouchedWin is overwritten, or
						// it would always be true.
						sameWinTouch = (lastTouchedWin == windowIndex);
						lastTouchedWin = windowIndex;
						setSelectedWindow(mLivePlayWindows.get(windowIndex - 1));

						//启动Activity
                        if (playWindow.getStreamType() == 1 && isDoubleClick()) {
                            Intent mainIntent = new Intent(HCLiveActivity.this, ServerFullScreenActivity.class);
                            // The chosen channel is handed over through AppState rather than
                            // intent extras, and is set before the activity starts.
                            final ChanInfo ci = new ChanInfo(windowIndex, playWindow.getChannelNo(), playWindow.getDeviceAddress(),
                                    playWindow.getDeviceName(), playWindow.getBitrate(), 4);
                            AppState.getInstance().setFullScreenChan(ci);
                            HCLiveActivity.this.startActivity(mainIntent);
                        }
						break;
					case MotionEvent.ACTION_UP:
						CallerLog.logInfoSimple("*** MotionEvent.ACTION_UP");
						if (mIsFullScreen) {
							CallerLog.logInfoSimple("*** mIsFullScreen");
							mPlayController.resume();
						}
						break;
					}
					// Consuming every event keeps the ACTION_UP of the same gesture coming to this
					// listener.
					return true;
				}
			});
			// Toggles the channel panel and selects this window, which also makes it the
			// controller's operate device.
			windowView.addPreviewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageView cb = mChanBtn;
                    cb.setSelected(!cb.isSelected());
                    mChannelPanel.toggleVisibility();
                    setSelectedWindow(playWindow);
                }
            });
			mLivePlayWindows.add(playWindow);
		}
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        setMenuCallback(this);
        mMenuImage.setOnClickListener(this);
        mChanBtn.setOnClickListener(this);
        mToolbarBtn.setOnClickListener(this);
        mWinModeBtn.setOnClickListener(this);
        mCloseAllBtn.setOnClickListener(this);
        mExitFullScreenBtn.setOnClickListener(this);
        mChannelPanel.setPresenter(mChannelPanelCallback);
        mPtzControlPanel.setListener(mPtzCommandListener);
    }

    /**
     * On any finger lift anywhere on screen, the channel panel's keyboard is hidden before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mChannelPanel != null) {
                mChannelPanel.hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Selection is compared by reference, so exactly the passed window's view is marked selected.
     * The toolbar is told the same enabled state once per window in the loop.
     */
    public void setSelectedWindow(PlayWindow window) {
        CallerLog.logInfoSimple("setSelectedWindow window index --> " + window.getWindowIndex());
        mCurWindow = window;
        mPlayController.setOperateDevice(window, 4);

        for (int i = 0; i < mLivePlayWindows.size(); i++) {
            mLivePlayWindows.get(i).getView().setSelected(window == mLivePlayWindows.get(i));
            if (mPreviewToolbar != null) {
                mPreviewToolbar.onToggle(window.isEnabled());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_image:
                openDrawer();
                break;
            case R.id.chan_btn:
                mChanBtn.setSelected(!mChanBtn.isSelected());
                if (mChannelPanel != null) {
                    mChannelPanel.toggleVisibility();
                }
                break;
            case R.id.win_mode_btn:
                // The popup is created once and reused, but its listener is replaced on every
                // click.
                if (mDividedPopup == null) {
                    mDividedPopup = new ServerLiveDividedPopup(activity, mWinModeBtn);
                }
                mDividedPopup.setListener(new ServerLiveDividedPopup.ServerLiveDividedListener() {
                    @Override
                    public void onDividedSelected(int mode) {
                        // Choosing a layout from the popup always leaves full-screen mode.
                        updateWindow(mode, false);
                        mDividedPopup.dismiss();
                        mWinModeBtn.setSelected(false);
                    }
                });
                mDividedPopup.show();
                mWinModeBtn.setSelected(true);
                break;
            case R.id.toolbar_btn:
                // The toolbar acts on a selected window, so it cannot open before one exists.
                if (mCurWindow == null) {
                    return;
                }

                mToolbarBtn.setSelected(!mToolbarBtn.isSelected());
                if (mPreviewToolbar == null) {
                    mPreviewToolbar = new PreviewToolbar(this, mPlayController);
                }
                mPreviewToolbar.show();
                mPreviewToolbar.setCloseListener(new PreviewToolbar.ToolbarListener() {
                    @Override
                    public void onCloseRequested() {
                        mToolbarBtn.setSelected(false);
                    }
                });
                break;
            case R.id.close_all_btn:
                mPlayController.stopAll();
                break;
            case R.id.exit_fullscreen_btn:
                CallerLog.logInfoSimple("exit full win num --> " + mWinNumDiv);
                // Re-applies the current split mode with isFullScreenSingle false, which shows the
                // toolbar again and hides the full-screen frame.
                updateWindow(mWinNumDiv, false);
                break;
        }
    }

	/**
	 * Only modes 1 and 4 have icons; other modes leave the previous icon in place.
	 */
	private void updateTitleIcon(int mode) {
        switch (mode) {
        case 1:
        	mWinModeBtn.setBackgroundResource(R.drawable.title_divided_1_selector);
			break;
        case 4:
        	mWinModeBtn.setBackgroundResource(R.drawable.title_divided_4_selector);
			break;
		}
	}

	@Override
	public void updateWindow(int mode, boolean isFullScreenSingle) {
		CallerLog.logInfoSimple("hc changeWindowLayout mode --> " + mode);
		// The previous mode is kept so setSize can be told both the old and new split.
		int oldDiv = mWinNumDiv;
		mWinNumDiv = mode;
        mPlayController.setSplitMode(mode);

		int num = (int) Math.sqrt(mode);
		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();
		int titleBarHeight = (int)getResources().getDimension(R.dimen.topbar_height);
		int winWidth = screenWidth / num;
		int winHeight = (screenHeight - titleBarHeight) / num;

		mIsFullScreen = isFullScreenSingle;
		if (isFullScreenSingle) {
			winHeight = screenHeight / num;
			mToolbarLayout.setVisibility(View.GONE);
			mFullScreenView.setVisibility(View.VISIBLE);
			if (mPreviewToolbar != null) {
				mPreviewToolbar.hide();
			}
			// In full screen the drawer is locked so a swipe cannot open it over the video.
			setDrawerLockEnabled(true);
		}else {
			mToolbarLayout.setVisibility(View.VISIBLE);
			mFullScreenView.setVisibility(View.GONE);
			
			setDrawerLockEnabled(false);
		}
		updateTitleIcon(mode);

		LayoutUtils.layoutRowItems(mode, winWidth, winHeight, mLivePlayWindows, 2);

        mPlayController.setSize(oldDiv, mode);

		// Every layout change resets the selection to the first window.
		setSelectedWindow(mLivePlayWindows.get(0));
	}

    @Override
    protected void initData() {
        super.initData();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
	protected void onPause() {
		super.onPause();
		if (mPreviewToolbar != null) {
			mPreviewToolbar.hide();
		}

        // The screen is saved and stopped before the controller is released; onResume restores it
        // with the same argument 4.
        mPlayController.saveScreenAndStop(4);

		if (mChannelPanel != null) {
			mChannelPanel.dismiss();
		}
        if (mPtzControlPanel != null) {
            mPtzControlPanel.release();
        }

        mPlayController.release();

        // Matches the subscribe in onResume, so the observer is only registered while the screen
        // is in the foreground.
        EventDispatcher.getInstance().unsubscribe(2, messageObserver);
		mIsUIShowing = false;
	}

	@Override
	public void setVisible(boolean visible) {
		mPtzControlPanel.resetSelectedIcon(visible);
	}
    @Override
	protected void onResume() {
		// Every resume subscribes first, then selects window 1, forces the single-window layout
		// and restores the screen, so a previously chosen split mode is not kept.
		super.onResume();
        EventDispatcher.getInstance().subscribe(2, messageObserver);
		setSelectedWindow(mLivePlayWindows.get(0));
		updateWindow(1, false);
		mPtzControlPanel.showButton();
        mPlayController.restoreScreen(4);
        // Selects the first window again about one second later, after restoreScreen has been
        // issued.
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                setSelectedWindow(mLivePlayWindows.get(0));
            }

        });

		mIsUIShowing = true;
	}

    @Override
    public void onMenuOpened() {
        mMenuImage.setSelected(true);
    }

    @Override
    public void onMenuClosed() {
        mMenuImage.setSelected(false);
    }

	/**
	 * Forwards channel-panel actions to the controller; the actions that start controller work
	 * show the loading overlay first, and it is left to time out.
	 */
	ChannelPanel.PanelCallback mChannelPanelCallback = new ChannelPanel.PanelCallback() {

		@Override
		public void onClose() {

            mChanBtn.setSelected(false);
		}

		@Override
		public void onBack() {
			LoadingManager.showWithTimeout(activity);
			// onBack passes false and onReset passes true to switchPrevNext, the same flags the
			// voice handler uses for "xiayige" and "shangyige".
			mPlayController.switchPrevNext(false, 4);
		}

		@Override
		public void onShown() {

            mChanBtn.setSelected(true);
		}

		@Override
		public void onSearch(String keyword) {
			mPlayController.searchResources(keyword);
		}

		@Override
		public void onReset() {
			LoadingManager.showWithTimeout(activity);
			mPlayController.switchPrevNext(true, 4);
		}

		@Override
		public void onChannelPicked(int chanNo, String deviceAddress, String deviceName, int operateType) {
			LoadingManager.showWithTimeout(activity);
			
			// Type 1 binds a channel number and type 2 wraps the pick in a JNIWallResource; any
			// other type shows the overlay but sends nothing.
			if (operateType == 1) {
				// 正常预览
				CallerLog.logInfoSimple("onCamClick chanNo --> " + chanNo);
                mPlayController.bindWindow(chanNo, null, true, 4);
			}else if (operateType == 2) {
				// 分组电视墙
				CallerLog.logInfoDetailed("start chanNo --> " + deviceName + ", name --> " + deviceName);
				
	            JNIWallResource resource = new JNIWallResource(chanNo, deviceAddress, deviceName);
                mPlayController.bindResource(resource, null, true, 4);
			}
		}

		@Override
		public void onResourcePicked(String resourceName, int resType) {
			LoadingManager.showWithTimeout(activity);
            mPlayController.loadResources(resourceName, resType, 4);
		}

		@Override
		public void onListTab() {
            mPlayController.updateResList();
		}
	};

	/**
	 * Receives dispatcher channel 2 messages, and data is cast to Message without a check. Codes 3
	 * and 4 both stop recording on the first enabled window, and 6 takes a capture.
	 */
	private Observer messageObserver = new Observer() {
		@Override
		public void update(Observable o, Object data) {
			Message msg = (Message) data;
			switch (msg.what) {
			case 3:
				LoadingManager.showWithTimeout(activity);
                mPlayController.stopRecord(findActiveWindow());

				break;
			case 4:
				LoadingManager.showWithTimeout(activity);
                mPlayController.stopRecord(findActiveWindow());
				break;
			case 6:
				LoadingManager.showWithTimeout(activity);
                mPlayController.capture();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the first enabled window in list order, or null when none is enabled; that null is
	 * passed on to stopRecord unchecked.
	 */
	private PlayWindow findActiveWindow() {
		for (PlayWindow win : mLivePlayWindows) {
			if (win.isEnabled()) {
				return win;
			}
		}
		return null;
	}

	/**
	 * Each PTZ command is logged and forwarded unchanged behind the loading overlay.
	 */
	PtzControlPanel.PtzCommandListener mPtzCommandListener = new PtzControlPanel.PtzCommandListener() {

		@Override
		public void onCommand(int tab, int action, int step) {
			CallerLog.logInfoSimple("onPtzControl tab --> " + tab + " , action --> " + action + ", num --> " + step);
			LoadingManager.showWithTimeout(activity);
			mPlayController.ptzControl(tab, action, step);
		}
	};

    @Override
    public void showResources(List<JNIWallResource> resources) {
        // Search results from the controller replace the channel panel's result list.
        mChannelPanel.showResults(resources);
    }

    @Override
    public void refreshView() {
        // Same delayed reselection of window 1 as in onResume, run whenever the controller asks
        // for a refresh.
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                setSelectedWindow(mLivePlayWindows.get(0));
            }

        });
    }

    @Override
    public void onKeywords(final String result) {
        super.onKeywords(result);
        CallerLog.logInfoDetailed("onRecognizingResult result --> " + result);
        // The debounce measures against the last result of any kind. Every rejected result also
        // moves lastVoiceTime, so results at 0, 900 and 1800 ms after a handled one are all
        // dropped.
        final long curTime = System.currentTimeMillis();
        if (curTime - lastVoiceTime < 1000) {
            lastVoiceTime = curTime;
            return;
        }
        // Results containing these two keywords are ignored here and only go through
        // super.onKeywords.
        if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {
            // 本地预览，电视墙关键字
            lastVoiceTime = curTime;
            return;
        }
        // Voice commands are ignored unless the activity is between onResume and onPause.
        if (!mIsUIShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
            lastVoiceTime = curTime;
            return;
        }
        // While an earlier command's overlay is still up, new commands are rejected.
        if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");
            lastVoiceTime = curTime;
            return;
        }
        // Commands that pass the checks run on the UI thread, and their lastVoiceTime is set only
        // when the runnable finishes, not when the result arrives.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.contains("haoshangqiang")) {
                    // 调阅[N]号预览
                    LoadingManager.showWithTimeout(activity);
                    int id = AppUtil.getShelfIndex(result);

                    // Only ids from 1 to 10 are bound; anything else closes the overlay and
                    // abandons the command.
                    if (id < 1 || id > 10) {
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                        LoadingManager.dismiss();
                        return;
                    }
                    mPlayController.bindWindow(id, null, true, 4);
                } else if (result.contains("shangyige")) {
                    // 上一个
                    LoadingManager.showWithTimeout(activity);
                    mPlayController.switchPrevNext(true, 4);
                } else if (result.contains("xiayige")) {
                    // 下一个
                    LoadingManager.showWithTimeout(activity);

                    mPlayController.switchPrevNext(false, 4);
                } else {
                    // Any other result is parsed into a WindowSpec and sent as a PTZ command. 500
                    // ms later a second command follows with row 0, rowSpan set to the first
                    // spec's row, and colSpan and flags 0.
                    final WindowSpec windowSpec = AppUtil.getDirectionParams(result);

                    mPlayController.ptzControl(windowSpec);

                    AsyncRunner.execute(new TaskCallback() {

                        @Override
                        public void runInBackground() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            WindowSpec ws = new WindowSpec();
                            ws.row = 0;
                            ws.rowSpan = windowSpec.row;
                            ws.colSpan = 0;
                            ws.flags = 0;

                            mPlayController.ptzControl(ws);
                        }

                    });

                }
                lastVoiceTime = curTime;
            }
        });
    }

    @Override
    public void showChanPage(List<JNIWallResource> chanList, boolean hasMore) {
        // Channel pages go to updateList together with the hasMore flag, while showChanPageAt
        // ignores its page number and reuses showResults.
        mChannelPanel.updateList(chanList, hasMore);

    }

    @Override
    public void showChanPageAt(List<JNIWallResource> channels, int page) {
          mChannelPanel.showResults(channels);
    }

    @Override
    public ArrayList<PlayWindow> getWindowList() {
        // Returns the field itself, so the controller works on the same list the layout code uses.
        return mLivePlayWindows;
    }

    @Override
    public View getView() {
        // The full-screen frame is what the controller gets as this wall's view.
        return mFullScreenView;
    }

    @Override
    public PlayWindow getCurrentWindow() {
        return mCurWindow;
    }

}
