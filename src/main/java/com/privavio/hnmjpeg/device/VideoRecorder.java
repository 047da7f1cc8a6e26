/*
 * Encodes bitmaps to H.264 with MediaCodec and writes them into an MPEG-4 file with MediaMuxer.
 * The constructor configures and starts the encoder at an even-rounded size. Each addFrame
 * converts the bitmap to NV12, queues it with a time in microseconds since the first frame, and
 * drains whatever output is ready. The muxer track is added and started when the encoder reports
 * its output format, and samples are written only after that. stop sends end of stream, drains,
 * and releases both.
 */
package com.privavio.hnmjpeg.device;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 录像：把实时画面编码为 H.264（video/avc），写入 mp4
 */
class VideoRecorder {

    /** 编码器要求的标称帧率；每帧的时间取它到达的时间 */
    private static final int FRAME_RATE = 10;
    /**
     * Waits up to 10 ms for an encoder buffer; if no input buffer is free in time, that frame is
     * skipped.
     */
    private static final long TIMEOUT_US = 10000;

    private final int width;
    private final int height;
    private final MediaCodec encoder;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;
    /** 第一帧到达的时间，微秒 */
    private long firstUs = -1;
    /** 最近一帧距第一帧的时间，微秒 */
    private long lastUs = 0;

    VideoRecorder(File file, int width, int height) throws IOException {
        // Clearing bit 0 rounds down to even, as 4:2:0 chroma needs; 641x481 becomes 640x480.
        this.width = width & ~1;
        this.height = height & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.width, this.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // Four bits per pixel per second: 640x480 gives 1,228,800.
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.width * this.height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    synchronized void addFrame(Bitmap bitmap) {
        long arrived = System.nanoTime() / 1000;
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            byte[] yuv = nv12(bitmap);
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            // Copies no more than the input buffer can hold, so a small buffer truncates the frame
            // instead of overflowing.
            input.put(yuv, 0, Math.min(yuv.length, input.remaining()));
            // The first queued frame sets time zero, so timestamps start at 0 whatever the clock
            // reads.
            if (firstUs < 0) {
                firstUs = arrived;
            }
            // Example: frames arriving 100 ms and 250 ms after the first get 100000 and 250000 us.
            lastUs = arrived - firstUs;
            encoder.queueInputBuffer(index, 0, input.position(), lastUs, 0);
        }
        // This drain does not block, so the stream thread is not held waiting for output.
        drain(false);
    }

    /** 结束编码并关闭文件 */
    synchronized void stop() {
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            // End of stream reuses the last timestamp; if no input buffer frees up, it is not
            // queued and nothing more is drained.
            encoder.queueInputBuffer(index, 0, 0, lastUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        }
        encoder.stop();
        encoder.release();
        // The muxer starts only once a format arrives, and stopping a muxer that never started
        // throws.
        if (track >= 0) {
            muxer.stop();
        }
        muxer.release();
    }

    private void drain(boolean toEnd) {
        // When draining to the end, up to 50 empty 10 ms polls (about half a second) are allowed;
        // only empty polls are counted.
        for (int waits = 0; waits < 50; ) {
            int index = encoder.dequeueOutputBuffer(info, toEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Codec config buffers are skipped because the format given to addTrack already
                // carries them; samples that arrive before the track exists are dropped.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, output, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!toEnd) {
                // While recording, draining stops at the first empty poll or any other info code.
                return;
            } else {
                waits++;
            }
        }
    }

    /** ARGB 转为 NV12：Y 平面后接交错的 U、V */
    private byte[] nv12(Bitmap bitmap) {
        int[] argb = new int[width * height];
        // Reads only width x height pixels from the top left, so an odd source loses its last row
        // or column.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        // Chroma starts after the width*height Y bytes, for 1.5 bytes per pixel in all; 640x480
        // gives 460800 bytes.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                // Integer BT.601 limited range: white gives ((220*255 + 128) >> 8) + 16 = 235.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // One U,V pair per 2x2 block, taken from its top-left pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // NV12 puts U before V; any grey pixel gives 128 for both.
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
