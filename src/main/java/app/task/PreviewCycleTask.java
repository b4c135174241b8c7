/*
 * Rotates live preview through a channel group, one channel per step, playing into the external
 * window when one is given and otherwise into the main window. doInBackground only builds the
 * stepping Runnable and posts it to a Handler bound to the constructing thread's Looper. Each run
 * starts a OneCycleTask on the shared TaskExecutor pool, and that task's onPostExecute posts the
 * Runnable again after the dwell time, so the cycle advances one step at a time. onPreExecute and
 * onPostExecute switch the windows into and out of cycle mode, and stopCycle removes pending steps
 * and clears the cycle marks.
 */
package app.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;

import app.preview.PreviewWindow;
import app.util.CallerLog;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.InputChannel;

import java.util.ArrayList;

public class PreviewCycleTask extends AsyncTask<Void, Void, Boolean> {

	private PreviewWindow mainWindow;
	private PreviewWindow externalWindow;
	private Handler handler = new Handler();
	private Runnable cycleRunnable;
	private ChannelGroup config;
	private int dwellMillis;
	private ArrayList<InputChannel> channels;
	private int playMode;
	/**
	 * A new step cancels a step task that has not finished, so a cancelled task never reaches its
	 * onPostExecute and never posts the next step.
	 */
	private OneCycleTask currentTask = null;

	public PreviewCycleTask(PreviewWindow mainWindow, PreviewWindow externalWindow, ChannelGroup config, int playMode) {
		this.mainWindow = mainWindow;
		this.externalWindow = externalWindow;
		this.config = config;
		// The value from getStartIndex is taken as seconds: 5 gives 5000 ms between steps.
		this.dwellMillis = config.getStartIndex() * 1000;
		this.channels = config.getChannels();
		this.playMode = playMode;
	}

	public void stopCycle() {
		if (mainWindow != null) {
			// Hands the operate device back to the main window's device and row.
			AppState.getInstance().getBusiness().setOperateDevice(mainWindow.getDevice(), mainWindow.getRow());
			mainWindow.getView().clearGroupText();
			mainWindow.getView().hideCycleIcon();
		}
		handler.removeCallbacks(cycleRunnable);
		// Clears every pending post on this handler, including the next scheduled step.
		handler.removeCallbacksAndMessages(null);
		if (externalWindow != null) {
			// The main window's live surface is hidden only when an external window exists.
			if (mainWindow != null) {
				mainWindow.getView().hideLiveSurface();
			}
			externalWindow.getView().clearGroupText();
			externalWindow.getView().hideCycleIcon();
		}
		cycleRunnable = null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		cycleRunnable = new Runnable() {

			int index = 0;
			// count is read once when the Runnable is built; with three channels the index runs 0,
			// 1, 2, 0.
			int count = channels.size();
			int streamType = 1;
			Device device;

			@Override
			public void run() {
				try {
					// An empty list throws here and the exception is caught below; that return,
					// like the null checks, posts no next step, so the cycle halts.
					InputChannel channelEntry = channels.get(index);
					if (channelEntry == null) {
						CallerLog.logInfoCaller("Cycle task the chan is null!");
						return;
					}
					CallerLog.logInfo("turn preview index --> " + index);
					index++;
					if (index >= count) {
						index = 0;
					}
					CallerLog.logInfo("turn preview chan's id --> " + channelEntry.getChanId());
					if (mainWindow != null) {
						// The main window's index is used as the stream index for stopPreview and
						// startPlay.
						streamType = mainWindow.getWindowIndex();
						device = AppState.getInstance().findDeviceById(channelEntry.getDeviceId());
						if (device == null) {
							CallerLog.logInfoCaller("Cycle task the device is null!");
							return;
						}
						if (currentTask != null && !currentTask.isCancelled()) {
							currentTask.cancel(true);
							currentTask = null;
						}
						currentTask = new OneCycleTask(channelEntry, device, streamType, playMode);
						currentTask.executeOnExecutor(TaskExecutor.getExecutor());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The first step runs 5 ms after posting.
		handler.postDelayed(cycleRunnable, 5);

		mainWindow.setVisible(false);
		if (externalWindow != null) {
			externalWindow.setVisible(false);
		}

		// Holds the background thread 500 ms before onPostExecute applies the cycle UI; the first
		// step may already be running by then.
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
		CallerLog.logInfo("one Cycle Task onCancelled!");
		// Restores the full-screen flag that onPreExecute cleared.
		mainWindow.setFullScreen(true);
		if (externalWindow != null) {
			externalWindow.setFullScreen(true);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		CustomApplication.getInstance().keepScreenOn();
		if (externalWindow != null) {
			externalWindow.getView().hideProgressBar();
			externalWindow.setMode(2);
			externalWindow.getView().showStatusBar();
			externalWindow.getView().setGroupText(config.getGroupId(), config.getName());
			externalWindow.getView().showCycleIcon();
			// The group id is stored as the windows' retry count.
			externalWindow.setRetryCount(config.getGroupId());
		}

		mainWindow.getView().hideProgressBar();
		mainWindow.setMode(2);
		mainWindow.getView().showStatusBar();
		mainWindow.getView().setGroupText(config.getGroupId(), config.getName());
		mainWindow.getView().showCycleIcon();
		mainWindow.setRetryCount(config.getGroupId());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// With an external window, only it shows progress and the main window just loses its cycle
		// icon; both windows still leave full screen and have their decoders unpaused.
		if (externalWindow != null) {
			externalWindow.getView().showProgressBar();
			externalWindow.getView().hideCycleIcon();
			externalWindow.getView().hideAddPreviewButton();
			externalWindow.setFullScreen(false);
			externalWindow.getDecoder().setPaused(false);

			mainWindow.getView().hideCycleIcon();
		} else {
			mainWindow.getView().showProgressBar();
			mainWindow.getView().hideCycleIcon();
			mainWindow.getView().hideAddPreviewButton();
		}
		mainWindow.setFullScreen(false);
		mainWindow.getDecoder().setPaused(false);
	}

	/**
	 * Plays one channel and shows its info, then schedules the next step.
	 */
	private class OneCycleTask extends AsyncTask<Void, Void, Boolean> {

		InputChannel channel;
		int streamType;
		Device device;
		/**
		 * Receives the outer playMode; a value above 4 forces stream mode 1, so playMode 5 uses 1
		 * and playMode 2 keeps the channel's own stream type.
		 */
		int attempts;
		String statusText = "";
		String hintText = "";
		private int errorCode = 0;
		SurfaceHolder surfaceHolder;

		public OneCycleTask(InputChannel channel, Device device, int streamType, int attempts) {
			this.channel = channel;
			this.streamType = streamType;
			this.device = device;
			this.attempts = attempts;
			// Taken from the external window's surface when it exists, otherwise from the main
			// window's.
			this.surfaceHolder = (externalWindow != null ? externalWindow : mainWindow).getView().liveSurface
					.getHolder();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
			// Stops the previous preview on this stream index before the device is checked.
			AppState.getInstance().getBusiness().stopPreview(streamType);
			int onlineCheck = AppState.getInstance().getBusiness().isDeviceOnline(device.toNativeDevice());
			// A non-zero online check returns false, which onPostExecute shows as the
			// device-offline hint; the cycle still continues.
			if (onlineCheck != 0) {
				mainWindow.setFullScreen(true);
				if (externalWindow != null) {
					CallerLog.logInfoCaller("CycleOneTask mExternalLiveWin != null --> ");
					externalWindow.setFullScreen(true);
				}
				return false;
			}
			if (channel.isAvailable()) {
				int streamMode = attempts > 4 ? 1 : channel.getStreamType();
				// Stays -1 if the status query throws, which skips the key check.
				int secretStatus = -1;
				try {
					secretStatus = AppState.getInstance().getBusiness().getHcSecretStatus(device.toNativeDevice());
				} catch (Exception e) {
					e.printStackTrace();
				}
				CallerLog.logInfoLocated("dev isSecret status --> " + secretStatus);
				if (secretStatus == 1) {
					String secretKey = AppState.getInstance().getBusiness().getHcSecretKey(device.toNativeDevice());
					String validateCode = device.toNativeDevice().validateCode;
					// A missing validate code, or a key that differs from it, sets errorCode so
					// the info is shown as an error; playback is still attempted.
					if (TextUtils.isEmpty(validateCode) || (secretKey != null && !secretKey.equals(validateCode))) {
						errorCode = 8086;
					}
				}
				int playFlag;
				if (externalWindow != null) {
					playFlag = externalWindow.getDecoder().startPlay(streamType, device.toNativeDevice(),
							channel.getChanType(), channel.getChanNo(), streamMode, surfaceHolder, true);
					externalWindow.setDevice(device.toNativeDevice());
					externalWindow.setColumn(channel.getChanNo());
				} else {
					playFlag = mainWindow.getDecoder().startPlay(streamType, device.toNativeDevice(),
							channel.getChanType(), channel.getChanNo(), streamMode, surfaceHolder, true);
				}

				// The main window records the device and channel number even when the stream plays
				// in the external window.
				mainWindow.setDevice(device.toNativeDevice());
				mainWindow.setColumn(channel.getChanNo());
				// Only a zero start result updates the rows and sets the hint to the channel name;
				// otherwise the hint stays empty.
				if (playFlag == 0) {
					mainWindow.setRow(channel.getChanId());
					if (externalWindow != null) {
						externalWindow.setRow(channel.getChanId());
					}
					hintText = channel.getName();
					AppState.getInstance().getBusiness().setOperateDevice(null, 0);
				}
			} else {
				// An unavailable channel is not played; its id and the hint text are shown as
				// channel info.
				statusText = CustomApplication.getInstance().getString(R.string.hint_not_support_local);
				hintText = channel.getChanId() + "_" + statusText;
			}
			mainWindow.setFullScreen(true);
			if (externalWindow != null) {
				externalWindow.setFullScreen(true);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// false is returned only for an offline device, since a cancelled task does not reach
			// onPostExecute.
			if (!result) {
				statusText = CustomApplication.getInstance().getString(R.string.hint_dev_offline);
				hintText = channel.getName() + "_" + statusText;
			} else {
				if (externalWindow != null) {
					externalWindow.getView().setGroupText(config.getGroupId(), config.getName());
				}
				mainWindow.getView().setGroupText(config.getGroupId(), config.getName());
			}

			if (errorCode == 0) {
				if (externalWindow != null) {
					externalWindow.getView().showChannelInfo(channel.getChanId(), hintText, true);
				}
				mainWindow.getView().showChannelInfo(channel.getChanId(), hintText, true);
			} else {
				if (externalWindow != null) {
					externalWindow.getView().showErrorInfo(channel.getChanId(), hintText, true, false);
				}
				mainWindow.getView().showErrorInfo(channel.getChanId(), hintText, true, false);
			}
			// The next step is posted whether play succeeded, failed or the device was offline.
			handler.postDelayed(cycleRunnable, dwellMillis);
		}
	}

}
