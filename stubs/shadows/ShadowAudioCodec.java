/*
 * Each port is a map of the values set on it, created by GetPort and dropped by FreePort, and
 * every setter returns -1 for a port not in that map. The encode, decode, mux and demux calls
 * ignore their port argument, so the mu-law codec and the pass-through apply whatever decoder,
 * encoder or sample rate was opened on the port.
 */
package shadows;

import com.hikvision.audio.AudioCodecParam;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the audio engine natives behind com.hikvision.audio.AudioCodec (libAudioEngine,
 * which can't be had here): ports, and a G.711 mu-law codec for every decoder/encoder type;
 * mux/demux pass the frame through. The processing switches (AGC, AEC, denoise, volume...) are
 * kept, not applied.
 */
@Implements(className = "com.hikvision.audio.AudioCodec", isInAndroidSdk = false)
public class ShadowAudioCodec {
    private static final Map<Integer, Map<String, Object>> PORTS = new HashMap<>();
    private static int nextPort;

    @Resetter
    public static synchronized void reset() {
        PORTS.clear();
        nextPort = 0;
    }

    private static synchronized int set(int port, String key, Object value) {
        Map<String, Object> state = PORTS.get(port);
        if (state == null) {
            return -1;
        }
        state.put(key, value);
        return 0;
    }

    @Implementation
    protected int GetPort() {
        synchronized (ShadowAudioCodec.class) {
            PORTS.put(nextPort, new HashMap<String, Object>());
            return nextPort++;
        }
    }
    @Implementation
    protected int FreePort(int port) {
        synchronized (ShadowAudioCodec.class) {
            return PORTS.remove(port) == null ? -1 : 0;
        }
    }

    @Implementation
    protected int OpenAudioDecoder(int port, int samplerate) {
        return set(port, "decoder", samplerate);
    }

    @Implementation
    protected int OpenAudioEncoder(int port, int samplerate) {
        return set(port, "encoder", samplerate);
    }

    @Implementation
    protected int OpenAGC(int port) {
        return set(port, "agc", true);
    }

    @Implementation
    protected int OpenAMer(int port) {
        return set(port, "amer", true);
    }

    @Implementation
    protected int OpenAecHF(int port) {
        return set(port, "aec", true);
    }

    @Implementation
    protected int SetAecBufRefIndex(int port, int index) {
        return set(port, "aecIndex", index);
    }

    @Implementation
    protected int SetAudioParam(int port, AudioCodecParam param) {
        return param == null ? -1 : set(port, "param", param);
    }

    @Implementation
    protected int FastDenoiseMode(int port, boolean enable) {
        return set(port, "denoise", enable);
    }

    @Implementation
    protected int SetIntercomType(int port, int type) {
        return set(port, "intercom", type);
    }

    @Implementation
    protected int SetRTPIntercom(int port, boolean enable) {
        return set(port, "rtp", enable);
    }

    @Implementation
    protected int SetVolume(int port, int volume) {
        return set(port, "volume", volume);
    }

    @Implementation
    protected int SetWriteFile(int port, boolean write) {
        return set(port, "writeFile", write);
    }

    /** 16-bit little-endian PCM to mu-law: one byte per sample. */
    @Implementation
    protected int EncodeAudioData(int port, byte[] src, int srclen, byte[] dst) {
        int n = srclen / 2;
        if (src == null || dst == null || srclen > src.length || n > dst.length) {
            return -1;
        }
        for (int i = 0; i < n; i++) {
            int sample = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
            int sign = sample < 0 ? 0x80 : 0;
            int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
            int exponent = 7;
            for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
                exponent--;
            }
            int mantissa = (magnitude >> (exponent + 3)) & 0x0f;
            dst[i] = (byte) ~(sign | (exponent << 4) | mantissa);
        }
        return n;
    }

    /** mu-law to 16-bit little-endian PCM: two bytes per sample. */
    @Implementation
    protected int DecodeAudioData(int port, byte[] src, int srclen, byte[] dst) {
        if (src == null || dst == null || srclen > src.length || 2 * srclen > dst.length) {
            return -1;
        }
        for (int i = 0; i < srclen; i++) {
            int u = ~src[i] & 0xff;
            int magnitude = ((((u & 0x0f) << 3) + 0x84) << ((u >> 4) & 0x07)) - 0x84;
            int sample = (u & 0x80) != 0 ? -magnitude : magnitude;
            dst[2 * i] = (byte) sample;
            dst[2 * i + 1] = (byte) (sample >> 8);
        }
        return 2 * srclen;
    }

    @Implementation
    protected int MuxAudioData(int port, byte[] src, int srclen, byte[] dst) {
        return copy(src, srclen, dst);
    }

    @Implementation
    protected int DemuxAudioData(int port, byte[] src, int srclen, byte[] dst) {
        return copy(src, srclen, dst);
    }

    private static int copy(byte[] src, int srclen, byte[] dst) {
        if (src == null || dst == null || srclen > src.length || srclen > dst.length) {
            return -1;
        }
        System.arraycopy(src, 0, dst, 0, srclen);
        return srclen;
    }
}
