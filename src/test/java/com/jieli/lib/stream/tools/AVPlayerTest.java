/*
 * Checks live streaming from a Camera at the camera.host address. Frames and sound reach the
 * listener tagged by type and channel, delivery stops after destroy, and the front and rear
 * playing flags follow commands sent through CommandHub. The After method stops the camera
 * unconditionally, so every test must start it first.
 */
package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.zennetor.hn_photovideo_ftp.Media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Camera;

@RunWith(RobolectricTestRunner.class)
public class AVPlayerTest {

    /**
     * Read from a system property, so the host is supplied by the test run.
     */
    private static final String HOST = System.getProperty("camera.host");
    private Camera camera;

    @After
    public void stop() {
        camera.stop();
    }

    @Test
    public void liveFramesArriveByTypeAndChannelUntilDestroyed() throws Exception {
        camera = Camera.start();
        List<byte[]> video = new CopyOnWriteArrayList<>();
        List<String> kinds = new CopyOnWriteArrayList<>();
        AVPlayer player = new AVPlayer();
        player.setOnRTStreamListener(new OnRTStreamListener() {
            @Override
            public void onVideo(byte[] data, int type, int channel) {
                video.add(data);
                kinds.add("video " + type + " " + channel);
            }

            @Override
            public void onAudio(byte[] data) {
                // Logs the first byte and the second byte masked with 0xF6. The wait below expects
                // 255 and 240.
                kinds.add("audio " + (data[0] & 0xFF) + " " + (data[1] & 0xF6));
            }

            @Override
            public void onPhoto(byte[] data) {
                kinds.add("photo");
            }
        });
        // Port 7061 is answered by the camera. 7069 is not, so createSocket returns false there.
        assertTrue(player.createSocket(0, 0, HOST, 7061));
        // Sets the rear channel's queue limit before listening starts.
        assertTrue(player.setQueueMax(AVPlayer.RTS_CHANNEL_REAR, 0, 5));
        player.startListening();
        // Waits for one matching sound packet and at least six video frames.
        Media.waitFor(() -> kinds.contains("audio 255 240") && video.size() >= 6);
        // The first event must be a live video frame on the rear channel.
        assertEquals("video " + AVPlayer.TYPE_RT_VIDEO + " " + AVPlayer.RTS_CHANNEL_REAR, kinds.get(0));
        Bitmap frame = BitmapFactory.decodeByteArray(video.get(0), 0, video.get(0).length);
        // Frames decode with BitmapFactory to images 320 pixels wide.
        assertEquals(320, frame.getWidth());

        player.destroy();
        // Two 300 ms windows: anything already queued may still arrive in the first, but the count
        // must not change during the second.
        Thread.sleep(300);
        int seen = kinds.size();
        Thread.sleep(300);
        assertEquals(seen, kinds.size());

        assertFalse(new AVPlayer().createSocket(0, 0, HOST, 7069));
    }

    @Test
    public void streamStateFollowsTheCamerasAnswers() throws Exception {
        camera = Camera.start();
        AVPlayer player = new AVPlayer();
        CommandHub hub = CommandHub.getInstance();
        // As the waits below show, after 0030 and 0032 both flags are set. 0033 then clears only
        // the rear flag, and 0031 clears the front.
        hub.sendCommand("1", "0030");
        hub.sendCommand("1", "0032");
        Media.waitFor(() -> player.isFrontStreamPlaying() && player.isRearStreamPlaying());
        hub.sendCommand("1", "0033");
        Media.waitFor(() -> !player.isRearStreamPlaying());
        assertTrue(player.isFrontStreamPlaying());
        hub.sendCommand("1", "0031");
        Media.waitFor(() -> !player.isFrontStreamPlaying());
    }
}
