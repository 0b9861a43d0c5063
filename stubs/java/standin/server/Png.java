/*
 * Stand-in for the backend's image service (captcha and placeholder pictures), not the real product's server.
 * Draws without java.awt so it runs headless next to the app's tests.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Tiny RGB PNG writer with a 5x7 digit font.
 */
final class Png {

    /** Rows of each digit 0-9, 5 bits per row (bit 4 = leftmost pixel). */
    private static final int[][] FONT = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};

    private Png() {
    }

    /** A picture of the digits in text (other characters are left blank), scale 4, alternate rows. */
    static byte[] captcha(String text) {
        int scale = 4, cell = 6 * scale, w = text.length() * cell + 2 * scale, h = 11 * scale;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xF2F2F2);
        for (int i = 0; i < w * h; i += 7) {
            px[(i * 31) % (w * h)] = 0xC8C8C8;
        }
        for (int c = 0; c < text.length(); c++) {
            char ch = text.charAt(c);
            if (ch < '0' || ch > '9') {
                continue;
            }
            int x0 = scale + c * cell, y0 = (c % 2 == 0 ? 1 : 3) * scale;
            int color = c % 2 == 0 ? 0x1E5A9E : 0x8E2020;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((FONT[ch - '0'][row] >> (4 - col) & 1) != 0) {
                        fill(px, w, x0 + col * scale, y0 + row * scale, scale, color);
                    }
                }
            }
        }
        return encode(w, h, px);
    }

    /** A flat placeholder picture whose colour follows the name. */
    static byte[] placeholder(String name) {
        int w = 96, h = 96, color = (name.hashCode() & 0x7F7F7F) | 0x404040;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, color);
        for (int i = 0; i < w; i++) {
            px[i] = px[(h - 1) * w + i] = px[i * w] = px[i * w + w - 1] = 0xFFFFFF;
        }
        return encode(w, h, px);
    }

    private static void fill(int[] px, int w, int x, int y, int s, int color) {
        for (int dy = 0; dy < s; dy++) {
            for (int dx = 0; dx < s; dx++) {
                px[(y + dy) * w + x + dx] = color;
            }
        }
    }

    static byte[] encode(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = px[y * w + x];
                        z.write(p >> 16 & 255);
                        z.write(p >> 8 & 255);
                        z.write(p & 255);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
