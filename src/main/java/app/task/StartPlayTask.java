/*
 * Starts live playback of one channel in a preview window as a background task. onPreExecute picks
 * the target window (the external window when one is given, otherwise the live window), shows its
 * surface and progress bar, and takes its SurfaceHolder. doInBackground finds the channel and
 * device in AppState, checks that the device is online and what its verification status is, then
 * has the window's decoder start on that surface. onPostExecute sets mode, row, device and column
 * on the windows and shows the channel label or an error toast. onTimeout hands off to a handler
 * that cancels the task and undoes the UI.
 */
package app.task;

import android.hikvision.padsdk.JNIDevObj;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import app.model.UserRecord;
import app.preview.PreviewWindow;
import app.util.CallerLog;
import app.wall.model.Device;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class StartPlayTask extends CallbackTask<Void, Void, Integer> {

	/**
	 * Native device built from the channel's Device in startPlay; on success it is stored into the
	 * windows in onPostExecute.
	 */
	private JNIDevObj devObj;
	/**
	 * Holds the last code from the online check or the decoder start; doInBackground returns it.
	 */
	private int playResult;
	/**
	 * Channel id used to look up the InputChannel in AppState; it is also written as the windows'
	 * row.
	 */
	private int channelIndex;
	private PreviewWindow liveWin;
	private PreviewWindow externalWin;
	/**
	 * Channel found in startPlay; onPostExecute reads its name and number only on the success
	 * path, which cannot be reached unless it was found.
	 */
	private InputChannel playbackInfo;
	/**
	 * When true, onPostExecute shows no toast for any failure code.
	 */
	private boolean suppressError;
	/**
	 * Values above 4 force stream type 1; 4 or less use the channel's own stream type.
	 */
	private int streamMode;

	// 8086 when the device's verification code does not match the local one
	private int verifyError = 0;

	/**
	 * external may be null, and then every step works on live alone; id is the channel id, not a
	 * window index.
	 */
	public StartPlayTask(int id, PreviewWindow live, PreviewWindow external, int streamMode, boolean showErr) {
		channelIndex = id;
		liveWin = live;
		externalWin = external;
		this.streamMode = streamMode;
		this.suppressError = showErr;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the task. onTimeout
	 * posts here, so cleanUpAfterError runs on that thread; the task is cancelled, so a start
	 * that ends later goes to onCancelled, not onPostExecute.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancel(false);
			cleanUpAfterError();
		}
	};

	/**
	 * Taken on the UI thread in onPreExecute so that doInBackground can pass it to the decoder
	 * without touching views.
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * With an external window, only that window is prepared and the live window's surface and
	 * status bar are hidden. The threadWorking flag set here is cleared by cleanUpAfterError,
	 * onCancelled or onPostExecute.
	 */
	@Override
	protected void onPreExecute() {
		if(externalWin != null) {
			externalWin.getView().hideAddPreviewButton();
			externalWin.getView().showProgressBar();
			externalWin.getView().showLiveSurface();
			surfaceHolder = externalWin.getView().liveSurface.getHolder();
			externalWin.setThreadWorking(true);
			externalWin.getDecoder().setPaused(false);
			liveWin.getView().hideLiveSurface();
			liveWin.getView().hideStatusBar();
		} else {
			liveWin.getView().hideAddPreviewButton();
			liveWin.getView().showProgressBar();
			liveWin.getView().showLiveSurface();
			surfaceHolder = liveWin.getView().liveSurface.getHolder();
			liveWin.setThreadWorking(true);
			liveWin.getDecoder().setPaused(false);
		}

	}


	/**
	 * Returns the target window to its empty state right away on the calling thread, while the
	 * decoder stop and pause run on a new thread so this thread does not wait for the decoder.
	 */
	private void cleanUpAfterError() {
		if(externalWin != null) {
			Log.d("[APP]StartPlayTask" , "*****11 startplay error cleanUI chan index -->"  + externalWin.getWindowIndex() + "--ChanNo==" + externalWin.getRow());
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d("[APP]StartPlayTask" , "*****StartPlayTask cleanUI after to stop play");
					externalWin.getDecoder().stopPlay(externalWin.getWindowIndex());
					externalWin.getDecoder().setPaused(true);
				}
			}).start();
			LoadingManager.dismiss();
			externalWin.getView().hideProgressBar();
			externalWin.getView().hideStatusBar();
			externalWin.getView().hideLiveSurface();
			externalWin.getView().showAddPreviewButton();
			externalWin.setThreadWorking(false);
			externalWin.setMode(0);
		} else {
			Log.d("[APP]StartPlayTask" , "*****22 startplay error cleanUI chan index -->"  + liveWin.getWindowIndex() + "--ChanNo==" + liveWin.getRow());
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d("[APP]StartPlayTask" , "*****StartPlayTask cleanUI after to stop play");
					liveWin.getDecoder().stopPlay(liveWin.getWindowIndex());
					liveWin.getDecoder().setPaused(true);
				}
			}).start();
			LoadingManager.dismiss();
			liveWin.getView().hideProgressBar();
			liveWin.getView().hideStatusBar();
			liveWin.getView().hideLiveSurface();
			liveWin.getView().showAddPreviewButton();
			liveWin.setThreadWorking(false);
			liveWin.setMode(0);
		}
	}

	/**
	 * Returns 0 on success. It returns 8071 when the channel or its device is not found, 8082 when
	 * the channel is not available, the online check's nonzero code when that check fails, and
	 * otherwise the decoder's start result.
	 */
	private int startPlay(PreviewWindow win) {
		// While playing, the window's current stream is stopped and given 100 ms before the new
		// start. An interrupt only cuts the pause short.
		if (win.isPlaying()) {
			win.getDecoder().stopPlay(win.getWindowIndex());
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		playbackInfo = AppState.getInstance().findChannelById(channelIndex);
		if (playbackInfo == null) {
			return 8071;
		}

		Device device = AppState.getInstance().findDeviceById(playbackInfo.getDeviceId());
		if (device == null) {
			CallerLog.logInfoCaller("************ device = null!");
			return 8071;
		}
		devObj = device.toNativeDevice();

		// The row is set before the availability and online checks, so the window records the
		// channel even when the start fails.
		win.setRow(channelIndex);

		if (!playbackInfo.isAvailable()) {
			return 8082;
		}

		this.playResult = AppState.getInstance().getBusiness()
				.isDeviceOnline(devObj);
		// The window is enabled only when the device answered the online check with 0.
		win.setEnabled(this.playResult == 0);
		if (this.playResult != 0) {
			return this.playResult;
		}
		
		// Example: streamMode 5 gives stream type 1, while streamMode 4 uses
		// playbackInfo.getStreamType().
		int streamType = streamMode > 4 ? 1 : playbackInfo.getStreamType(); 
		// The verification check runs only when loginMode is not 1. If getHcSecretStatus throws,
		// status stays -1 and the check is skipped.
		if(devObj.loginMode != 1) {
			 int status = -1;
	         try {
	        	 status = AppState.getInstance().getBusiness().getHcSecretStatus(devObj);
	         } catch(Exception e) {
	        	 e.printStackTrace();
	         }
	         CallerLog.logInfoLocated("dev isSecret status --> " + status);
	         if(status == 1) { //dev is encryption
	        	 String devKey =  AppState.getInstance().getBusiness().getHcSecretKey(devObj);
	        	 String localSecretKey = devObj.validateCode;
	        	 CallerLog.logInfoLocated("dev secret key loaded, local secretKey empty --> " + TextUtils.isEmpty(localSecretKey));
	             // An empty local code, or a device key that differs from it, sets verifyError. A
	             // null device key with a non-empty local code leaves it at 0. The start still
	             // goes ahead; verifyError only changes the label shown in onPostExecute.
	             if (TextUtils.isEmpty(localSecretKey) || (devKey != null && !devKey.equals(localSecretKey))) {
	            	 verifyError = 8086;
	             }
	         }
		}
		this.playResult = win.getDecoder().startPlay(win.getWindowIndex(), devObj,
				playbackInfo.getChanType(), playbackInfo.getChanNo(),
				streamType, surfaceHolder, false);
		Log.d("[APP]StartPlayTask" , "***** StreamPlayer startPlay  ret --> " + this.playResult);
		
		// The operation log is written only when a state is found for the current user. It never
		// changes the returned result.
		UserRecord recentStorage = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
		if (recentStorage != null) {
			StringBuffer extra = new StringBuffer();
			extra.append("Preview WIN[");
			extra.append(win.getWindowIndex());
			extra.append("]DEV[");
			extra.append(devObj.device);
			extra.append("]CHAN[");
			extra.append(playbackInfo.getChanNo());
			extra.append("]");
			AppState.getInstance().getBusiness().writeLog(3, 88, recentStorage.getName(), OperationDescriber.describeOperation(24, extra.toString()));
		}
		return this.playResult;
	}

	/**
	 * Returns null without touching the decoder when the task was cancelled before it ran.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		if (isCancelled()) {
			CallerLog.logInfoCaller("doInBackground thread is isCancelled ");
			return null;
		}

		playResult = startPlay(externalWin != null ? externalWin : liveWin);
		return playResult;
	}

	/**
	 * Only the progress bar and threadWorking are reset here; the surface and mode are left to
	 * cleanUpAfterError on the timeout path.
	 */
	@Override
    protected void onCancelled() {
		super.onCancelled();
		LoadingManager.dismiss();
		if(externalWin != null) {
			externalWin.getView().hideProgressBar();
			externalWin.setThreadWorking(false);
		} else {
			liveWin.getView().hideProgressBar();
			liveWin.setThreadWorking(false);;
		}
    }
	@Override
	protected void onCancelled(Integer ret) {
		super.onCancelled(ret);
		LoadingManager.dismiss();
		if(externalWin != null) {
			externalWin.getView().hideProgressBar();
			externalWin.setThreadWorking(false);
		} else {
			liveWin.getView().hideProgressBar();
			liveWin.setThreadWorking(false);;
		}
		// A start that succeeded after its timeout stops the stream that the cleanup missed.
		if (ret != null && ret == 0) {
			final PreviewWindow win = externalWin != null ? externalWin : liveWin;
			new Thread(new Runnable() {

				@Override
				public void run() {
					win.getDecoder().stopPlay(win.getWindowIndex());
				}
			}).start();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		LoadingManager.dismiss();
		if(externalWin != null) {
			externalWin.getView().hideProgressBar();
			externalWin.setVisible(false);
			if (result == null)
				return;
			Log.d("[APP]StartPlayTask" , "*****11 startplay error fail chan index -->"  + externalWin.getWindowIndex() + "--code==" + result + "--ChanNo==" + externalWin.getRow());

			if (result != 0) {
				externalWin.setMode(0);
				// A result of -2 never shows a toast, whatever suppressError is.
				if (!suppressError && result != -2) {
					ToastUtils.showWarn(ErrorHelper.getErrMessage(result));
				}
				externalWin.getView().hideStatusBar();
				externalWin.getView().hideLiveSurface();
				externalWin.getView().showAddPreviewButton();
				externalWin.setRow(channelIndex);
			} else {
				externalWin.getView().hideStatusBar();
				externalWin.getView().hideAddPreviewButton();
				// When verifyError is 8086, the dev_verity_code_error text is appended in
				// parentheses to the channel name, so a name "Gate" becomes "Gate(" + that text +
				// ")".
				if (verifyError == 0) {
					externalWin.getView().showChannelInfo(channelIndex, playbackInfo.getName(), false);
				} else if (verifyError == 8086) {
					externalWin.getView().showChannelInfo(channelIndex, playbackInfo.getName() + "("
							+ CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + ")", false);
				}
				externalWin.setMode(1);
				externalWin.setRow(channelIndex);
				externalWin.setDevice(devObj);
				externalWin.setColumn(playbackInfo.getChanNo());
				liveWin.getView().showStatusBar();
				liveWin.setMode(1);
				liveWin.setRow(channelIndex);
				liveWin.setDevice(devObj);
				liveWin.setColumn(playbackInfo.getChanNo());
				if (verifyError == 0) {
					liveWin.getView().showChannelInfo(channelIndex, playbackInfo.getName(), false);
				} else if (verifyError == 8086) {
					liveWin.getView().showChannelInfo(channelIndex, playbackInfo.getName() + "("
							+ CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + ")", false);
				}
				// The screen is kept on only after a successful start.
				CustomApplication.getInstance().keepScreenOn();
			}
			// Cleared for every non-null result, undoing the threadWorking set in onPreExecute.
			externalWin.setThreadWorking(false);
		} else {
			liveWin.getView().hideProgressBar();
			liveWin.setVisible(false);
			if (result == null)
				return;
			Log.d("[APP]StartPlayTask" , "*****22 startplay error fail chan index -->"  + liveWin.getWindowIndex() + "--code==" + result + "--ChanNo==" + liveWin.getRow());

			if (result != 0) {
				liveWin.setMode(0);
				if (!suppressError && result != -2) {
					ToastUtils.showWarn(ErrorHelper.getErrMessage(result));
				}
				liveWin.getView().hideStatusBar();
				liveWin.getView().hideLiveSurface();
				liveWin.getView().showAddPreviewButton();
				liveWin.setRow(channelIndex);
			} else {
				liveWin.getView().showStatusBar();
				liveWin.getView().hideAddPreviewButton();
				if (verifyError == 0) {
					liveWin.getView().showChannelInfo(channelIndex, playbackInfo.getName(), false);
				} else if (verifyError == 8086) {
					liveWin.getView().showChannelInfo(channelIndex, playbackInfo.getName() + "("
							+ CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + ")", false);
				}
				liveWin.setMode(1);
				liveWin.setRow(channelIndex);
				liveWin.setDevice(devObj);
				liveWin.setColumn(playbackInfo.getChanNo());
				CustomApplication.getInstance().keepScreenOn();
			}
			liveWin.setThreadWorking(false);
		}
	}

	/**
	 * Posts to the handler so that the cancel and the UI cleanup run on the thread that created
	 * the task.
	 */
	@Override
	public void onTimeout() {
		handler.sendEmptyMessage(1);
	}

}
