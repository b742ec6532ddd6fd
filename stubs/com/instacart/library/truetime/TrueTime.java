/*
 * Stand-in for TrueTime (com.github.instacart:truetime-android), which no registry here serves:
 * one SNTP exchange with the given host sets the offset between the device clock and true time.
 * Only the members that the app calls.
 */
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final long NTP_EPOCH_OFFSET_MS = 2208988800000L;
    private static volatile Long sOffset;
    private String ntpHost = "time.google.com";

    public static TrueTime build() {
        return new TrueTime();
    }

    /**
     * Ignores the flag; TrueTime uses it to turn on its own logging.
     */
    public TrueTime withLoggingEnabled(boolean enabled) {
        return this;
    }

    public TrueTime withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    public void initialize() throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] buf = new byte[48];
            buf[0] = 0x1B; // version 3, client mode
            long t0 = System.currentTimeMillis();
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(ntpHost), 123));
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            socket.receive(reply);
            long t3 = System.currentTimeMillis();
            long t1 = readTimestamp(buf, 32);
            long t2 = readTimestamp(buf, 40);
            sOffset = ((t1 - t0) + (t2 - t3)) / 2;
        }
    }

    private static long readTimestamp(byte[] b, int at) {
        long seconds = 0, fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (b[at + i] & 0xff);
            fraction = (fraction << 8) | (b[at + 4 + i] & 0xff);
        }
        return seconds * 1000 + fraction * 1000 / 0x100000000L - NTP_EPOCH_OFFSET_MS;
    }

    public static boolean isInitialized() {
        return sOffset != null;
    }

    public static Date now() {
        if (sOffset == null) throw new IllegalStateException("TrueTime was not initialized");
        return new Date(System.currentTimeMillis() + sOffset);
    }
}
