/*
 * Runs a live preview for one sub-window. startLivePlayer asks the business layer to start the
 * preview and hands it previewCallback. A stream header opens a decode port on the shared Player
 * bound to the surface, later data packets are fed into that port, and errors are posted as event
 * 6. stopPlay stops the preview and frees the port. captureBitmap and getDecodeInfo read from the
 * open port and depend on startLivePlayer having set player and business. playPort, streamOpened,
 * encType and dataPaused are shared between the callback and these methods.
 */
package app.preview;

import android.hikvision.padsdk.JNIBusiness;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIPreviewCallBack;
import android.hikvision.padsdk.JNIStorageCfg;
import android.os.Message;
import android.view.SurfaceHolder;

import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EventDispatcher;
import com.hikvision.keyboards.app.AppState;

import org.MediaPlayer.PlayM4.Player;

public class PreviewPlayer {
    /**
     * Static, so every PreviewPlayer uses the one instance set in startLivePlayer; calls made
     * before any start find it null.
     */
    private static Player player;
    /**
     * -1 means no decode port is held. closePlayer and the failure paths after a port is obtained
     * reset it to -1.
     */
    private int playPort = -1;
    private SurfaceHolder surfaceHolder;
    /**
     * Sub-window index given to startPreview and stopPreview; the data callback also uses it to
     * stop the preview when no port is open.
     */
    private int subWindow;
    /**
     * Empty until a header opens the stream, then filled from the header bytes and reported by
     * getDecodeInfo.
     */
    private String encType = "";
    /**
     * When true, data packets are dropped before decoding, while headers and errors are still
     * handled.
     */
    private boolean dataPaused = false;
    /**
     * Becomes true only after a header opened the player; startLivePlayer clears it first so it
     * reflects the current start.
     */
    private boolean streamOpened = false;
    private JNIBusiness business;
    private JNIPreviewCallBack previewCallback = new JNIPreviewCallBack() {
        @Override
        public void fPreviewCallBack(int subWindow, int dataType, byte[] data, int dataLen) {
            // 1: stream header, 2: stream data, 5: preview error
            if (JNIPreviewCallBack.JNI_STREAM_TYPE_HEADER == dataType) {
                CallerLog.logInfoSimple("JNIPreviewCallBack receiver header! ");
                // An open port is closed before reopening because openPlayer refuses to open while
                // a port is still held.
                if (playPort != -1) {
                    closePlayer();
                }
                if (!openPlayer(data, dataLen)) {
                    CallerLog.logInfoCaller("JNIPreviewCallBack is fail");
                    streamOpened = false;
                } else {
                    streamOpened = true;
                    encType = AppUtil.getVideoEncodeType(data);
                }
            } else if (JNIPreviewCallBack.JNI_STREAM_TYPE_DATA == dataType) {
                if (!dataPaused) {
                    // Data with no port means the header failed to open or the port was already
                    // closed, so the preview for this window is stopped instead of decoding.
                    if (playPort == -1) {
                        stopPlay(PreviewPlayer.this.subWindow);
                    } else {
                        player.inputData(playPort, data, dataLen);
                    }
                }
            } else if (JNIPreviewCallBack.JNI_STREAM_TYPE_ERROR == dataType) {
                CallerLog.logInfoDetailed("mJniPreviewCallback preview error occur  win no--> " + subWindow);
                // The error goes out as message what 0 with the sub-window in arg1, under event id
                // 6.
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = subWindow;
                EventDispatcher.getInstance().send(6, msg);
            }
        }
    };

    /**
     * Teardown runs in this order: stop, switch hard decoding off for decoder type 1, close the
     * stream, free the port and mark it -1. It does nothing when no port is held.
     */
    private void closePlayer() {
        if (playPort != -1) {
            player.stop(playPort);
            if (player.getDecoderType(playPort) == 1 && !player.setHardDecode(playPort, 0)) {
                CallerLog.logInfoSimple("closePlayer setHardDecode fail ");
            }
            player.closeStream(playPort);
            player.freePort(playPort);
            playPort = -1;
        }
    }

    /**
     * Gets a port, sets stream mode 0, opens the stream with the header and a 4*1024*1024 =
     * 4194304 byte buffer, then plays onto surfaceHolder. Each failure after a valid port was
     * obtained frees that port and resets playPort to -1.
     */
    private boolean openPlayer(byte[] data, int dataLen) {
        // Returns false without opening when a port is already held.
        if (playPort != -1) {
            player.freePort(playPort);
            return false;
        }
        playPort = player.getPort();
        CallerLog.logInfoSimple("openPlayer mPlayPort --> " + playPort);
        // A negative port means none could be obtained, so there is nothing to free.
        if (playPort < 0) {
            return false;
        }
        if (!player.setStreamOpenMode(playPort, 0)) {
            CallerLog.logInfoCaller("setStreamOpenMode getLastError --> " + player.getLastError(playPort));
            player.freePort(playPort);
            playPort = -1;
            return false;
        }
        if (!player.openStream(playPort, data, dataLen, 4 * 1024 * 1024)) {
            CallerLog.logInfoCaller("openStream getLastError --> " + player.getLastError(playPort));
            player.freePort(playPort);
            playPort = -1;
            return false;
        }
        player.skipErrorData(playPort, 0);
        // If hard decoding can't be enabled this is only logged, and playback goes on.
        if (!player.setHardDecode(playPort, 1)) {
            CallerLog.logInfoCaller("setHardDecode getLastError --> " + player.getLastError(playPort));
        } else {
            CallerLog.logInfoCaller("setHardDecode success ");
        }
        if (!player.play(playPort, surfaceHolder)) {
            player.closeStream(playPort);
            player.freePort(playPort);
            playPort = -1;
            CallerLog.logInfoSimple("play fail ! mPlayPort --> " + playPort);
            return false;
        }
        return true;
    }

    /**
     * Returns -1 for a null window, no open port or any capture failure. The 8081 code from
     * fillStorageConfig is passed through, and otherwise the result of savePlaybackPicture is
     * returned.
     */
    public int captureBitmap(PlayWindow win) {
        if (win == null) {
            CallerLog.logInfoCaller("getBmp window is null ");
            return -1;
        }
        if (playPort < 0) {
            CallerLog.logInfoCaller("getBmp mPlayPort < 0");
            return -1;
        }
        int decType = 0;
        if (player != null) {
            decType = player.getDecoderType(playPort);
            CallerLog.logInfoSimple("getBmp decoderType --> " + decType);
        }
        int result;
        // For decoder types 1 and 2, getBmpEx is first called with a null buffer to learn the
        // image size, and a size under 100 bytes is rejected. The buffer is then allocated and the
        // call repeated.
        if (decType == 1 || decType == 2) {
            Player.MPInteger widthInt = new Player.MPInteger();
            if (!player.getBmpEx(playPort, null, 0, widthInt)) {
                CallerLog.logInfoSimple("first getBMP decoderType--> " + decType + ",first getBMP error ret --> " + player.getLastError(playPort));
                return -1;
            }
            CallerLog.logInfoSimple("first getBMP size --> " + widthInt.value);
            if (widthInt.value < 100) {
                CallerLog.logInfoSimple("getBmp mpInteger value < 100 ");
                return -1;
            }
            byte[] bmpBytes = new byte[widthInt.value];
            if (!player.getBmpEx(playPort, bmpBytes, bmpBytes.length, widthInt)) {
                CallerLog.logInfoSimple("second getBMP error ret--> " + player.getLastError(playPort));
                return -1;
            }
            JNIStorageCfg storageCfg = new JNIStorageCfg();
            int flag = AppUtil.fillStorageConfig(storageCfg);
            CallerLog.logInfoLocated("getBmp flag --> " + flag);
            // 8081 reaches the caller unchanged; any other nonzero flag becomes -1 before anything
            // is saved.
            if (flag != 0) {
                if (flag == 8081) {
                    return 8081;
                }
                CallerLog.logInfoCaller("flag --> " + flag);
                return -1;
            }
            // The filled storage config is pushed to the business layer before saving, so the
            // picture goes where that config says.
            AppState.getInstance().getBusiness().setStorageCfg(storageCfg);
            result = business.savePlaybackPicture(bmpBytes, bmpBytes.length, null);
            CallerLog.logInfoSimple("hard upload img return ret --> " + result);
        } else {
            // Other decoder types size the buffer from the picture: 4 bytes per pixel plus 100, so
            // 1920x1080 gives 4*1920*1080+100 = 8294500 bytes.
            Player.MPInteger widthInt = new Player.MPInteger();
            Player.MPInteger heightInt = new Player.MPInteger();
            if (player != null && !player.getPictureSize(playPort, widthInt, heightInt)) {
                CallerLog.logInfoSimple("soft decoderType--> " + decType + ",soft getPictureSize error ret --> " + player.getLastError(playPort));
                return -1;
            }
            Player.MPInteger sizeInt = new Player.MPInteger();
            byte[] bmp = new byte[4 * widthInt.value * heightInt.value + 100];
            if (player != null && !player.getBmpEx(playPort, bmp, bmp.length, sizeInt)) {
                CallerLog.logInfoCaller("soft getBMP error ret--> " + player.getLastError(playPort));
                return -1;
            }
            CallerLog.logInfoSimple("soft bmp size --> " + sizeInt.value);
            JNIStorageCfg storageCfg = new JNIStorageCfg();
            int flag = AppUtil.fillStorageConfig(storageCfg);
            if (flag != 0) {
                if (flag == 8081) {
                    return 8081;
                }
                return -1;
            }
            AppState.getInstance().getBusiness().setStorageCfg(storageCfg);
            result = business.savePlaybackPicture(bmp, bmp.length, null);
            CallerLog.logInfoSimple("soft upload img return ret --> " + result);
        }
        return result;
    }

    /**
     * Reads the frame rate and picture size of the current port, so it needs player set by
     * startLivePlayer and a port open for meaningful values.
     */
    public DecodeInfo getDecodeInfo() {
        DecodeInfo decInfo = new DecodeInfo();
        if (business == null) {
            business = AppState.getInstance().getBusiness();
        }
        int frameRate = player.getCurrentFrameRate(playPort);
        Player.MPInteger widthInt = new Player.MPInteger();
        Player.MPInteger heightInt = new Player.MPInteger();
        player.getPictureSize(playPort, widthInt, heightInt);
        int width = widthInt.value;
        int height = heightInt.value;
        // 1088 and 1072 are shown as 1080
        if (width == 1088 || width == 1072) {
            width = 1080;
        }
        if (height == 1088 || height == 1072) {
            height = 1080;
        }
        String resolution = width + " x " + height;
        decInfo.frameRate = frameRate;
        decInfo.resolution = resolution;
        decInfo.encodeType = encType;
        CallerLog.logInfoSimple("getDecodeInfo resolution --> " + resolution);
        CallerLog.logInfoSimple("getDecodeInfo frameRate --> " + frameRate);
        CallerLog.logInfoSimple("getDecodeInfo mEncType --> " + encType);
        return decInfo;
    }

    public void setDataPaused(boolean pause) {
        dataPaused = pause;
    }

    /**
     * devType 1 starts with a new empty JNIDevObj and devType 2 with the given device; any other
     * type leaves result at -1 and ends in stopPlay. Returns 0 on success, the business error code
     * when startPreview fails, or -1 for an invalid surface or an opened stream without a port.
     */
    public int startLivePlayer(int subWin, int devType, JNIDevObj checkRtspDevInfo, int streamType, int bctType, SurfaceHolder surfaceHolder) {
        streamOpened = false;
        this.surfaceHolder = surfaceHolder;
        player = Player.getInstance();
        business = AppState.getInstance().getBusiness();
        subWindow = subWin;
        CallerLog.logInfoSimple("startLivePlayer mSubWin --> " + subWindow);
        int result = -1;
        switch (devType) {
            case 1:
                result = AppState.getInstance().getBusiness().startPreview(subWindow, new JNIDevObj(), streamType, bctType, previewCallback, null);
                break;
            case 2:
                result = AppState.getInstance().getBusiness().startPreview(subWindow, checkRtspDevInfo, streamType, bctType, previewCallback, null);
                break;
        }
        CallerLog.logInfoSimple("startLivePlayer ret --> " + result);
        if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
            CallerLog.logInfoDetailed("startLivePlayer isValid --> " + surfaceHolder.getSurface().isValid());
        }
        // Any nonzero start result stops the preview so the sub-window is not left half started.
        if (result != 0) {
            stopPlay(subWindow);
            return result;
        }
        // A surface that exists but is no longer valid can't be drawn on, so the preview is
        // stopped.
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && !surfaceHolder.getSurface().isValid()) {
            CallerLog.logInfoSimple("startLivePlayer isValid is false");
            stopPlay(subWindow);
            return -1;
        }
        // A header reported as opened while no port is held means the port was lost after opening,
        // which counts as failure.
        if (streamOpened && playPort == -1) {
            CallerLog.logInfoCaller("startLivePlayer mPlayPort is -1 ");
            stopPlay(subWindow);
            return -1;
        }
        return 0;
    }

    /**
     * stopPreview is always called, fetching business first when needed, because this can run from
     * the callback or from a failed start. The surface reference is dropped and the port closed
     * only when a port is held.
     */
    public void stopPlay(int subWin) {
        CallerLog.logInfoSimple("stopPlay subWin --> " + subWin);
        if (business == null) {
            business = AppState.getInstance().getBusiness();
        }
        int result = business.stopPreview(subWin);
        CallerLog.logInfoSimple("stopPlay result --> " + result);
        if (playPort != -1) {
            if (surfaceHolder != null) {
                surfaceHolder = null;
            }
            closePlayer();
        }
    }
}
