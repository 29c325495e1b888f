/*
 * Builds one MPEG-TS byte stream in memory at construction and serves that same array, with its
 * exact length, to every request on /live.ts. The HttpServer listens on loopback only, on a
 * system-chosen port. stream writes the two table sections first, then interleaves one video PES
 * per frame with the audio frames due up to that frame's end. Each payload goes through packets,
 * which cuts it into 188-byte packets. The out buffer and the per-PID continuity counters
 * accumulate across calls, so the constructor builds the stream only once.
 */
package com.sellalix.tvstreams;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

/**
 * Serves a short live-like MPEG-TS stream over HTTP on 127.0.0.1 (an ephemeral port): 64x48 H.264
 * (I_PCM frames) and mono 48 kHz AAC (silent frames), written here.
 */
final class TestStreamServer {
    private final HttpServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * One 4-bit continuity counter for each of the 0x2000 possible 13-bit PIDs, bumped once per
     * packet written on that PID.
     */
    private final int[] counters = new int[0x2000];

    TestStreamServer() throws IOException {
        byte[] ts = stream(10);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/live.ts", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
            // The body length is known up front, so the response goes out with a fixed
            // Content-Length rather than chunked.
            exchange.sendResponseHeaders(200, ts.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(ts);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live.ts";
    }

    /** A URL on a port nothing listens on. */
    static String unreachableUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/live.ts";
        }
    }

    void stop() {
        server.stop(0);
    }

    private byte[] stream(int frames) {
        // The tables are written before any PES, so a reader meets them first.
        section(0, new byte[] {0, 0, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xF0, 0});
        section(0x1000, new byte[] {0, 2, (byte) 0xB0, 23, 0, 1, (byte) 0xC1, 0, 0, (byte) 0xE1, 0, (byte) 0xF0, 0,
                0x1B, (byte) 0xE1, 0, (byte) 0xF0, 0, 0x0F, (byte) 0xE1, 1, (byte) 0xF0, 0});
        long audioPts = 0;
        for (int i = 0; i < frames; i++) {
            // Video frames are 3600 ticks of the 90 kHz clock apart, 25 per second, so ten frames
            // span 0 to 32400.
            long pts = i * 3600L;
            pes(0x100, 0xE0, pts, accessUnit(i), true);
            // Audio frames are 1920 ticks apart (1024 samples at 48 kHz). After each video frame
            // come all audio frames up to that frame's end. Frame 0 brings audio 0 and 1920; frame
            // 1 (3600) brings 3840 and 5760, and stops there because 7680 passes 7200.
            for (; audioPts <= pts + 3600; audioPts += 1920) {
                pes(0x101, 0xC0, audioPts, new byte[] {(byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, 0x01, 0x7F, (byte) 0xFC,
                        0x00, (byte) 0xC8, 0x00, 0x07}, false);
            }
        }
        return out.toByteArray();
    }

    private void section(int pid, byte[] sec) {
        // MSB-first CRC-32 as MPEG-2 uses it: it starts at all ones, feeds each byte in from the
        // top and applies no final inversion. The loop starts at 1 so the leading pointer byte
        // stays out of the sum.
        int crc = -1;
        for (int i = 1; i < sec.length; i++) {
            crc ^= (sec[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        byte[] payload = new byte[sec.length + 4];
        System.arraycopy(sec, 0, payload, 0, sec.length);
        // The four CRC bytes follow the section, high byte first.
        for (int i = 0; i < 4; i++) payload[sec.length + i] = (byte) (crc >>> (24 - 8 * i));
        packets(pid, payload, -1);
    }

    private void pes(int pid, int streamId, long pts, byte[] data, boolean video) {
        // Every timestamp is shifted one second (90000 ticks) later, so the first frame carries
        // 90000 rather than 0.
        long p = pts + 90000;
        byte[] h = {0, 0, 1, (byte) streamId, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | ((p >> 29) & 0x0E)), (byte) (p >> 22), (byte) (((p >> 14) & 0xFE) | 1),
                (byte) (p >> 7), (byte) (((p << 1) & 0xFE) | 1)};
        // Video PES gets length 0, which leaves it unbounded. Audio counts the bytes after the
        // length field: 8 header bytes plus 11 of data give 19.
        int len = video ? 0 : h.length - 6 + data.length;
        h[4] = (byte) (len >> 8);
        h[5] = (byte) len;
        byte[] payload = new byte[h.length + data.length];
        System.arraycopy(h, 0, payload, 0, h.length);
        System.arraycopy(data, 0, payload, h.length, data.length);
        // Only video passes its timestamp on as PCR, so the clock reference rides on the video
        // PID.
        packets(pid, payload, video ? p : -1);
    }

    private void packets(int pid, byte[] payload, long pcr) {
        for (int pos = 0; pos < payload.length; ) {
            // The first packet of a payload with a PCR starts with an 8-byte adaptation field
            // holding it, which leaves 176 bytes for payload.
            byte[] af = pos == 0 && pcr >= 0 ? new byte[] {7, 0x10, (byte) (pcr >> 25), (byte) (pcr >> 17),
                    (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) ((pcr << 7) | 0x7E), 0} : new byte[0];
            int room = 184 - af.length;
            int n = Math.min(room, payload.length - pos);
            // A short last chunk is padded by an adaptation field of exactly the missing size: a
            // length byte, a flags byte and 0xFF stuffing. For example, the 17-byte table payload
            // gives afLen 167 and length byte 166, and 4 + 167 + 17 = 188.
            if (n < room) {
                int afLen = 184 - n;
                byte[] stuffed = new byte[afLen];
                Arrays.fill(stuffed, (byte) 0xFF);
                if (af.length > 0) System.arraycopy(af, 0, stuffed, 0, af.length);
                else if (afLen > 1) stuffed[1] = 0;
                // This also overwrites a copied PCR field's length. With afLen 1 the field is only
                // this byte, set to 0.
                stuffed[0] = (byte) (afLen - 1);
                af = stuffed;
            }
            out.write(0x47);
            // The payload-start flag marks only the first packet of each PES or section, and the
            // top PID bits share this byte.
            out.write((pos == 0 ? 0x40 : 0) | (pid >> 8));
            out.write(pid);
            // Sets the adaptation-plus-payload or payload-only flag, then the counter, which wraps
            // after 15.
            out.write((af.length > 0 ? 0x30 : 0x10) | (counters[pid]++ & 0x0F));
            out.write(af, 0, af.length);
            out.write(payload, pos, n);
            pos += n;
        }
    }

    private byte[] accessUnit(int index) {
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        // Each access unit repeats the parameter sets before its slice, so a reader can start
        // decoding at any frame.
        nal(au, new Bits().u(0x09, 8).u(0xF0, 8).bytes(false));
        nal(au, new Bits().u(0x67, 8).u(66, 8).u(0xC0, 8).u(30, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1)
                .ue(3).ue(2).u(1, 1).u(1, 1).u(0, 1).u(0, 1).bytes(true));
        nal(au, new Bits().u(0x68, 8).ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2)
                .se(0).se(0).se(0).u(1, 1).u(0, 1).u(0, 1).bytes(true));
        Bits slice = new Bits().u(0x65, 8).ue(0).ue(7).ue(0).u(0, 4).ue(index & 1).u(0, 1).u(0, 1).se(0).ue(1);
        // Twelve 16x16 macroblocks tile the 64x48 picture as 4 by 3.
        for (int mb = 0; mb < 12; mb++) {
            // Each macroblock is coded as raw samples: its type code, zero bits up to the next
            // byte boundary, then 384 bytes.
            slice.ue(25).align();
            // That is 256 luma bytes in a different grey per macroblock (0x60, 0x68, up to 0xB8),
            // then 128 chroma bytes at the neutral 0x80.
            for (int i = 0; i < 384; i++) slice.u(i < 256 ? 0x60 + mb * 8 : 0x80, 8);
        }
        nal(au, slice.bytes(true));
        return au.toByteArray();
    }

    private static void nal(ByteArrayOutputStream au, byte[] rbsp) {
        // Writes a four-byte start code, then the payload with emulation prevention. After two
        // zero bytes, any byte from 0 to 3 gets a 3 inserted before it, so 00 00 01 becomes 00 00
        // 03 01 and cannot be mistaken for a start code.
        au.write(0); au.write(0); au.write(0); au.write(1);
        int zeros = 0;
        for (int i = 0; i < rbsp.length; i++) {
            int b = rbsp[i] & 0xFF;
            if (zeros >= 2 && b <= 3) { au.write(3); zeros = 0; }
            au.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        /**
         * cur collects the bits of the byte in progress, and n counts them, from 0 to 7.
         */
        private int cur, n;

        /**
         * Writes the low bits of v, most significant first, flushing each full byte to buf.
         */
        Bits u(int v, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) { buf.write(cur); cur = 0; n = 0; }
            }
            return this;
        }

        Bits ue(int v) {
            // Exp-Golomb coding: len is the bit length of v + 1, which is written after len - 1
            // zeros. v = 2 gives 011, and v = 0 gives the single bit 1.
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(0, len - 1).u(v + 1, len);
        }

        Bits se(int v) {
            // Maps signed values 0, 1, -1, 2, -2 to 0, 1, 2, 3, 4.
            return ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        Bits align() {
            while (n != 0) u(0, 1);
            return this;
        }

        byte[] bytes(boolean trailing) {
            // With trailing set, a stop bit 1 and zero padding end the payload. Otherwise only
            // whole bytes are returned, which suits the 16-bit delimiter.
            if (trailing) u(1, 1).align();
            return buf.toByteArray();
        }
    }
}
