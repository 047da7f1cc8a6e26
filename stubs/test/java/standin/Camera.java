/*
 * Stand-in for the WiFi car camera (a device): it serves, on the camera.host address, the parts
 * of the camera the app talks to: control link (7060), live stream (7061), playback (7062),
 * commands (3333), the TF card over FTP (21) and discovery answers (UDP 3333). Tests start it,
 * put files on its TF card, send its events and stop it; main runs it on its own.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Camera {

    private final File card;
    private final CardFtp ftp;
    private final LiveStream live;
    private final Playback playback;
    private final DiscoveryAnswer discovery;
    private final ControlLink control;
    /** While a test holds it, the card's FTP listing waits, as on a slow camera. */
    public final Lock listing = new ReentrantLock();

    private Camera(File card) throws Exception {
        this.card = card;
        String host = System.getProperty("camera.host", "192.168.1.1");
        ftp = new CardFtp(host, card, listing);
        live = new LiveStream(host);
        playback = new Playback(host, card);
        discovery = new DiscoveryAnswer(host);
        control = new ControlLink(host, card);
    }

    /** Runs the camera on camera.host; the TF card is the folder given, or a new empty one. */
    public static void main(String[] args) throws Exception {
        File card = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("tfcard").toFile();
        card.mkdirs();
        new Camera(card);
        System.out.println("camera on " + System.getProperty("camera.host", "192.168.1.1") + ", TF card " + card);
        Thread.currentThread().join();
    }

    /** Starts the camera with an empty TF card. */
    public static Camera start() throws Exception {
        return new Camera(Files.createTempDirectory("tfcard").toFile());
    }

    /** Puts a file on the TF card under its full path, e.g. /mnt/DCIM/1/1700000000123.jpeg. */
    public File putOnCard(String path, byte[] data) throws IOException {
        File file = onCard(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Every file of the card by its full path, e.g. /mnt/DCIM/1/1700000000123.jpeg, sorted. */
    static List<String> cardFiles(File card) {
        List<String> paths = new ArrayList<>();
        collect(card, "", paths);
        paths.sort(null);
        return paths;
    }

    private static void collect(File dir, String path, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = path + "/" + f.getName();
            if (f.isDirectory()) {
                collect(f, name, paths);
            } else {
                paths.add(name);
            }
        }
    }

    /** Sends a control message {code, value, 0xC0, 'A'} to the app, e.g. 21 reversing gear engaged. */
    public void sendEvent(int code, int value) throws IOException {
        control.event(code, value);
    }

    /** The codes the app has sent on the control link, in order. */
    public List<Integer> received() {
        return control.received;
    }

    public boolean lightOn() {
        return control.lightOn;
    }

    public File onCard(String path) {
        return new File(card, path);
    }

    public void stop() {
        ftp.stop();
        live.stop();
        playback.stop();
        discovery.stop();
        control.stop();
    }
}
