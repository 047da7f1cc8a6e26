/*
 * Drives LookPhotoActivity in video mode. open() writes three MP4 files of 100, 200 and 300 bytes
 * and one JPEG, clears the static photo flag and builds the activity. Playback is checked through
 * the Robolectric shadow of the static sfv_ijk view, along with the progress bar, the time labels,
 * pause, seeking, previous and next with wraparound, sharing, saving and deleting. player is
 * fetched after setup, because it shadows the view the built activity put in that static field.
 * play(index) turns a list index into row index / 3 and cell iv1, iv2 or iv3 by index % 3.
 */
package com.zennetor.hn_photovideo_ftp.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class LookPhotoActivityVideoTest {

    private LookPhotoActivity activity;
    private ShadowVideoView player;

    @Before
    public void open() throws Exception {
        String dir = AppData.Path_Photo_Video_Save;
        for (int i = 1; i <= 3; i++) {
            // Sizes differ per file, so a saved copy's length can be matched to its source.
            Media.file(dir, "170000000" + i + "000.mp4", new byte[100 * i]);
        }
        // Must be filtered out: the first test expects exactly three .mp4 entries.
        Media.jpeg(dir, "1700000009000.jpeg", 0xFF00FF00);
        PhotoVideoChooseActivity.isphoto = false;
        activity = Robolectric.buildActivity(LookPhotoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        player = shadowOf(LookPhotoActivity.sfv_ijk);
    }

    private String name(int index) {
        return PhotoVideoAdapter.photoVideoDataList.get(index).name;
    }

    private void play(int index) {
        ListView grid = activity.findViewById(R.id.lv_look_pv);
        // Example: index 4 maps to row 1 and iv2, and index 2 to row 0 and iv3.
        grid.getAdapter().getView(index / 3, null, grid).findViewById(new int[]{R.id.iv1, R.id.iv2, R.id.iv3}[index % 3]).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTapPlaysTheVideoWithMovingBarPauseAndSeek() {
        assertEquals(3, PhotoVideoAdapter.photoVideoDataList.size());
        assertTrue(name(0).endsWith(".mp4") && name(1).endsWith(".mp4") && name(2).endsWith(".mp4"));

        // Index 1 is row 0, iv2. The large view opens with the video controls shown.
        play(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_big).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_utils).getVisibility());
        assertEquals(AppData.Path_Photo_Video_Save + "/" + name(1), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // A 9800 ms duration and a 4500 ms position. After 200 ms the timer has updated the bar
        // and the labels. 44 matches whole seconds, 4 * 100 / 9, rather than 45 from milliseconds.
        player.setDuration(9800);
        LookPhotoActivity.sfv_ijk.seekTo(4500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SeekBar bar = activity.findViewById(R.id.sb_video_play);
        assertEquals(44, bar.getProgress());
        assertEquals("00:00:04", text(R.id.tv_time_start));
        assertEquals("00:00:09", text(R.id.tv_time_last));

        // media_play toggles between pause and start.
        activity.findViewById(R.id.media_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        activity.findViewById(R.id.media_play).performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Moves the thumb to 50 and reports it as a user change.
        bar.setProgress(50);
        seek.onProgressChanged(bar, 50, true);
        // The timer moves the bar while the thumb is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        seek.onStopTrackingTouch(bar);
        // On release, progress 50 seeks to 50 * 98 ms, where 98 is one hundredth of 9800 ms,
        // giving 4900 ms.
        assertEquals(98 * 50, LookPhotoActivity.sfv_ijk.getCurrentPosition());
    }

    @Test
    public void previousAndNextWrapAround() {
        play(0);
        // Previous from index 0 wraps to the last, index 2. Next from 2 wraps to 0, and next again
        // gives 1.
        activity.findViewById(R.id.media_play_up).performClick();
        assertEquals(AppData.Path_Photo_Video_Save + "/" + name(2), player.getVideoPath());
        activity.findViewById(R.id.media_play_next).performClick();
        assertEquals(AppData.Path_Photo_Video_Save + "/" + name(0), player.getVideoPath());
        activity.findViewById(R.id.media_play_next).performClick();
        assertEquals(AppData.Path_Photo_Video_Save + "/" + name(1), player.getVideoPath());
    }

    @Test
    public void afterNextDeleteRemovesTheVideoThatPlays() {
        play(0);
        String first = name(0);
        // After next, the playing video is index 1, not the tapped index 0.
        activity.findViewById(R.id.media_play_next).performClick();
        String playing = name(1);
        activity.findViewById(R.id.ll_pv_delete_big).performClick();
        // Delete acts on the video now playing and leaves the first one on disk.
        assertFalse(new File(AppData.Path_Photo_Video_Save, playing).exists());
        assertTrue(new File(AppData.Path_Photo_Video_Save, first).exists());
    }

    @Test
    public void shareSaveAndDeleteThePlayingVideo() {
        // Index 2 is row 0, iv3, the 300-byte file.
        play(2);
        String playing = name(2);

        activity.findViewById(R.id.ll_share_photo).performClick();
        Intent send = Media.shared(activity);
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/" + playing));

        activity.findViewById(R.id.ivSaveAlbum).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name) + "/" + playing);
        // Equal lengths show the whole file was copied into DCIM/<app_name>.
        assertEquals(new File(AppData.Path_Photo_Video_Save, playing).length(), saved.length());

        activity.findViewById(R.id.ll_pv_delete_big).performClick();
        assertFalse(new File(AppData.Path_Photo_Video_Save, playing).exists());
        // Three videos minus one, and the large view closes.
        assertEquals(2, PhotoVideoAdapter.photoVideoDataList.size());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_big).getVisibility());
    }
}
