/*
 * Turns a device preview stream into on-screen video through a player library port. startPlay
 * records the surface and device, fetches the shared Player and asks the business layer to start a
 * preview that reports to previewCallback. Each header packet closes any held port and opens a new
 * one via openPlayer; other packets go to that port unless paused. stopPlay stops the preview and
 * releases the port through closePlayer. playPort is -1 when no port is held, and the static
 * Player is shared by all instances.
 */
package app.preview;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIPreviewCallBack;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import app.util.AppUtil;
import app.util.CallerLog;

import com.hikvision.keyboards.app.AppState;

import org.MediaPlayer.PlayM4.Player;

public class StreamPlayer  {
    /**
     * The -1 sentinel means no port is held; the open, close and feed paths all check or reset it.
     */
    private int playPort = -1;
    /**
     * Assigned in startPlay, so calls into it need some instance to have run startPlay first.
     */
    private static Player player;
    private JNIDevObj device;
    private SurfaceHolder surfaceHolder;
    private String encodeType = "";
    /**
     * Set by the callback on each header to whether openPlayer succeeded; startPlay clears it
     * before starting the preview and reads it afterwards.
     */
    private boolean playerOpened = false;
    /**
     * While true, non-header data is dropped instead of buffered, so nothing is queued for when
     * the pause ends.
     */
    private boolean paused = false;
    private JNIPreviewCallBack previewCallback = new JNIPreviewCallBack() {
        @Override
        public void fPreviewCallBack(int phUserID, int dataType, byte[] data, int dataSize) {
            //stream header
            if (JNIPreviewCallBack.JNI_STREAM_TYPE_HEADER == dataType) {
                CallerLog.logVerboseIfEnabled("receive header!");
                // A header starts a new stream, so any held port is closed first; openPlayer
                // declines to open while a port is held.
                if (playPort != -1) {
                    Log.d("[APP]StreamPlayer", "closePlayer! for mPlayPort = " + playPort);
                    closePlayer();
                }
                if (openPlayer(data, dataSize)) {
                    playerOpened = true;
                    // Taken from the header bytes and later reported by getDecodeInfo.
                    encodeType = AppUtil.getVideoEncodeType(data);
                } else {
                    Log.e("[APP]StreamPlayer", "openPlayer fail!");
                    playerOpened = false;
                }
            } else {
                // Data that arrives before a successful header, or after closePlayer, is ignored
                // because playPort is -1.
                if (!paused) {
                    if (playPort != -1) {
                        player.inputData(playPort, data, dataSize);
                    }
                }
            }
        }
    };

    /**
     * Returns true only when a port was obtained, opened with the header and started rendering to
     * surfaceHolder. The order is: get a port, set open mode 0, set a key from the device's
     * validateCode if it is non-empty, open the stream, request hardware decoding, then play. If a
     * port is already held, it frees that port and returns false.
     */
    private boolean openPlayer(byte[] data, int dataSize) {
        boolean result = false;

        Log.d("[APP]StreamPlayer", "******** openPlayer ing ********  ");
        if (playPort != -1) {

            Log.e("[APP]StreamPlayer", "******** openPlayer mPlayPort != -1 to free port ");
            player.freePort(playPort);
            return result;
        }
        playPort = player.getPort();
        Log.d("[APP]StreamPlayer", "******** openPlayer ing ********  mPlayPort = " + playPort);
        if (playPort >= 0) {
            if (player.setStreamOpenMode(playPort, 0)) {
                if (device != null) {
                    String code = device.validateCode;
                    if (!TextUtils.isEmpty(code)) {
                        byte[] bCode = code.getBytes();
                        // The key size is passed in bits: a 6-byte code gives 48.
                        int keySize = bCode.length * 8;
                        boolean keySet = player.setSecretKey(playPort, 1, bCode, keySize);
                        CallerLog.logInfoLocated("setSecretKey b --> " + keySet);
                    }
                }
                // The header opens the stream with a 4 MiB (4194304-byte) buffer size.
                if (player.openStream(playPort, data, dataSize, 4 * 1024 * 1024)) {
                    player.skipErrorData(playPort, 0);
                    // A failed hardware-decode request is only logged and does not stop the open.
                    if (!player.setHardDecode(playPort, 1)) {
                        Log.e("[APP]StreamPlayer", "playSDK setHardDecode fail! err = "
                                +player.getLastError(playPort));
                    }
                    // If play fails, the stream is closed before the port is freed, and playPort
                    // goes back to -1.
                    if (player.play(playPort, surfaceHolder)) {
                        result = true;
                    } else {
                        player.closeStream(playPort);
                        player.freePort(playPort);
                        playPort = -1;
                        Log.e("[APP]StreamPlayer", " ******** play falied!!");
                    }
                } else {
                    player.freePort(playPort);
                    playPort = -1;
                }
            } else {
                Log.e("[APP]StreamPlayer", "******** openPlayer setStreamOpenMode");
            }
        } else {
            Log.e("[APP]StreamPlayer", "******** openPlayer mPlaySDK.getPort() = " + playPort);
        }
        return result;
    }

    /**
     * Tears down in this order: stop, turn off hardware decoding when getDecoderType reports 1,
     * closeStream, freePort, then set playPort to -1. Does nothing when no port is held.
     */
    public void closePlayer() {
        Log.d("PlayerSDK", "closeplayer--mPlayPort==" + playPort);
        if (playPort != -1) {
            // stop, closeStream and freePort run while the log strings are built, so removing
            // these Log lines would also skip the teardown calls.
            Log.d("PlayerSDK", "closeplayer--Player--stop==" + player.stop(playPort) + "--mPlayPort==" + playPort);
            if (1 == player.getDecoderType(playPort)) {
                Log.d("PlayerSDK", "getDecoderType(mPlayPort) == 1");
                if (!player.setHardDecode(playPort, 0)) {
                    Log.e("PlayerSDK", "playSDK setHardDecode  fail!");
                }
            }
            Log.d("PlayerSDK", "closeplayer--Player--closeStream==" + player.closeStream(playPort) + "--mPlayPort==" + playPort);
            Log.d("PlayerSDK", "closeplayer--Player--freePort==" + player.freePort(playPort) + "--mPlayPort==" + playPort);
            playPort = -1;
        }
    }


    /**
     * Reads the current frame rate and picture size from the port and maps a width or height of
     * 1088 or 1072 to 1080, so 1920 x 1088 becomes "1920 x 1080". Returns null when no device is
     * set.
     */
    public DecodeInfo getDecodeInfo() {
        DecodeInfo info = new DecodeInfo();

        int frameRate = player.getCurrentFrameRate(playPort);
        Player.MPInteger pWidth = new Player.MPInteger();
        Player.MPInteger pHeight = new Player.MPInteger();
        player.getPictureSize(playPort, pWidth, pHeight);

        int width = pWidth.value;
        int height = pHeight.value;

        if (width == 1088 || width == 1072) {
            width = 1080;
        }

        if (height == 1088 || height == 1072) {
            height = 1080;
        }

        String decodeSize = width + " x " + height;

        if (device != null) {
            info.ipAddress = device.device;
            info.port = device.port;
            info.frameRate = frameRate;
            info.resolution = decodeSize;
            info.encodeType = encodeType;

            Log.d("[APP]StreamPlayer", " getDecodeInfo resolution = " + decodeSize);
            Log.d("[APP]StreamPlayer", " getDecodeInfo ipAddr = " + info.ipAddress);
            Log.d("[APP]StreamPlayer", " getDecodeInfo port = " + info.port);
            Log.d("[APP]StreamPlayer", " getDecodeInfo frameRate = " + frameRate);
            Log.d("[APP]StreamPlayer", " getDecodeInfo encodeType = " + encodeType);
        } else {
            info = null;
        }

        return info;
    }

    /**
     * Starts the preview of the device in the given sub-window.
     *
     * @param modeIn  : 2 does not start a preview
     * @param device  : device info
     * @param holder  : surfaceholder
     * @return 0 on success, otherwise an error code
     */
    public int startPlay(int subWin, JNIDevObj device, int modeIn, int channel, int level, SurfaceHolder holder, boolean mute) {
        // ret starts at -1. With modeIn 2, no preview starts, so stopPlay still runs and -1 is
        // returned.
        int ret = -1;
        // Cleared before the preview starts, so the final check only reflects headers received
        // during this call.
        playerOpened = false;
        this.surfaceHolder = holder;
        // The shared player is fetched before startPreview can deliver callbacks that use it.
        player = Player.getInstance();
        this.device = device;
        if (2 != modeIn) {
            ret = AppState.getInstance().getBusiness().startPreview(subWin, device,
                    channel, level, previewCallback, null);
        }
        Log.d("[APP]StreamPlayer", "start play ret = " + ret);
        // Any nonzero result, including -1 for mode 2, stops the sub-window and is returned
        // unchanged.
        if (ret != 0) {
            stopPlay(subWin);
            return ret;
        }
        // A null surface passes this check; only a surface that exists but is invalid fails,
        // returning -2 after stopping.
        if (null != holder.getSurface()) {
            if (!holder.getSurface().isValid()) {
                Log.e("[APP]StreamPlayer", " ******** getSurface().isValid() = false");
                stopPlay(subWin);
                ret = -2;
                return ret;
            }
        }
        // A header reported success but no port is held, so the preview is stopped and -1
        // returned.
        if (playerOpened && playPort == -1) {
            Log.e("[APP]StreamPlayer", " startPlay ******** mPlayPort == -1");
            stopPlay(subWin);
            ret = -1;
            return ret;
        }
        return ret;
    }

    /**
     * Always asks the business layer to stop the sub-window, even if nothing started, and only
     * logs its result. Then it closes any held port and drops the surface reference.
     */
    public void stopPlay(int subWin) {
        Log.d("[APP]StreamPlayer", "***** to stopPreview subWin = " + subWin);
        int ret = AppState.getInstance().getBusiness().stopPreview(subWin);
        Log.d("[APP]StreamPlayer", "***** stopPreview ret = " + ret);
        if (playPort != -1) {
            closePlayer();
        }
        surfaceHolder = null;
    }

    /**
     * Only non-header data is skipped while paused; headers still reopen the player.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
