/*
 * Stand-in for the native AVI muxer behind AVIStreamer (libavimuxer, not to be had): a Robolectric
 * shadow of its native methods that writes a real AVI: RIFF "AVI ", the headers, a "movi" list of
 * 00dc JPEG and 01wb PCM chunks, and an idx1 index. Stopping reports the end through
 * onRecordEnd: 0 done, 1 a single captured picture, or one of AVIStreamer.RecordError's codes.
 */
package standin;

import com.jieli.lib.stream.tools.AVIStreamer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AVIStreamer.class, isInAndroidSdk = false)
public class ShadowAVIStreamer {

    private static final int HEADER = 12 + 12 + 64 + 12 + 64 + 48 + 12 + 64 + 26 + 12;

    @RealObject
    private AVIStreamer streamer;
    private int width, height, rate = 10;
    private int sampleRate, channels, bitsPerSample;
    private String path;
    private RandomAccessFile file;
    private ByteBuffer index;
    private int frames, audioBytes;
    private boolean capture;

    @Implementation
    protected boolean nativeInitId() {
        return true;
    }

    @Implementation
    protected long nativeNew() {
        return 1;
    }

    @Implementation
    protected boolean nativeRelease(long handle) {
        return true;
    }

    @Implementation
    protected boolean nativeConfigureVideo(long handle, int width, int height, int rate) {
        this.width = width;
        this.height = height;
        this.rate = Math.max(1, rate);
        return true;
    }

    @Implementation
    protected boolean nativeConfigureAudio(long handle, int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        return true;
    }

    @Implementation
    protected boolean nativeSetDurationAndSize(long handle, long duration, int fileSize) {
        return duration >= 0;
    }

    @Implementation
    protected boolean nativeSetFilePath(long handle, String pathName) {
        path = pathName;
        return pathName != null;
    }

    @Implementation
    protected boolean nativeStartRecording(long handle) {
        try {
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(new byte[HEADER]);
        } catch (IOException | NullPointerException e) {
            Callbacks.call(streamer, "onRecordEnd", path, AVIStreamer.RecordError.ERROR_UNKNOWN);
            return false;
        }
        index = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        frames = 0;
        audioBytes = 0;
        capture = false;
        Callbacks.call(streamer, "onRecordStart", path);
        return true;
    }

    @Implementation
    protected boolean nativeAddData(long handle, int type, byte[] data, int len) {
        if (file == null || data == null || len <= 0 || len > data.length) {
            return false;
        }
        boolean audio = type == AVIStreamer.TYPE_AVI_AUDIO;
        try {
            long at = file.getFilePointer();
            file.write(chunkHead(audio ? "01wb" : "00dc", len));
            file.write(data, 0, len);
            if ((len & 1) == 1) {
                file.write(0);
            }
            if (index.remaining() < 16) {
                index = ByteBuffer.allocate(index.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN).put(index.flip());
            }
            index.put(ascii(audio ? "01wb" : "00dc"))
                    .putInt(audio ? 0 : 0x10).putInt((int) (at - (HEADER - 4))).putInt(len);
        } catch (IOException e) {
            return false;
        }
        if (audio) {
            audioBytes += len;
        } else {
            frames++;
            capture |= type != AVIStreamer.TYPE_AVI_VIDEO;
        }
        return true;
    }

    @Implementation
    protected boolean nativeStopRecording(long handle) {
        if (file == null) {
            return false;
        }
        int status = capture && frames == 1 ? 1 : 0;
        try {
            if (frames == 0) {
                status = AVIStreamer.RecordError.ERROR_NO_JPEG;
            } else if (sampleRate > 0 && audioBytes == 0) {
                status = AVIStreamer.RecordError.ERROR_NO_PCM;
            } else {
                int moviEnd = (int) file.length();
                file.seek(moviEnd);
                file.write(chunkHead("idx1", index.position()));
                file.write(index.array(), 0, index.position());
                file.seek(0);
                file.write(header(moviEnd));
            }
            file.close();
        } catch (IOException e) {
            String message = String.valueOf(e.getMessage());
            status = message.contains("No space") ? AVIStreamer.RecordError.ERROR_OUT_OF_STORAGE_SPACE
                    : AVIStreamer.RecordError.ERROR_UNKNOWN;
        }
        file = null;
        if (status < 0) {
            new File(path).delete();
        }
        Callbacks.call(streamer, "onRecordEnd", path, status);
        return status >= 0;
    }

    private byte[] header(int moviEnd) {
        boolean sound = sampleRate > 0;
        int blockAlign = Math.max(1, channels * bitsPerSample / 8);
        ByteBuffer b = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        b.put(chunkHead("RIFF", moviEnd + index.position())).put(ascii("AVI "));
        b.put(chunkHead("LIST", HEADER - 32)).put(ascii("hdrl"));
        b.put(chunkHead("avih", 56)).putInt(1_000_000 / rate).putInt(0).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(sound ? 2 : 1).putInt(0).putInt(width).putInt(height)
                .put(new byte[16]);
        b.put(chunkHead("LIST", 4 + 64 + 48)).put(ascii("strl"));
        b.put(chunkHead("strh", 56)).put(ascii("vidsMJPG")).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(rate).putInt(0).putInt(frames).putInt(0).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put(chunkHead("strf", 40)).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .put(ascii("MJPG")).putInt(width * height * 3).put(new byte[16]);
        if (sound) {
            b.put(chunkHead("LIST", 4 + 64 + 26)).put(ascii("strl"));
            b.put(chunkHead("strh", 56)).put(ascii("auds")).putInt(0).putInt(0).putInt(0).putInt(0)
                    .putInt(blockAlign).putInt(sampleRate * blockAlign).putInt(0).putInt(audioBytes / blockAlign)
                    .putInt(0).putInt(-1).putInt(blockAlign).put(new byte[8]);
            b.put(chunkHead("strf", 18)).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample)
                    .putShort((short) 0);
        } else {
            b.put(chunkHead("JUNK", 12 + 64 + 26 - 8)).put(new byte[12 + 64 + 26 - 8]);
        }
        b.put(chunkHead("LIST", moviEnd - (HEADER - 4))).put(ascii("movi"));
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** A chunk or list head: the four-character code and the little-endian size. */
    private static byte[] chunkHead(String fourcc, int size) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).put(ascii(fourcc)).putInt(size).array();
    }
}
