/*
 * Part of the camera stand-in: reads the AVI files on its TF card (RIFF "AVI ", the main header,
 * and the "movi" list of 00dc JPEG and 01wb audio chunks).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class Avi {

    static class Chunk {
        final String id;
        final byte[] data;

        Chunk(String id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    final List<Chunk> chunks = new ArrayList<>();
    private int microSecPerFrame;
    private int totalFrames;

    static Avi read(File file) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.remaining() < 12 || !fourcc(buf, 0).equals("RIFF") || !fourcc(buf, 8).equals("AVI ")) {
            throw new IOException("not an AVI: " + file);
        }
        Avi avi = new Avi();
        avi.walk(buf, 12, Math.min(buf.limit(), 8 + buf.getInt(4)));
        return avi;
    }

    private void walk(ByteBuffer buf, int from, int to) {
        int at = from;
        while (at + 8 <= to) {
            String id = fourcc(buf, at);
            int size = buf.getInt(at + 4);
            int data = at + 8;
            if (size < 0 || data + size > to) {
                return;
            }
            if (id.equals("LIST")) {
                walk(buf, data + 4, data + size);
            } else if (id.equals("avih")) {
                microSecPerFrame = buf.getInt(data);
                totalFrames = buf.getInt(data + 16);
            } else if (id.endsWith("dc") || id.endsWith("wb")) {
                byte[] bytes = new byte[size];
                buf.get(data, bytes);
                chunks.add(new Chunk(id, bytes));
            }
            at = data + size + (size & 1);
        }
    }

    private static String fourcc(ByteBuffer buf, int at) {
        byte[] id = new byte[4];
        buf.get(at, id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    int rate() {
        return microSecPerFrame > 0 ? Math.max(1, Math.round(1_000_000f / microSecPerFrame)) : 10;
    }

    /** Whole seconds, rounded up, as AviUtils reads the length. */
    long seconds() {
        return (totalFrames + rate() - 1) / rate();
    }

    List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        for (Chunk chunk : chunks) {
            if (chunk.id.endsWith("dc")) {
                frames.add(chunk.data);
            }
        }
        return frames;
    }
}
