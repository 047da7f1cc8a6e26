/*
 * Base for app tests that run MainActivity under Robolectric on a phone joined to a camera's WiFi.
 * Before each test it installs pass-through AAC decoder and H.264 encoder codecs, copies every
 * byte written to an AudioTrack into played, and collects every created MediaPlayer into sounds.
 * It then joins the WIFICAM network and starts the Camera. After each test it tears down the
 * activity if one was launched and stops the camera. Subclasses call launch, or launchAndWatch to
 * also wait for live frames.
 */
package com.privavio.hmsp.wificamera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.privavio.hmsp.wificamera.R;
import com.zennetor.hn_photovideo_ftp.Media;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Camera;

/** The app on a phone joined to the camera's WiFi, with the camera stand-in running. */
public abstract class CameraAppTest {

    /**
     * 320 by 240 at 1.5 bytes a pixel is 115200 bytes, used as the encoder's buffer sizes.
     */
    protected static final int FRAME = 320 * 240 * 3 / 2;
    protected Camera camera;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Writes lock on this stream because the audio listener may run on another thread than the
     * test.
     */
    protected final ByteArrayOutputStream played = new ByteArrayOutputStream();
    protected final List<MediaPlayer> sounds = new CopyOnWriteArrayList<>();

    @Before
    public void phone() throws Exception {
        // The phone's AAC decoder and H.264 encoder: they pass their data through.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64,
                (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME, FRAME,
                (in, out) -> out.put(in)));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        joinWifi("WIFICAM_1234");
        camera = Camera.start();
    }

    @After
    public void leave() {
        // controller is still null when a test never launched the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        camera.stop();
    }

    public static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in quotes, the form WifiInfo reports for a named network.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    protected void launch() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the app, then watches. */
    protected void launchAndWatch() throws InterruptedException {
        launch();
        watch();
    }

    /** Waits for live frames on the screen and the camera's first messages. */
    protected void watch() throws InterruptedException {
        ImageView screen = activity.findViewById(R.id.mplay);
        // A bitmap 240 pixels high on the mplay view means a live frame was shown. The camera must
        // also have received 8.
        Media.waitFor(() -> screen.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) screen.getDrawable()).getBitmap().getHeight() == 240
                && camera.received().contains(8));
    }

    protected int backgroundOf(int id) {
        // Returns the resource id the view's background was created from, so tests can tell which
        // drawable is shown.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
