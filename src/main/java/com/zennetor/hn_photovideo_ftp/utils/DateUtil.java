/*
 * Formats a count of seconds as zero-padded clock text, and epoch milliseconds by a date pattern.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class DateUtil {

    public static final String pattern1 = "yyyy-MM-dd HH:mm:ss";

    /**
     * 秒数转为 "HH:mm:ss"
     */
    public static String convertSecToTimeString(long seconds) {
        // 3725 seconds gives 3725/3600 = 1, 125/60 = 2 and 5, so "01:02:05". Hours are not wrapped
        // at 24.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 毫秒时间按 pattern 格式化
     */
    public static String getDateToString(long millis, String pattern) {
        // A new formatter is built on every call, using the default locale and time zone, so no
        // formatter instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
