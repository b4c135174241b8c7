/*
 * Starts the local wall's echo stream in a PreviewWindow's decoder and updates the window's views
 * to match. onPreExecute prepares the view and captures the SurfaceHolder on the calling thread.
 * doInBackground stops the window's current play, fetches the wall's echo config and starts play,
 * producing 0 on success, -1 with no config, or an ErrorHelper code. onPostExecute shows the live
 * surface on 0 or restores the add-preview button and reports failure, so setCallback must come
 * before the task finishes. When getWithTimeout reports a timeout, onTimeout posts to uiHandler,
 * which cancels the task and resets the window.
 */
package app.task;

import android.hikvision.padsdk.JNIEchoCfg;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import app.model.WallInfo;
import app.preview.PreviewWindow;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;

public class EchoPlayTask extends CallbackTask<Void, Void, Integer> {

	private int wallIndex;
	private PreviewWindow playWindow;
	private ItemListener<JNIEchoCfg> callback;
	private JNIEchoCfg echoCfg;
	private int result;
	/**
	 * Read from the view in onPreExecute and used by the background start call.
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * Only the first two arguments are kept; the document value becomes wallIndex, which
	 * onPostExecute writes to the window's row when a start fails.
	 */
	public EchoPlayTask(int document, PreviewWindow window, int reachedIndicator, boolean repeatable) {
		this.wallIndex = document;
		this.playWindow = window;
	}

	/**
	 * Bound to the constructing thread's Looper, so onTimeout from the waiting thread runs cleanUi
	 * there. Any message triggers it, and cancels the task so that a start ending later goes to
	 * onCancelled, not onPostExecute.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The argument false does not interrupt doInBackground, so a startPlay already under
			// way keeps running.
			cancel(false);
			cleanUi();
		}
	};

	private void cleanUi() {
		Log.d("EchoPlayTask", "*****StartPlayTask cleanUI");
		// Stopping and pausing the decoder happen on a separate thread, while the view reset below
		// happens at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("EchoPlayTask", "*****StartPlayTask cleanUI after to stop play");
				playWindow.getDecoder().stopPlay(playWindow.getWindowIndex());
				playWindow.getDecoder().setPaused(true);
			}
		}).start();

		LoadingManager.dismiss();
		playWindow.getView().hideProgressBar();
		playWindow.getView().hideStatusBar();
		playWindow.getView().hideLiveSurface();
		playWindow.getView().showAddPreviewButton();
		playWindow.setThreadWorking(false);
		playWindow.setMode(0);
	}

	@Override
	public void onTimeout() {
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (isCancelled()) {
			Log.e("EchoPlayTask", "thread is canceld");
			return null;
		}
		// Clears whatever already plays in this window index, then waits 100 ms; an interrupt is
		// only logged and the start goes ahead.
		playWindow.getDecoder().stopPlay(playWindow.getWindowIndex());
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			WallInfo wall = AppState.getInstance().getLocalWall();
			Log.v("EchoPlayTask", " --> wall:" + wall.toString());
			// iW goes into the place where PreviewCycleTask passes the channel number; a wallId of
			// 0x1000003 gives 3.
			int iW = wall.wallId - 0x1000000;
			echoCfg = AppState.getInstance().getBusiness().getWallEchoCfg(wall.wallId);
			Log.v("EchoPlayTask", " --> echoCfg:" + echoCfg);

			// Without an echo config startPlay is not called and the result is -1.
			if (echoCfg != null) {
				result = playWindow.getDecoder().startPlay(playWindow.getWindowIndex(), echoCfg.devobj, 0, iW,
						0, surfaceHolder, false);
			} else {
				result = -1;
			}
			return result;

		} catch (Exception wex) {
			// Any exception while fetching or starting is turned into a code by ErrorHelper and
			// returned like a start result.
			result = ErrorHelper.getErrCode(wex);
			return result;
		}
	}

	@Override
	protected void onCancelled(Integer result) {
		super.onCancelled(result);
		LoadingManager.dismiss();
		playWindow.getView().hideProgressBar();
		playWindow.setThreadWorking(false);
		// A start that succeeded after its timeout stops the stream that cleanUi missed.
		if (result != null && result == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					playWindow.getDecoder().stopPlay(playWindow.getWindowIndex());
				}
			}).start();
		}
	}

	/**
	 * The field and the parameter carry the same value, so the log shows what is handled below.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		Log.v("EchoPlayTask", "result --> " + this.result);
		LoadingManager.dismiss();
		playWindow.getView().hideProgressBar();
		playWindow.setVisible(false);
		// A null result comes only from a task cancelled before it started.
		if (result == null) {
			return;
		}
		if (result != 0) {
			callback.onFailure(result);
			playWindow.setMode(0);
			playWindow.getView().hideStatusBar();
			playWindow.getView().hideLiveSurface();
			playWindow.getView().showAddPreviewButton();
			// On failure the window's row is set to the wall index passed to the constructor.
			playWindow.setRow(wallIndex);
		} else {
			callback.onResult(echoCfg);
			playWindow.getView().showStatusBar();
			playWindow.getView().hideAddPreviewButton();
			playWindow.getView().showLiveSurface();
			playWindow.setMode(1);
			// Keeps the screen on only after a successful start.
			CustomApplication.getInstance().keepScreenOn();
		}
		playWindow.setThreadWorking(false);
	}

	public void setCallback(ItemListener<JNIEchoCfg> callback) {
		this.callback = callback;
	}

	/**
	 * The Integer overload above also reaches this method through super.onCancelled(result), so
	 * the same cleanup runs twice.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		LoadingManager.dismiss();
		playWindow.getView().hideProgressBar();
		playWindow.setThreadWorking(false);
	}

	@Override
	protected void onPreExecute() {
		playWindow.getView().hideAddPreviewButton();
		playWindow.getView().hideCycleIcon();
		playWindow.getView().showProgressBar();
		surfaceHolder = playWindow.getView().liveSurface.getHolder();
		// Marks the window busy until a completion callback clears the flag; unpausing undoes the
		// setPaused(true) done by cleanUi.
		playWindow.setThreadWorking(true);
		playWindow.getDecoder().setPaused(false);
	}
}
