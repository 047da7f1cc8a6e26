/*
 * Drives LookPhotoActivity in photo mode under Robolectric, against a save directory seeded with
 * four JPEG files, one MP4 and one text file. The tests then check the grid, the large view,
 * deleting, sharing and saving to the album. Before each test, open() writes the files, sets the
 * static photo-mode flag and builds the activity. It then idles the main looper so delayed work
 * queued during setup runs before any view is read. The helpers names() and tap() read the
 * adapter's static list and click a cell in a freshly built row view, so each assertion sees the
 * data as it stands after earlier steps.
 */
package com.zennetor.hn_photovideo_ftp.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookPhotoActivityPhotoTest {

    private LookPhotoActivity activity;
    /**
     * The list view whose rows each hold up to three cells, iv1 to iv3.
     */
    private ListView grid;

    @Before
    public void open() throws Exception {
        String dir = AppData.Path_Photo_Video_Save;
        for (int i = 1; i <= 4; i++) {
            // Writes 1700000001000.jpeg to 1700000004000.jpeg, with red channels 60, 120, 180 and
            // 240, so no two photos share pixels.
            Media.jpeg(dir, "170000000" + i + "000.jpeg", Color.rgb(60 * i, 0, 0));
        }
        // The video and the text file are here to be filtered out: the first test expects only the
        // four .jpeg names.
        Media.file(dir, "1700000005000.mp4", new byte[16]);
        Media.file(dir, "notes.txt", new byte[4]);
        // Set before the activity is built, so setup runs in photo mode.
        PhotoVideoChooseActivity.isphoto = true;
        activity = Robolectric.buildActivity(LookPhotoActivity.class).setup().get();
        // Lets delayed main-thread work from setup run before the grid is looked up and read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        grid = activity.findViewById(R.id.lv_look_pv);
    }

    private List<String> names() {
        // Copies the names in the list's current order, so a lookup after a delete sees the
        // shrunken list.
        List<String> names = new ArrayList<>();
        for (PhotoVideoAdapter.PhotoVideoData d : PhotoVideoAdapter.photoVideoDataList) {
            names.add(d.name);
        }
        return names;
    }

    private void tap(int row, int cell) {
        // Idles first so pending UI-thread updates land before the row is built.
        shadowOf(Looper.getMainLooper()).idle();
        // A null convertView makes the adapter build a fresh row bound to current data. A photo at
        // index i sits in row i / 3 and cell i % 3; for example, index 3 is row 1, iv1.
        View rowView = grid.getAdapter().getView(row, null, grid);
        rowView.findViewById(cell).performClick();
    }

    @Test
    public void gridListsOnlyPhotosThreeARowAndATapShowsThePhotoLarge() {
        // Four of the six files are listed; the MP4 and the text file are left out.
        assertEquals(4, names().size());
        for (String name : names()) {
            assertTrue(name.endsWith(".jpeg"));
        }
        // Four photos at three a row need two rows: three in the first, one in the second.
        assertEquals(2, grid.getAdapter().getCount());

        // Row 1, iv1 is photo index 3, the last one.
        tap(1, R.id.iv1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_big).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_utils).getVisibility());
        // The pager opens on the tapped index and holds one page per photo.
        assertEquals(3, LookPhotoActivity.iv_bg_big.getCurrentItem());
        assertEquals(4, LookPhotoActivity.viewPagerAdapter.getCount());

        // Delete from the large view removes the photo shown.
        String shown = names().get(3);
        activity.findViewById(R.id.ll_pv_delete_big).performClick();
        // The file, its list entry and its pager page all go, and the large view closes.
        assertFalse(new File(AppData.Path_Photo_Video_Save, shown).exists());
        assertFalse(names().contains(shown));
        assertEquals(3, LookPhotoActivity.viewPagerAdapter.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_big).getVisibility());
    }

    @Test
    public void afterADeleteTheFirstPhotoTappedIsTheOneShared() {
        // Opens index 2 and deletes it. Index 0 is untouched, so the next tap on row 0, iv1 opens
        // the same photo names().get(0) names.
        tap(0, R.id.iv3);
        activity.findViewById(R.id.ll_pv_delete_big).performClick();
        tap(0, R.id.iv1);
        activity.findViewById(R.id.ll_share_photo).performClick();
        Uri uri = Media.shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream follows the photo tapped after the delete.
        assertTrue(uri.getPath().endsWith("/" + names().get(0)));
    }

    @Test
    public void aPageLeftAfterADeleteGoesWithItsPicture() {
        tap(0, R.id.iv1);
        // Keeps the page view built for the first photo, so it can be checked after later deletes.
        ImageView first = (ImageView) LookPhotoActivity.iv_bg_big.getChildAt(0);
        assertNotNull(first.getDrawable());
        activity.findViewById(R.id.ll_pv_back_big).performClick();
        // Leaves the large view and enters choose mode, where a tap marks a photo instead of
        // opening it.
        activity.findViewById(R.id.ll_pv_choose).performClick();
        tap(1, R.id.iv1);
        activity.findViewById(R.id.ll_pv_delete).performClick();
        // Deletes index 3 after the confirm dialog is accepted.
        Media.confirm();
        // Leaves choose mode, so the next tap opens the large view again.
        activity.findViewById(R.id.ll_pv_choose).performClick();
        // Showing the third photo drops the first page, built before the delete.
        tap(0, R.id.iv3);
        // The old page is detached from the pager and its drawable cleared.
        assertNull(first.getParent());
        assertNull(first.getDrawable());
    }

    @Test
    public void photosSavedMeanwhileShowAfterADeleteEmptiesTheList() throws Exception {
        activity.findViewById(R.id.ll_pv_choose).performClick();
        // In choose mode, these four taps mark indices 0, 1, 2 and 3, which is every listed photo.
        tap(0, R.id.iv1);
        tap(0, R.id.iv2);
        tap(0, R.id.iv3);
        tap(1, R.id.iv1);
        // Written after the listing was built, so the list does not hold this file yet.
        Media.jpeg(AppData.Path_Photo_Video_Save, "1700000006000.jpeg", Color.BLUE);
        activity.findViewById(R.id.ll_pv_delete).performClick();
        Media.confirm();
        // With every listed photo gone, the list is read again from disk and only the new file
        // remains.
        assertEquals(List.of("1700000006000.jpeg"), names());
    }

    @Test
    public void chooseTwoAndDeleteAfterAskingAndNothingChosenIsRefused() {
        // With nothing chosen, delete shows the "choose" toast and removes nothing.
        activity.findViewById(R.id.ll_pv_delete).performClick();
        assertEquals(activity.getString(R.string.choose), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_pv_choose).performClick();
        // Names are taken before deleting, while indices 0 and 1 still point at them.
        String first = names().get(0);
        String second = names().get(1);
        tap(0, R.id.iv1);
        tap(0, R.id.iv2);
        // Choosing does not open the large view.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_big).getVisibility());
        activity.findViewById(R.id.ll_pv_delete).performClick();
        Media.confirm();

        // Four photos minus the two chosen.
        assertEquals(2, names().size());
        assertFalse(names().contains(first) || names().contains(second));
        assertFalse(new File(AppData.Path_Photo_Video_Save, first).exists());
        assertFalse(new File(AppData.Path_Photo_Video_Save, second).exists());
        // Two photos fit in one row of three.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void shareGivesAContentUriAndSaveCopiesToTheAlbum() {
        // Row 0, iv2 is index 1.
        tap(0, R.id.iv2);
        String shown = names().get(1);

        activity.findViewById(R.id.ll_share_photo).performClick();
        Intent send = Media.shared(activity);
        // In photo mode the share carries the image type and a content URI from the app's file
        // provider, whose path ends in the shown file's name.
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.privavio.hmsp.wificamera.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + shown));

        activity.findViewById(R.id.ivSaveAlbum).performClick();
        // The album is DCIM/<app_name> under external storage. Decoding the copy shows it holds a
        // readable image.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/" + activity.getString(R.string.app_name));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(new File(album, shown).getPath()));
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }
}
