/*
 * Makes a view visible, sleeps ten times 300 ms on a background thread, about three seconds, then
 * hides the view with GONE.
 */
package app.task;

import android.os.AsyncTask;
import android.view.View;

public class LoadingIndicatorTask extends AsyncTask<Void, Void, Void> {

	private View            view;

	public LoadingIndicatorTask(View view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Cancelling is checked only here; a cancel during the loop still waits it out, and
		// onPostExecute is then skipped, leaving the view visible.
		if (isCancelled()) {
			return null;
		}
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(Void result) {
		view.setVisibility(View.GONE);
	}

	@Override
	protected void onPreExecute() {
		view.setVisibility(View.VISIBLE);
	}
}
