/*
 * Performs one SNTP client exchange over UDP port 123 and keeps the estimated server time.
 * requestTime builds a 48-byte request carrying the local send time in the transmit field,
 * receives the reply into the same buffer, decodes the originate, receive and transmit timestamps,
 * and stores the corrected time together with the monotonic microsecond reading taken at
 * reception. Callers read both values afterwards so they can advance the stored time by elapsed
 * monotonic time.
 */
package app.util;

import app.logging.AppLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    private long ntpTime; // 校时时间
    private long localReceiveMicros; // 本地接收时间

    public long getNtpTime() {
        return ntpTime;
    }

    public long getLocalReceiveMicros() {
        return localReceiveMicros;
    }

    /**
     * Reads four bytes big-endian as an unsigned 32-bit value; each negative byte is rebuilt as
     * 0x80 plus its low seven bits, so a byte of -1 contributes 255 rather than -1.
     */
    private long readUnsignedInt(byte[] p, int off) {
        int b1 = p[off];
        int b2 = p[off + 1];
        int b3 = p[off + 2];
        int b4 = p[off + 3];

        if ((b1 & 0x80) == 0x80) {
            b1 = 0x80 + (b1 & 0x7F);
        }
        if ((b2 & 0x80) == 0x80) {
            b2 = 0x80 + (b2 & 0x7F);
        }
        if ((b3 & 0x80) == 0x80) {
            b3 = 0x80 + (b3 & 0x7F);
        }
        if ((b4 & 0x80) == 0x80) {
            b4 = 0x80 + (b4 & 0x7F);
        }

        long ms1 = ((long) b1) << 24;
        long ms2 = ((long) b2) << 16;
        long ms3 = ((long) b3) << 8;
        long ms4 = ((long) b4);

        return ms1 + ms2 + ms3 + ms4;
    }

    private long readTimestamp(byte[] p, int off) {
        long ms1 = readUnsignedInt(p, off);
        long ms2 = readUnsignedInt(p, off + 4);
        // Converts NTP seconds counted from 1900 to Unix milliseconds by subtracting the
        // 2208988800-second gap between the two epochs, and scales the 32-bit fraction to
        // milliseconds, so a fraction of 0x80000000 adds 500 ms.
        return (ms1 - 2208988800L) * 1000 + (ms2 * 1000 / (1L << 32));
    }

    private void writeTimestamp(byte[] p, int off, long t) {
        long timeInSeconds = t / 1000;
        long outlong = timeInSeconds + 2208988800L;
        p[off++] = (byte) (outlong >> 24);
        p[off++] = (byte) (outlong >> 16);
        p[off++] = (byte) (outlong >> 8);
        p[off++] = (byte) (outlong >> 0);

        // The millisecond remainder becomes a 32-bit fraction, but only its top three bytes are
        // written; the last byte is filled with a random value.
        long floatPart = t - (timeInSeconds * 1000);
        outlong = (floatPart * (1L << 32)) / 1000;
        p[off++] = (byte) (outlong >> 24);
        p[off++] = (byte) (outlong >> 16);
        p[off++] = (byte) (outlong >> 8);

        p[off] = (byte) (Math.random() * 255.0);
    }

    public boolean requestTime(String server, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);// 设置超时时间

            // The server must be a dotted IPv4 literal; a host name or fewer than four parts
            // throws and ends in the false return.
            String[] strArray = server.split("\\.");
            byte[] ipDestination = new byte[4];
            for (int i = 0; i < 4; i++)
            {
                ipDestination[i] = (byte)(Integer.parseInt(strArray[i]) & 0xFF);
            }
            InetAddress address = InetAddress.getByAddress(ipDestination);


            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
            buf[0] = 0x1B; // Mode = 3 (Client Request)
            long requestTimeMillisSinceEpoch = System.currentTimeMillis();
            long requestTicks = System.nanoTime() / 1000;
            writeTimestamp(buf, 40, requestTimeMillisSinceEpoch);
            socket.send(packet);
            DatagramPacket response = new DatagramPacket(buf, buf.length);
            socket.receive(response);
            long responseTicks = System.nanoTime() / 1000;
            // Reply time is the request wall-clock time plus the monotonic elapsed time in
            // milliseconds, so a wall-clock change during the exchange does not affect it.
            long responseTime = requestTimeMillisSinceEpoch + (responseTicks - requestTicks) / 1000;
            socket.close();

            long originateTime = readTimestamp(buf, 24);
            long receiveTime = readTimestamp(buf, 32);
            long transmitTime = readTimestamp(buf, 40);

            // 按时钟偏差修正校时时间
            this.ntpTime = responseTime + (receiveTime - originateTime + transmitTime - responseTime) / 2;
            this.localReceiveMicros = responseTicks;
            return true;
        } catch (Exception ex) {
            AppLog.logErrorPair("NtpTimeSyncUtils", ex.getMessage() + " " + ex.getStackTrace());
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
