/*
 * Stand-in for the WiFi car camera (a device): it serves, on the camera.host address, the parts
 * of the camera the app talks to. Tests start it, put files on its TF card, and stop it.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class Camera {

    private final File card;
    private final CardFtp ftp;

    private Camera(File card) throws Exception {
        this.card = card;
        String host = System.getProperty("camera.host", "192.168.1.1");
        ftp = new CardFtp(host, card);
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

    public File onCard(String path) {
        return new File(card, path);
    }

    public void stop() {
        ftp.stop();
    }
}
