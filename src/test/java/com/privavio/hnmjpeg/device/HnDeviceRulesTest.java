/*
 * Checks two HnDevice rules: which joined SSIDs count as the camera network, and how the control
 * link on TCP port 7060 reads incoming messages and frames outgoing ones. The second test acts as
 * the camera by listening on the host named by the camera.host system property and accepting
 * HnDevice's connection. It then reads the device's callbacks through a listener that records each
 * code.
 */
package com.privavio.hnmjpeg.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.privavio.hmsp.wificamera.ui.CameraAppTest;
import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.zennetor.hn_photovideo_ftp.Media;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HnDeviceRulesTest {

    @Test
    public void onlySsidsLongerThanACameraPrefixAndStartingWithItAreTheCamera() {
        // The activity is only built, not set up, which is enough to construct HnDevice and call
        // isMjpeg.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        HnDevice device = new HnDevice(activity);
        // Each case pairs an SSID with the expected isMjpeg result. The prefix must match in case
        // and at the start, and must be followed by at least one character; the unknown-ssid
        // placeholder does not match.
        String[][] cases = {{"WIFICAM_1234", "1"}, {"CARCAM_9", "1"}, {"WIFICAM_", "0"}, {"wificam_1", "0"},
                {"MyWIFICAM_1", "0"}, {"<unknown ssid>", "0"}};
        for (String[] c : cases) {
            CameraAppTest.joinWifi(c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), device.isMjpeg(activity));
        }
    }

    @Test
    public void controlMessagesSetTheirFieldsAndMalformedOnesAreDropped() throws Exception {
        // A copy-on-write list is used because callbacks may arrive off the test thread while
        // waitFor polls it.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        HNMjpegListener listener = new HNMjpegListener() {
            public void takePhotoSuccssed(Bitmap bitmap) { }
            public void decodeYuvSusscced(byte[] buffer, int w, int h) { }
            public void videoDecodeSuccssed() { }
            public void createHNTCPSusscced(int flag) {
                // -1 marks the connection callback, so the assert can check that it comes before
                // every message code.
                codes.add(-1);
            }
            public void revDataHNSocketUDP(byte[] buffer, int len) { }
            public void revDataHNSocketTCP(int flag) {
                codes.add(flag);
            }
        };
        try (ServerSocket camera = new ServerSocket(7060, 1, InetAddress.getByName(System.getProperty("camera.host")))) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HnDevice device = new HnDevice(activity);
            device.start(new HsnImgVideoView(activity, null), listener);
            try (Socket app = camera.accept()) {
                OutputStream out = app.getOutputStream();
                // Messages are four bytes: code, value, 0xC0 and 'A', the layout the sent bytes
                // below also show. The 31 message has 0x00 where 0xC0 belongs and the 21 message
                // ends in 'B', so both are dropped and the codes read -1, 40, 33, 8.
                out.write(new byte[]{40, 1, (byte) 0xC0, 'A', 33, 0, (byte) 0xC0, 'A', 31, 0, 0x00, 'A',
                        21, 0, (byte) 0xC0, 'B', 8, 77, (byte) 0xC0, 'A'});
                Media.waitFor(() -> codes.contains(8));
                assertEquals(List.of(-1, 40, 33, 8), codes);
                // Message 40 with value 1 makes getTFCardStatus true, and message 33 sets
                // isHaveLight.
                assertTrue(device.getTFCardStatus());
                assertTrue(device.hnTCP.isHaveLight);

                device.hnTcpSend(1);
                device.hnTcpSend(28);
                // The empty send adds no bytes, so exactly eight follow. They are 1 and 28, each
                // followed by value 0, 0xC0 (printed as -64) and 'A' (printed as 65).
                device.hnTCP.send(new byte[0]);
                byte[] sent = new byte[8];
                new DataInputStream(app.getInputStream()).readFully(sent);
                assertEquals("[1, 0, -64, 65, 28, 0, -64, 65]", java.util.Arrays.toString(sent));
                // Sending 1 and 28 also sets isRev and the vertical mirror flag on the device
                // side.
                assertTrue(device.hnTCP.isRev && device.hnTCP.isVerticalMirrorFlag());

                // Message 40 with value 0 and message 32 clear both flags again.
                out.write(new byte[]{40, 0, (byte) 0xC0, 'A', 32, 0, (byte) 0xC0, 'A'});
                Media.waitFor(() -> codes.contains(32));
                assertFalse(device.getTFCardStatus());
                assertFalse(device.hnTCP.isHaveLight);
                device.release();
            }
        }
    }
}
