/*
 * Runs ShowFtpPhotoActivity against a Camera started before and stopped after each test. The card
 * holds two photos under DCIM/1, a video, and a photo under DCIM/2. The local FTP save directory
 * already holds two JPEGs, one of which has the same name as a card photo. open() waits until the
 * loading ProgressDialog is dismissed. Tests cover downloading with percent text, opening
 * PreviewFtpPhotoActivity, deleting on the card and locally, a slow card listing with a local
 * fallback, and dropping half downloads on leaving. Card entries are named by full card path,
 * local-only ones by file name, four to a row. Work on the card runs off the UI thread, so results
 * are polled with Media.waitFor.
 */
package com.zennetor.hn_photovideo_ftp.show_ftp_photo_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.ftp.FTP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Camera;

@RunWith(RobolectricTestRunner.class)
public class ShowFtpPhotoActivityTest {

    /**
     * A noisy 500 x 500 JPEG is large, so its download passes through many percent steps.
     */
    private static final String BIG = "/mnt/DCIM/1/1700000001123.jpeg";
    /**
     * Also present locally under the same file name.
     */
    private static final String COPIED = "/mnt/DCIM/1/1700000002123.jpeg";
    private Camera camera;
    private ActivityController<ShowFtpPhotoActivity> controller;
    private ShowFtpPhotoActivity activity;

    @Before
    public void open() throws Exception {
        camera = Camera.start();
        Bitmap noise = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[500 * 500];
        // A fixed seed gives the same pixels, and so the same file size, on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Forces full alpha while the colour bits stay random.
            pixels[i] = 0xFF000000 | random.nextInt();
        }
        noise.setPixels(pixels, 0, 500, 0, 0, 500, 500);
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 95, big);
        camera.putOnCard(BIG, big.toByteArray());
        camera.putOnCard(COPIED, Media.jpegBytes(0xFF00FF00));
        // A video on the card; it is not among the three photo entries expected below.
        camera.putOnCard("/mnt/DCIM/1/1700000003123.avi", Media.avi(Media.jpegBytes(0xFF0000FF), 25));
        camera.putOnCard("/mnt/DCIM/2/1700000004123.jpeg", Media.jpegBytes(0xFF0000FF));
        Media.jpeg(AppData.Path_FTP_Photo_Video_Save, "1700000002123.jpeg", 0xFF00FF00);
        // A photo present only locally.
        Media.jpeg(AppData.Path_FTP_Photo_Video_Save, "1700000009123.jpeg", 0xFFFF0000);
        PhotoVideoChooseActivity.isphoto = true;

        controller = Robolectric.buildActivity(ShowFtpPhotoActivity.class).setup();
        activity = controller.get();
        // The latest dialog is the loading one. Its dismissal marks the end of the listing.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        Media.waitFor(() -> shadowOf(waiting).hasBeenDismissed());
    }

    @After
    public void stop() {
        camera.stop();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the static adapter, which belongs to whichever activity was built last.
        for (FtpPhotoVideoAdapter.PhotoVideoData d : ShowFtpPhotoActivity.ftpPhotoVideoAdapter.photoVideoDataList) {
            names.add(d.name);
        }
        return names;
    }

    private FtpPhotoVideoAdapter.PhotoVideoData entry(String name) {
        // Looks an entry up by name; a missing name gives index -1, and get(-1) throws.
        return ShowFtpPhotoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(names().indexOf(name));
    }

    private void tap(String name) {
        int i = names().indexOf(name);
        ListView grid = activity.findViewById(R.id.lv_photo);
        // Four cells a row: index 5 would be row 1, iv2.
        View row = grid.getAdapter().getView(i / 4, null, grid);
        row.findViewById(new int[]{R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4}[i % 4]).performClick();
    }

    @Test
    public void cardPhotosDownloadWithProgressThenOpenInThePreview() throws Exception {
        // Two card photos plus the local-only file. The local copy of COPIED adds no second entry.
        assertEquals(3, names().size());
        assertTrue(names().containsAll(List.of(BIG, COPIED, "1700000009123.jpeg")));

        List<String> shown = new ArrayList<>();
        TextView percent = activity.findViewById(R.id.tv_down);
        percent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            // Records each percent text, with " hidden" added when the progress layout is not
            // visible.
            public void afterTextChanged(Editable s) {
                shown.add(s.toString() + (activity.findViewById(R.id.ll_down).getVisibility() == View.VISIBLE ? "" : " hidden"));
            }
        });
        File local = new File(AppData.Path_FTP_Photo_Video_Save, "1700000001123.jpeg");
        tap(BIG);
        // The download is done when the local length equals the card's, the entry's progress is
        // back to 0 and the progress layout is gone.
        Media.waitFor(() -> local.length() == camera.onCard(BIG).length() && entry(BIG).downProcess == 0
                && activity.findViewById(R.id.ll_down).getVisibility() == View.GONE);
        assertEquals("downloading 1%", shown.get(0));
        assertTrue(shown.contains("downloading 50%"));
        // The text changes once more after 100%, so 100% is the second-to-last entry.
        assertEquals("downloading 100%", shown.get(shown.size() - 2));

        tap(BIG); // the row is drawn again and its thumbnail made from the local copy
        Media.waitFor(() -> entry(BIG).bitmap != null);
        // With the local copy and its thumbnail in place, a tap opens the preview, passing the
        // card path.
        tap(BIG);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BIG, open.getStringExtra("pathName"));

        PreviewFtpPhotoActivity preview = Robolectric.buildActivity(PreviewFtpPhotoActivity.class, open).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.ep_view_local)).getDrawable());
        preview.findViewById(R.id.ll_share).performClick();
        // Sharing gives a content URI from the file provider for the local copy.
        assertEquals(Uri.parse("content://com.privavio.hmsp.wificamera.fileProvider" + local),
                Media.shared(preview).getParcelableExtra(Intent.EXTRA_STREAM));
        // Delete in the preview removes the local copy and the list entry, then finishes.
        preview.findViewById(R.id.ll_delete).performClick();
        Media.confirm();
        assertFalse(local.exists());
        assertFalse(names().contains(BIG));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPhotoGoneFromTheCardClearsItsProgressAndSaysSo() throws Exception {
        // Removing the card file first makes the download find nothing, so only the toast and the
        // cleared progress remain.
        assertTrue(camera.onCard(BIG).delete());
        tap(BIG);
        Media.waitFor(() -> FTP.FTP_FILE_NOTEXISTS.equals(ShadowToast.getTextOfLatestToast()) && entry(BIG).downProcess == 0
                && activity.findViewById(R.id.ll_down).getVisibility() == View.GONE);
    }

    @Test
    public void aCardListingSlowerThanTheFallbackReplacesTheLocalFilesShownMeanwhile() throws Exception {
        // Holding the listing lock stalls the card's listing for the activity built next.
        camera.listing.lock();
        try {
            Robolectric.buildActivity(ShowFtpPhotoActivity.class).setup();
            // The static field now points at the new activity's adapter.
            FtpPhotoVideoAdapter adapter = ShowFtpPhotoActivity.ftpPhotoVideoAdapter;
            // The main looper is not running here, so ftp is assigned off the UI thread. The loop
            // waits for the connection attempt to begin.
            while (adapter.ftp == null) {
                Thread.sleep(10);
            }
            // While the card's listing waits, the two-second fallback shows the local files.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The two local files.
            assertEquals(2, names().size());
        } finally {
            camera.listing.unlock();
        }
        // Gives the released listing time to finish its work.
        Thread.sleep(300);
        // The listing's thread leaves the grid's list to the UI thread.
        assertEquals(2, names().size());
        // The card entries arrive once the UI thread applies the listing.
        Media.waitFor(() -> names().contains(BIG));
        assertEquals(3, names().size());
        assertTrue(names().containsAll(List.of(BIG, COPIED, "1700000009123.jpeg")));
    }

    @Test
    public void chosenPhotosAreDeletedOnTheCardAndLeavingDropsHalfDownloads() throws Exception {
        // In select mode a tap chooses instead of downloading.
        activity.findViewById(R.id.ll_select).performClick();
        tap(COPIED);
        tap("1700000009123.jpeg");
        activity.findViewById(R.id.ll_delete).performClick();
        Media.confirm();
        // Card deletion runs off the UI thread; the loop polls until COPIED is gone from the card.
        while (camera.onCard(COPIED).exists()) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // The grid's list shrinks on the UI thread only.
        assertEquals(3, names().size());
        // Only BIG is left.
        Media.waitFor(() -> names().size() == 1);
        assertFalse(camera.onCard(COPIED).exists());
        // The local copies of both chosen photos are removed too, and BIG stays on the card.
        assertFalse(new File(AppData.Path_FTP_Photo_Video_Save, "1700000002123.jpeg").exists());
        assertFalse(new File(AppData.Path_FTP_Photo_Video_Save, "1700000009123.jpeg").exists());
        assertTrue(camera.onCard(BIG).exists());

        // Fakes a half download of BIG: a 100-byte local file, with progress at 40.
        File half = Media.file(AppData.Path_FTP_Photo_Video_Save, "1700000001123.jpeg", new byte[100]);
        entry(BIG).downProcess = 40;
        // Kept so the connection can still be checked after the activity is destroyed.
        FtpPhotoVideoAdapter adapter = ShowFtpPhotoActivity.ftpPhotoVideoAdapter;
        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
        // Drives the lifecycle through destroy.
        controller.pause().stop().destroy();
        // The partial file is removed and the FTP client disconnects.
        Media.waitFor(() -> !half.exists() && !adapter.ftp.ftpClient.isConnected());
    }
}
