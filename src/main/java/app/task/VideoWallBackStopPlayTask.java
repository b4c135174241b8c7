/*
 * Stops playback in a PlaybackWindow in the background while a loading dialog is shown.
 * onPreExecute shows the dialog with a timeout on the given activity and marks the window ready.
 * doInBackground stops playback and waits 200 ms. onPostExecute clears ready, stops keeping the
 * screen on and dismisses the dialog. onTimeout posts to a handler that resets the window's view
 * and mode and stops playback again on a new thread.
 */
package app.task;

import android.app.Activity;
import android.os.Handler;

import app.playback.PlaybackWindow;
import app.util.CallerLog;

import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.widget.LoadingManager;

public class VideoWallBackStopPlayTask extends CallbackTask<Void, Void, Integer> {
	private PlaybackWindow playbackWin;
	/**
	 * Used only to show the loading dialog in onPreExecute.
	 */
	private Activity activity;
	public VideoWallBackStopPlayTask(PlaybackWindow playbackWin , Activity activity) {
		this.playbackWin = playbackWin;
		this.activity = activity;
	}

	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	cleanUi();
        };
    };
    
	/**
	 * Only the timeout path hides the surface and sets mode 0. playback is stopped again on a new
	 * thread, so the handler's thread does not wait for the controller.
	 */
	private void cleanUi() {
		LoadingManager.dismiss();
		playbackWin.getPlayWindowView().hideProgressBar();
		playbackWin.getPlayWindowView().hideStatusBar();
		playbackWin.getPlayWindowView().hideLiveSurface();
		playbackWin.setReady(false);
		playbackWin.setWindowMode(0);
		CallerLog.logInfo("*****PlaybackStopPlayTask cleanUI");
		new Thread(new Runnable() {

			@Override
			public void run() {
				playbackWin.getController().stopPlayback();
			}
		}).start();
	
	}
	
	@Override
	public void onTimeout() {
		handler.sendEmptyMessage(1);
	}


    @Override
    protected Integer doInBackground(Void... params) {
        if (isCancelled()) {
            CallerLog.logInfoCaller("VideoWallBackStopPlayTask doInBackground isCancelled ");
            return null;
        }
        playbackWin.getController().stopPlayback();
        // Any exception from the sleep only cuts the pause short; the result is null either way.
        try {
			Thread.sleep(200);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return null;

    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        playbackWin.getPlayWindowView().hideProgressBar();
        playbackWin.setReady(false);
        LoadingManager.dismiss();
    }
    
    /**
     * The surface and window mode are not changed here; only ready, the screen-on state and the
     * dialog are reset.
     */
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        playbackWin.setReady(false);
        CustomApplication.getInstance().cancelKeepScreenOn();
        LoadingManager.dismiss();
		CallerLog.logInfoSimple("VideoWallBackStopPlayTask onPostExecute working --> ");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        playbackWin.getPlayWindowView().hideProgressBar();
        playbackWin.setReady(false);
        LoadingManager.dismiss();
    };
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	LoadingManager.showWithTimeout(activity);
		playbackWin.getPlayWindowView().hideProgressBar();
		playbackWin.setReady(true);
    }
}
