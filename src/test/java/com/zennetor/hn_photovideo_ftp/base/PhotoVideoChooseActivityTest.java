/*
 * Opens PhotoVideoChooseActivity with the isTF extra on or off and checks which tiles show and
 * which screen each tile starts. assertOpens clicks a tile, reads the class of the next started
 * intent, and checks the static isphoto flag. The flag value left by each click is what that
 * click's assert sees.
 */
package com.zennetor.hn_photovideo_ftp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.photovideo.LookPhotoActivity;
import com.zennetor.hn_photovideo_ftp.show_ftp_photo_video.ShowFtpPhotoActivity;
import com.zennetor.hn_photovideo_ftp.show_ftp_photo_video.ShowFtpVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoChooseActivityTest {

    private static PhotoVideoChooseActivity open(boolean isTF) {
        // The activity reads isTF from the intent that starts it.
        Intent intent = new Intent().putExtra("isTF", isTF);
        return Robolectric.buildActivity(PhotoVideoChooseActivity.class, intent).setup().get();
    }

    private static void assertOpens(PhotoVideoChooseActivity activity, int tile, Class<?> screen, boolean photo) {
        activity.findViewById(tile).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertOpens sees only its
        // own tile's launch.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(photo, PhotoVideoChooseActivity.isphoto);
    }

    @Test
    public void phoneTilesOpenTheLibraryInPhotoOrVideoModeAndBackCloses() {
        PhotoVideoChooseActivity activity = open(false);
        // Without the card, both TF tiles are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_photo_tf_choose).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_video_tf_choose).getVisibility());

        // Both phone tiles open LookPhotoActivity; only isphoto tells the photo and video modes
        // apart.
        assertOpens(activity, R.id.iv_video_choose, LookPhotoActivity.class, false);
        assertOpens(activity, R.id.iv_photo_choose, LookPhotoActivity.class, true);

        assertFalse(activity.isFinishing());
        // The back row finishes the activity.
        activity.findViewById(R.id.ll_back_photo_video).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheTfCardTheTfTilesShowAndOpenTheCardScreens() {
        PhotoVideoChooseActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_photo_tf_choose).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_video_tf_choose).getVisibility());

        // The TF tiles open separate card screens for photos and videos, and the photo tile sets
        // isphoto to true.
        assertOpens(activity, R.id.iv_photo_tf_choose, ShowFtpPhotoActivity.class, true);
        assertOpens(activity, R.id.iv_video_tf_choose, ShowFtpVideoActivity.class, false);
    }
}
