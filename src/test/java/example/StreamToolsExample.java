package example;

import com.jieli.lib.stream.interfaces.OnPlaybackListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.Discovery;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.tools.StreamPlayer;
import com.jieli.lib.stream.tools.VideoManager;
import com.zennetor.hn_photovideo_ftp.Media;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Camera;

/**
 * The stream tools against the camera stand-in: record a short video with AVIStreamer, put it on
 * the camera's card, find the camera with Discovery, list its videos and play one with
 * StreamPlayer. Run: mvn -B test -Dtest=StreamToolsExample
 */
@RunWith(RobolectricTestRunner.class)
public class StreamToolsExample {

    @Test
    public void run() throws Exception {
        String host = System.getProperty("camera.host");
        Camera camera = Camera.start();

        File recording = new File(Files.createTempDirectory("example").toFile(), "1700000000123.avi");
        AVIStreamer streamer = new AVIStreamer();
        streamer.setOnRecordListener(new OnRecordListener() {
            public void onStart(String pathName) {
                System.out.println("recording " + pathName);
            }

            public void onError(int code, String message) {
                System.out.println("recording failed: " + code + " " + message);
            }

            public void onCompletion(String pathName, boolean ok, boolean isCapture) {
                System.out.println("recorded " + pathName + " ok=" + ok + ", " + new File(pathName).length() + " bytes");
            }
        });
        streamer.configureVideo(64, 48, 10);
        streamer.setFilePath(recording.getPath());
        streamer.startRecording();
        for (int i = 0; i < 20; i++) {
            // Opaque black plus i * 12000 in the low 24 bits, e.g. 19 * 12000 = 228000 = 0x37AA0,
            // so each of the 20 frames has its own colour.
            byte[] frame = Media.jpegBytes(0xFF000000 | i * 12000);
            streamer.addData(AVIStreamer.TYPE_AVI_VIDEO, frame, frame.length);
        }
        streamer.stopRecording();
        streamer.release();
        // video below repeats this path, so the list lookup and the play command name the file put
        // here.
        camera.putOnCard("/mnt/DCIM/1/" + recording.getName(), Files.readAllBytes(recording.toPath()));

        AtomicReference<String> found = new AtomicReference<>();
        Discovery discovery = new Discovery(host, 3333);
        discovery.setOnDiscoverListener(new Discovery.OnDiscoverListener() {
            public void onSuccess(String ip, String data) {
                // compareAndSet from null keeps only the first answer when several arrive.
                found.compareAndSet(null, ip + " (" + data + ")");
            }

            public void onFailure(String error) {
            }
        });
        discovery.discover();
        Media.waitFor(() -> found.get() != null);
        System.out.println("found camera " + found.get());
        discovery.release();

        CommandHub hub = CommandHub.getInstance();
        String video = "/mnt/DCIM/1/" + recording.getName();
        hub.sendCommand("1", "0040");
        // The list comes back asynchronously, so ParseHelper is polled until it places the path at
        // a positive index.
        Media.waitFor(() -> ParseHelper.getInstance().getSelectVideoIndexInTxt(video) > 0);
        System.out.println("camera lists " + video + " at place " + ParseHelper.getInstance().getSelectVideoIndexInTxt(video));

        AtomicInteger frames = new AtomicInteger();
        StreamPlayer player = new StreamPlayer();
        player.setOnPlaybackListener(new OnPlaybackListener() {
            public void onThumbnail(byte[] thumbnail, long position, boolean timeStamp) {
            }

            public void onVideo(byte[] data, boolean isPlayback) {
                frames.incrementAndGet();
            }

            public void onAudio(byte[] data, boolean isPlayback) {
            }

            public void onPlayFile(String fileName) {
                System.out.println("playing " + fileName);
            }
        });
        // -1 stands until the player's first state callback.
        AtomicReference<Integer> state = new AtomicReference<>(-1);
        player.setOnPlayStateListener(state::set);
        player.connect(0, host, 7062);
        hub.sendCommand("1", "0043", video, "0", "1", "0");
        Media.waitFor(() -> state.get() == StreamPlayer.PlayState.COMPLETION);
        // frames is the number of onVideo calls; getTotalTime gives the length in seconds as
        // VideoManager knows it.
        System.out.println("played " + frames.get() + " frames of " + VideoManager.getInstance().getTotalTime() + " s");
        player.disconnect();
        player.release();
        camera.stop();
    }
}
