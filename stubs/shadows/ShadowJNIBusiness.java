/*
 * The shared state sits in static fields guarded by the class lock, which the shadowed methods and
 * the public helpers take. reset stops running streams before it clears the maps. Each stream is a
 * daemon thread that checks its stopped flag after every sleep, so a stop takes effect within one
 * packet interval. Channel counts, names, versions and the wall layout are fixed by this stub
 * rather than read from any device.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hikvision.padsdk.JNIChanInfo;
import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIEchoCfg;
import android.hikvision.padsdk.JNIExceptCallBack;
import android.hikvision.padsdk.JNIGridInfo;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIPreviewCallBack;
import android.hikvision.padsdk.JNISadpDevice;
import android.hikvision.padsdk.JNISadpNetCallBack;
import android.hikvision.padsdk.JNISadpPwdCallBack;
import android.hikvision.padsdk.JNISecInfo;
import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIVoiceBuffer;
import android.hikvision.padsdk.JNIVoiceCallBack;
import android.hikvision.padsdk.JNIWallCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallScene;
import android.hikvision.padsdk.JNIWallTvms;
import android.hikvision.padsdk.JNIWebCallBack;
import android.hikvision.padsdk.JNIWinInfo;
import android.hikvision.padsdk.JNIWinPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the keyboard's device SDK behind android.hikvision.padsdk.JNIBusiness
 * (libbusiness_jni and libSystemTransform, which can't be had here). It keeps in memory what the
 * app sets — devices and their channels, walls, output bindings, wall windows and what plays in
 * them, scenes, platform and OEM logins, storage, joystick, password, network, logs — and answers
 * the getters from that state. Codes follow the app's reading: 0 is success, other ints are the
 * error codes ErrorHelper knows; methods returning arrays or strings throw an Exception whose
 * message is the code. Streams (preview, playback) are made here: a header, then packets whose
 * first 8 bytes are the stream time in milliseconds, then an end. Nothing is decoded.
 * The state is one for the process, like the native library's.
 */
@Implements(className = "android.hikvision.padsdk.JNIBusiness", isInAndroidSdk = false)
public class ShadowJNIBusiness {
    static final int OK = 0;
    static final int ERR_CONNECT = 1;
    static final int ERR_PASSWORD = 2;
    static final int ERR_NOT_SUPPORT = 3;
    static final int ERR_DATA = 4;
    static final int ERR_WIN_RANGE = 5;
    static final int ERR_WIN = 7;
    static final int ERR_OUTPUT = 8;
    static final int ERR_OPERATION = 13;
    static final int ERR_NO_RECORD = 14;
    static final int ERR_CAMERA = 25;
    static final int ERR_VERIFY = 28;
    static final int ERR_USER = 33;
    /**
     * These sizes are fixed in this stub: every device reports INPUT_CHANS inputs and OUTPUT_CHANS
     * outputs whatever it is, and a wall cell spans CELL window units each way.
     */
    static final int INPUT_CHANS = 4;
    static final int OUTPUT_CHANS = 4;
    static final int SCENES = 4;
    static final int CELL = 1920;
    static final int PACKET_MS = 40;

    /**
     * A device on the keyboard: what addDevice was given, its channel names and when it came. Every
     * device answers as a DVR with INPUT_CHANS cameras and OUTPUT_CHANS outputs that walls can use.
     */
    static class Dev {
        JNIDevObj obj;
        String name;
        long addedAt;
        final String[] inputNames = new String[INPUT_CHANS];
        final String[] outputNames = new String[OUTPUT_CHANS];
        /** Output number to "wallId/row/col" of the device wall config (setDevWallCfg). */
        final Map<Integer, JNIWallCfg> wallCfgs = new HashMap<>();
    }

    /** One output cell of a wall: mode 1 for a device wall output, 0 for a bound output channel. */
    static class Cell {
        int mode;
        Dev dev;
        int chan;
        String devName;
        String chanName;
        int isLed;
    }

    static class Wall {
        int rows = 1;
        int cols = 1;
        final Map<String, Cell> cells = new HashMap<>();
        /** A wall's scenes by number: all its windows, whichever output cell saved them; like a window, it starts on scene 1. */
        final Map<Integer, List<Win>> scenes = new HashMap<>();
        int currentScene = 1;
    }

    /** What plays in one pane of a wall window. */
    static class Pane {
        int mode;
        int streamType;
        JNITimeSeg startTime;
        JNICycleInfo[] cycle;
        int playCtrl;
    }

    static class Win {
        int hWin;
        int wallId;
        int x;
        int y;
        int w;
        int h;
        int mult = 1;
        int enlarged;
        JNIDevObj dev;
        Pane[] panes = new Pane[64];
        final Map<Integer, Win[]> scenes = new HashMap<>();
        /** A window starts on scene 1, so that scene can be saved before any is loaded. */
        int currentScene = 1;

        Win copy() {
            Win c = new Win();
            c.hWin = hWin;
            c.wallId = wallId;
            c.x = x;
            c.y = y;
            c.w = w;
            c.h = h;
            c.mult = mult;
            c.enlarged = enlarged;
            c.dev = dev;
            // Only the pane array is cloned, not the Pane objects in it. A saved scene and the
            // live window therefore share their Pane objects, and a later setStreamType or
            // windowPlaybackCtrl on a pane also changes the saved scene.
            c.panes = panes.clone();
            return c;
        }
    }

    /**
     * A stream sent to a callback until it is stopped or its time range ends. A wall window's
     * playback stream takes its range from the window (windowPlayback) whenever that is set.
     */
    static class Stream implements Runnable {
        final JNIPreviewCallBack callBack;
        final int handle;
        long end;
        long time;
        volatile boolean stopped;
        volatile boolean paused;
        boolean window;
        JNITimeSeg range;

        Stream(JNIPreviewCallBack callBack, int handle, long start, long end) {
            this.callBack = callBack;
            this.handle = handle;
            this.time = start;
            this.end = end;
        }

        void start() {
            // Own header: a tag, then an H.264 sequence parameter set start code.
            byte[] header = Arrays.copyOf("NKBSTREAM-HEADER".getBytes(), 24);
            header[18] = 1;
            header[19] = 0x67;
            callBack.fPreviewCallBack(handle, JNIPreviewCallBack.JNI_STREAM_TYPE_HEADER, header, header.length);
            Thread t = new Thread(this, "stand-in stream " + handle);
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            byte[] packet = new byte[512];
            while (!stopped) {
                try {
                    Thread.sleep(PACKET_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (window) {
                    synchronized (ShadowJNIBusiness.class) {
                        JNITimeSeg set = windowPlayback();
                        // The range is compared by reference, so a new JNITimeSeg object restarts
                        // the stream from its start. Passing the same object to windowPlaybackCfg
                        // again does not restart it.
                        if (set != range && set != null) {
                            time = set.getStartTime().getTimeInMillis();
                            end = set.getStopTime().getTimeInMillis();
                        }
                        range = set;
                    }
                }
                if (paused || window && range == null) {
                    continue;
                }
                // An end of 0, as previews use, means the stream never ends on its own.
                if (end > 0 && time >= end) {
                    callBack.fPreviewCallBack(handle, JNIPreviewCallBack.JNI_STREAM_TYPE_END, null, 0);
                    return;
                }
                // The same 512-byte array is handed to the callback each time, so a callback that
                // keeps the array sees it overwritten by the next packet.
                ByteBuffer.wrap(packet).putLong(time);
                time += PACKET_MS;
                if (!stopped) {
                    callBack.fPreviewCallBack(handle, JNIPreviewCallBack.JNI_STREAM_TYPE_DATA, packet, packet.length);
                }
            }
        }
    }

    /**
     * Insertion order numbers the platform cameras: cameras() counts the devices' inputs in this
     * order, and findRecFile maps a camera number back to a device by its position here.
     */
    static final Map<String, Dev> devices = new LinkedHashMap<>();
    static final Map<Integer, Wall> walls = new HashMap<>();
    /**
     * Iteration order is the stacking order of the windows; windowSetTop moves a window to the
     * end, and getAllWallWin lists the windows in this order.
     */
    static final Map<Integer, Win> windows = new LinkedHashMap<>();
    static final Map<Integer, Stream> previews = new HashMap<>();
    static final Map<Integer, Integer> recording = new HashMap<>();
    static final Map<Integer, JNIDevObj> platforms = new HashMap<>();
    static final List<String> logs = new ArrayList<>();
    static final List<JNISadpDevice> sadpDevices = new ArrayList<>();
    static final Map<String, Object> settings = new HashMap<>();
    static final Map<String, String> namesBeforeAdd = new HashMap<>();
    static int nextWin = 1;
    static Stream playback;
    static String oemServer;
    static String captcha;
    static boolean hikCentral;
    static int failedLogins;
    static JNIExceptCallBack exceptCallBack;
    static JNIWebCallBack webCallBack;
    static JNIVoiceCallBack voiceCallBack;
    static JNISadpPwdCallBack sadpPwdCallBack;
    static JNISadpNetCallBack sadpNetCallBack;
    static JNISecInfo secInfo;

    @Resetter
    public static synchronized void reset() {
        for (Stream s : previews.values()) {
            s.stopped = true;
        }
        if (playback != null) {
            playback.stopped = true;
        }
        devices.clear();
        walls.clear();
        windows.clear();
        previews.clear();
        recording.clear();
        platforms.clear();
        logs.clear();
        sadpDevices.clear();
        settings.clear();
        namesBeforeAdd.clear();
        nextWin = 1;
        playback = null;
        oemServer = null;
        captcha = null;
        failedLogins = 0;
        hikCentral = false;
        exceptCallBack = null;
        webCallBack = null;
        voiceCallBack = null;
        sadpPwdCallBack = null;
        sadpNetCallBack = null;
        secInfo = null;
    }

    // ---- for the start and tests: the sides a device, a LAN or a web client would play ----

    /** The platform's wall, as it will list it: rows x cols outputs (2 x 2 unless set), an LED wall when led. */
    public static synchronized void setPlatformWall(int rows, int cols, boolean led) {
        settings.put("platformWall", new int[] {rows, cols, led ? 1 : 0});
    }

    /** A device that SADP discovery finds on the LAN. */
    public static synchronized void addSadpDevice(String desc, String ip, int port) {
        sadpDevices.add(new JNISadpDevice(desc, ip, port));
    }

    /** The web configuration callbacks the app registered with startWebServer, or null. */
    public static synchronized JNIWebCallBack getWebCallBack() {
        return webCallBack;
    }

    /** The SADP callbacks the app registered with sadpInit, for a test playing the SADP tool. */
    public static synchronized JNISadpPwdCallBack getSadpPwdCallBack() {
        return sadpPwdCallBack;
    }

    public static synchronized JNISadpNetCallBack getSadpNetCallBack() {
        return sadpNetCallBack;
    }

    /** The exception callback the app registered with startException, or null. */
    public static synchronized JNIExceptCallBack getExceptCallBack() {
        return exceptCallBack;
    }

    /** The lines written with writeLog and writeOperationLog, oldest first. */
    public static synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** A value the app set (e.g. "net", "pwd", "storage", "joySens", "language"), or null. */
    public static synchronized Object getSetting(String key) {
        return settings.get(key);
    }

    // ---- devices and channels ----

    static String key(JNIDevObj obj) {
        return obj.device + ":" + obj.port;
    }

    static Dev find(JNIDevObj obj) throws Exception {
        if (obj == null || obj.device == null || obj.device.isEmpty()) {
            throw new Exception(String.valueOf(ERR_CONNECT));
        }
        Dev dev = devices.get(key(obj));
        if (dev == null) {
            throw new Exception(String.valueOf(ERR_CONNECT));
        }
        // With loginMode 1, any name and password reach a device that is already added.
        if (obj.loginMode != 1 && !same(dev.obj.name, obj.name, dev.obj.pwd, obj.pwd)) {
            throw new Exception(String.valueOf(ERR_PASSWORD));
        }
        return dev;
    }

    static boolean same(String name1, String name2, String pwd1, String pwd2) {
        return String.valueOf(name1).equals(String.valueOf(name2)) && String.valueOf(pwd1).equals(String.valueOf(pwd2));
    }

    static int code(Exception e) {
        return Integer.parseInt(e.getMessage());
    }

    @Implementation
    protected JNIDevInfo[] addDevice(JNIDevObj obj) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            if (obj == null || obj.device == null || obj.device.isEmpty() || obj.port < 0 || obj.port > 65535) {
                throw new Exception(String.valueOf(ERR_CONNECT));
            }
            if (obj.loginMode != 1 && (obj.pwd == null || obj.pwd.isEmpty())) {
                throw new Exception(String.valueOf(ERR_PASSWORD));
            }
            Dev dev = devices.get(key(obj));
            if (dev == null) {
                dev = new Dev();
                dev.name = namesBeforeAdd.containsKey(key(obj)) ? namesBeforeAdd.remove(key(obj)) : obj.device;
                dev.addedAt = System.currentTimeMillis();
                for (int i = 0; i < INPUT_CHANS; i++) {
                    dev.inputNames[i] = "Camera " + (i + 1);
                }
                for (int i = 0; i < OUTPUT_CHANS; i++) {
                    dev.outputNames[i] = "Output " + (i + 1);
                }
                devices.put(key(obj), dev);
            }
            // Adding a device that is already there only replaces its login. Its name, channel
            // names, wall configs and addedAt stay as they were.
            dev.obj = new JNIDevObj(obj.device, obj.port, obj.name, obj.pwd, obj.loginMode, obj.validateCode);
            dev.obj.devStreamKey = obj.devStreamKey;
            int flag = JNIDevInfo.JNI_FLAG_INPUT | JNIDevInfo.JNI_FLAG_OUTPUT | JNIDevInfo.JNI_FLAG_CONTROLLER;
            return new JNIDevInfo[] {new JNIDevInfo(obj.device, obj.port, obj.name, obj.pwd, obj.loginMode,
                    "DVR", dev.name, JNIDevInfo.JNI_TYPE_DVRDVS, JNIDevInfo.JNI_TYPE_DVRDVS, flag, 1, INPUT_CHANS, OUTPUT_CHANS)};
        }
    }

    @Implementation
    protected int isDeviceOnline(JNIDevObj obj) {
        synchronized (ShadowJNIBusiness.class) {
            try {
                find(obj);
                return OK;
            } catch (Exception e) {
                return code(e);
            }
        }
    }

    @Implementation
    protected int setDeviceName(JNIDevObj obj, String name) {
        synchronized (ShadowJNIBusiness.class) {
            try {
                find(obj).name = name;
                return OK;
            } catch (Exception e) {
                // A DVR not yet on the keyboard takes the name too, as addDevice would reach it.
                if (code(e) == ERR_CONNECT && obj != null && obj.device != null && !obj.device.isEmpty()
                        && obj.pwd != null && !obj.pwd.isEmpty()) {
                    namesBeforeAdd.put(key(obj), name);
                    return OK;
                }
                return code(e);
            }
        }
    }

    @Implementation
    protected JNIChanInfo[] getInputInfo(JNIDevObj obj) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Dev dev = find(obj);
            JNIChanInfo[] chans = new JNIChanInfo[INPUT_CHANS];
            for (int i = 0; i < INPUT_CHANS; i++) {
                chans[i] = new JNIChanInfo(i + 1, 0, 0, dev.inputNames[i], 1);
            }
            return chans;
        }
    }

    @Implementation
    protected JNIChanInfo[] getOutputInfo(JNIDevObj obj) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Dev dev = find(obj);
            JNIChanInfo[] chans = new JNIChanInfo[OUTPUT_CHANS];
            for (int i = 0; i < OUTPUT_CHANS; i++) {
                chans[i] = new JNIChanInfo(i + 1, 0, 0, dev.outputNames[i], 1);
            }
            return chans;
        }
    }

    @Implementation
    protected JNIChanInfo[] getLocalInfo(JNIDevObj obj) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            find(obj);
            return new JNIChanInfo[0];
        }
    }

    /** chanType packs the channel: input channels as they are, output channels from 0x100. */
    @Implementation
    protected int setChanName(JNIDevObj obj, int chanType, String name) {
        synchronized (ShadowJNIBusiness.class) {
            try {
                Dev dev = find(obj);
                // For example, 0x102 names output 2 and 3 names input 3. A low byte of 0 or above
                // the channel count gives ERR_CAMERA.
                int no = chanType & 0xff;
                String[] names = chanType >= 0x100 ? dev.outputNames : dev.inputNames;
                if (no < 1 || no > names.length) {
                    return ERR_CAMERA;
                }
                names[no - 1] = name;
                return OK;
            } catch (Exception e) {
                return code(e);
            }
        }
    }

    /** The name of platform camera index (the channels of the keyboard's devices, numbered on). */
    @Implementation
    protected String getCamName(int index, String name) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            for (JNIWallResource cam : cameras(null)) {
                if (cam.kbCode == index) {
                    return cam.name;
                }
            }
            throw new Exception(String.valueOf(ERR_CAMERA));
        }
    }

    @Implementation
    protected int dvrCtrl(JNIDevObj obj, int cmd) {
        synchronized (ShadowJNIBusiness.class) {
            try {
                find(obj);
                settings.put("dvrCtrl " + key(obj), cmd);
                return OK;
            } catch (Exception e) {
                return code(e);
            }
        }
    }

    @Implementation
    protected int getHcSecretStatus(JNIDevObj obj) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Dev dev = find(obj);
            return dev.obj.devStreamKey != null && !dev.obj.devStreamKey.isEmpty() ? 1 : 0;
        }
    }

    @Implementation
    protected String getHcSecretKey(JNIDevObj obj) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            return find(obj).obj.devStreamKey;
        }
    }

    @Implementation
    protected int setOperateDevice(JNIDevObj obj, int mode) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("operateDevice", obj == null ? null : key(obj) + "/" + mode);
            return OK;
        }
    }

    // ---- live preview, records, captures ----

    static boolean validInput(Dev dev, int chanNo) {
        // The device is not consulted: every device has the same INPUT_CHANS inputs.
        return chanNo >= 1 && chanNo <= INPUT_CHANS;
    }

    /** A wall this device drives: the app asks for its echo as channel wallId - 0x1000000. */
    static boolean echoOf(Dev dev, int chanNo) {
        Wall w = walls.get(chanNo + 0x1000000);
        return w != null && w.cells.values().stream().anyMatch(c -> c.mode == 1 && c.dev == dev);
    }

    @Implementation
    protected int startPreview(int winIndex, JNIDevObj obj, int chanNo, int streamType,
                               JNIPreviewCallBack previewCallBack, JNIExceptCallBack exceptCallBack) {
        Stream stream;
        synchronized (ShadowJNIBusiness.class) {
            // A platform camera goes by its resource code, or by its number with no device.
            if (obj == null || !platformCamera(obj.device, chanNo)) {
                Dev dev;
                try {
                    dev = find(obj);
                } catch (Exception e) {
                    return code(e);
                }
                if (!validInput(dev, chanNo) && !echoOf(dev, chanNo)) {
                    return ERR_CAMERA;
                }
            }
            if (previewCallBack == null) {
                return ERR_DATA;
            }
            Stream old = previews.remove(winIndex);
            if (old != null) {
                old.stopped = true;
            }
            stream = new Stream(previewCallBack, winIndex, System.currentTimeMillis(), 0);
            previews.put(winIndex, stream);
        }
        stream.start();
        return OK;
    }

    @Implementation
    protected int stopPreview(int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            Stream s = previews.remove(winIndex);
            if (s == null) {
                return ERR_WIN;
            }
            s.stopped = true;
            recording.remove(winIndex);
            return OK;
        }
    }

    @Implementation
    protected int stopAllPreview() {
        synchronized (ShadowJNIBusiness.class) {
            for (Stream s : previews.values()) {
                s.stopped = true;
            }
            previews.clear();
            recording.clear();
            return OK;
        }
    }

    @Implementation
    protected int setStreamType(int winIndex, int chanNo, int streamType) {
        synchronized (ShadowJNIBusiness.class) {
            // A wall window's pane chanNo (1-based) keeps the stream it plays.
            Win w = windows.get(winIndex);
            if (w != null && pane(w, chanNo) >= 0 && w.panes[chanNo - 1] != null) {
                w.panes[chanNo - 1].streamType = streamType;
            }
            return previews.containsKey(winIndex) || windows.containsKey(winIndex) ? OK : ERR_WIN;
        }
    }

    static File storageDir() {
        JNIStorageCfg cfg = (JNIStorageCfg) settings.get("storage");
        return cfg == null || cfg.dir == null ? null : new File(cfg.dir);
    }

    static int save(String prefix, byte[] data, int length, String path) {
        File file;
        if (path != null) {
            file = new File(path);
        } else {
            File dir = storageDir();
            if (dir == null) {
                return 8081;
            }
            file = new File(dir, prefix + System.currentTimeMillis() + ".bmp");
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data, 0, Math.min(length, data.length));
            return OK;
        } catch (IOException e) {
            return 16;
        }
    }

    @Implementation
    protected int setStorageCfg(JNIStorageCfg cfg) {
        synchronized (ShadowJNIBusiness.class) {
            if (cfg == null) {
                return ERR_DATA;
            }
            settings.put("storage", new JNIStorageCfg(cfg.mode, cfg.dir, cfg.fileName, cfg.ftpIp, cfg.user, cfg.pwd));
            return OK;
        }
    }

    @Implementation
    protected int savePlaybackPicture(byte[] data, int length, String path) {
        synchronized (ShadowJNIBusiness.class) {
            if (data == null || length <= 0) {
                return ERR_DATA;
            }
            return save("capture_", data, length, path);
        }
    }

    /** A capture of the selected wall window: the decoder's picture is not here, so a blank one. */
    @Implementation
    protected int saveDevPicture() {
        synchronized (ShadowJNIBusiness.class) {
            byte[] bmp = new byte[54];
            bmp[0] = 'B';
            bmp[1] = 'M';
            return save("wall_", bmp, bmp.length, null);
        }
    }

    @Implementation
    protected int startRecord(int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            if (storageDir() == null) {
                return 8081;
            }
            // The value only counts the bytes that WriteRecordData reports; no file is written.
            recording.put(winIndex, 0);
            return OK;
        }
    }

    @Implementation
    protected int stopRecord(int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            return recording.remove(winIndex) == null ? ERR_OPERATION : OK;
        }
    }

    @Implementation
    protected int WriteRecordData(byte[] data, int length) {
        synchronized (ShadowJNIBusiness.class) {
            if (data == null || length < 0) {
                return ERR_DATA;
            }
            for (Map.Entry<Integer, Integer> e : recording.entrySet()) {
                e.setValue(e.getValue() + length);
            }
            return OK;
        }
    }

    @Implementation
    protected int ctrlDevicePtz(int winIndex, int command, int speed, int stop) {
        synchronized (ShadowJNIBusiness.class) {
            // Read as (platform mode && a platform is logged in) || a device was chosen with
            // setOperateDevice. Either case skips the window check.
            if ((monitors() || Integer.valueOf(2).equals(settings.get("wallMode"))) && !platforms.isEmpty()
                    || settings.get("operateDevice") != null) {
                // A KPS or HC platform steers the camera it has under control, the local live view
                // the one chosen with setOperateDevice; the first value is the command.
                settings.put("ptz", winIndex + "/" + command + "/" + speed + "/" + stop);
                return OK;
            }
            if (!previews.containsKey(winIndex) && !windows.containsKey(winIndex)) {
                return ERR_WIN;
            }
            settings.put("ptz " + winIndex, command + "/" + speed + "/" + stop);
            return OK;
        }
    }

    @Implementation
    protected int ctrlDeviceZoom(int winIndex, int command, int speed, int stop) {
        synchronized (ShadowJNIBusiness.class) {
            return ctrlDevicePtz(winIndex, command, speed, stop);
        }
    }

    @Implementation
    protected int enablePtzModule(int enable) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("ptzModule", enable);
            return OK;
        }
    }

    // ---- local playback ----

    /** A device records each channel from the time it was added to the keyboard until now. */
    @Implementation
    protected JNITimeSeg[] findRecFile(JNIDevObj obj, int chanNo, JNITimeSeg timeSeg) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Dev dev;
            String code = obj == null || obj.device == null || obj.device.isEmpty() ? null : obj.device;
            if (obj != null && platformCamera(code, chanNo)) {
                // A platform camera records on the keyboard device whose input it is.
                int kb = code == null ? chanNo : Integer.parseInt(code);
                // Camera 6 with four inputs per device gives index (6 - 1) / 4 = 1, the second
                // device, and channel (6 - 1) % 4 + 1 = 2.
                dev = new ArrayList<>(devices.values()).get((kb - 1) / INPUT_CHANS);
                chanNo = (kb - 1) % INPUT_CHANS + 1;
            } else {
                dev = find(obj);
            }
            if (!validInput(dev, chanNo) || timeSeg == null) {
                throw new Exception(String.valueOf(ERR_CAMERA));
            }
            long from = Math.max(dev.addedAt, timeSeg.getStartTime().getTimeInMillis());
            long to = Math.min(System.currentTimeMillis(), timeSeg.getStopTime().getTimeInMillis());
            if (from >= to) {
                return new JNITimeSeg[0];
            }
            Calendar s = Calendar.getInstance();
            s.setTimeInMillis(from);
            Calendar e = Calendar.getInstance();
            e.setTimeInMillis(to);
            JNITimeSeg seg = new JNITimeSeg(s, e);
            seg.fileType = 0;
            return new JNITimeSeg[] {seg};
        }
    }

    @Implementation
    protected int localStartPlayback(JNIDevObj obj, int chanNo, JNITimeSeg timeSeg, JNIPreviewCallBack callBack) {
        Stream stream;
        synchronized (ShadowJNIBusiness.class) {
            JNITimeSeg[] found;
            try {
                found = findRecFile(obj, chanNo, timeSeg);
            } catch (Exception e) {
                return code(e);
            }
            if (found.length == 0) {
                return ERR_NO_RECORD;
            }
            if (callBack == null) {
                return ERR_DATA;
            }
            if (playback != null) {
                playback.stopped = true;
            }
            stream = new Stream(callBack, 0, found[0].getStartTime().getTimeInMillis(),
                    found[0].getStopTime().getTimeInMillis());
            playback = stream;
        }
        stream.start();
        return OK;
    }

    /** The range windowPlaybackCfg last set a wall window to play back, or null. */
    static JNITimeSeg windowPlayback() {
        JNITimeSeg range = null;
        for (Win w : windows.values()) {
            for (Pane p : w.panes) {
                if (p != null && p.mode == 2) {
                    // When several panes are in playback mode, the last one in window order and
                    // pane order wins.
                    range = p.startTime;
                }
            }
        }
        return range;
    }

    /**
     * Plays what windowPlaybackCfg sets up on a wall window (type 1: guard card), once it is set,
     * whether before or after this call, and again from its start each time it is set anew.
     */
    @Implementation
    protected int localStartPlayback(JNIPreviewCallBack callBack, int type) {
        Stream stream;
        synchronized (ShadowJNIBusiness.class) {
            if (playback != null) {
                playback.stopped = true;
            }
            stream = new Stream(callBack, 0, 0, 0);
            stream.window = true;
            playback = stream;
        }
        stream.start();
        return OK;
    }

    /** 3 pauses, 4 resumes, 100 reports the time the player is at. */
    @Implementation
    protected int localPlaybackCtrl(int cmd, JNITimeSeg timeSeg) {
        synchronized (ShadowJNIBusiness.class) {
            if (playback == null) {
                return ERR_OPERATION;
            }
            switch (cmd) {
                case 3:
                    playback.paused = true;
                    return OK;
                case 4:
                    playback.paused = false;
                    return OK;
                case 100:
                    if (timeSeg == null) {
                        return ERR_DATA;
                    }
                    settings.put("playbackTime", timeSeg.getStartTime().getTimeInMillis());
                    return OK;
                default:
                    return ERR_NOT_SUPPORT;
            }
        }
    }

    @Implementation
    protected int localStopPlayback() {
        synchronized (ShadowJNIBusiness.class) {
            if (playback == null) {
                return ERR_OPERATION;
            }
            playback.stopped = true;
            playback = null;
            return OK;
        }
    }

    @Implementation
    protected int windowStopPlayback() {
        synchronized (ShadowJNIBusiness.class) {
            if (playback != null) {
                playback.stopped = true;
                playback = null;
            }
            return OK;
        }
    }

    // ---- walls, outputs, windows ----

    static Wall wall(int wallId) {
        Wall w = walls.get(wallId);
        if (w == null) {
            w = new Wall();
            walls.put(wallId, w);
        }
        return w;
    }

    static String cell(int row, int col) {
        return row + "/" + col;
    }

    @Implementation
    protected int setWallSize(int wallId, int rows, int cols) {
        synchronized (ShadowJNIBusiness.class) {
            if (rows < 1 || cols < 1) {
                return ERR_OUTPUT;
            }
            Wall w = wall(wallId);
            w.rows = rows;
            w.cols = cols;
            // Cells outside the new size are dropped, but windows already placed there are kept.
            w.cells.keySet().removeIf(k -> Integer.parseInt(k.split("/")[0]) > rows || Integer.parseInt(k.split("/")[1]) > cols);
            return OK;
        }
    }

    @Implementation
    protected int bindOutChan(int wallId, int outputNo, int winNo, JNIDevObj obj, int chanNo,
                                           int streamType, String name, String extra) {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = wall(wallId);
            if (outputNo < 1 || outputNo > w.rows || winNo < 1 || winNo > w.cols) {
                return ERR_OUTPUT;
            }
            Dev dev;
            try {
                dev = find(obj);
            } catch (Exception e) {
                return code(e);
            }
            if (chanNo < 1 || chanNo > OUTPUT_CHANS) {
                return ERR_OUTPUT;
            }
            Cell c = new Cell();
            c.mode = 0;
            c.dev = dev;
            c.chan = chanNo;
            c.devName = name;
            c.chanName = extra;
            w.cells.put(cell(outputNo, winNo), c);
            return OK;
        }
    }

    @Implementation
    protected int unbindOutChan(int wallId, int outputNo, int chanNo) {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = wall(wallId);
            Cell c = w.cells.get(cell(outputNo, chanNo));
            if (c != null && c.mode == 0) {
                w.cells.remove(cell(outputNo, chanNo));
            }
            return OK;
        }
    }

    @Implementation
    protected JNIWallCfg[] getDevAllWallCfg(JNIDevObj obj, int wallId) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Dev dev = find(obj);
            JNIWallCfg[] cfgs = new JNIWallCfg[OUTPUT_CHANS];
            for (int i = 0; i < OUTPUT_CHANS; i++) {
                JNIWallCfg bound = dev.wallCfgs.get(i + 1);
                JNIWallCfg cfg = new JNIWallCfg();
                cfg.outputNo = i + 1;
                cfg.outputType = 0;
                cfg.chanName = dev.outputNames[i];
                if (bound != null && bound.enable == wallId) {
                    cfg.enable = 1;
                    cfg.row = bound.row;
                    cfg.column = bound.column;
                }
                cfgs[i] = cfg;
            }
            return cfgs;
        }
    }

    /** Puts an output of the device on a cell of the wall (mode 1 cell); enable 0 takes it off. */
    @Implementation
    protected int setDevWallCfg(JNIDevObj obj, int wallId, JNIWallCfg cfg) {
        synchronized (ShadowJNIBusiness.class) {
            Dev dev;
            try {
                dev = find(obj);
            } catch (Exception e) {
                return code(e);
            }
            Wall w = wall(wallId);
            if (cfg == null || cfg.outputNo < 1 || cfg.outputNo > OUTPUT_CHANS) {
                return ERR_OUTPUT;
            }
            if (cfg.row < 1 || cfg.row > w.rows || cfg.column < 1 || cfg.column > w.cols) {
                return ERR_WIN_RANGE;
            }
            JNIWallCfg old = dev.wallCfgs.get(cfg.outputNo);
            if (old != null && old.enable != wallId && cfg.enable == 1) {
                // The code 20 is returned when this output is already enabled on a different wall.
                return 20;
            }
            if (cfg.enable != 1) {
                dev.wallCfgs.remove(cfg.outputNo);
                w.cells.remove(cell(cfg.row, cfg.column));
                return OK;
            }
            JNIWallCfg kept = new JNIWallCfg();
            kept.enable = wallId;
            kept.row = cfg.row;
            kept.column = cfg.column;
            kept.outputNo = cfg.outputNo;
            dev.wallCfgs.put(cfg.outputNo, kept);
            Cell c = new Cell();
            c.mode = 1;
            c.dev = dev;
            c.chan = cfg.outputNo;
            c.devName = dev.name;
            c.chanName = cfg.chanName != null ? cfg.chanName : dev.outputNames[cfg.outputNo - 1];
            w.cells.put(cell(cfg.row, cfg.column), c);
            return OK;
        }
    }

    @Implementation
    protected int delDevWallCfg(int wallId, int row, int col) {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = wall(wallId);
            Cell c = w.cells.get(cell(row, col));
            if (c == null || c.mode != 1) {
                return ERR_OUTPUT;
            }
            c.dev.wallCfgs.remove(c.chan);
            w.cells.remove(cell(row, col));
            windows.values().removeIf(win -> win.wallId == wallId && cellOf(win).equals(cell(row, col)));
            return OK;
        }
    }

    @Implementation
    protected int isLedOutput(JNIDevObj obj, int chanNo) {
        synchronized (ShadowJNIBusiness.class) {
            // This stub always answers 0 and ignores both arguments.
            return 0;
        }
    }

    @Implementation
    protected JNIOutputCfg[] getAllWallCfg(int wallId) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = walls.get(wallId);
            if (w == null) {
                throw new Exception(String.valueOf(ERR_OUTPUT));
            }
            List<JNIOutputCfg> list = new ArrayList<>();
            for (Map.Entry<String, Cell> e : w.cells.entrySet()) {
                String[] rc = e.getKey().split("/");
                Cell c = e.getValue();
                JNIOutputCfg cfg = new JNIOutputCfg(Integer.parseInt(rc[0]), Integer.parseInt(rc[1]),
                        c.devName, c.chanName, c.chan, 1, c.mode, c.isLed);
                list.add(cfg);
            }
            return list.toArray(new JNIOutputCfg[0]);
        }
    }

    static String cellOf(Win win) {
        return (win.y / CELL + 1) + "/" + (win.x / CELL + 1);
    }

    static Win win(int hWin) throws Exception {
        Win w = window(hWin);
        if (w == null) {
            throw new Exception(String.valueOf(ERR_WIN));
        }
        return w;
    }

    /**
     * A wall window, or for an IVMS or matrix platform (wall modes 1 and 4) its monitor of that
     * number, which is there from the login on.
     */
    static Win window(int id) {
        Win w = windows.get(id);
        // Looking a monitor up creates it. wall(0) makes sure wall 0 exists, because a new Win has
        // wallId 0 and changeWallWin reads that wall.
        if (w == null && id >= 1 && !platforms.isEmpty() && monitors()) {
            w = new Win();
            w.hWin = id;
            w.w = CELL;
            w.h = CELL;
            wall(0);
            windows.put(id, w);
        }
        return w;
    }

    static JNIWinPosition position(Win w) {
        JNIWinPosition p = new JNIWinPosition();
        p.hWin = w.hWin;
        p.winType = 0;
        p.x = w.x;
        p.y = w.y;
        p.w = w.w;
        p.h = w.h;
        p.mult = w.mult;
        p.movable = 1;
        p.winInfo = new JNIWinInfo[w.mult];
        for (int i = 0; i < w.mult; i++) {
            Pane pane = w.panes[i];
            JNIWinInfo info = new JNIWinInfo();
            info.isEnlarge = w.enlarged == i + 1 ? 1 : 0;
            info.cycInfo = new JNICycleInfo[0];
            if (pane != null) {
                info.mode = pane.mode;
                info.streamType = pane.streamType;
                info.startTime = pane.startTime;
                info.cycInfo = pane.cycle;
                info.nums = pane.cycle.length;
                info.valid = 1;
            } else if (w.dev == null) {
                // A platform's monitor answers an empty pane with one blank entry (channel 0).
                info.cycInfo = new JNICycleInfo[] {new JNICycleInfo()};
            }
            p.winInfo[i] = info;
        }
        return p;
    }

    @Implementation
    protected int createWallWin(int wallId, int row, int col) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = walls.get(wallId);
            Cell c = w == null ? null : w.cells.get(cell(row, col));
            if (c == null || c.mode != 1) {
                throw new Exception(String.valueOf(ERR_OUTPUT));
            }
            Win win = new Win();
            win.hWin = nextWin++;
            win.wallId = wallId;
            win.x = (col - 1) * CELL;
            win.y = (row - 1) * CELL;
            win.w = CELL;
            win.h = CELL;
            win.dev = c.dev == null ? null : c.dev.obj;
            windows.put(win.hWin, win);
            return win.hWin;
        }
    }

    @Implementation
    protected int createWallWinLed(int wallId, int x, int y, int width, int height, int mode) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            // Only x and y are used, to pick the cell; width, height and mode are ignored, and the
            // window gets the usual one-cell size.
            return createWallWin(wallId, y / CELL + 1, x / CELL + 1);
        }
    }

    @Implementation
    protected int destroyWallWin(int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            return windows.remove(winIndex) == null ? ERR_WIN : OK;
        }
    }

    @Implementation
    protected int changeWallWin(int winIndex, int x, int y, int width, int height) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(winIndex);
            if (w == null) {
                return ERR_WIN;
            }
            Wall wall = walls.get(w.wallId);
            if (x < 0 || y < 0 || width <= 0 || height <= 0
                    || x + width > wall.cols * CELL || y + height > wall.rows * CELL) {
                return ERR_WIN_RANGE;
            }
            w.x = x;
            w.y = y;
            w.w = width;
            w.h = height;
            return OK;
        }
    }

    @Implementation
    protected JNIWinPosition[] getAllWallWin(int wallId) {
        synchronized (ShadowJNIBusiness.class) {
            List<JNIWinPosition> list = new ArrayList<>();
            for (Win w : windows.values()) {
                if (w.wallId == wallId) {
                    list.add(position(w));
                }
            }
            return list.toArray(new JNIWinPosition[0]);
        }
    }

    @Implementation
    protected JNIWinPosition getSingleWin(int winIndex) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            return position(win(winIndex));
        }
    }

    @Implementation
    protected JNIDevObj getWinDevice(int winIndex) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            return win(winIndex).dev;
        }
    }

    @Implementation
    protected int setWindowMult(int winIndex, int mult) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(winIndex);
            if (w == null) {
                return ERR_WIN;
            }
            if (Arrays.binarySearch(new int[] {1, 4, 9, 16}, mult) < 0) {
                return ERR_NOT_SUPPORT;
            }
            w.mult = mult;
            for (int i = mult; i < w.panes.length; i++) {
                w.panes[i] = null;
            }
            if (w.enlarged > mult) {
                w.enlarged = 0;
            }
            return OK;
        }
    }

    @Implementation
    protected int[] getWindowMultMode(int winIndex) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            win(winIndex);
            return new int[] {1, 4, 9, 16};
        }
    }

    /** enlarge names the pane shown over the whole window; 0 or the same pane again restores. */
    @Implementation
    protected int windowEnlarge(int winIndex, int enlarge) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(winIndex);
            if (w == null) {
                return ERR_WIN;
            }
            if (enlarge < 0 || enlarge > w.mult) {
                return ERR_WIN_RANGE;
            }
            w.enlarged = w.enlarged == enlarge ? 0 : enlarge;
            return OK;
        }
    }

    /** Roaming enlarge: the window covers the whole wall, or back to its cell. */
    @Implementation
    protected int roamWindowEnlarge(int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(winIndex);
            if (w == null) {
                return ERR_WIN;
            }
            Wall wall = walls.get(w.wallId);
            if (w.x == 0 && w.y == 0 && w.w == wall.cols * CELL && w.h == wall.rows * CELL) {
                w.w = CELL;
                w.h = CELL;
            } else {
                w.x = 0;
                w.y = 0;
                w.w = wall.cols * CELL;
                w.h = wall.rows * CELL;
            }
            return OK;
        }
    }

    @Implementation
    protected int windowSetTop(int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = windows.remove(winIndex);
            if (w == null) {
                return ERR_WIN;
            }
            windows.put(winIndex, w);
            return OK;
        }
    }

    /**
     * With mult 4, sub 4 gives index 3, while sub 0 or 5 gives -1.
     */
    static int pane(Win w, int sub) {
        return sub >= 1 && sub <= w.mult ? sub - 1 : -1;
    }

    /** Plays a channel in pane winIndex of window wallId; a platform passes no device, only the camera. */
    @Implementation
    protected int startWallPreview(int wallId, int winIndex, JNIDevObj obj, int chanNo,
                                                int streamType, int winMode, int mult) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            if (w == null) {
                return ERR_WIN;
            }
            int p = pane(w, winIndex);
            if (p < 0) {
                return ERR_WIN_RANGE;
            }
            JNICycleInfo info = new JNICycleInfo();
            // A KPS or matrix platform plays its own cameras, whatever device object comes with them;
            // others name a platform camera by its resource code, or by its number with no device.
            if (obj != null && !monitors() && !platformCamera(obj.device, chanNo)) {
                Dev dev;
                try {
                    dev = find(obj);
                } catch (Exception e) {
                    return code(e);
                }
                if (!validInput(dev, chanNo)) {
                    return ERR_CAMERA;
                }
                info.device = obj.device;
                info.port = obj.port;
                info.name = obj.name;
                info.pwd = obj.pwd;
                info.loginMode = obj.loginMode;
            } else if (platforms.isEmpty()) {
                return 27;
            } else if (obj == null && !monitors() && !platformCamera(null, chanNo)) {
                return ERR_CAMERA;
            } else if (obj != null && !monitors() && obj.device != null && !obj.device.isEmpty()) {
                // A camera named by its resource code: the pane keeps the code and its number.
                info.device = obj.device;
                chanNo = Integer.parseInt(obj.device);
            }
            info.chan = chanNo;
            info.type = streamType;
            Pane pane = new Pane();
            pane.mode = 0;
            pane.streamType = Math.max(0, mult);
            pane.cycle = new JNICycleInfo[] {info};
            w.panes[p] = pane;
            return OK;
        }
    }

    @Implementation
    protected int stopWallPreview(int wallId, int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            if (w == null) {
                return ERR_WIN;
            }
            int p = pane(w, winIndex);
            if (p < 0) {
                return ERR_WIN_RANGE;
            }
            // A playback set on the pane (mode 2) is not a preview: it stays.
            if (w.panes[p] != null && w.panes[p].mode != 2) {
                w.panes[p] = null;
            }
            return OK;
        }
    }

    @Implementation
    protected int stopWallAllPreview(int wallId) {
        synchronized (ShadowJNIBusiness.class) {
            for (Win w : windows.values()) {
                if (w.wallId == wallId) {
                    Arrays.fill(w.panes, null);
                }
            }
            return OK;
        }
    }

    /** Cycles the channels in pane outputNo of window wallId, starting at entry chanNo. */
    @Implementation
    protected int startWallLoopCfg(int wallId, int outputNo, int chanNo, int interval, JNICycleInfo[] cycleInfos) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            if (w == null) {
                return ERR_WIN;
            }
            int p = pane(w, outputNo);
            if (p < 0) {
                return ERR_WIN_RANGE;
            }
            if (cycleInfos == null || interval <= 0 || interval > cycleInfos.length) {
                return 8074;
            }
            Pane pane = new Pane();
            pane.mode = 1;
            pane.cycle = Arrays.copyOf(cycleInfos, interval);
            w.panes[p] = pane;
            return OK;
        }
    }

    @Implementation
    protected int stopWallLoopCfg(int wallId, int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            if (w == null) {
                return ERR_WIN;
            }
            int p = pane(w, winIndex);
            if (p < 0 || w.panes[p] == null || w.panes[p].mode != 1) {
                return ERR_OPERATION;
            }
            w.panes[p] = null;
            return OK;
        }
    }

    @Implementation
    protected int windowPlaybackCfg(int wallId, int winIndex, JNIDevObj obj, int chanNo,
                                                 int streamType, JNITimeSeg timeSeg) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            if (w == null) {
                return ERR_WIN;
            }
            int p = pane(w, winIndex);
            if (p < 0) {
                return ERR_WIN_RANGE;
            }
            JNICycleInfo info = new JNICycleInfo();
            if (obj != null) {
                info.device = obj.device;
                info.port = obj.port;
                info.name = obj.name;
                info.pwd = obj.pwd;
                info.loginMode = obj.loginMode;
            }
            info.chan = chanNo;
            info.type = streamType;
            Pane pane = new Pane();
            pane.mode = 2;
            pane.streamType = streamType;
            pane.startTime = timeSeg;
            pane.cycle = new JNICycleInfo[] {info};
            w.panes[p] = pane;
            return OK;
        }
    }

    /** 1 starts, 2 stops, 4 pauses, 8 resumes the playback set with windowPlaybackCfg. */
    @Implementation
    protected int windowPlaybackCtrl(int wallId, int winIndex, int cmd, int param) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            if (w == null) {
                return ERR_WIN;
            }
            int p = pane(w, winIndex);
            Pane pane = p < 0 ? null : w.panes[p];
            if (pane == null || pane.mode != 2) {
                return cmd == 2 ? OK : ERR_NO_RECORD;
            }
            switch (cmd) {
                case 1:
                case 4:
                case 8:
                    pane.playCtrl = cmd;
                    return OK;
                case 2:
                    w.panes[p] = null;
                    return OK;
                default:
                    pane.playCtrl = cmd;
                    return OK;
            }
        }
    }

    /** Seconds played since the start of the window's playback range. */
    @Implementation
    protected int windowGetPlayTime(int wallId, int winIndex) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(wallId);
            int p = w == null ? -1 : pane(w, winIndex);
            Pane pane = p < 0 ? null : w.panes[p];
            if (pane == null || pane.mode != 2 || pane.startTime == null) {
                return -1;
            }
            return (int) ((System.currentTimeMillis() - pane.startTime.getStartTime().getTimeInMillis()) / 1000);
        }
    }

    /**
     * Gives the platform camera before (next 0) or after (next 1) camId, and plays it in pane subWin
     * of window hWin when that is a wall window (-1 for a local preview pane).
     */
    @Implementation
    protected JNIWallResource switchWallNextPrev(int hWin, int subWin, int camId, int next) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            List<JNIWallResource> cams = cameras(null);
            if (cams.isEmpty()) {
                throw new Exception("8087");
            }
            int at = -1;
            for (int i = 0; i < cams.size(); i++) {
                if (cams.get(i).kbCode == camId) {
                    at = i;
                }
            }
            int to = next == 0 ? at - 1 : at + 1;
            // With 8 cameras, stepping back from the first gives (-1 + 8) % 8 = 7, the last one.
            // An unknown camId leaves at at -1, so next gives the first camera and previous gives
            // the second to last.
            JNIWallResource r = cams.get((to + cams.size()) % cams.size());
            Win w = hWin < 1 ? null : window(hWin);
            int p = w == null ? -1 : pane(w, subWin);
            if (p >= 0) {
                JNICycleInfo info = new JNICycleInfo();
                info.chan = r.kbCode;
                Pane pane = new Pane();
                pane.cycle = new JNICycleInfo[] {info};
                w.panes[p] = pane;
            }
            return r;
        }
    }

    // ---- scenes ----

    static JNIWallScene[] sceneList(Map<Integer, ?> saved, Map<Integer, String> names) {
        // The saved map is not read, so a list always has SCENES entries, saved or not.
        JNIWallScene[] list = new JNIWallScene[SCENES];
        for (int i = 0; i < SCENES; i++) {
            list[i] = new JNIWallScene();
            list[i].sceneIdx = i + 1;
            String name = names.get(i + 1);
            list[i].sceneName = name != null ? name : "Scene " + (i + 1);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static Map<Integer, String> names(String key) {
        Map<Integer, String> names = (Map<Integer, String>) settings.get(key);
        if (names == null) {
            names = new HashMap<>();
            settings.put(key, names);
        }
        return names;
    }

    @Implementation
    protected JNIWallScene[] getWindowScenes(int winIndex) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Win w = win(winIndex);
            return sceneList(w.scenes, names("winScenes " + winIndex));
        }
    }

    @Implementation
    protected int getWinCurrScene(int winIndex) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            return win(winIndex).currentScene;
        }
    }

    @Implementation
    protected int setWinSceneName(int winIndex, int sceneNo, String name) {
        synchronized (ShadowJNIBusiness.class) {
            if (!windows.containsKey(winIndex)) {
                return ERR_WIN;
            }
            if (sceneNo < 1 || sceneNo > SCENES) {
                return 8090;
            }
            names("winScenes " + winIndex).put(sceneNo, name);
            return OK;
        }
    }

    /** 4 saves the window's panes as the scene, 3 brings them back. */
    @Implementation
    protected int ctrlWindowScene(int winIndex, int sceneNo, int cmd) {
        synchronized (ShadowJNIBusiness.class) {
            Win w = window(winIndex);
            if (w == null) {
                return ERR_WIN;
            }
            if (sceneNo < 1 || sceneNo > SCENES) {
                return 8090;
            }
            if (cmd == 4) {
                w.scenes.put(sceneNo, new Win[] {w.copy()});
            } else if (cmd == 3) {
                Win[] saved = w.scenes.get(sceneNo);
                if (saved == null) {
                    return 8090;
                }
                w.mult = saved[0].mult;
                w.enlarged = saved[0].enlarged;
                w.panes = saved[0].panes.clone();
            } else {
                return ERR_NOT_SUPPORT;
            }
            w.currentScene = sceneNo;
            return OK;
        }
    }

    @Implementation
    protected JNIWallScene[] getOutChanScenes(int wallId, int outputNo, int chanNo) {
        synchronized (ShadowJNIBusiness.class) {
            return sceneList(wall(wallId).scenes, names("outScenes " + wallId));
        }
    }

    @Implementation
    protected int getOutChanCurrScene(int wallId, int outputNo, int chanNo) {
        synchronized (ShadowJNIBusiness.class) {
            return wall(wallId).currentScene;
        }
    }

    @Implementation
    protected int setOutChanSceneName(int wallId, int outputNo, int chanNo, int sceneNo, String name) {
        synchronized (ShadowJNIBusiness.class) {
            if (sceneNo < 1 || sceneNo > SCENES) {
                return 8090;
            }
            names("outScenes " + wallId).put(sceneNo, name);
            return OK;
        }
    }

    /**
     * 4 saves all the wall's windows as its scene, 3 brings them back in place of the present ones,
     * whichever output cell the command goes through.
     */
    @Implementation
    protected int ctrlOutChanScene(int wallId, int outputNo, int chanNo, int sceneNo, int cmd) {
        synchronized (ShadowJNIBusiness.class) {
            if (sceneNo < 1 || sceneNo > SCENES) {
                return 8090;
            }
            Wall wall = wall(wallId);
            if (cmd == 4) {
                List<Win> saved = new ArrayList<>();
                for (Win w : windows.values()) {
                    if (w.wallId == wallId) {
                        saved.add(w.copy());
                    }
                }
                wall.scenes.put(sceneNo, saved);
            } else if (cmd == 3) {
                List<Win> saved = wall.scenes.get(sceneNo);
                if (saved == null) {
                    return 8090;
                }
                windows.values().removeIf(w -> w.wallId == wallId);
                for (Win w : saved) {
                    Win c = w.copy();
                    windows.put(c.hWin, c);
                }
            } else {
                return ERR_NOT_SUPPORT;
            }
            wall.currentScene = sceneNo;
            return OK;
        }
    }

    // ---- platforms, OEM server, wall mode ----

    @Implementation
    protected int setWallMode(int mode) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("wallMode", mode);
            return OK;
        }
    }

    @Implementation
    protected int setHttpFlag(int flag) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("httpFlag", flag);
            return OK;
        }
    }

    @Implementation
    protected int setLabels(int labels) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("labels", labels);
            return OK;
        }
    }

    /** 0: the logged-in user may operate the platform's walls; 1: no login, no permission. */
    @Implementation
    protected int getWallPermission() {
        synchronized (ShadowJNIBusiness.class) {
            return platforms.isEmpty() ? 1 : 0;
        }
    }

    /**
     * Logs in to the platform (or binds a device as platform platformId). A server the keyboard
     * can't reach refuses; after three refused passwords a captcha is asked for (28), answered
     * through rebindPlatform.
     */
    @Implementation
    protected int bindPlatform(int platformId, JNIDevObj obj) {
        synchronized (ShadowJNIBusiness.class) {
            if (obj == null || obj.device == null || obj.device.isEmpty()) {
                return ERR_CONNECT;
            }
            if (captcha != null) {
                return ERR_VERIFY;
            }
            if (obj.name == null || obj.name.isEmpty()) {
                return ERR_USER;
            }
            if (obj.pwd == null || obj.pwd.isEmpty()) {
                // Only a missing password counts as refused; any non-empty password logs in here.
                if (++failedLogins >= 3) {
                    captcha = newCaptcha();
                    return ERR_VERIFY;
                }
                return ERR_PASSWORD;
            }
            failedLogins = 0;
            platforms.put(platformId, new JNIDevObj(obj.device, obj.port, obj.name, obj.pwd, obj.loginMode));
            settings.put("platformMode", settings.get("wallMode"));
            if (monitors()) {
                platformWall();
            }
            return hikCentral ? 100 : OK;
        }
    }

    /** Whether the platform server logged in to is a HikCentral one (bindPlatform answers 100). */
    public static synchronized void setHikCentral(boolean on) {
        hikCentral = on;
    }

    @Implementation
    protected int rebindPlatform(int platformId, JNIDevObj obj, String configInfo) {
        synchronized (ShadowJNIBusiness.class) {
            if (captcha != null) {
                if (configInfo == null || !captcha.equalsIgnoreCase(configInfo)) {
                    return 31;
                }
                captcha = null;
                failedLogins = 0;
            }
            return bindPlatform(platformId, obj);
        }
    }

    @Implementation
    protected int unbindPlatform(int platformId) {
        synchronized (ShadowJNIBusiness.class) {
            platforms.remove(platformId);
            return OK;
        }
    }

    static String newCaptcha() {
        SecureRandom r = new SecureRandom();
        // Zero-padded to four digits, so 42 becomes "0042".
        return String.format("%04d", r.nextInt(10000));
    }

    /** The captcha as a PNG picture showing its four digits; 1 asks for a new one. */
    @Implementation
    protected byte[] getVerityImage(int codeType) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            if (captcha == null || codeType == 1) {
                captcha = newCaptcha();
            }
            Bitmap picture = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(30);
            canvas.drawText(captcha, 14, 31, paint);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }
    }

    /** The captcha the last picture shows. */
    public static synchronized String getCaptcha() {
        return captcha;
    }

    @Implementation
    protected int loginOemServer(String ip, int port) {
        synchronized (ShadowJNIBusiness.class) {
            if (ip == null || ip.isEmpty() || port <= 0 || port > 65535) {
                return ERR_CONNECT;
            }
            oemServer = ip + ":" + port;
            return OK;
        }
    }

    @Implementation
    protected int logoutOemServer() {
        synchronized (ShadowJNIBusiness.class) {
            oemServer = null;
            return OK;
        }
    }

    static int oem(String ip, int port, String what) {
        if (oemServer == null) {
            return ERR_CONNECT;
        }
        // The key is built from the first word, so a call such as oemPtz is kept under "oem ptz".
        settings.put("oem " + what.split(" ")[0], what + " on " + ip + "/" + port);
        return OK;
    }

    @Implementation
    protected int oemSelectWin(String ip, int port, String name) {
        synchronized (ShadowJNIBusiness.class) {
            return oem(ip, port, "select " + name);
        }
    }

    @Implementation
    protected int oemWinOperate(String ip, int port, String name, int cmd, int param) {
        synchronized (ShadowJNIBusiness.class) {
            return oem(ip, port, "operate " + name + " " + cmd + " " + param);
        }
    }

    @Implementation
    protected int oemPlayCtrl(String ip, int port, String name, int cmd, int param) {
        synchronized (ShadowJNIBusiness.class) {
            return oem(ip, port, "play " + name + " " + cmd + " " + param);
        }
    }

    @Implementation
    protected int oemPtz(String ip, int port, String name, int cmd, int speed, int stop) {
        synchronized (ShadowJNIBusiness.class) {
            return oem(ip, port, "ptz " + name + " " + cmd + " " + speed + " " + stop);
        }
    }

    @Implementation
    protected JNIWallDlp getLedRegion(int wallId) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = walls.get(wallId);
            if (w == null) {
                throw new Exception("8089");
            }
            JNIWallDlp dlp = new JNIWallDlp();
            dlp.id = wallId;
            dlp.rows = w.rows;
            dlp.columns = w.cols;
            dlp.wallWidth = w.cols * CELL;
            dlp.wallHeight = w.rows * CELL;
            Cell first = w.cells.get(cell(1, 1));
            if (first != null && first.isLed == 1) {
                // An LED wall's dots are counted like a window's units, one cell of dots per output, each bound.
                dlp.isLed = 1;
                dlp.grid = new JNIGridInfo[w.rows * w.cols];
                for (int i = 0; i < dlp.grid.length; i++) {
                    dlp.grid[i] = new JNIGridInfo(1, i % w.cols * CELL, i / w.cols * CELL, CELL, CELL);
                }
            }
            return dlp;
        }
    }

    /**
     * The platform's walls: one wall of 2 x 2 decoder outputs, every cell able to take windows.
     * wallId 0 lists all of them.
     */
    @Implementation
    protected JNIWallDlp[] getWallDlp(int wallId, String name, int type) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            if (platforms.isEmpty()) {
                throw new Exception("27");
            }
            // This stub has a single platform wall, so only ids 0 and 1 are answered.
            if (wallId > 1) {
                throw new Exception("8089");
            }
            platformWall();
            JNIWallDlp dlp = getLedRegion(1);
            dlp.name = "Wall 1";
            return new JNIWallDlp[] {dlp};
        }
    }

    /** KPS (wall mode 1) and matrix (4) platforms work on numbered monitors. */
    static boolean monitors() {
        Object mode = settings.get("wallMode");
        return Integer.valueOf(1).equals(mode) || Integer.valueOf(4).equals(mode);
    }

    /**
     * Builds wall 1 once. On a platform with monitors each output shows a monitor window (1 to 4 on
     * a fresh start), kept as scene 1.
     */
    void platformWall() {
        Wall w = walls.get(1);
        if (w == null || w.cells.isEmpty()) {
            w = wall(1);
            int[] size = (int[]) settings.getOrDefault("platformWall", new int[] {2, 2, 0});
            w.rows = size[0];
            w.cols = size[1];
            for (int r = 1; r <= w.rows; r++) {
                for (int c = 1; c <= w.cols; c++) {
                    Cell cell = new Cell();
                    cell.mode = 1;
                    cell.chan = (r - 1) * w.cols + c;
                    cell.devName = "Platform";
                    cell.chanName = "Output " + cell.chan;
                    cell.isLed = size[2];
                    w.cells.put(cell(r, c), cell);
                    if (!monitors()) {
                        continue;
                    }
                    try {
                        createWallWin(1, r, c);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (monitors()) {
                ctrlOutChanScene(1, 0, 0, 1, 4);
            }
        }
    }

    /** The platform's wall server: the one the keyboard logged in to. */
    @Implementation
    protected JNIWallTvms[] getWallTvms() throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            JNIDevObj platform = platforms.get(1);
            if (platform == null) {
                throw new Exception("27");
            }
            JNIWallTvms tvms = new JNIWallTvms();
            tvms.ip = platform.device;
            tvms.port = platform.port;
            tvms.name = "TVMS " + platform.device;
            return new JNIWallTvms[] {tvms};
        }
    }

    /** The echo of a wall: the device whose outputs make the wall, and the cells they cover. */
    @Implementation
    protected JNIEchoCfg getWallEchoCfg(int wallId) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            Wall w = walls.containsKey(wallId) ? walls.get(wallId) : walls.get(wallId - 0x1000000);
            JNIEchoCfg echo = null;
            for (Map.Entry<String, Cell> e : w == null ? new HashMap<String, Cell>().entrySet() : w.cells.entrySet()) {
                if (e.getValue().mode != 1 || e.getValue().dev == null) {
                    continue;
                }
                int row = Integer.parseInt(e.getKey().split("/")[0]);
                int col = Integer.parseInt(e.getKey().split("/")[1]);
                if (echo == null) {
                    echo = new JNIEchoCfg();
                    echo.devobj = e.getValue().dev.obj;
                    echo.startRow = echo.endRow = row;
                    echo.startCol = echo.endCol = col;
                }
                echo.startRow = Math.min(echo.startRow, row);
                echo.endRow = Math.max(echo.endRow, row);
                echo.startCol = Math.min(echo.startCol, col);
                echo.endCol = Math.max(echo.endCol, col);
            }
            if (echo == null) {
                throw new Exception(String.valueOf(ERR_OUTPUT));
            }
            return echo;
        }
    }

    /** Whether a platform is logged in and has the camera of this code (or this number, if none). */
    static boolean platformCamera(String code, int number) {
        // A code that matches the address of a device on the keyboard names that device, not a
        // platform camera.
        if (platforms.isEmpty() || code != null && devices.keySet().stream().anyMatch(k -> k.startsWith(code + ":"))) {
            return false;
        }
        for (JNIWallResource cam : cameras(null)) {
            if (code != null ? cam.code.equals(code) : cam.kbCode == number) {
                return true;
            }
        }
        return false;
    }

    /** Whether the platform logged in to is of this wall mode (2 HC, 3 iSMC; 1 IVMS or HikCentral, 4 matrix). */
    static boolean platformMode(int mode) {
        return Integer.valueOf(mode).equals(settings.get("platformMode"));
    }

    /**
     * The platform's cameras: the input channels of the devices on the keyboard, typed with the
     * camera code its screens read (HC 2, iSMC 1, the others 4).
     */
    static List<JNIWallResource> cameras(String keyword) {
        List<JNIWallResource> list = new ArrayList<>();
        int kb = 1;
        for (Dev dev : devices.values()) {
            for (int i = 0; i < INPUT_CHANS; i++, kb++) {
                if (keyword == null || keyword.isEmpty() || dev.inputNames[i].contains(keyword)) {
                    JNIWallResource r = new JNIWallResource();
                    r.type = platformMode(2) ? 2 : platformMode(3) ? 1 : 4;
                    r.name = dev.inputNames[i];
                    // Numbers run on across the devices, so the first input of the second device
                    // is camera 5.
                    r.code = String.valueOf(kb);
                    r.kbCode = kb;
                    list.add(r);
                }
            }
        }
        return list;
    }

    /**
     * A null or empty name gives the root: one folder (code 0 on iSMC, 1 on the others) and the wall
     * (not on iSMC, whose root is its one folder); the folder's code gives all the cameras, another
     * name those whose names hold it.
     */
    @Implementation
    protected JNIWallResource[] getWallResource(int wallId, String name) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            if (platforms.isEmpty()) {
                throw new Exception("27");
            }
            if (name == null || name.isEmpty()) {
                JNIWallResource folder = new JNIWallResource();
                folder.type = platformMode(3) ? 0 : 1;
                folder.name = "Cameras";
                folder.code = "root";
                JNIWallResource wall = new JNIWallResource();
                wall.type = 3;
                wall.name = "Wall 1";
                wall.code = "1";
                wall.kbCode = 1;
                return platformMode(3) ? new JNIWallResource[] {folder} : new JNIWallResource[] {folder, wall};
            }
            return cameras("root".equals(name) ? null : name).toArray(new JNIWallResource[0]);
        }
    }

    @Implementation
    protected JNIWallResource[] getSearchResult(String keyword) throws Exception {
        synchronized (ShadowJNIBusiness.class) {
            if (platforms.isEmpty()) {
                throw new Exception("27");
            }
            return cameras(keyword).toArray(new JNIWallResource[0]);
        }
    }

    @Implementation
    protected int updateResList() {
        synchronized (ShadowJNIBusiness.class) {
            return platforms.isEmpty() ? 27 : OK;
        }
    }

    // ---- the keyboard itself: activation, password, network, joystick, logs, files ----

    @Implementation
    protected int setAppActive(int active) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("active", active);
            return OK;
        }
    }

    @Implementation
    protected int setAppPwd(String oldPwd, String newPwd) {
        synchronized (ShadowJNIBusiness.class) {
            if (oldPwd == null || oldPwd.isEmpty()) {
                return ERR_PASSWORD;
            }
            settings.put("pwd", oldPwd);
            settings.put("pwdSalt", newPwd);
            return OK;
        }
    }

    /** A fresh random salt, base64. */
    @Implementation
    protected String getSalt64() {
        synchronized (ShadowJNIBusiness.class) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            return java.util.Base64.getEncoder().encodeToString(salt);
        }
    }

    @Implementation
    protected int setAppNet(int dhcp, String ip, String mask, String gateway) {
        synchronized (ShadowJNIBusiness.class) {
            if (dhcp == 0 && (ip == null || ip.isEmpty() || mask == null || mask.isEmpty())) {
                return ERR_DATA;
            }
            settings.put("net", dhcp + "/" + ip + "/" + mask + "/" + gateway);
            return OK;
        }
    }

    @Implementation
    protected int setDebugLevel(int level) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("debugLevel", level);
            return OK;
        }
    }

    @Implementation
    protected int setSysLanguage(int language) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("language", language);
            return OK;
        }
    }

    @Implementation
    protected int setJoySens(int sens) {
        synchronized (ShadowJNIBusiness.class) {
            if (sens < 0) {
                return ERR_DATA;
            }
            settings.put("joySens", sens);
            return OK;
        }
    }

    @Implementation
    protected String getJoyVersion() {
        synchronized (ShadowJNIBusiness.class) {
            // This version string is fixed in this stub.
            return "V1.0.0 build 000000";
        }
    }

    @Implementation
    protected String getMcuVersion() {
        synchronized (ShadowJNIBusiness.class) {
            Object v = settings.get("mcu");
            return v != null ? (String) v : "V1.0.0";
        }
    }

    /** The update file must exist; its name gives the version the MCU then reports. */
    @Implementation
    protected int mcuUpdate(String path) {
        synchronized (ShadowJNIBusiness.class) {
            if (path == null || !new File(path).isFile()) {
                return 8079;
            }
            settings.put("mcu", new File(path).getName());
            return OK;
        }
    }

    @Implementation
    protected int getAudioCfg() {
        synchronized (ShadowJNIBusiness.class) {
            Object v = settings.get("audio");
            return v == null ? 0 : (Integer) v;
        }
    }

    @Implementation
    protected int setSadpStatus(int status) {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("sadp", status);
            return OK;
        }
    }

    @Implementation
    protected int writeLog(int level, int type, String tag, String log) {
        synchronized (ShadowJNIBusiness.class) {
            logs.add(level + " " + type + " " + tag + " " + log);
            return OK;
        }
    }

    @Implementation
    protected int writeOperationLog(int parameter, int type, String log) {
        synchronized (ShadowJNIBusiness.class) {
            logs.add(parameter + " " + type + " " + log);
            return OK;
        }
    }

    /** The file is scrambled in place with the password (an own xor, not the firmware's cipher). */
    @Implementation
    protected int encryptCfgFile(String path, String password) {
        synchronized (ShadowJNIBusiness.class) {
            return xorFile(path, password);
        }
    }

    @Implementation
    protected int decryptCfgFile(String path, String password) {
        synchronized (ShadowJNIBusiness.class) {
            return xorFile(path, password);
        }
    }

    static int xorFile(String path, String key) {
        if (path == null || key == null || key.isEmpty()) {
            return ERR_DATA;
        }
        File f = new File(path);
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            byte[] k = key.getBytes();
            for (int i = 0; i < data.length; i++) {
                // Applying the xor twice with the same key restores the file, so encryptCfgFile
                // and decryptCfgFile do the same thing.
                data[i] ^= k[i % k.length];
            }
            Files.write(f.toPath(), data);
            return OK;
        } catch (IOException e) {
            return 8006;
        }
    }

    /** The voice models come unencrypted here: the file only has to be there. */
    @Implementation
    protected int decryptAsrFile(String path) {
        synchronized (ShadowJNIBusiness.class) {
            return path != null && new File(path).exists() ? OK : ERR_DATA;
        }
    }

    // ---- callbacks: exceptions, web server, SADP, audio talk ----

    @Implementation
    protected int startException(JNIExceptCallBack callBack) {
        synchronized (ShadowJNIBusiness.class) {
            exceptCallBack = callBack;
            return OK;
        }
    }

    @Implementation
    protected int startWebServer() {
        synchronized (ShadowJNIBusiness.class) {
            settings.put("web", true);
            return OK;
        }
    }

    @Implementation
    protected int startWebServer(JNIWebCallBack callBack) {
        synchronized (ShadowJNIBusiness.class) {
            webCallBack = callBack;
            settings.put("web", true);
            return OK;
        }
    }

    @Implementation
    protected int sadpInit(JNISecInfo info, JNISadpPwdCallBack pwdCallBack, JNISadpNetCallBack netCallBack) {
        synchronized (ShadowJNIBusiness.class) {
            if (info == null) {
                return ERR_DATA;
            }
            secInfo = info;
            sadpPwdCallBack = pwdCallBack;
            sadpNetCallBack = netCallBack;
            return OK;
        }
    }

    @Implementation
    protected JNISadpDevice[] getSadpDevice() {
        synchronized (ShadowJNIBusiness.class) {
            return sadpDevices.toArray(new JNISadpDevice[0]);
        }
    }

    /**
     * The device side of a talk: what the keyboard puts in JNIVoiceBuffer is sent, and the
     * device answers with the same sound (a loopback), through the callback.
     */
    @Implementation
    protected int startAudioTalk(JNIVoiceCallBack callBack) {
        synchronized (ShadowJNIBusiness.class) {
            if (voiceCallBack != null) {
                return ERR_OPERATION;
            }
            if (callBack == null) {
                return ERR_DATA;
            }
            voiceCallBack = callBack;
            // Reading starts at the current write index, so sound written before the talk began is
            // not echoed.
            JNIVoiceBuffer.rIdx = JNIVoiceBuffer.wIdx;
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(PACKET_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    byte[] data;
                    synchronized (ShadowJNIBusiness.class) {
                        if (voiceCallBack != callBack) {
                            return;
                        }
                        int w = JNIVoiceBuffer.wIdx;
                        int r = JNIVoiceBuffer.rIdx;
                        byte[] buf = JNIVoiceBuffer.voiceBuf;
                        // When the write index has wrapped, with a buffer of 100, r = 90 and w =
                        // 10, the 20 bytes from index 90 through 9 are sent.
                        int n = w >= r ? w - r : buf.length - r + w;
                        data = new byte[n];
                        for (int i = 0; i < n; i++) {
                            data[i] = buf[(r + i) % buf.length];
                        }
                        JNIVoiceBuffer.rIdx = w;
                    }
                    if (data.length > 0) {
                        callBack.fVoiceCallBack(data, data.length);
                    }
                }
            }, "stand-in talk");
            t.setDaemon(true);
            t.start();
            return OK;
        }
    }

    @Implementation
    protected int stopAudioTalk() {
        synchronized (ShadowJNIBusiness.class) {
            if (voiceCallBack == null) {
                return ERR_OPERATION;
            }
            voiceCallBack = null;
            return OK;
        }
    }
}
