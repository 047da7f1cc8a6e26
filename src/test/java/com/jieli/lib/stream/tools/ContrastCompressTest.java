/*
 * Checks that ContrastCompress rewrites a bitmap's pixels in place, and that after release every
 * call returns false.
 */
package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContrastCompressTest {

    @Test
    public void compressStretchesContrastByTheLightLevel() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(100, 150, 128));
        bitmap.setPixel(1, 0, Color.rgb(10, 250, 200));
        // Built for a 2x1 image, the same size as the bitmap.
        ContrastCompress compress = new ContrastCompress(2, 1, 0, 0, 10);

        assertTrue(compress.compress(bitmap));
        // 128 stays at 128, 100 drops to 72 and 150 rises to 172, while the far values clip to 0
        // and 255.
        assertEquals(Color.rgb(72, 172, 128), bitmap.getPixel(0, 0));
        assertEquals(Color.rgb(0, 255, 255), bitmap.getPixel(1, 0));

        assertTrue(compress.updateLightLevel(0));
        assertTrue(compress.compress(bitmap));
        // At light level 0, a second pass leaves the already changed pixel as it is.
        assertEquals(Color.rgb(72, 172, 128), bitmap.getPixel(0, 0));

        assertTrue(compress.release());
        // After release, compress, updateLightLevel and a second release all return false.
        assertFalse(compress.compress(bitmap));
        assertFalse(compress.updateLightLevel(5));
        assertFalse(compress.release());
    }
}
