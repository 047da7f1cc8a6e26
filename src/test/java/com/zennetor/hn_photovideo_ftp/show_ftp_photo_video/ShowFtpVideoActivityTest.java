/*
 * Checks ShowFtpVideoActivity end to end in video mode, against a Camera whose card holds one
 * video and one photo. The Camera is started inside the test and stopped in stop(). The test
 * covers leaving selection mode, downloading the video, its thumbnail and length label, and then
 * PreviewFtpVideoActivity: playback, the bar, pause, seeking, sharing and deleting the local copy.
 * The grid's adapter is read from the activity's static field once the loading dialog is
 * dismissed.
 */
package com.zennetor.hn_photovideo_ftp.show_ftp_photo_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import standin.Camera;

@RunWith(RobolectricTestRunner.class)
public class ShowFtpVideoActivityTest {

    private static final String VIDEO = "/mnt/DCIM/1/1700000001123.avi";
    private Camera camera;

    @After
    public void stop() {
        camera.stop();
    }

    @Test
    public void cardVideosDownloadGetThumbnailAndLengthAndPlayInThePreview() throws Exception {
        camera = Camera.start();
        camera.putOnCard(VIDEO, Media.avi(Media.jpegBytes(0xFF3366CC), 25));
        camera.putOnCard("/mnt/DCIM/1/1700000002123.jpeg", Media.jpegBytes(0xFF00FF00));
        PhotoVideoChooseActivity.isphoto = false;
        ShowFtpVideoActivity activity = Robolectric.buildActivity(ShowFtpVideoActivity.class).setup().get();
        // In video mode the title is the video_tf_mode string.
        assertEquals(activity.getString(R.string.video_tf_mode), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        Media.waitFor(() -> shadowOf(waiting).hasBeenDismissed());
        FtpPhotoVideoAdapter adapter = ShowFtpVideoActivity.ftpPhotoVideoAdapter;
        // Only the video is listed; the photo on the card is left out in video mode.
        assertEquals(1, adapter.photoVideoDataList.size());
        FtpPhotoVideoAdapter.PhotoVideoData entry = adapter.photoVideoDataList.get(0);

        ListView grid = activity.findViewById(R.id.lv_photo);
        // A choice is dropped on leaving selection mode.
        activity.findViewById(R.id.ll_select).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv1).performClick();
        activity.findViewById(R.id.ll_select).performClick();
        // Nothing stays chosen.
        assertEquals(0, adapter.getChooseSum());

        // Outside select mode, a tap downloads the video.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv1).performClick();
        File local = new File(AppData.Path_FTP_Photo_Video_Save, "1700000001123.avi");
        // Done when the local length matches the card's and the entry's progress is reset to 0.
        Media.waitFor(() -> local.length() == camera.onCard(VIDEO).length() && entry.downProcess == 0);
        View row = grid.getAdapter().getView(0, null, grid);
        Media.waitFor(() -> entry.bitmap != null);
        // The length label reads minutes and seconds.
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tv1)).getText().toString());

        // Once downloaded, a tap opens the preview with the card path.
        row.findViewById(R.id.iv1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VIDEO, open.getStringExtra("pathName"));
        PreviewFtpVideoActivity preview = Robolectric.buildActivity(PreviewFtpVideoActivity.class, open).setup().get();
        // The preview is titled with the file name.
        assertEquals("1700000001123.avi", ((TextView) preview.findViewById(R.id.tv_photo_title)).getText().toString());
        VideoView view = preview.findViewById(R.id.ep_view_local);
        ShadowVideoView player = shadowOf(view);
        // It plays the local copy.
        assertEquals(local.getPath(), player.getVideoPath());
        // A 3000 ms duration at 2000 ms gives a bar max of 3 and a progress of 2: one step per
        // second.
        player.setDuration(3000);
        view.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SeekBar bar = preview.findViewById(R.id.seekbar);
        assertEquals(3, bar.getMax());
        assertEquals(2, bar.getProgress());
        assertEquals("00:00:02", ((TextView) preview.findViewById(R.id.tv_pre_time)).getText().toString());

        // iv_bofang pauses the playing video.
        preview.findViewById(R.id.iv_bofang).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onProgressChanged(bar, 1, true);
        // Progress 1 seeks to 1000 ms, again one second per step.
        seek.onStopTrackingTouch(bar);
        assertEquals(1000, view.getCurrentPosition());

        preview.findViewById(R.id.ll_share).performClick();
        Intent send = Media.shared(preview);
        assertEquals("video/*", send.getType());
        // Sharing gives a content URI from the file provider for the local path.
        assertEquals(Uri.parse("content://com.privavio.hmsp.wificamera.fileProvider" + local), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete removes only the local copy.
        preview.findViewById(R.id.ll_delete).performClick();
        Media.confirm();
        assertFalse(local.exists());
        // Still on the card: the entry stays, without its local thumbnail and length.
        assertEquals(1, adapter.photoVideoDataList.size());
        assertEquals(null, entry.bitmap);
        assertEquals("", entry.time);
        // The preview finishes after the delete.
        assertTrue(preview.isFinishing());
    }
}
