/*
 * Decodes an image file into a bitmap whose longer side is at most size pixels. A bounds-only
 * decode reads the dimensions first. A power-of-two sample size then makes the real decode cheap,
 * and a final scaled copy trims whatever is left over. The two-argument form always turns
 * filtering on.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 缩略图
 */
public class BitmapUtils {

    public static Bitmap createImageThumbnailScale(String path, int size) {
        return createImageThumbnailScale(path, size, true);
    }

    /**
     * 解码图片，长边不超过 size；filter 为缩放时是否平滑
     */
    public static Bitmap createImageThumbnailScale(String path, int size, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A zero or negative size means the bounds pass could not read the file, so null is
        // returned without attempting the full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while halving once more still leaves the long side at or above size.
        // For example, with 4000 px and size 500 the sample goes 2, 4, 8, and stops because
        // 4000/16 = 250 < 500, so the decode comes out at 500 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The sampled decode can still be larger than size. For example, 3000 px with size 500
        // stops at sample 4 and decodes to 750 px. Only then is a scaled copy made.
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= size) {
            return bitmap;
        }
        float scale = (float) size / longSide;
        // Math.max(1, ...) keeps a very thin image from rounding a side down to zero, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), filter);
    }
}
