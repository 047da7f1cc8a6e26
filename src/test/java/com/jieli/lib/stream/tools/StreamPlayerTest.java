/*
 * Drives StreamPlayer against a Camera whose card holds two AVI files, covering paused playback,
 * download progress, thumbnails and a refused connection. Commands go through the shared
 * CommandHub, the camera answers, and the player's listeners log to events and frames. Setup waits
 * until VIDEO is listed at index 1, so later commands name a listed file. Teardown releases the
 * player before stopping the camera.
 */
package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.interfaces.OnConnectionListener;
import com.jieli.lib.stream.interfaces.OnDownloadListener;
import com.jieli.lib.stream.interfaces.OnPlaybackListener;
import com.zennetor.hn_photovideo_ftp.Media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Camera;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    private static final String HOST = System.getProperty("camera.host");
    /**
     * Path on the camera's card. Its file name is what onPlayFile reports.
     */
    private static final String VIDEO = "/mnt/DCIM/1/1700000000123.avi";
    private Camera camera;
    private StreamPlayer player;
    private final CommandHub hub = CommandHub.getInstance();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        camera = Camera.start();
        // A 25-frame file for the tests, plus a 12-frame file beside it, so the card list has two
        // entries.
        camera.putOnCard(VIDEO, Media.avi(Media.jpegBytes(0xFF3366CC), 25));
        camera.putOnCard("/mnt/DCIM/1/1700000009123.avi", Media.avi(Media.jpegBytes(0xFF00FF00), 12));
        player = new StreamPlayer();
        player.setOnConnectionListener(new OnConnectionListener() {
            public void onConnected() {
                events.add("connected");
            }

            public void onDisconnected() {
                events.add("disconnected");
            }

            public void onError() {
                events.add("error");
            }
        });
        player.setOnPlayStateListener(state -> events.add("state " + state));
        player.setOnBufferListener(buffering -> events.add("buffering " + buffering));
        player.setOnPlaybackListener(new OnPlaybackListener() {
            // Logs the position, the time-stamp flag and the decoded width, which the thumbnail
            // test matches to the requested 64.
            public void onThumbnail(byte[] thumbnail, long position, boolean timeStamp) {
                events.add("thumbnail " + position + " " + timeStamp + " "
                        + BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
            }

            public void onVideo(byte[] data, boolean isPlayback) {
                frames.add(data);
            }

            public void onAudio(byte[] data, boolean isPlayback) {
                events.add("audio " + data.length);
            }

            public void onPlayFile(String fileName) {
                events.add("file " + fileName);
            }
        });
        // Waiting for VIDEO's index to become 1 ensures the list answer to 0040 has been parsed
        // before any test runs.
        hub.sendCommand("1", "0040");
        Media.waitFor(() -> ParseHelper.getInstance().getSelectVideoIndexInTxt(VIDEO) == 1);
    }

    @After
    public void stop() {
        player.release();
        camera.stop();
    }

    @Test
    public void aPlaybackPlaysTheFileFromStartToCompletionAndHoldsWhilePaused() throws Exception {
        // Buffering is opened before connect, so a "buffering true" event follows the connection.
        player.openBuffer(true);
        assertTrue(player.connect(0, HOST, 7062));
        Media.waitFor(() -> events.contains("connected") && events.contains("buffering true"));
        // Paused before the play command, so frames that arrive are held and none reach onVideo.
        player.pause();
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());

        // The trailing 0 here, against 1 in the download tests, selects playback rather than
        // download.
        hub.sendCommand("1", "0043", VIDEO, "0", "1", "0");
        Media.waitFor(() -> events.contains("state " + StreamPlayer.PlayState.START));
        // A 300 ms window showing that nothing is delivered while paused.
        Thread.sleep(300);
        assertTrue(frames.isEmpty());
        player.play();
        assertTrue(player.isPlaying());
        Media.waitFor(() -> events.contains("state " + StreamPlayer.PlayState.COMPLETION));

        // All 25 frames arrive after play(). The total time is 3 seconds and the last position is
        // 2000 ms.
        assertEquals(25, frames.size());
        assertEquals(3L, VideoManager.getInstance().getTotalTime());
        assertEquals(2000, player.getCurrentPosition());
        // Buffering ends before the file name is announced.
        assertTrue(events.indexOf("buffering false") < events.indexOf("file 1700000000123.avi"));
        // Exactly two sound events, each 1600 bytes long.
        assertEquals(List.of("audio 1600", "audio 1600"), events.stream().filter(e -> e.startsWith("audio")).toList());

        assertTrue(player.disconnect());
        Media.waitFor(() -> events.contains("disconnected") && events.contains("state " + StreamPlayer.PlayState.STOP));
        // Disconnecting resets the position to 0.
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void aDownloadReportsProgressUpToCompletion() throws Exception {
        List<Float> progress = new CopyOnWriteArrayList<>();
        player.setOnDownloadListener(new OnDownloadListener() {
            public void onProgress(float p) {
                progress.add(p);
            }

            public void onCompletion() {
                events.add("downloaded");
            }
        });
        assertTrue(player.connect(0, HOST, 7062));
        hub.sendCommand("1", "0066", VIDEO, "0", "1", "1");
        Media.waitFor(() -> events.contains("downloaded"));
        // Progress is time over the 3-second total, rounded to two places: 1/3, 2/3 and 1.
        assertEquals(List.of(0.33f, 0.67f, 1f), progress);
        assertEquals(25, frames.size());
        // Completion is reported only once.
        assertEquals(1, events.stream().filter("downloaded"::equals).count());
    }

    @Test
    public void thumbnailsComeForListedFilesOnly() throws Exception {
        assertTrue(player.connect(0, HOST, 7062));
        hub.sendCommand("1", "0046", "1");
        VideoInfo listed = new VideoInfo();
        listed.setFilePath(VIDEO);
        // An offset of 1 second comes back as position 1000 ms with timeStamp true.
        listed.setTimeOffset(1);
        player.tryToGetVideoThumbnail(HOST, 7062, listed, 64, 48);
        Media.waitFor(() -> events.contains("thumbnail 1000 true 64"));

        VideoInfo unlisted = new VideoInfo();
        unlisted.setFilePath("/mnt/DCIM/1/none.avi");
        // A path missing from the camera's list gets no thumbnail. 300 ms is allowed for a stray
        // one to arrive.
        player.tryToGetVideoThumbnail(HOST, 7062, unlisted, 64, 48);
        Thread.sleep(300);
        assertEquals(1, events.stream().filter(e -> e.startsWith("thumbnail")).count());
    }

    @Test
    public void aConnectionNobodyAnswersReportsAnError() throws Exception {
        // Nothing answers on 7069, so connect returns false and onError follows asynchronously.
        assertFalse(player.connect(0, HOST, 7069));
        Media.waitFor(() -> events.contains("error"));
        assertFalse(player.isPlaying());
    }
}
