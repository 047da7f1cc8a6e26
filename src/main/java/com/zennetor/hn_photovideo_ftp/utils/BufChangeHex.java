/*
 * Turns byte arrays into an unsigned number or a lowercase hex string, and writes raw bytes to a
 * file, creating the folder first.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 字节数组转换
 */
public class BufChangeHex {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字节数组转为无符号整数，littleEndian 为 true 时 buf[0] 是最低字节
     */
    public static long getLong(byte[] buf, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF makes each byte add 0 to 255 rather than a sign-extended value.
            // {0x01, 0x02} gives 0x0201 = 513 little-endian and 0x0102 = 258 otherwise. Past eight
            // bytes, the earliest bytes shift off the top of the long.
            int b = buf[littleEndian ? buf.length - 1 - i : i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    public static String encodeHexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // The high nibble is written first, then the low nibble. The mask after the shift
            // drops the sign bits, so byte -1 becomes "ff".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 字节数组写入 dir/name
     */
    public static boolean byte2File(byte[] buf, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // If the folder still could not be made, opening the stream throws, and the method logs
        // and returns false.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(buf);
            return true;
        } catch (IOException e) {
            Log.e("BufChangeHex", "byte2File: " + e);
            return false;
        }
    }
}
