/*
 * Runs the inherited launch, then samples the live-view ImageView while stepping the main looper
 * in 20 ms slices, counting each new bitmap object it shows. Button states come from the resource
 * each background was created from. The media button's intent is caught by Robolectric instead of
 * opening a screen, and the decor view is drawn into a PNG.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.privavio.hmsp.wificamera.R;
import com.privavio.hmsp.wificamera.ui.CameraAppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app as Android runs it, under Robolectric, on a phone joined to the camera's
 * WiFi, with the camera stand-in on camera.host. It watches the live view for a few seconds,
 * prints what the screen shows and saves a screenshot. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends CameraAppTest {

    @Test
    public void run() throws Exception {
        System.out.println("camera stand-in on " + System.getProperty("camera.host") + ", phone on WiFi WIFICAM_1234");
        launch();
        ImageView screen = activity.findViewById(R.id.mplay);
        int frames = 0;
        Bitmap last = null;
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            // The real sleep gives other threads wall time to deliver frames; idleFor then runs
            // the queued main-looper tasks and moves Robolectric's clock 20 ms so delayed posts
            // come due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Drawable shown = screen.getDrawable();
            // Counted by object identity: a bitmap redrawn in place is not a new frame, only a
            // different Bitmap object is.
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != last) {
                last = ((BitmapDrawable) shown).getBitmap();
                frames++;
            }
        }
        // If no bitmap was ever shown, last is still null and this line throws, failing the run.
        System.out.println("live view: " + frames + " pictures shown in 4 s, the last " + last.getWidth() + "x" + last.getHeight());
        View light = activity.findViewById(R.id.iv_light);
        System.out.println("light button: " + (light.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", "
                + (shadowOf(light.getBackground()).getCreatedFromResId() == R.mipmap.lightopen ? "light on" : "light off"));
        System.out.println("WiFi button: " + (shadowOf(activity.findViewById(R.id.iv_connect_wifi).getBackground())
                .getCreatedFromResId() == R.mipmap.wificamera_connect_wifi_n ? "joined to the camera" : "not joined"));

        activity.findViewById(R.id.iv_media).performClick();
        // Robolectric records the intent rather than starting the screen; with no started activity
        // this is null and getExtras throws.
        Intent media = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Bundle extras = media.getExtras();
        for (String key : extras.keySet()) {
            System.out.println("media screen opened with the TF card status " + extras.get(key));
        }

        View window = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a width or height of 0 makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
