/*
 * Polls a player's source buffer for one source index without pausing until it reports 0 remaining
 * or the task is cancelled. Normal completion sends a message with what set to 8 through
 * EventDispatcher using the id 7; cancellation only logs and sends nothing.
 */
package app.task;

import android.os.AsyncTask;
import android.os.Message;

import app.util.CallerLog;
import app.util.EventDispatcher;

import org.MediaPlayer.PlayM4.Player;

public class PlaybackBufferTask extends AsyncTask<Void, Void, Void> {

	private int		sourceIndex;
	private Player	player;
	private int		remain	= 0;

	public PlaybackBufferTask(Player playerIn, int sourceIndexIn) {
		player = playerIn;
		sourceIndex = sourceIndexIn;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (true) {
			if (isCancelled()) {
				CallerLog.logInfoSimple("PlaybackSourceBufferTask is cancelled ");
				break;
			}

			remain = player.getSourceBufferRemain(sourceIndex);

			// Only exactly zero ends the loop; any other value, negative included, keeps polling.
			if (remain == 0) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		Message msg = new Message();
		msg.what = 8;
		EventDispatcher.getInstance().send(7, msg);
	}

	protected void onCancelled() {
		super.onCancelled();
		CallerLog.logInfoSimple("PlaybackSourceBufferTask onCancelled ");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
