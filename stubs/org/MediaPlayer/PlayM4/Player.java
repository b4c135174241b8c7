/*
 * Keeps up to 32 port slots in one shared instance; getPort hands out the first free slot and
 * freePort empties it. The port, open and playing helpers gate calls on the slot existing, being
 * open and playing. ok stores 0 or the error code in lastError, which getLastError reads. Stream
 * time is a base value plus the wall-clock time since playClock, shifted by speed as a power of
 * two.
 */
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * Stand-in for the PlayM4 decoder and renderer (a native library that can't be had here). It keeps
 * the state of each port the app opens and decodes nothing: data put in waits in the source buffer
 * and drains while the port plays; the stream time is read from the first 8 bytes of a data packet
 * (milliseconds, as the device SDK stand-in sends them) and advances with the play speed; a capture
 * is a small solid BMP of the picture size.
 */
public class Player {
    private static final int MAX_PORT = 32;
    private static final int WIDTH = 352;
    private static final int HEIGHT = 288;
    private static final int ERR_ORDER = 2;
    private static final int ERR_PARA = 3;
    private static final int ERR_BUF_OVER = 11;
    private static final Player INSTANCE = new Player();

    private final Port[] ports = new Port[MAX_PORT];
    private final int[] lastError = new int[MAX_PORT];
    private int maxHardDecodePort = MAX_PORT;

    private static class Port {
        boolean open;
        boolean playing;
        boolean paused;
        boolean hardDecode;
        int bufSize;
        int remain;
        int speed;
        long streamTime;
        long playClock;
        byte[] key;
        PlayerCallBack.PlayerDecodeCB decodeCB;
        boolean preRecord;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
    }

    public static class MPInteger {
        public int value;
    }

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    public static Player getInstance() {
        return INSTANCE;
    }

    public int getSdkVersion() {
        // Fixed value in this stub; the real PlayM4 reports the version of its loaded native
        // library.
        return 0x07030000;
    }

    public boolean setMaxHardDecodePort(int count) {
        maxHardDecodePort = count;
        return true;
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORT; i++) {
            if (ports[i] == null) {
                ports[i] = new Port();
                lastError[i] = 0;
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        ports[port] = null;
        return true;
    }

    public synchronized int getLastError(int port) {
        return port >= 0 && port < MAX_PORT ? lastError[port] : ERR_PARA;
    }

    /**
     * mode is ignored in this stub and only the not-yet-open check is made, whereas the real call
     * sets real-time or file stream mode.
     */
    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port p = port(port);
        return p != null && ok(port, !p.open, ERR_ORDER);
    }

    public synchronized boolean setSecretKey(int port, int type, byte[] key, int bits) {
        Port p = port(port);
        if (p == null || !ok(port, key != null && bits == key.length * 8, ERR_PARA)) {
            return false;
        }
        p.key = key;
        return true;
    }

    public synchronized boolean openStream(int port, byte[] header, int len, int bufSize) {
        Port p = port(port);
        if (p == null || !ok(port, !p.open && header != null && len > 0 && bufSize > 0, ERR_PARA)) {
            return false;
        }
        p.open = true;
        p.bufSize = bufSize;
        p.speed = 0;
        return true;
    }

    public synchronized boolean skipErrorData(int port, int skip) {
        return open(port) != null;
    }

    public synchronized boolean setHardDecode(int port, int hard) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (hard == 1 && !ok(port, hardPorts() < maxHardDecodePort, ERR_ORDER)) {
            return false;
        }
        p.hardDecode = hard == 1;
        return true;
    }

    public synchronized int getDecoderType(int port) {
        Port p = port(port);
        return p != null && p.hardDecode ? 1 : 0;
    }

    public synchronized boolean setDecodeCB(int port, PlayerCallBack.PlayerDecodeCB callBack) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.decodeCB = callBack;
        return true;
    }

    public synchronized boolean setPreRecordFlag(int port, boolean flag) {
        Port p = open(port);
        if (p == null) {
            return false;
        }
        p.preRecord = flag;
        return true;
    }

    public synchronized boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB callBack) {
        Port p = open(port);
        if (p == null) {
            return false;
        }
        p.preRecordCB = callBack;
        return true;
    }

    /**
     * The holder is ignored and nothing is drawn, unlike the real player, which renders decoded
     * frames onto this surface.
     */
    public synchronized boolean play(int port, SurfaceHolder holder) {
        Port p = open(port);
        if (p == null) {
            return false;
        }
        p.playing = true;
        p.paused = false;
        p.playClock = System.currentTimeMillis();
        return true;
    }

    public boolean inputData(int port, byte[] data, int len) {
        PlayerCallBack.PlayerDecodeCB decodeCB;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        synchronized (this) {
            Port p = open(port);
            if (p == null || !ok(port, data != null && len > 0 && len <= data.length, ERR_PARA)) {
                return false;
            }
            if (!ok(port, p.remain + len <= p.bufSize, ERR_BUF_OVER)) {
                return false;
            }
            p.remain += len;
            if (len >= 8) {
                long time = ByteBuffer.wrap(data, 0, 8).getLong();
                if (time > 0) {
                    if (p.streamTime == 0) {
                        p.streamTime = time;
                        p.playClock = System.currentTimeMillis();
                    }
                }
            }
            decodeCB = p.playing ? p.decodeCB : null;
            preRecordCB = p.preRecord ? p.preRecordCB : null;
        }
        if (decodeCB != null) {
            // The callback gets the raw input bytes with a fixed 352x288 size, where the real
            // decoder passes decoded frames.
            decodeCB.onDecode(port, data, len, WIDTH, HEIGHT, 0, 0, 0);
        }
        if (preRecordCB != null) {
            preRecordCB.onPreRecord(port, data, len);
        }
        return true;
    }

    public synchronized int getSourceBufferRemain(int port) {
        Port p = port(port);
        if (p == null) {
            return 0;
        }
        if (p.playing && !p.paused) {
            // Draining is a fixed 64 KB per query, tied to how often this is called rather than to
            // decoding as in the real library.
            p.remain = Math.max(0, p.remain - 64 * 1024);
        }
        return p.remain;
    }

    public synchronized boolean pause(int port, int pause) {
        Port p = playing(port);
        if (p == null) {
            return false;
        }
        p.streamTime = streamTime(p);
        p.playClock = System.currentTimeMillis();
        p.paused = pause == 1;
        return true;
    }

    public synchronized boolean fast(int port) {
        return changeSpeed(port, 1);
    }

    public synchronized boolean slow(int port) {
        return changeSpeed(port, -1);
    }

    public synchronized boolean stop(int port) {
        Port p = playing(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        p.remain = 0;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = open(port);
        if (p == null) {
            return false;
        }
        p.open = false;
        p.playing = false;
        p.remain = 0;
        p.streamTime = 0;
        return true;
    }

    public synchronized boolean closeFile(int port) {
        return closeStream(port);
    }

    public synchronized int getCurrentFrameRate(int port) {
        Port p = playing(port);
        return p == null || p.paused ? 0 : 25 << Math.max(0, p.speed);
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        if (playing(port) == null) {
            return false;
        }
        width.value = WIDTH;
        height.value = HEIGHT;
        return true;
    }

    /** Gives the needed size when buf is null, else fills buf with the BMP of the current picture. */
    public synchronized boolean getBmpEx(int port, byte[] buf, int bufSize, MPInteger size) {
        if (playing(port) == null) {
            return false;
        }
        int rowSize = (WIDTH * 3 + 3) & ~3;
        int total = 54 + rowSize * HEIGHT;
        size.value = total;
        if (buf == null) {
            return true;
        }
        if (!ok(port, bufSize >= total && buf.length >= total, ERR_BUF_OVER)) {
            return false;
        }
        ByteBuffer b = ByteBuffer.wrap(buf, 0, total).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(total).putInt(0).putInt(54);
        b.putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * HEIGHT).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            buf[54 + (i / WIDTH) * rowSize + (i % WIDTH) * 3] = (byte) 0x80;
        }
        return true;
    }

    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = playing(port);
        if (p == null || !ok(port, p.streamTime > 0, ERR_ORDER)) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(streamTime(p));
        time.year = c.get(Calendar.YEAR);
        time.month = c.get(Calendar.MONTH) + 1;
        time.day = c.get(Calendar.DAY_OF_MONTH);
        time.hour = c.get(Calendar.HOUR_OF_DAY);
        time.min = c.get(Calendar.MINUTE);
        time.sec = c.get(Calendar.SECOND);
        time.ms = c.get(Calendar.MILLISECOND);
        return true;
    }

    private boolean changeSpeed(int port, int step) {
        Port p = playing(port);
        if (p == null || !ok(port, Math.abs(p.speed + step) <= 4, ERR_ORDER)) {
            return false;
        }
        p.streamTime = streamTime(p);
        p.playClock = System.currentTimeMillis();
        p.speed += step;
        return true;
    }

    private long streamTime(Port p) {
        if (p.streamTime == 0 || p.paused) {
            return p.streamTime;
        }
        long elapsed = System.currentTimeMillis() - p.playClock;
        return p.streamTime + (p.speed >= 0 ? elapsed << p.speed : elapsed >> -p.speed);
    }

    private int hardPorts() {
        int n = 0;
        for (Port p : ports) {
            if (p != null && p.hardDecode) {
                n++;
            }
        }
        return n;
    }

    private Port port(int port) {
        Port p = port >= 0 && port < MAX_PORT ? ports[port] : null;
        if (p == null && port >= 0 && port < MAX_PORT) {
            lastError[port] = ERR_PARA;
        }
        return p;
    }

    private Port open(int port) {
        Port p = port(port);
        return p != null && ok(port, p.open, ERR_ORDER) ? p : null;
    }

    private Port playing(int port) {
        Port p = open(port);
        return p != null && ok(port, p.playing, ERR_ORDER) ? p : null;
    }

    private boolean ok(int port, boolean condition, int error) {
        lastError[port] = condition ? 0 : error;
        return condition;
    }
}
