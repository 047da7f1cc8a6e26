/*
 * Runs FTP against a Camera started before each test and stopped after it. Uploads and downloads
 * are checked through the step names and percents reported to the callbacks and through files on
 * the camera's card. step records every step name but keeps percents only for the loading steps,
 * so progress order and resumption can be checked. data seeds Random with the size, so the same
 * size always gives the same bytes.
 */
package com.zennetor.hn_photovideo_ftp.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Camera;

@RunWith(RobolectricTestRunner.class)
public class FTPTest {

    /**
     * The file name in this card path is also the local name used for the resumed download.
     */
    private static final String CARD_FILE = "/mnt/DCIM/1/1700000000123.avi";
    private Camera camera;
    private final List<String> steps = new ArrayList<>();
    private final List<Long> percents = new ArrayList<>();

    @Before
    public void start() throws Exception {
        camera = Camera.start();
    }

    @After
    public void stop() {
        camera.stop();
    }

    private static byte[] data(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private File local(String name, byte[] data) throws IOException {
        // Each call makes its own temp folder, so names from different calls cannot clash.
        File file = new File(Files.createTempDirectory("local").toFile(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private void step(String step, long percent) {
        steps.add(step);
        // Only loading steps carry progress, so other steps go into steps alone.
        if (step.equals(FTP.FTP_UPLOAD_LOADING) || step.equals(FTP.FTP_DOWN_LOADING)) {
            percents.add(percent);
        }
    }

    @Test
    public void uploadsReportProgressThenSuccessAndLandOnTheCard() throws Exception {
        File one = local("a.jpeg", data(300_000));
        new FTP().uploadSingleFile(one, "/up", (step, percent, file) -> step(step, percent));
        // Connect success comes first, and upload success then disconnect success come last.
        assertEquals(FTP.FTP_CONNECT_SUCCESSS, steps.get(0));
        assertEquals(List.of(FTP.FTP_UPLOAD_SUCCESS, FTP.FTP_DISCONNECT_SUCCESS), steps.subList(steps.size() - 2, steps.size()));
        assertEquals(100L, (long) percents.get(percents.size() - 1));
        // Percents must rise strictly and end at 100.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.get(i) > percents.get(i - 1));
        }
        // The uploaded file must land under /up on the card, byte for byte.
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(camera.onCard("/up/a.jpeg").toPath()));

        steps.clear();
        LinkedList<File> two = new LinkedList<>(List.of(local("b.jpeg", data(10)), local("c.jpeg", data(20))));
        new FTP().uploadMultiFile(two, "/up", (step, percent, file) -> step(step, percent));
        // uploadMultiFile reports one upload success per file.
        assertEquals(2, steps.stream().filter(FTP.FTP_UPLOAD_SUCCESS::equals).count());
        assertEquals(20, camera.onCard("/up/c.jpeg").length());
    }

    @Test
    public void withTheCameraGoneTheConnectionFails() throws Exception {
        // With the camera stopped, the upload throws and only FTP_CONNECT_FAIL is reported. A
        // camera is then started again so the After method has one to stop.
        camera.stop();
        try {
            new FTP().uploadSingleFile(local("a.jpeg", data(10)), "/up", (step, percent, file) -> step(step, percent));
            fail("uploaded without a camera");
        } catch (IOException | RuntimeException expected) {
            assertEquals(List.of(FTP.FTP_CONNECT_FAIL), steps);
        }
        camera = Camera.start();
    }

    @Test
    public void downloadResumesAPartialCopyAndMissingFilesAreReported() throws Exception {
        byte[] video = data(500_000);
        camera.putOnCard(CARD_FILE, video);
        File dir = Files.createTempDirectory("down").toFile();
        // A local copy holding the first 100000 of 500000 bytes (20 %) is left where the download
        // goes.
        Files.write(new File(dir, "1700000000123.avi").toPath(), java.util.Arrays.copyOf(video, 100_000));
        List<File> done = new ArrayList<>();

        FTP ftp = new FTP();
        // The connection opened here is used by every download and delete below, until
        // closeConnect.
        ftp.openConnect();
        ftp.downloadSingleFile(CARD_FILE, dir + "/", "1700000000123.avi", (step, percent, file) -> {
            step(step, percent);
            if (step.equals(FTP.FTP_DOWN_SUCCESS)) {
                done.add(file);
            }
        });
        // The finished local file must equal the whole card file.
        assertArrayEquals(video, Files.readAllBytes(done.get(0).toPath()));
        // Resumed at 20 %: progress goes on from there, in steps of 5.
        assertEquals(List.of(1L, 20L, 25L), percents.subList(0, 3));
        assertEquals(100L, (long) percents.get(percents.size() - 1));

        steps.clear();
        // A missing card file reports only FTP_FILE_NOTEXISTS and creates no local file.
        ftp.downloadSingleFile("/mnt/DCIM/1/none.avi", dir + "/", "none.avi", (step, percent, file) -> step(step, percent));
        assertEquals(List.of(FTP.FTP_FILE_NOTEXISTS), steps);
        assertFalse(new File(dir, "none.avi").exists());

        steps.clear();
        camera.putOnCard("/mnt/DCIM/1/small.jpeg", data(50));
        // A 50-byte file reports a single loading step, then success.
        ftp.downloadSingleFile("/mnt/DCIM/1/small.jpeg", dir + "/", "small.jpeg", (step, percent, file) -> step(step, percent));
        assertEquals(List.of(FTP.FTP_DOWN_LOADING, FTP.FTP_DOWN_SUCCESS), steps);
        assertEquals(50, new File(dir, "small.jpeg").length());

        steps.clear();
        ftp.deleteSingleFile(CARD_FILE, step -> steps.add(step));
        // The second delete finds the file gone and reports FTP_FILE_NOTEXISTS.
        ftp.deleteSingleFile(CARD_FILE, step -> steps.add(step));
        assertEquals(List.of(FTP.FTP_DELETEFILE_SUCCESS, FTP.FTP_FILE_NOTEXISTS), steps);
        assertFalse(camera.onCard(CARD_FILE).exists());
        ftp.closeConnect();
    }
}
