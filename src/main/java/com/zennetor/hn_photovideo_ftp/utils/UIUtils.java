/*
 * Small file and media helpers: deleting a file, decoding and saving bitmaps as JPEG, copying a
 * file in 8 KB chunks, asking the media scanner to index a file, and grabbing a video frame.
 * Saving and copying log their IOExceptions instead of throwing, so a caller gets no failure
 * signal beyond the log.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与图片工具
 */
public class UIUtils {

    private static final String TAG = "UIUtils";

    /**
     * @return 文件已不存在时为 true
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Succeeds when the delete worked or when nothing is left at the path afterwards, so a
        // path that never existed also returns true.
        return file.delete() || !file.exists();
    }

    public static Bitmap filetobitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 图片保存为 dir + name + ".jpeg"
     */
    public static void bitmaptofile(Bitmap bitmap, String name, String dir) {
        new File(dir).mkdirs();
        // dir and name are joined by plain concatenation, so dir needs its trailing separator.
        // "/sd/pics/" and "a" give /sd/pics/a.jpeg.
        try (OutputStream out = new FileOutputStream(dir + name + ".jpeg")) {
            // Quality 100 keeps the most detail, at the largest JPEG size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "bitmaptofile: " + e);
        }
    }

    /**
     * 通知相册扫描新文件
     */
    public static void scanIntoMediaStore(Context context, File file) {
        // The null MIME types let the scanner infer the type from the file. The null callback
        // means the caller is not told when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void copyFile(String from, String to, Context context) {
        // Creates the target's parent folders first so the output stream can open.
        new File(to).getParentFile().mkdirs();
        // Both streams close even when a read or write throws. A partly written target may remain
        // after a failure.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + e);
        }
    }

    /**
     * 视频第一帧
     */
    public static Bitmap getVideoBitmap(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } finally {
            // release runs in finally so the native retriever is freed even when setDataSource
            // throws on an unreadable path.
            retriever.release();
        }
    }
}
