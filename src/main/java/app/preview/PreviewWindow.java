/*
 * Tracks the state of one numbered preview tile: its view, device, session, mode, full-screen,
 * recording and talk flags, and a retry counter. It keeps two kinds of position. The grid row and
 * column come from the window's 1-based index through updateGridPosition, while row and column are
 * set directly by callers. The StreamPlayer is created on the first getDecoder call and then
 * reused for this window.
 */
package app.preview;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.widget.PlayWindowView;

public class PreviewWindow {

    /**
     * 1-based, because updateGridPosition subtracts one before dividing.
     */
    private int windowIndex;
    private boolean fullScreen;
    private int mode;
    private boolean recording;
    private boolean voiceTalking;
    private boolean threadWorking;
    private int row;
    private int column;
    private PlayWindowView view;
    private int gridRow;
    private int gridColumn;
    private JNIDevObj device;
    private int sessionId;
    /**
     * Stays null until getDecoder first runs.
     */
    private StreamPlayer decoder = null;
    private int retryCount;

    /**
     * Talk, worker-thread and full-screen flags start false. Mode, recording, retry count and
     * positions keep Java's 0 or false defaults, so isPlaying is false until setMode is given 1 or
     * 2.
     */
    public PreviewWindow(int windowIndex) {
        this.voiceTalking = false;
        this.threadWorking = false;
        this.fullScreen = false;
        this.windowIndex = windowIndex;
    }

    private void setGridRow(int gridRow) {
        this.gridRow = gridRow;
    }

    private void setGridColumn(int gridColumn) {
        this.gridColumn = gridColumn;
    }

    public void setEnabled(boolean enabled) {

    }

    public void setVoiceTalking(boolean voiceTalking) {
        this.voiceTalking = voiceTalking;
    }

    public void setThreadWorking(boolean threadWorking) {
        this.threadWorking = threadWorking;
    }

    public void setView(PlayWindowView view) {
        this.view = view;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVisible(boolean visible) {

    }

    /**
     * Updates the grid position only when windowIndex is at most length; otherwise the previous
     * grid values stay. For length 9, gridLength is 3, so window 5 gives row (5-1)/3 = 1 and
     * column (5-1)%3 = 1. A non-square length such as 6 sets both to 0.
     */
    public void updateGridPosition(int length) {

        if (windowIndex <= length) {
            // Truncating cast; for non-square lengths the result goes unused because row and col
            // stay 0.
            int gridLength = (int)Math.sqrt(length);
            int row = 0;
            int col = 0;
            // only square layouts get a computed grid position
            if (length == 1 || length == 4 || length == 9 || length == 16) {
                row = (windowIndex-1) / gridLength;
                col = (windowIndex-1) % gridLength;
            }
            setGridRow(row);
            setGridColumn(col);
        }
    }

    public JNIDevObj getDevice() {
        return device;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getGridColumn() {
        return gridColumn;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getGridRow() {
        return gridRow;
    }

    /**
     * Creates the player on the first call, so every later call returns the same instance.
     */
    public StreamPlayer getDecoder() {
        if (decoder == null){
            decoder = new StreamPlayer();
        }
        return decoder;
    }

    public int getSessionId() {
        return sessionId;
    }

    public PlayWindowView getView() {
        return view;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public int getMode() {
        return mode;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Only modes 1 and 2 count as playing.
     */
    public boolean isPlaying() {
       return mode == 1 || mode == 2;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isVoiceTalking() {
        return voiceTalking;
    }

    public boolean isThreadWorking() {
        return threadWorking;
    }

    public void setDevice(JNIDevObj device) {
        this.device = device;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
