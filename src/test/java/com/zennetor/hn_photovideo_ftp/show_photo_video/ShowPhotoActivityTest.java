/*
 * Tests ShowPhotoActivity over five local JPEGs named with ascending timestamps and one MP4. The
 * grid lists photos only, newest first, four to a row. One test chooses two photos in select mode
 * and deletes them after confirmation. The other opens PreviewPhotoActivity, checks its date title
 * and picture, then shares and deletes there.
 */
package com.zennetor.hn_photovideo_ftp.show_photo_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.DateUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {

    private ShowPhotoActivity activity;
    private ListView grid;

    @Before
    public void open() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Names 1700000001123.jpeg to 1700000005123.jpeg.
            Media.jpeg(AppData.Path_Photo_Video_Save, "170000000" + i + "123.jpeg", 0xFF0000FF);
        }
        Media.file(AppData.Path_Photo_Video_Save, "1700000006123.mp4", new byte[8]);
        activity = Robolectric.buildActivity(ShowPhotoActivity.class).setup().get();
        grid = activity.findViewById(R.id.lv_photo);
    }

    private View row(int row) {
        return grid.getAdapter().getView(row, null, grid);
    }

    @Test
    public void photosFourARowNewestFirstChosenTwoAreDeleted() throws Exception {
        // Five photos at four a row need two rows; the MP4 is not listed.
        assertEquals(2, grid.getAdapter().getCount());
        // Newest first: the largest number comes first and the smallest last.
        assertEquals("1700000005123.jpeg", ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.get(0).name);
        assertEquals("1700000001123.jpeg", ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.get(4).name);
        ImageView thumb = row(1).findViewById(R.id.iv1);
        // Thumbnails load off the UI thread. Row 1, iv1 is index 4, the last one.
        Media.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.ll_select).performClick();
        View first = row(0);
        // Row 0's iv1 and iv3 are indices 0 and 2, that is ...5123 and ...3123.
        first.findViewById(R.id.iv1).performClick();
        first.findViewById(R.id.iv3).performClick();
        // A freshly built row shows the choose overlay on the chosen cell.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_choose_bg_3).getVisibility());
        activity.findViewById(R.id.ll_delete).performClick();
        Media.confirm();

        // Five minus two. The three left fit one row.
        assertEquals(3, ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.size());
        assertFalse(new File(AppData.Path_Photo_Video_Save, "1700000005123.jpeg").exists());
        assertFalse(new File(AppData.Path_Photo_Video_Save, "1700000003123.jpeg").exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void previewIsTitledWithTheDateAndDeletesAndShares() {
        // Row 0, iv2 is index 1, ...4123. pathName carries only the file name.
        row(0).findViewById(R.id.iv2).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("1700000004123.jpeg", open.getStringExtra("pathName"));
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, open).setup().get();

        // The expected title formats 1700000004000 ms with pattern1.
        assertEquals(DateUtil.getDateToString(1700000004000L, DateUtil.pattern1),
                ((TextView) preview.findViewById(R.id.tv_photo_title)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.ep_view_local)).getDrawable());

        PhotoVideoChooseActivity.isphoto = true;
        preview.findViewById(R.id.ll_share).performClick();
        Intent send = Media.shared(preview);
        assertEquals("image/*", send.getType());
        // Sharing gives a content URI from the file provider for the file's local path.
        assertEquals(Uri.parse("content://com.privavio.hmsp.wificamera.fileProvider" + new File(AppData.Path_Photo_Video_Save, "1700000004123.jpeg")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.ll_delete).performClick();
        Media.confirm();
        assertFalse(new File(AppData.Path_Photo_Video_Save, "1700000004123.jpeg").exists());
        // Five minus one, and the preview finishes.
        assertEquals(4, ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.size());
        assertTrue(preview.isFinishing());
    }
}
