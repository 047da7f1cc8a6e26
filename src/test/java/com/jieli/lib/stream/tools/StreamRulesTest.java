/*
 * Feeds StateInfo answers to StreamPlayer through EventBus, with no camera, and checks play
 * states, position, download progress and CommandHub's playback mode. post() idles the main looper
 * after each event, so any handling queued there has finished before the test continues.
 */
package com.jieli.lib.stream.tools;

import static org.junit.Assert.assertEquals;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnDownloadListener;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest {

    private static void post(String cmd, String... params) {
        EventBus.getDefault().post(new StateInfo(cmd, params));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersMapToPlayStatesAndPendingCommandsMoveThePosition() {
        StreamPlayer player = new StreamPlayer();
        List<Integer> states = new ArrayList<>();
        player.setOnPlayStateListener(states::add);
        post("0066", "0", "/a.avi", "0", "9", "0");
        post("0069", "0");
        post("0043", "0", "/a.avi", "0", "9", "0");
        post("0046");
        post("0041", "0");
        // Five answers give three state changes, so not every answer changes the play state.
        assertEquals(List.of(StreamPlayer.PlayState.START, StreamPlayer.PlayState.STOP, StreamPlayer.PlayState.START), states);

        // After 0072, time stamp 7 sets the position to 7000 ms. After 0058, stamp 8 leaves it at
        // 7000.
        post("0072", "0", "1");
        player.onTimeStampReceive(7);
        assertEquals(7000, player.getCurrentPosition());
        post("0058", "0", "0");
        player.onTimeStampReceive(8);
        assertEquals(7000, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void downloadProgressIsRoundedAndCompletesOnce() {
        StreamPlayer player = new StreamPlayer();
        List<String> progress = new ArrayList<>();
        player.setOnDownloadListener(new OnDownloadListener() {
            public void onProgress(float p) {
                progress.add(String.valueOf(p));
            }

            public void onCompletion() {
                progress.add("done");
            }
        });
        // With a total of 3 and a trailing 1, five time stamps yield only three rounded progress
        // values and a single completion.
        VideoManager.getInstance().setTotalTime(3);
        post("0043", "0", "/a.avi", "0", "3", "1");
        for (int i = 0; i < 5; i++) {
            player.onTimeStampReceive(i);
        }
        assertEquals(List.of("0.33", "0.67", "1.0", "done"), progress);
        player.release();
    }

    @Test
    public void playbackModeFollowsTheCommandFamilyAndTheListGivesPlaces() {
        CommandHub hub = CommandHub.getInstance();
        // Each command code paired with the playback mode CommandHub reports after sending it.
        String[][] families = {{"0065", "2"}, {"0043", "1"}, {"0069", "2"}, {"0058", "1"}, {"0072", "2"},
                {"0046", "1"}, {"0066", "2"}, {"0042", "1"}, {"0040", "1"}};
        for (String[] family : families) {
            hub.sendCommand("1", family[0]);
            assertEquals(family[0], Integer.parseInt(family[1]), hub.getPlaybackMode());
        }

        // Positions are 1-based in list order, and a path not in the list gives 0.
        ParseHelper.getInstance().setVideoList(new String[]{"/mnt/DCIM/1/a.avi", "/mnt/DCIM/1/b.avi"});
        assertEquals(2, ParseHelper.getInstance().getSelectVideoIndexInTxt("/mnt/DCIM/1/b.avi"));
        assertEquals(0, ParseHelper.getInstance().getSelectVideoIndexInTxt("/mnt/DCIM/1/c.avi"));
    }
}
