/*
 * Checks Discovery against a Camera started before each test and stopped after it. The camera's
 * reply reaches onSuccess with the sender's address and reply text, release ends the receiver
 * thread, and failed sends are reported through onFailure.
 */
package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennetor.hn_photovideo_ftp.Media;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Camera;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private static final String HOST = System.getProperty("camera.host");
    private Camera camera;
    /**
     * Copy-on-write lists, because callbacks come from Discovery's threads while the test thread
     * reads the lists.
     */
    private final List<String> found = new CopyOnWriteArrayList<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final Discovery.OnDiscoverListener listener = new Discovery.OnDiscoverListener() {
        @Override
        public void onSuccess(String ip, String data) {
            found.add(ip + " " + data);
        }

        @Override
        public void onFailure(String error) {
            failures.add(error);
        }
    };

    @Before
    public void start() throws Exception {
        camera = Camera.start();
    }

    @After
    public void stop() {
        camera.stop();
    }

    @Test
    public void theCameraAnswersTheSearchAndReleaseEndsIt() throws Exception {
        Discovery discovery = new Discovery(HOST, 3333);
        discovery.setOnDiscoverListener(listener);
        // The threads alive before discover() let the new receiver thread be picked out afterwards
        // by its class name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        discovery.discover();
        Thread receiver = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread))
                .filter(thread -> thread.getClass().getName().endsWith("Discovery$ReceiverThread"))
                .findFirst().get();
        Media.waitFor(() -> !found.isEmpty());
        // The reply is reported as the camera host followed by the text WIFI_CAMERA.
        assertEquals(HOST + " WIFI_CAMERA", found.get(0));
        assertTrue(failures.isEmpty());

        discovery.release();
        // The receiver ends on the closed socket (one failure) or, after a late answer, on its
        // cleared flag (none).
        Media.waitFor(() -> !receiver.isAlive());
        assertTrue(failures.size() <= 1);
    }

    @Test
    public void aSendThatFailsIsReported() throws Exception {
        // With port 0 every send fails. The three failures are already counted when discover()
        // returns, with no wait.
        Discovery discovery = new Discovery(HOST, 0);
        discovery.setOnDiscoverListener(listener);
        discovery.discover();
        assertEquals(3, failures.size());
        assertTrue(found.isEmpty());
        discovery.release();
    }
}
