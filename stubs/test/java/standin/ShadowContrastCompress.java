/*
 * Stand-in for the native image library behind ContrastCompress (libimage_proc, not to be had):
 * a Robolectric shadow of its native methods that stretches a bitmap's contrast around mid-grey
 * by a factor of 1 + lightLevel / 10. A call on a released handle fails, where native code would
 * use freed memory.
 */
package standin;

import android.graphics.Bitmap;

import com.jieli.lib.stream.tools.ContrastCompress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ContrastCompress.class, isInAndroidSdk = false)
public class ShadowContrastCompress {

    private int lightLevel;
    private boolean released;

    @Implementation
    protected long nativeInit(int width, int height, int format, int mode, int lightLevel) {
        this.lightLevel = lightLevel;
        return 1;
    }

    @Implementation
    protected boolean nativeCompressProcess(long instancePtr, Bitmap bitmap) {
        check();
        if (bitmap == null || !bitmap.isMutable()) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float factor = 1 + lightLevel / 10f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | stretch(p >> 16, factor) << 16 | stretch(p >> 8, factor) << 8 | stretch(p, factor);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    private static int stretch(int channel, float factor) {
        int c = Math.round(((channel & 0xFF) - 128) * factor + 128);
        return Math.max(0, Math.min(255, c));
    }

    @Implementation
    protected boolean nativeSetStrength(long instancePtr, int strength) {
        check();
        return true;
    }

    @Implementation
    protected boolean nativeUpdateLightLevel(long instancePtr, int lightLevel) {
        check();
        this.lightLevel = lightLevel;
        return true;
    }

    @Implementation
    protected boolean nativeRelease(long instancePtr) {
        check();
        released = true;
        return true;
    }

    private void check() {
        if (released) {
            throw new IllegalStateException("native handle used after release");
        }
    }
}
