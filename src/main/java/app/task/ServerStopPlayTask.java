/*
 * Stops the stream of one server preview window. onPreExecute shows the progress bar and sets the
 * ignored flag, doInBackground calls stopPlay for the window index, and onPostExecute resets the
 * views, stream type, channel and address and pauses the data. onTimeout does nothing here.
 */
package app.task;

import app.preview.PlayWindow;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.LoadingManager;

public class ServerStopPlayTask extends CallbackTask<Void, Void, Integer> {

    private PlayWindow serverWindow;
    private int mode;

    public ServerStopPlayTask(PlayWindow serverWindow, int mode) {
        this.serverWindow = serverWindow;
        this.mode = mode;
    }

    @Override
    public void onTimeout() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        serverWindow.getView().showProgressBar();
        serverWindow.setIgnored(true);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        serverWindow.getPreviewer().stopPlay(serverWindow.getWindowIndex());
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Mode 1 keeps the current PTZ operate device; any other mode clears it with (null, 0).
        if(mode != 1) {
            AppState.getInstance().getBusiness().setOperateDevice(null, 0);
        }

        LoadingManager.dismiss();
        serverWindow.getView().hideProgressBar();
        serverWindow.getView().hideLiveSurface();
        serverWindow.getView().hideStatusBar();
        serverWindow.setStreamType(0);
        serverWindow.getView().showAddPreviewButton();
        serverWindow.setIgnored(false);
        serverWindow.getPreviewer().setDataPaused(true);
        serverWindow.setChannelNo(0);
        serverWindow.setDeviceAddress("");
    }
}
