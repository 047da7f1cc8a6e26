/*
 * Records JPEG frames and PCM sound into an AVI with AVIStreamer, reads the file back through
 * AviUtils, and checks the listener's start, error and completion events. Every streamer is built
 * by streamer(path), whose listener appends to the shared events list. Each test then compares
 * that whole list in order, so the order of calls in a test decides the expected sequence.
 */
package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.utils.AviUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AVIStreamerTest {

    /**
     * JUnit makes a new test instance per test, so this list starts empty in each one.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a 64x48, 10 fps streamer whose listener logs each callback. Only the file name is
     * logged, so temporary folder names stay out of the expected strings.
     */
    private AVIStreamer streamer(String path) {
        AVIStreamer streamer = new AVIStreamer();
        streamer.setOnRecordListener(new OnRecordListener() {
            public void onStart(String pathName) {
                events.add("start " + new File(pathName).getName());
            }

            public void onError(int code, String message) {
                events.add("error " + code + " " + message);
            }

            public void onCompletion(String pathName, boolean ok, boolean isCapture) {
                events.add("completion " + ok + " " + isCapture);
            }
        });
        assertTrue(streamer.configureVideo(64, 48, 10));
        assertTrue(streamer.setFilePath(path));
        return streamer;
    }

    @Test
    public void framesAndSoundBecomeAnAviThatReadsBack() throws Exception {
        File avi = new File(Files.createTempDirectory("rec").toFile(), "1700000000123.avi");
        AVIStreamer streamer = streamer(avi.getPath());
        // 8000 Hz mono 16-bit is 16000 bytes a second, so each 16000-byte chunk below is one
        // second of sound.
        assertTrue(streamer.configureAudio(8000, 1, 16));
        assertTrue(streamer.startRecording());
        assertTrue(streamer.isRecording());
        byte[] first = Media.jpegBytes(0xFF3366CC);
        // 25 frames at 10 fps is 2.5 seconds of video. A second of sound goes in after i = 9 and i
        // = 19, so the file holds two seconds of sound.
        for (int i = 0; i < 25; i++) {
            // Each frame gets its own color so frames differ. The first frame is kept to compare
            // against the extracted JPEG.
            byte[] frame = i == 0 ? first : Media.jpegBytes(0xFF000000 | i * 7000);
            assertTrue(streamer.addData(AVIStreamer.TYPE_AVI_VIDEO, frame, frame.length));
            if (i % 10 == 9) {
                assertTrue(streamer.addData(AVIStreamer.TYPE_AVI_AUDIO, new byte[16000], 16000));
            }
        }
        assertTrue(streamer.stopRecording());
        assertFalse(streamer.isRecording());
        // One start and one successful completion with isCapture false, and no error.
        assertEquals(List.of("start 1700000000123.avi", "completion true false"), events);

        AviUtils.PhotoVideoData read = AviUtils.getJpegFormAvi2(avi.getPath());
        assertEquals(64, read.bitmap.getWidth());
        // The 2.5 seconds of frames read back as the time "00:03".
        assertEquals("00:03", read.time);
        String jpeg = avi.getParent() + "/first.jpeg";
        AviUtils.getJpegFormAvi(avi.getPath(), jpeg);
        // The extracted first frame has the same length as the first JPEG written.
        assertEquals(first.length, new File(jpeg).length());
        assertTrue(streamer.release());
    }

    @Test
    public void aRecordingWithoutPicturesOrSoundEndsInItsError() throws Exception {
        File dir = Files.createTempDirectory("rec").toFile();
        // No frames and no sound were configured: stopping fails with error -3, and the file is
        // not kept.
        AVIStreamer noPictures = streamer(dir + "/a.avi");
        noPictures.startRecording();
        assertFalse(noPictures.stopRecording());

        // Sound is configured and one frame is written, but no sound data arrives, so stopping
        // reports error -2.
        AVIStreamer noSound = streamer(dir + "/b.avi");
        noSound.configureAudio(8000, 1, 16);
        noSound.startRecording();
        noSound.addData(AVIStreamer.TYPE_AVI_VIDEO, Media.jpegBytes(0xFF00FF00), 100);
        noSound.stopRecording();

        // The folder does not exist, so startRecording fails. No start event is sent, only error
        // -1 and a failed completion.
        AVIStreamer refused = streamer(dir + "/missing/c.avi");
        assertFalse(refused.startRecording());
        assertFalse(refused.isRecording());
        // Every failure shows as an error event followed by a completion with ok false.
        assertEquals(List.of("start a.avi", "error -3 Not found JPEG", "completion false false",
                "start b.avi", "error -2 Not found PCM", "completion false false",
                "error -1 Unknown error", "completion false false"), events);
        assertFalse(new File(dir, "a.avi").exists());
    }

    @Test
    public void endStatusesMapToErrorsAndCaptures() {
        // A bare relative name is enough here because onRecordEnd is called directly and nothing
        // is written.
        AVIStreamer streamer = streamer("x.avi");
        // As checked below, the storage-space error gives error -4 and a failed completion.
        // Unknown status -9 gives only a failed completion. Status 1 gives a successful capture,
        // and status 2 a successful recording.
        streamer.onRecordEnd("x.avi", AVIStreamer.RecordError.ERROR_OUT_OF_STORAGE_SPACE);
        streamer.onRecordEnd("x.avi", -9);
        streamer.onRecordEnd("x.avi", 1);
        streamer.onRecordEnd("x.avi", 2);
        assertEquals(List.of("error -4 Out of storage space", "completion false false",
                "completion false false", "completion true true", "completion true false"), events);
    }
}
