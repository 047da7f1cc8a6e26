/*
 * Tests ShowVideoActivity over three local MP4 files. open() registers a duration and a frame for
 * each in Robolectric's ShadowMediaMetadataRetriever, and adds one JPEG that video mode leaves
 * out. Videos list newest first. Thumbnails and length labels fill in off the UI thread, so rows
 * are rebuilt and polled until they show. Tests cover the labels and pictures, choosing, sharing
 * and deleting; a video with a frame but no duration; and PreviewVideoActivity playback, seeking,
 * sharing and deleting.
 */
package com.zennetor.hn_photovideo_ftp.show_photo_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.DateUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoActivityTest {

    /**
     * Ascending timestamps. Newest first puts NAMES[2] at index 0 and NAMES[0] at index 2.
     */
    private static final String[] NAMES = {"1700000010123.mp4", "1700000020123.mp4", "1700000030123.mp4"};
    private ShowVideoActivity activity;
    private ListView grid;

    @Before
    public void open() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            String path = Media.file(AppData.Path_Photo_Video_Save, NAMES[i], new byte[8]).getPath();
            // Durations are 83500, 3683500 and 7283500 ms: 1:23.5, 1:01:23.5 and 2:01:23.5.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(83500 + i * 3600_000));
            // The shadow's getFrameAtTime() reads the frame at 1 µs.
            ShadowMediaMetadataRetriever.addFrame(path, 1, Media.picture(0xFFFF0000));
        }
        // Not listed in video mode.
        Media.jpeg(AppData.Path_Photo_Video_Save, "1700000004123.jpeg", 0xFF00FF00);
        PhotoVideoChooseActivity.isphoto = false;
        activity = Robolectric.buildActivity(ShowVideoActivity.class).setup().get();
        grid = activity.findViewById(R.id.lv_photo);
    }

    @Test
    public void videosShowThumbnailsAndLengthsAndChosenOnesAreSharedAndDeleted() throws Exception {
        View row = grid.getAdapter().getView(0, null, grid);
        // Row 0 cell 3 is index 2, NAMES[0], the shortest. Cell 1 is NAMES[2], the longest, and
        // iv2 is NAMES[1].
        TextView shortest = row.findViewById(R.id.tv3);
        TextView longest = row.findViewById(R.id.tv1);
        ImageView middle = row.findViewById(R.id.iv2);
        Media.waitFor(() -> shortest.getText().length() > 0 && longest.getText().length() > 0
                && middle.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) middle.getDrawable()).getBitmap() != null);
        assertEquals(0xFFFF0000, ((BitmapDrawable) middle.getDrawable()).getBitmap().getPixel(10, 10));
        // Under an hour the label is mm:ss, and 83500 ms drops its half second. Over an hour it is
        // hh:mm:ss.
        assertEquals("01:23", shortest.getText().toString());
        assertEquals("02:01:23", longest.getText().toString());
        // Three videos leave the fourth cell unused.
        assertEquals(View.GONE, row.findViewById(R.id.tv4).getVisibility());

        activity.findViewById(R.id.ll_select).performClick();
        // In select mode this chooses NAMES[1].
        row.findViewById(R.id.iv2).performClick();
        activity.findViewById(R.id.ll_share).performClick();
        Intent send = Media.shared(activity);
        // This screen shares a file URI, not a content URI.
        assertEquals(Uri.fromFile(new File(AppData.Path_Photo_Video_Save, NAMES[1])), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.ll_delete).performClick();
        Media.confirm();
        assertFalse(new File(AppData.Path_Photo_Video_Save, NAMES[1]).exists());
        // Three minus one.
        assertEquals(2, ShowVideoActivity.photoVideoAdapter.photoVideoDataList.size());
    }

    @Test
    public void aVideoWithoutALengthStillShowsItsPicture() throws Exception {
        // Registers a frame but no duration for the newest video, which lands at index 0.
        String path = Media.file(AppData.Path_Photo_Video_Save, "1700000040123.mp4", new byte[8]).getPath();
        ShadowMediaMetadataRetriever.addFrame(path, 1, Media.picture(0xFF0000FF));
        ShowVideoActivity screen = Robolectric.buildActivity(ShowVideoActivity.class).setup().get();
        ListView videos = screen.findViewById(R.id.lv_photo);
        // Each row drawn shows what the loading thread has found so far.
        Media.waitFor(() -> "00:00".contentEquals(((TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.tv1)).getText()));
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals(0xFF0000FF, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv1)).getDrawable()).getBitmap().getPixel(10, 10));
        // A missing duration reads as 00:00, and the picture still shows.
        assertEquals("00:00", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void previewPlaysWithBarPauseAndSeekThenDeletes() {
        // Row 0, iv1 is the newest, NAMES[2].
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NAMES[2], open.getStringExtra("pathName"));
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, open).setup().get();
        // The title formats 1700000030000 ms with pattern1.
        assertEquals(DateUtil.getDateToString(1700000030000L, DateUtil.pattern1),
                ((TextView) preview.findViewById(R.id.tv_photo_title)).getText().toString());

        ShadowVideoView player = shadowOf((android.widget.VideoView) preview.findViewById(R.id.ep_view_local));
        assertEquals(AppData.Path_Photo_Video_Save + "/" + NAMES[2], player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // A 65400 ms duration at 12000 ms gives a bar max of 65 and a progress of 12, in whole
        // seconds; the labels read 00:00:12 and 00:01:05.
        player.setDuration(65400);
        ((android.widget.VideoView) preview.findViewById(R.id.ep_view_local)).seekTo(12000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar bar = preview.findViewById(R.id.seekbar);
        assertEquals(65, bar.getMax());
        assertEquals(12, bar.getProgress());
        assertEquals("00:00:12", ((TextView) preview.findViewById(R.id.tv_pre_time)).getText().toString());
        assertEquals("00:01:05", ((TextView) preview.findViewById(R.id.tv_last_time)).getText().toString());

        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(30);
        seek.onProgressChanged(bar, 30, true);
        // The update task moves the bar while the thumb is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        seek.onStopTrackingTouch(bar);
        // On release, progress 30 seeks to 30000 ms, one second per step.
        assertEquals(30000, ((android.widget.VideoView) preview.findViewById(R.id.ep_view_local)).getCurrentPosition());
        preview.findViewById(R.id.iv_bofang).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        preview.findViewById(R.id.ll_share).performClick();
        Intent send = Media.shared(preview);
        assertEquals("video/*", send.getType());
        // The preview shares a file URI of the local path.
        assertEquals(Uri.fromFile(new File(AppData.Path_Photo_Video_Save, NAMES[2])), send.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.ll_delete).performClick();
        Media.confirm();
        assertFalse(new File(AppData.Path_Photo_Video_Save, NAMES[2]).exists());
        // Three minus one, and the preview finishes.
        assertEquals(2, ShowVideoActivity.photoVideoAdapter.photoVideoDataList.size());
        assertTrue(preview.isFinishing());
    }
}
