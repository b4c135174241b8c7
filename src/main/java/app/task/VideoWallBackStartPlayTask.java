/*
 * Starts playback in a PlaybackWindow through its controller and reports the outcome through
 * PlaybackCallback. onPreExecute reads the playback_local_decode preference (default true) and
 * takes the surface holder. doInBackground stops any current playback and pauses 100 ms. For
 * playType 1 with local decoding it checks the channel's device for being online and for its
 * verification status; otherwise it may look up a camera name. It then calls
 * startPlatformPlayback. onPostExecute either cleans the window and reports failure, or labels it,
 * sets mode 1 and the index, and reports the started window.
 */
package app.task;

import android.hikvision.padsdk.JNIDevObj;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import app.logging.AppLog;
import app.playback.PlaybackWindow;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.wall.model.Device;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class VideoWallBackStartPlayTask extends CallbackTask<Void, Void, Integer> {
	private PlaybackWindow playbackWin;
	private int retCode;
	private InputChannel playbackInfo;
	private PlaybackCallback callback;// 播放失败回调
	private int verifyError = 0;
	private SurfaceHolder surfaceHolder;
	/**
	 * Stays false until onPreExecute reads the preference; it decides the device checks, the
	 * surface and the label.
	 */
	protected boolean localDecode = false;
	private int chanIndex;
	private String camName = "";
	/**
	 * 1 selects the InputChannel path; any other value uses chanIndex and camName.
	 */
	private int playType = 1;
	/**
	 * Leaves playbackInfo null. With playType 1 and local decoding, doInBackground therefore
	 * returns -1 before any device check.
	 */
	public VideoWallBackStartPlayTask(PlaybackWindow playbackWin, int index, String cameraName, int playType, PlaybackCallback callback) {
		this.playbackWin = playbackWin;
		this.chanIndex = index;
		this.callback = callback;
		this.playType = playType;
		this.camName = cameraName;
	}
	
	/**
	 * Leaves chanIndex 0 and camName empty; the channel and its device come from info.
	 */
	public VideoWallBackStartPlayTask(PlaybackWindow playbackWin, InputChannel info, PlaybackCallback callback, int playType) {
		this.playbackWin = playbackWin;
		this.playbackInfo = info;
		this.callback = callback;
		this.playType = playType;
	}

	/**
	 * Unlike the live start task, this also hides the add-preview button. playback is stopped on a
	 * new thread, so the caller does not wait for the controller.
	 */
	private void cleanUi() {
		playbackWin.getPlayWindowView().hideProgressBar();
		playbackWin.getPlayWindowView().hideStatusBar();
		playbackWin.getPlayWindowView().hideLiveSurface();
		playbackWin.getPlayWindowView().hideAddPreviewButton();
		playbackWin.setReady(false);
		playbackWin.setWindowMode(0);
		CallerLog.logInfo("StartPlayTask cleanUI 1 --> ");
		new Thread(new Runnable() {

			@Override
			public void run() {
				CallerLog.logInfo("Playback StartPlayTask cleanUI after to stop play 1");
				playbackWin.getController().stopPlayback();
			}
		}).start();
		
		LoadingManager.dismiss();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cleanUi();
		}
	};

	@Override
	public void onTimeout() {
		handler.sendEmptyMessage(1);
	}

	protected Integer doInBackground(Void... params) {
		if (isCancelled()) {
			AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask", "PlaybackStartPlayTask thread isCancelled");
			return null;
		}
		
		if (playbackWin.getWindowMode() != 0) {
			playbackWin.getController().stopPlayback(); // 每次播放回放前,需要先停止当前播放
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag. A flagged thread makes the later 200 ms sleep throw at
			// once, so that pause is skipped.
			Thread.currentThread().interrupt();
		}
		// A second check, because a cancel can arrive during the stop and the pause.
		if (isCancelled()) {
			AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask", "PlaybackStartPlayTask thread isCancelled");
			return null;
		}
		
		if(playType == 1 && localDecode) {
			if (playbackInfo == null) {
	            retCode = -1;
	            AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask", "startPlayback info is null");
	            return retCode;
	        }
	        Device device = playbackInfo.getDevice();
	        if (device == null) {
	        	retCode = -1;
	            AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask", "startPlayback device is null");
	            return retCode;
	        }

	        JNIDevObj devObj = device.toNativeDevice();
	        if(devObj == null) {
	            retCode = -1;
	            AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask", "startPlayback devObj is null");
	            return retCode;
	        }
	        
	        // Any nonzero online result is turned into -1, so the failure toast shows the message
	        // for -1 and not the device's own code.
	        retCode = AppState.getInstance().getBusiness()
					.isDeviceOnline(devObj);
	        if(retCode != 0) {
	        	retCode = -1;
	        	return -1;
	        }
	        
	        try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			 //check pwd if need, first verify device verify status
	         int status = -1;
	         try {
	        	 status = AppState.getInstance().getBusiness().getHcSecretStatus(devObj);
	         } catch(Exception e) {
	        	 e.printStackTrace();
	         }
	         CallerLog.logInfoLocated("dev isSecret status --> " + status);
	         // Same rule as the live task: an empty local code, or a device key that differs from
	         // it, sets 8086. A failed status query leaves status -1 and skips the check.
	         if(status == 1) { //dev is encryption
	        	 String devKey =  AppState.getInstance().getBusiness().getHcSecretKey(devObj);
	        	 String localSecretKey = devObj.validateCode;
	             if (TextUtils.isEmpty(localSecretKey) || (devKey != null && !devKey.equals(localSecretKey))) {
	            	 verifyError = 8086;
	             }
	         }
		} else {
			// Runs only when no name was given; with the InputChannel constructor chanIndex is 0,
			// so the lookup uses 0.
			if(localDecode && TextUtils.isEmpty(camName)) {
				camName = AppState.getInstance().getBusiness().getCamName(chanIndex, null);
			}
		}
		
		// verifyError does not block the start; it only changes the label in onPostExecute.
		retCode = playbackWin.getController().startPlatformPlayback(surfaceHolder, localDecode);
		AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask",
                "startPlatformPlayBack mRet =" + retCode);
		return retCode;
	}

	protected void onCancelled(Integer result) {
		super.onCancelled(result);
		LoadingManager.dismiss();
		playbackWin.getPlayWindowView().hideProgressBar();
		playbackWin.setReady(false);
	}

	/**
	 * A null result reports failure without cleanUi or a toast. A nonzero result shows the toast,
	 * cleans the window, reports failure and stops keeping the screen on. Both non-null outcomes
	 * end with setReady(false).
	 */
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		playbackWin.getPlayWindowView().hideProgressBar();
		
		if (result == null) {
			callback.onPlaybackFailed();
			return;
		}
		if (result != 0) {
			AppLog.logInfoPair("[APP]VideoWallBackStartPlayTask", "startPlayback time onFail code --> " + result);
			ToastUtils.showFail(ErrorHelper.getErrMessage(result));
			cleanUi();
			callback.onPlaybackFailed();
			CustomApplication.getInstance().cancelKeepScreenOn();
		} else {
			playbackWin.getPlayWindowView().hideProgressBar();
			if(localDecode) {
				playbackWin.getPlayWindowView().showStatusBar();
			}
			playbackWin.getPlayWindowView().hideAddPreviewButton();
			int playIndex;
			// playIndex comes from the channel's id when playbackInfo is present; otherwise it is
			// the constructor's index.
			if(playType == 1 && playbackInfo != null) {
				playIndex = playbackInfo.getChanId();
				if (verifyError == 0) {
					playbackWin.getPlayWindowView().showChannelInfo(playIndex, playbackInfo.getName(), false);
				} else if (verifyError == 8086) {
					playbackWin.getPlayWindowView().showChannelInfo(playIndex, playbackInfo.getName() + "("
							+ CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
				}
				Device playDevice = playbackInfo.getDevice();
				if (playDevice != null) {
					playbackWin.onDevObj(playDevice.toNativeDevice());
				}
			} else {
				playIndex = chanIndex;
				if(localDecode) {
					if(!TextUtils.isEmpty(camName)) {
						// An index of 0 or below shows the name through setChannelText instead of
						// showChannelInfo.
						if(chanIndex <= 0) {
							playbackWin.getPlayWindowView().setChannelText(0, camName, 2);
						} else {
							playbackWin.getPlayWindowView().showChannelInfo(playIndex, camName, false);
						}
					}
				}
			}
			
			playbackWin.setWindowMode(1);
			// The window keeps this index, so a later caller can tell which channel it plays.
			playbackWin.setWindowIndex(playIndex);
			callback.onPlaybackStarted(playbackWin);
			CustomApplication.getInstance().keepScreenOn();
		}
		playbackWin.setReady(false);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LoadingManager.dismiss();
		playbackWin.getPlayWindowView().hideProgressBar();
		playbackWin.setReady(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		playbackWin.getPlayWindowView().hideAddPreviewButton();
		playbackWin.getPlayWindowView().hideProgressBar();
		playbackWin.setReady(true);
		
		localDecode = PrefsUtils.getBooleanOr("playback_local_decode", true);
		if(localDecode) {
			playbackWin.getPlayWindowView().showLiveSurface();	
		} else {
			playbackWin.getPlayWindowView().hideStatusBar();
		}
		// The holder is taken even when local decoding is off; startPlatformPlayback receives it
		// either way.
		surfaceHolder = playbackWin.getPlayWindowView().liveSurface.getHolder();
	}

	/**
	 * onPlaybackStarted gets the window after it is labeled and set to mode 1. onPlaybackFailed is
	 * called for both a null result and a nonzero result.
	 */
	public interface PlaybackCallback {
		public void onPlaybackStarted(PlaybackWindow playbackWin);

		public void onPlaybackFailed();
	}
}
