/*
 * Part of the camera stand-in: the pictures and sound it sends. Frames are JPEGs it makes itself
 * (a colour that moves with the frame number); audio frames are short silent ADTS AAC frames.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

class Frames {

    static byte[] jpeg(int number) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((number % 100) / 100f, 0.6f, 0.8f);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, x < (number * 8) % 320 ? rgb : 0x202020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** One ADTS frame: AAC LC, 16 kHz, mono, with a silent payload. */
    static byte[] adts() {
        byte[] f = new byte[7 + 6];
        int len = f.length;
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1;
        f[2] = (byte) 0x60;
        f[3] = (byte) (0x40 | (len >> 11));
        f[4] = (byte) (len >> 3);
        f[5] = (byte) ((len << 5) | 0x1F);
        f[6] = (byte) 0xFC;
        return f;
    }

    /** A live-stream record: [channel u8][type u8][seq u32][length u32][payload], big-endian. */
    static void writeLive(OutputStream out, int channel, int type, int seq, byte[] payload) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeByte(channel);
        data.writeByte(type);
        data.writeInt(seq);
        data.writeInt(payload.length);
        data.write(payload);
        data.flush();
    }

    /** A playback record: [kind u8][seq u32][timestamp u64][length u32][payload], big-endian. */
    static void writePlayback(OutputStream out, int kind, int seq, long timestamp, byte[] payload) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeByte(kind);
        data.writeInt(seq);
        data.writeLong(timestamp);
        data.writeInt(payload.length);
        data.write(payload);
        data.flush();
    }
}
