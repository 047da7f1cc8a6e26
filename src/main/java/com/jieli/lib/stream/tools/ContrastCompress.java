package com.jieli.lib.stream.tools;

import android.graphics.Bitmap;

import com.jieli.lib.stream.util.Dbug;

public class ContrastCompress {
    private static String TAG = ContrastCompress.class.getSimpleName();
    private long nativeHandle = 0L;

    static {
        try {
            // Loads the library once per class load, before any native method here can be called.
            System.loadLibrary("image_proc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片压缩对比
     *
     * @param width  宽
     * @param height 高
     * @param format 图片格式
     * @param mode   压缩模式
     * @param lightLevel 亮度等级
     */
    public ContrastCompress(int width, int height, int format, int mode, int lightLevel) {
        // A result of 0 means the native side failed to set up, and every later method then
        // returns false without calling into native code.
        nativeHandle = nativeInit(width, height, format, mode, lightLevel);
        if (nativeHandle != 0) {
            Dbug.i(TAG, "nativeInit success");
        } else {
            Dbug.e(TAG, "nativeInit failure");
        }
    }

    /**
     * 处理需要压缩的图片
     * @param bitmap bitmap
     * @return boolean true success , false failure
     */
    public boolean compress(Bitmap bitmap) {
        // Without this check a 0 handle would be passed to the native code; callers get false
        // instead.
        if (nativeHandle == 0) {
            return false;
        }
        if (nativeCompressProcess(nativeHandle, bitmap)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新亮度
     * @param lightLevel 亮度等级
     * @return boolean
     */
    public boolean updateLightLevel(int lightLevel) {
        if (nativeHandle == 0) {
            return false;
        }
        if (nativeUpdateLightLevel(nativeHandle, lightLevel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置压缩等级
     * @param strength 强度
     * @return boolean
     */
    protected boolean setStrength(int strength) {
        if (nativeHandle == 0) {
            return false;
        }
        if (nativeSetStrength(nativeHandle, strength)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 释放all resources
     * @return boolean
     */
    public boolean release() {
        if (nativeHandle == 0) {
            return false;
        }
        // A released handle is reset to 0, so later calls return false instead of reaching freed
        // native memory.
        if (nativeRelease(nativeHandle)) {
            nativeHandle = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an opaque native pointer that is passed back as instancePtr to the other native
     * calls.
     */
    private native long nativeInit(int width, int height, int format, int mode, int lightLevel);

    private native boolean nativeCompressProcess(long instancePtr, Bitmap bitmap);

    private native boolean nativeSetStrength(long instancePtr, int strength);

    private native boolean nativeUpdateLightLevel(long instancePtr, int lightLevel);

    private native boolean nativeRelease(long instancePtr);
}
