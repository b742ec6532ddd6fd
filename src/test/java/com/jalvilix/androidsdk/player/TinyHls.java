/*
 * Builds MPEG-TS bytes by hand for the player tests and wires the host into Robolectric's media
 * shadows. segment() writes a PAT and a PMT, then one PES per frame on the video PID and, at the
 * middle frame, one ID3 PES per owner. Every section and PES goes through packets(), which splits
 * it into 188-byte packets appended to out and keeps a continuity counter per PID. Each segment()
 * call uses a fresh instance, so counters restart at zero in every segment. serve() turns a path
 * map into a MockWebServer dispatcher, and registerDecoder() must run before the player looks for
 * an AVC decoder.
 */
package com.jalvilix.androidsdk.player;

import android.media.MediaCodecInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test data: tiny MPEG-TS segments (16x16 H.264 key frames, optional ID3 PRIV frames) and the host's
 * H.264 decoder, registered with Robolectric's MediaCodec shadows (it copies its input to its output).
 */
final class TinyHls {
    private static final int VIDEO_PID = 0x100, ID3_PID = 0x101, PMT_PID = 0x1000;
    private static final byte[] SPS = {0x67, 0x42, 0x00, 0x0A, (byte) 0xDA, 0x79};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * One 4-bit continuity counter per PID, sized for the full 13-bit PID range.
     */
    private final int[] counters = new int[0x2000];

    /** The host's window: a surface view's holder has a surface to draw on. */
    @Implements(SurfaceView.class)
    public static class WindowSurfaceView extends ShadowSurfaceView {
        /**
         * A real Surface over a SurfaceTexture, so code that asks the holder for its surface gets
         * a non-null one.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static void registerDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        // Registers a decoder for AVC baseline profile at level 3.1 with flexible YUV 4:2:0
        // output, under a fixed name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    /** A segment of {@code frames} frames, 5 a second, from {@code startSec}; each ID3 PRIV owner at its middle frame's time. */
    static byte[] segment(double startSec, int frames, String... id3Owners) {
        TinyHls ts = new TinyHls();
        // The PAT maps program 1 to PMT_PID, whose top bits are ORed with the three reserved bits.
        ts.psi(0, 0x00, 1, new byte[]{0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
        ts.psi(PMT_PID, 0x02, 1, new byte[]{(byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
                0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00, 0x15, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00});
        // The PTS is in 90 kHz ticks, starting one second after startSec, and each frame adds
        // 18000 ticks (0.2 s). For segment(2, 10), the first PTS is 270000 (3 s) and the last is
        // 432000 (4.8 s).
        long pts = (long) (startSec * 90000) + 90000;
        for (int i = 0; i < frames; i++, pts += 18000) {
            // The middle frame is frames / 2, index 5 of 10, so for segment(0, 10) the ID3 frames
            // carry PTS 180000 (2.0 s). ID3 PES packets are bounded and carry no PCR.
            if (i == frames / 2) for (String owner : id3Owners) ts.packets(ID3_PID, pes(0xBD, pts, id3Priv(owner), true));
            ByteArrayOutputStream au = new ByteArrayOutputStream();
            // Every access unit repeats SPS and PPS ahead of its slice, so any frame decodes on
            // its own.
            nal(au, new byte[]{0x09, (byte) 0xF0});
            nal(au, SPS);
            nal(au, PPS);
            nal(au, new byte[]{0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0, 0x11, 0x22});
            // The frame's PTS doubles as the PCR of its first packet.
            ts.packets(VIDEO_PID, pes(0xE0, pts, au.toByteArray(), false), pts);
        }
        return ts.out.toByteArray();
    }

    /** Serves the given paths (text, bytes or a whole response); anything else is a 404. */
    static Dispatcher serve(final java.util.Map<String, Object> files) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keys are encoded paths such as "/s0.ts"; a missing key or a null value gives
                // 404.
                Object body = files.get(request.getRequestUrl().encodedPath());
                if (body == null) return new MockResponse().setResponseCode(404);
                if (body instanceof MockResponse) return (MockResponse) body;
                okio.Buffer buffer = new okio.Buffer();
                // Byte arrays are sent as they are; anything else is sent as the UTF-8 bytes of
                // its toString.
                buffer.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
                return new MockResponse().setBody(buffer);
            }
        };
    }

    private static void nal(ByteArrayOutputStream au, byte[] nal) {
        // Annex B four-byte start code.
        au.write(0);
        au.write(0);
        au.write(0);
        au.write(1);
        au.write(nal, 0, nal.length);
    }

    private static byte[] id3Priv(String owner) {
        // A PRIV frame with only the owner, NUL-terminated in Latin-1, and no private data after
        // it.
        byte[] data = (owner + "\0").getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[]{'I', 'D', '3', 4, 0, 0}, 0, 6);
        // The tag size counts everything after the 10-byte tag header: the 10-byte frame header
        // plus its data.
        tag.write(syncSafe(10 + data.length), 0, 4);
        tag.write(new byte[]{'P', 'R', 'I', 'V'}, 0, 4);
        tag.write(syncSafe(data.length), 0, 4);
        tag.write(0);
        tag.write(0);
        tag.write(data, 0, data.length);
        return tag.toByteArray();
    }

    private static byte[] syncSafe(int n) {
        // Seven bits per byte with the top bit clear, as ID3v2.4 sizes require: 200 becomes 0, 0,
        // 1, 0x48.
        return new byte[]{(byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F)};
    }

    private static byte[] pes(int streamId, long pts, byte[] data, boolean bounded) {
        // Fourteen header bytes: start code, stream id, two length bytes, three flag bytes and a
        // five-byte PTS.
        byte[] p = new byte[14 + data.length];
        p[2] = 1;
        p[3] = (byte) streamId;
        // The PES length counts the bytes after itself (three flag bytes, five PTS bytes and the
        // data); 0 leaves the video PES unbounded.
        int length = bounded ? 8 + data.length : 0;
        p[4] = (byte) (length >> 8);
        p[5] = (byte) length;
        p[6] = (byte) 0x84;
        p[7] = (byte) 0x80;
        p[8] = 5;
        // The 33-bit PTS is spread over five bytes as 3, 15 and 15 bits, each group followed by a
        // set marker bit.
        p[9] = (byte) (0x21 | (pts >> 29 & 0x0E));
        p[10] = (byte) (pts >> 22);
        p[11] = (byte) ((pts >> 14 & 0xFE) | 1);
        p[12] = (byte) (pts >> 7);
        p[13] = (byte) ((pts << 1 & 0xFE) | 1);
        System.arraycopy(data, 0, p, 14, data.length);
        return p;
    }

    private void psi(int pid, int tableId, int idExtension, byte[] body) {
        // Pointer field, eight header bytes, body, four-byte CRC.
        byte[] s = new byte[1 + 8 + body.length + 4];
        // section_length counts the five header bytes after itself, the body and the CRC.
        int length = 5 + body.length + 4;
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        s[4] = (byte) (idExtension >> 8);
        s[5] = (byte) idExtension;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        // MPEG-2 CRC-32 uses polynomial 0x04C11DB7, starts from all ones, has no reflection or
        // final XOR, and runs over everything after the pointer field; the result is written
        // big-endian.
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >> (24 - 8 * i));
        packets(pid, s);
    }

    private void packets(int pid, byte[] payload) {
        packets(pid, payload, -1);
    }

    /** Splits a payload into packets; a PCR, when given, goes in the first one's adaptation field. */
    private void packets(int pid, byte[] payload, long pcr) {
        for (int pos = 0; pos < payload.length; pcr = -1) {
            // A PCR needs eight adaptation bytes (length, flags and six PCR bytes). Only the first
            // packet carries it, because the loop clears pcr after each pass.
            int field = pcr >= 0 ? 8 : 0;
            int n = Math.min(184 - field, payload.length - pos);
            // Whatever the payload doesn't fill becomes adaptation-field stuffing. A 200-byte
            // payload gives one full 184-byte packet, then one with a 168-byte field before its
            // last 16 bytes.
            field = 184 - n;
            byte[] p = new byte[188];
            p[0] = 0x47;
            // The payload-unit-start flag is set only on a payload's first packet.
            p[1] = (byte) ((pos == 0 ? 0x40 : 0) | pid >> 8);
            p[2] = (byte) pid;
            // Adaptation plus payload when there is a field, payload only otherwise; the counter
            // wraps at 16.
            p[3] = (byte) ((field > 0 ? 0x30 : 0x10) | counters[pid]++ & 0xF);
            if (field > 0) {
                p[4] = (byte) (field - 1);
                for (int i = 6; i < 4 + field; i++) p[i] = (byte) 0xFF;
                if (pcr >= 0) {
                    p[5] = 0x10;
                    // The top 32 bits of the 33-bit PCR base go in four bytes, the lowest bit goes
                    // in the next byte with the reserved bits, and the extension is 0.
                    for (int i = 0; i < 4; i++) p[6 + i] = (byte) (pcr >> (25 - 8 * i));
                    p[10] = (byte) ((pcr & 1) << 7 | 0x7E);
                    p[11] = 0;
                } else if (field > 1) {
                    // A one-byte field is only its length byte, with no flags byte.
                    p[5] = 0;
                }
            }
            System.arraycopy(payload, pos, p, 4 + field, n);
            out.write(p, 0, 188);
            pos += n;
        }
    }
}
