/*
 * Static helpers shared by the tests. They build small solid-colour bitmaps and their JPEG bytes,
 * write files into folders, and wait for asynchronous work while running the main looper. They
 * also answer the latest alert dialog, unwrap a share chooser and build a RIFF AVI byte stream
 * from JPEG frames. avi puts its pieces together with list and chunk, which add the four-character
 * id, the little-endian size and the pad byte.
 */
package com.zennetor.hn_photovideo_ftp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Files the tests put where the app keeps its photos and videos, and waiting for the UI. */
public class Media {

    public static Bitmap picture(int color) {
        // The 64 by 48 size matches the width and height written into the AVI header below.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static byte[] jpegBytes(int color) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static File jpeg(String dir, String name, int color) throws IOException {
        return file(dir, name, jpegBytes(color));
    }

    public static File file(String dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        // Missing parent folders are created, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (work done on other threads posts back). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep followed by a main-looper idle, at least five
        // seconds of sleeping in all. This gives other threads time to post their results back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that becomes true in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Answers yes to the dialog that is showing. */
    public static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so it must be showing before its positive
        // button is clicked.
        if (!dialog.isShowing()) {
            throw new AssertionError("no dialog");
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's work has run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The share intent inside the chooser the activity started last. */
    public static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The next started intent must be a chooser, and the share intent is taken from its
        // EXTRA_INTENT.
        if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            throw new AssertionError("no chooser: " + chooser);
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * An AVI of JPEG frames at 10 frames a second: the main header, then "00dc" chunks, with a
     * second of silent PCM ("01wb") after every tenth frame.
     */
    public static byte[] avi(byte[] first, int frames) throws IOException {
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // Frames after the first are JPEGs with full alpha and i * 9000 in the colour bits, so
            // consecutive frames differ.
            byte[] frame = i == 0 ? first : jpegBytes(0xFF000000 | i * 9000);
            movi.write(chunk("00dc", frame));
            // Added after frames 9, 19 and so on, so one audio chunk follows each group of ten
            // frames.
            if (i % 10 == 9) {
                movi.write(chunk("01wb", new byte[1600]));
            }
        }
        ByteBuffer avih = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        // In the standard 56-byte AVI main header this writes 100000 microseconds per frame at
        // offset 0 (10 frames a second), total frames at 16, one stream at 24, and width 64 and
        // height 48 at 32 and 36. All other fields stay zero.
        avih.putInt(0, 100000).putInt(16, frames).putInt(24, 1).putInt(32, 64).putInt(36, 48);
        byte[] hdrl = list("hdrl", chunk("avih", avih.array()));
        byte[] moviList = list("movi", movi.toByteArray());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The RIFF body is the AVI form type, then the hdrl list, then the movi list.
        body.write("AVI ".getBytes());
        body.write(hdrl);
        body.write(moviList);
        return chunk("RIFF", body.toByteArray());
    }

    /**
     * A LIST chunk whose data begins with its four-character type.
     */
    private static byte[] list(String type, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type.getBytes());
        out.write(data);
        return chunk("LIST", out.toByteArray());
    }

    /**
     * Writes the id, the data length as a little-endian 32-bit value, then the data. When the
     * length is odd, a zero pad byte follows so the next chunk starts on an even offset; the size
     * field leaves the pad out.
     */
    private static byte[] chunk(String id, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id.getBytes());
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
        out.write(data);
        if (data.length % 2 == 1) {
            out.write(0);
        }
        return out.toByteArray();
    }

}
