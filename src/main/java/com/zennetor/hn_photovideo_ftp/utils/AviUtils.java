/*
 * Pulls the first video frame out of an AVI file, reading at most the first 300 KB. Both static
 * methods follow the same steps: they fill a buffer in 1 KB reads and read four header fields at
 * fixed offsets. They then scan for the chunk id "00dc", read the 4-byte frame size that follows
 * it, and wait until the whole frame plus a 1 KB margin is buffered. getJpegFormAvi writes the
 * frame bytes to a file and returns its path, while getJpegFormAvi2 decodes them into a Bitmap and
 * adds a duration string. No state is shared between calls.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AviUtils {

    private static final String TAG = "AviUtils";

    /**
     * 从avi中提取出jpeg
     *
     * @return 保存的jpegFile的路径
     */
    public static String getJpegFormAvi(String aviPath, String jpegDir) {

        // jpegDir is the full output file path, not a folder: it is later split at its last '/',
        // so it must contain one, or substring(0, -1) throws an unchecked exception that the
        // IOException handler below does not catch. Every failure returns null.
        File aviFlie = new File(aviPath);
        if (!aviFlie.exists() || !aviFlie.isFile()) {
            return null;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(aviFlie);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileInputStream == null) {
            return null;
        }

        // The stream is already open, so it is closed here by hand; the finally block further down
        // only covers the read loop.
        if (TextUtils.isEmpty(jpegDir)) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // 字节流的缓冲区
        byte[] bufChunk = new byte[1024];
        // 字节流的缓冲区
        byte[] buf = new byte[300 * 1024];

        // 字节流的缓冲区长度的索引，作为buf[]中的索引
        int bufLength = 0;

        // 一次读取的字节流的字节长度
        int len;

        // 字节流里‘00dc’的索引
        int first00dcIndex = -1;

        // jpeg图片大小
        long frameSize = 0;

        try {

            // Across passes the loop carries bufLength, first00dcIndex and frameSize, so each pass
            // resumes the search where the last one stopped.
            while ((len = fileInputStream.read(bufChunk)) != -1) {

                // 文件不是avi格式的文件则结束读取
                if (!(aviPath.endsWith(".AVI") || aviPath.endsWith(".avi"))) {
                    break;
                }

                // 为了数据安全，加此判断，这样读取的字节不能超过300*1024长度
                if ((bufLength + len) <= 300 * 1024) {
                    System.arraycopy(bufChunk, 0, buf, bufLength, len);
                    bufLength += len;
                }

                // 弱当前读取的字节的长度小于1024，则跳出本次循环，知道buf[]长度大于等于1024字节，在进行读取
                if (bufLength < 1024) {
                    continue;
                }

                // 开始第一次读取margic+movi的avi文件数据
                if (frameSize == 0) {

                    // 需要获取的数据的缓冲区
                    byte[] streamFormatBuf = new byte[4];

                    // 媒体信息里的MicroSecPerFrame的索引：32个字节
                    byte[] microSecPerFrameBuf = new byte[4];
                    System.arraycopy(buf, 32, microSecPerFrameBuf, 0, 4);
                    // The header fields are taken at fixed offsets from the file start. The
                    // bufLength check above guarantees that bytes 0 to 1023 are present, so
                    // offsets up to 71 are in range. Each field is decoded by BufChangeHex.getLong
                    // with its flag set.
                    long microSecPerFrame = BufChangeHex.getLong(microSecPerFrameBuf, true);

                    // 媒体信息里的 totalframes的索引：48个字节
                    byte[] totalFramesBuf = new byte[4];
                    System.arraycopy(buf, 48, totalFramesBuf, 0, 4);

                    long totalFrames = BufChangeHex.getLong(totalFramesBuf, true);

                    // 媒体信息里的 width的索引：64个字节
                    byte[] widthBuf = new byte[4];
                    System.arraycopy(buf, 64, widthBuf, 0, 4);
                    long width = BufChangeHex.getLong(widthBuf, true);

                    // 媒体信息里的 height的索引：68个字节
                    byte[] heightBuf = new byte[4];
                    System.arraycopy(buf, 68, heightBuf, 0, 4);
                    long height = BufChangeHex.getLong(heightBuf, true);

                    long time = 0;
                    // The duration is computed in whole seconds, rounded up, with integer frames
                    // per second. For example, 33333 µs per frame gives 30 fps, and 95 frames give
                    // 95 / 30 = 3 remainder 5, so 4. A value of 0 or above 1000000 leaves time at
                    // 0 and avoids dividing by zero.
                    if (microSecPerFrame > 0) {
                        if ((1000000 / microSecPerFrame) > 0) {
                            time = totalFrames % (1000000 / microSecPerFrame) == 0 ?
                                    totalFrames / (1000000 / microSecPerFrame) :
                                    totalFrames / (1000000 / microSecPerFrame) + 1;
                        }
                    }

                    // This looks for the ASCII bytes "00dc" anywhere in buf, including unfilled
                    // zero bytes that cannot match, and keeps the first hit. For example, a tag at
                    // 2000..2003 gives first00dcIndex 2004, where the 4-byte size field starts, so
                    // the frame data starts at 2008.
                    for (int i = 3; i < 300 * 1024; i++) {
                        if (buf[i - 3] == 0x30
                                && buf[i - 2] == 0x30
                                && buf[i - 1] == 0x64
                                && buf[i] == 0x63
                                ) {
                            first00dcIndex = i + 1;
                            break;
                        }
                    }

                    if (-1 != first00dcIndex) {
                        System.arraycopy(buf, first00dcIndex, streamFormatBuf, 0, 4);
                        frameSize = BufChangeHex.getLong(streamFormatBuf, true);
                    }

                    if (frameSize == 0) {
                        // The first frame chunk lies past what has been read: read on, up to the
                        // buffer's size.
                        if (-1 == first00dcIndex && bufLength < 300 * 1024) {
                            continue;
                        }
                        // This is reached when the tag was found but its size reads as zero, or
                        // when the buffer filled without any tag.
                        Log.e(TAG, " picSize is 0, this video is null!");
                        return null;
                    }

                    Log.w(TAG, "firstThumbPos ==> " + first00dcIndex);
                    Log.w(TAG, "frameSize ==> " + BufChangeHex.encodeHexStr(streamFormatBuf) + " ===== " + frameSize);
                    Log.w(TAG, "totalFrames ==> " + BufChangeHex.encodeHexStr(totalFramesBuf) + " ===== " + totalFrames);
                    Log.w(TAG, "rate ==> " + BufChangeHex.encodeHexStr(microSecPerFrameBuf) + " ===== " + microSecPerFrame);
                    Log.w(TAG, "time =====> " + time);
                    Log.w(TAG, "width ==> " + BufChangeHex.encodeHexStr(widthBuf) + " ===== " + width);
                    Log.w(TAG, "height ==> " + BufChangeHex.encodeHexStr(heightBuf) + " ===== " + height);
                }

                // 第一帧缩略图的索引中包含media data的大小的四个字节
                /*
                01 63 30 30
                00 00 00 XX
                F9 02 00 00 FF D8 FF E0
                02 FF
                 */
                if (frameSize > 0) {

                    // 如果第一帧缩略图的索引字节长度 + 图片的大小 > 本次读取的字节的总长度 则继续读出
                    if ((first00dcIndex + frameSize) > (bufLength - 1024)) {
                        // The frame end must lie at least 1024 bytes inside what has been read.
                        // With first00dcIndex 2004 and frameSize 5000, bufLength must reach 8028,
                        // which is 8 full reads (8192). A frame near or over 300 KB never passes,
                        // so reading runs to EOF and ends in null.
                        continue;
                    }

                    // frameSize comes from a 4-byte field and is cast to int for the array length.
                    byte[] frameBuf = new byte[(int) frameSize];

                    // After the check above, and with bufLength never over 307200, this condition
                    // always holds. The copy skips the 4 size bytes and ends at least 1020 bytes
                    // before bufLength.
                    if ((first00dcIndex + frameSize) + 4 <= 300 * 1024) {
                        System.arraycopy(buf, first00dcIndex + 4, frameBuf, 0, (int) frameSize);
                    }

                    // For example, "/x/y/z.jpg" splits into folder "/x/y" and name "z.jpg".
                    String fileDir = jpegDir.substring(0, jpegDir.lastIndexOf("/"));
                    String fileName = jpegDir.substring(jpegDir.lastIndexOf("/") + 1);

                    Log.i(TAG, "save image name : " + fileName + ", dir : " + fileDir);

                    boolean isSave = BufChangeHex.byte2File(frameBuf, fileDir, fileName);

                    if (isSave) {
                        // On success the caller gets back the same string it passed in.
                        return jpegDir;
                    } else {
                        Log.d(TAG, "save image failed!");
                        // On a failed save, any file left at the target path is deleted so that no
                        // truncated JPEG remains; break then leads to the null return.
                        File jpegFile = new File(jpegDir);
                        if (jpegFile.exists() && jpegFile.isFile()) {
                            if (jpegFile.delete()) {
                                Log.e(TAG, "delete file ok");
                            }
                        }
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // A read error also ends in null. The finally block closes the stream on this path and
            // on every return made inside the try, including the one for a zero frame size.
            e.printStackTrace();
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Result of getJpegFormAvi2. Its defaults, empty strings and a null bitmap, are what a caller
     * sees when nothing was extracted.
     */
    public static class PhotoVideoData {
        public String name = "";
        public Bitmap bitmap = null;
        public String time = "";
    }

    /**
     * This runs the same parse as getJpegFormAvi but decodes the frame in memory instead of saving
     * it, and never returns null. On early failures the object keeps its defaults. If the size is
     * found but the frame never fits the buffer, the object carries a time and a null bitmap.
     */
    public static PhotoVideoData getJpegFormAvi2(String aviPath) {

        PhotoVideoData data = new PhotoVideoData();
        File aviFlie = new File(aviPath);
        if (!aviFlie.exists() || !aviFlie.isFile()) {
            return data;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(aviFlie);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileInputStream == null) {
            return data;
        }

        // 字节流的缓冲区
        byte[] bufChunk = new byte[1024];
        // 字节流的缓冲区
        byte[] buf = new byte[300 * 1024];

        // 字节流的缓冲区长度的索引，作为buf[]中的索引
        int bufLength = 0;

        // 一次读取的字节流的字节长度
        int len;

        // 字节流里‘00dc’的索引
        int first00dcIndex = -1;

        // jpeg图片大小
        long frameSize = 0;

        // time is declared outside the header block so its value survives between passes until it
        // is formatted into data.time.
        long time = 0;

        try {

            while ((len = fileInputStream.read(bufChunk)) != -1) {

                // 文件不是avi格式的文件则结束读取
                if (!(aviPath.endsWith(".AVI") || aviPath.endsWith(".avi"))) {
                    break;
                }

                // 为了数据安全，加此判断，这样读取的字节不能超过300*1024长度
                if ((bufLength + len) <= 300 * 1024) {
                    System.arraycopy(bufChunk, 0, buf, bufLength, len);
                    bufLength += len;
                }

                // 弱当前读取的字节的长度小于1024，则跳出本次循环，知道buf[]长度大于等于1024字节，在进行读取
                if (bufLength < 1024) {
                    continue;
                }

                // 开始第一次读取margic+movi的avi文件数据
                if (frameSize == 0) {

                    // 媒体信息里的MicroSecPerFrame的索引：32个字节
                    byte[] microSecPerFrameBuf = new byte[4];
                    System.arraycopy(buf, 32, microSecPerFrameBuf, 0, 4);

                    // 需要获取的数据的缓冲区
                    byte[] streamFormatBuf = new byte[4];

                    // 媒体信息里的 totalframes的索引：48个字节
                    byte[] totalFramesBuf = new byte[4];
                    System.arraycopy(buf, 48, totalFramesBuf, 0, 4);

                    // 媒体信息里的 width的索引：64个字节
                    byte[] widthBuf = new byte[4];
                    System.arraycopy(buf, 64, widthBuf, 0, 4);

                    // 媒体信息里的 height的索引：68个字节
                    byte[] heightBuf = new byte[4];
                    System.arraycopy(buf, 68, heightBuf, 0, 4);

                    long totalFrames = BufChangeHex.getLong(totalFramesBuf, true);
                    long microSecPerFrame = BufChangeHex.getLong(microSecPerFrameBuf, true);
                    long width = BufChangeHex.getLong(widthBuf, true);
                    long height = BufChangeHex.getLong(heightBuf, true);

                    // Same round-up of totalFrames over whole frames per second as in
                    // getJpegFormAvi; time stays 0 when microSecPerFrame is 0 or above 1000000.
                    if (microSecPerFrame > 0) {
                        if ((1000000 / microSecPerFrame) > 0) {
                            time = totalFrames % (1000000 / microSecPerFrame) == 0 ?
                                    totalFrames / (1000000 / microSecPerFrame) :
                                    totalFrames / (1000000 / microSecPerFrame) + 1;
                        }
                    }

                    // Same "00dc" scan as above: first00dcIndex ends up just past the tag, at the
                    // size field, or stays -1.
                    for (int i = 3; i < 300 * 1024; i++) {
                        if (buf[i - 3] == 0x30
                                && buf[i - 2] == 0x30
                                && buf[i - 1] == 0x64
                                && buf[i] == 0x63
                                ) {
                            first00dcIndex = i + 1;
                            break;
                        }
                    }

                    if (-1 != first00dcIndex) {
                        System.arraycopy(buf, first00dcIndex, streamFormatBuf, 0, 4);
                        frameSize = BufChangeHex.getLong(streamFormatBuf, true);
                    }

                    if (frameSize == 0) {
                        // The first frame chunk lies past what has been read: read on, up to the
                        // buffer's size.
                        if (-1 == first00dcIndex && bufLength < 300 * 1024) {
                            // Without a tag and with room left in buf, reading goes on. Otherwise
                            // the object is returned with an empty time and no bitmap.
                            continue;
                        }
                        Log.e(TAG, " picSize is 0, this video is null!");
                        return data;
                    }

                    Log.w(TAG, "firstThumbPos ==> " + first00dcIndex);
                    Log.w(TAG, "frameSize ==> " + BufChangeHex.encodeHexStr(streamFormatBuf) + " ===== " + frameSize);
                    Log.w(TAG, "totalFrames ==> " + BufChangeHex.encodeHexStr(totalFramesBuf) + " ===== " + totalFrames);
                    Log.w(TAG, "rate ==> " + BufChangeHex.encodeHexStr(microSecPerFrameBuf) + " ===== " + microSecPerFrame);
                    Log.w(TAG, "time =====> " + time);
                    Log.w(TAG, "width ==> " + BufChangeHex.encodeHexStr(widthBuf) + " ===== " + width);
                    Log.w(TAG, "height ==> " + BufChangeHex.encodeHexStr(heightBuf) + " ===== " + height);

                    // data.time is set only on the pass where the frame size is first found. For
                    // durations under 3600 seconds, the first three characters of the DateUtil
                    // string are dropped, which needs that string to be at least three characters
                    // long.
                    String timeStr = DateUtil.convertSecToTimeString(time);
                    if (time < (60 * 60)) {
                        data.time = timeStr.substring(3);
                    } else {
                        data.time = timeStr;
                    }
                }

                // 第一帧缩略图的索引中包含media data的大小的四个字节
                /*
                01 63 30 30
                00 00 00 XX
                F9 02 00 00 FF D8 FF E0
                02 FF
                 */
                if (frameSize > 0) {

                    // 如果第一帧缩略图的索引字节长度 + 图片的大小 > 本次读取的字节的总长度 则继续读出
                    if ((first00dcIndex + frameSize) > (bufLength - 1024)) {
                        // This uses the same 1024-byte margin as getJpegFormAvi, so the frame is
                        // only copied once it is fully inside the bytes read.
                        continue;
                    }

                    byte[] frameBuf = new byte[(int) frameSize];

                    if ((first00dcIndex + frameSize) + 4 <= 300 * 1024) {
                        System.arraycopy(buf, first00dcIndex + 4, frameBuf, 0, (int) frameSize);
                    }

                    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so
                    // bitmap can stay null even after a frame was found.
                    data.bitmap = BitmapFactory.decodeByteArray(frameBuf, 0, frameBuf.length);

                    // Reading stops after the first frame, whether or not decoding succeeded.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // This close runs on every path after the stream opened, including the early
                // return inside the loop.
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
