/*
 * Static wrappers that pass each tag and message to android.util.Log at debug, info, warn or error
 * level.
 */
package com.jieli.lib.stream.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Dbug {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
