/*
 * Stops the live stream in a preview window in the background and resets the window UI.
 * onPreExecute shows the progress bar on the external window when one is given, otherwise on the
 * live window. doInBackground stops that window's decoder. onPostExecute dispatches event 7 with
 * what 1, resets the external window if there is one, and always resets the live window. onTimeout
 * posts to a handler that does the reset at once and stops the decoder on a new thread.
 */
package app.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.preview.PreviewWindow;
import app.util.CallerLog;
import app.util.EventDispatcher;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.LoadingManager;

public class StopPlayTask extends CallbackTask<Void,Void,Integer>{

	/**
	 * Always reset in onPostExecute, even when the stop was aimed at externalWin.
	 */
	private PreviewWindow liveWin;
	/**
	 * May be null; when set, it is the window whose decoder doInBackground stops.
	 */
	private PreviewWindow externalWin;

	public StopPlayTask(PreviewWindow win, PreviewWindow externalWin) {
		this.liveWin = win;
		this.externalWin = externalWin;
	}

	/**
	 * Bound to the creating thread's looper. Unlike the start task's handler, it does not cancel
	 * the task, so onPostExecute can still run after this cleanup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cleanUpAfterStop();
		}
	};
	
	/**
	 * Resets the UI on the handler's thread, then clears the operating device and stops and pauses
	 * the decoder on a new thread. This is the only path that calls setOperateDevice.
	 */
	private void cleanUpAfterStop() {
		LoadingManager.dismiss();
		if(externalWin != null) {
			externalWin.getView().hideProgressBar();
			externalWin.getView().hideStatusBar();
			externalWin.getView().hideLiveSurface();
			externalWin.getView().showAddPreviewButton();
			externalWin.setThreadWorking(false);
			externalWin.setMode(0);
			Log.d("[APP]StopPlayTask" , "*****StopPlayTask cleanUI");
			new Thread(new Runnable() {

				@Override
				public void run() {
					AppState.getInstance().getBusiness().setOperateDevice(null, 0);
					externalWin.getDecoder().stopPlay(externalWin.getWindowIndex());
					externalWin.getDecoder().setPaused(true);
				}
			}).start();
		} else {
			liveWin.getView().hideProgressBar();
			liveWin.getView().hideStatusBar();
			liveWin.getView().hideLiveSurface();
			liveWin.getView().showAddPreviewButton();
			liveWin.setThreadWorking(false);
			liveWin.setMode(0);
			Log.d("[APP]StopPlayTask" , "*****StopPlayTask cleanUI");
			new Thread(new Runnable() {

				@Override
				public void run() {
					AppState.getInstance().getBusiness().setOperateDevice(null, 0);
					liveWin.getDecoder().stopPlay(liveWin.getWindowIndex());
					liveWin.getDecoder().setPaused(true);
				}
			}).start();
		}
		
		
	}

	@Override
	public void onTimeout() {
		handler.sendEmptyMessage(1);
	}
	
	
    @Override
    protected void onPreExecute() {
    	if(externalWin != null) {
    		externalWin.getView().showProgressBar();
    		externalWin.setThreadWorking(true);
    	} else {
    		liveWin.getView().showProgressBar();
    		liveWin.setThreadWorking(true);
    	}
    }
	
	/**
	 * Always returns null; the decoder's stop result is not kept.
	 */
	@Override
	protected Integer doInBackground(Void... params) {

        if (isCancelled()) {
            Log.e("[APP]StopPlayTask", "thread is canceld");
            return null;
        }
        
        if(externalWin != null) {
        	externalWin.getDecoder().stopPlay(externalWin.getWindowIndex());
        	CallerLog.logInfoSimple("doInBackground mExternalLiveWin --> ");
        } else {
        	CallerLog.logInfoSimple("doInBackground mLiveWin --> ");
        	liveWin.getDecoder().stopPlay(liveWin.getWindowIndex());
        }
		return null;
	}

	/**
	 * result is ignored. The event is sent before any window is reset.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		LoadingManager.dismiss();
		Message msg = new Message();
		msg.what = 1;
		EventDispatcher.getInstance().send(
				7, msg);
		if(externalWin != null) {
			externalWin.getView().hideProgressBar();
			externalWin.getView().hideLiveSurface();
			externalWin.getView().hideStatusBar();
			externalWin.setMode(0);
			externalWin.getView().showAddPreviewButton();
			externalWin.setThreadWorking(false);
			externalWin.getDecoder().setPaused(true);
			// Row 0 marks the window as holding no channel.
			externalWin.setRow(0); //清除row
		}
		
			// Runs whether or not externalWin is set, so stopping the external stream also clears
			// the live window and pauses its decoder.
			liveWin.getView().hideProgressBar();
			liveWin.getView().hideLiveSurface();
			liveWin.getView().hideStatusBar();
			liveWin.setMode(0);
			liveWin.getView().showAddPreviewButton();
			liveWin.setThreadWorking(false);
			liveWin.getDecoder().setPaused(true);
			liveWin.setRow(0); //清除row
		
	}
	
    /**
     * Only the progress bar and threadWorking are reset; the decoder is left as it is.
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
	}

}
