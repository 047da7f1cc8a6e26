/*
 * Wraps an upload stream and reports whole-percent progress to an FTP listener as bytes are read.
 * The percent is measured against the file's length, and only rising values are sent.
 */
package com.zennetor.hn_photovideo_ftp.ftp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传时按读取的字节数报告进度（百分比）
 */
public class ProgressInputStream extends FilterInputStream {

    private final FTP.UploadProgressListener listener;
    private final File file;
    private long read = 0;
    private long percent = 0;

    public ProgressInputStream(InputStream in, FTP.UploadProgressListener listener, File file) {
        super(in);
        this.listener = listener;
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            progress(count);
        }
        return count;
    }

    private void progress(int count) {
        read += count;
        // Example: 250 of 1000 bytes gives 25, and an empty file reports 100; the length is read
        // again on each call.
        long now = file.length() == 0 ? 100 : read * 100 / file.length();
        // Only increases are reported, so the listener gets each percent at most once and never
        // sees it go down.
        if (now > percent) {
            percent = now;
            listener.onUploadProgress(FTP.FTP_UPLOAD_LOADING, percent, file);
        }
    }
}
