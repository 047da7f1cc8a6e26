/*
 * Drives the main camera screen under Robolectric against a camera reached over the network,
 * covering launch, photos, recording, the light, turn-over and mirror, reversing, navigation and
 * permission results through clicks on the activity's views. The activity, controller, camera and
 * helper methods come from CameraAppTest. Tests that stop the camera start a new one with
 * startAgain and store it back in the camera field. Results are read from files saved under
 * AppData.Path_Photo_Video_Save, toasts, view backgrounds and the list of codes the camera
 * received. Effects from other threads are awaited with Media.waitFor, which runs the main looper
 * between checks.
 */
package com.privavio.hmsp.wificamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.privavio.hmsp.wificamera.R;
import com.privavio.hmsp.wificamera.data.AppData;
import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CameraAppTest {

    /**
     * Lists the files in the save folder whose names end with the given suffix. An empty suffix
     * matches every file. When the folder is missing, listFiles returns null and an empty array is
     * returned instead, so callers can read length without a null check.
     */
    private File[] saved(String ending) {
        File[] files = new File(AppData.Path_Photo_Video_Save).listFiles((dir, name) -> name.endsWith(ending));
        return files == null ? new File[0] : files;
    }

    /**
     * Moves the main looper's clock forward by the given time and runs whatever falls due. This
     * lets the timed checks, such as the minimum recording length and the ignored quick mirror
     * taps, pass without real waiting.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsTheBackgroundThenLiveFramesOnCameraWifi() throws Exception {
        launch();
        // Launch points the save path at the app's external files folder plus /PhotoVideo and
        // creates that folder.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/PhotoVideo", AppData.Path_Photo_Video_Save);
        assertTrue(new File(AppData.Path_Photo_Video_Save).isDirectory());
        // Before any frame arrives, the wifi button shows the _n picture; the off-network test
        // expects the _f picture instead.
        assertEquals(R.mipmap.wificamera_connect_wifi_n, backgroundOf(R.id.iv_connect_wifi));

        launchAndWatch();
        ImageView screen = activity.findViewById(R.id.mplay);
        // A shown bitmap 320 pixels wide tells a live frame apart from the background, which the
        // frameless test recognises by its height of 180.
        assertEquals(320, ((BitmapDrawable) screen.getDrawable()).getBitmap().getWidth());
        // On connecting the app asks the battery and reversing support.
        assertTrue(camera.received().containsAll(List.of(8, 10)));
        // Waits for the played list to get an entry; waitFor gives up with "timed out" after 500
        // rounds.
        Media.waitFor(() -> played.size() > 0);
    }

    @Test
    public void offTheCameraWifiCameraNetworksAreAddedAndTheWifiButtonOpensThePicker() {
        // Joining an ordinary network first means the app starts off the camera wifi.
        joinWifi("HomeNet");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        // Of the four scanned names only CARCAM_77 should be added. HomeNet and Office lack a
        // camera prefix, and WIFICAM_ is nothing but the prefix, the same rule HnDeviceRulesTest
        // checks.
        for (String ssid : new String[]{"HomeNet", "CARCAM_77", "WIFICAM_", "Office"}) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            scan.add(result);
        }
        shadowOf(wifi).setScanResults(scan);
        launch();

        List<String> added = new ArrayList<>();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            added.add(config.SSID);
        }
        // Configured SSIDs come back wrapped in double quotes, the form WifiConfiguration uses.
        assertEquals(List.of("\"CARCAM_77\""), added);
        assertEquals(R.mipmap.wificamera_connect_wifi_f, backgroundOf(R.id.iv_connect_wifi));
        activity.findViewById(R.id.iv_connect_wifi).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());

        // With no camera connection, a photo tap shows the connectinformation toast instead of
        // saving.
        activity.findViewById(R.id.iv_talkphoto).performClick();
        assertEquals(activity.getString(R.string.connectinformation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takingAPhotoSavesTheLiveFrameTellsTheCameraAndSoundsTheShutter() throws Exception {
        launchAndWatch();
        activity.findViewById(R.id.iv_talkphoto).performClick();
        // The photo is written during the click itself, so the folder is listed without waiting.
        File[] photos = saved(".jpeg");
        assertEquals(1, photos.length);
        // The name must be exactly thirteen digits followed by .jpeg.
        assertTrue(photos[0].getName().matches("\\d{13}\\.jpeg"));
        // The saved picture is the live frame, 240 high, not the 180-high background.
        assertEquals(240, BitmapFactory.decodeFile(photos[0].getPath()).getHeight());
        assertEquals(activity.getString(R.string.takephoto), ShadowToast.getTextOfLatestToast());
        // The first sound created by the app plays the btn_turn raw resource.
        assertEquals(R.raw.btn_turn, shadowOf(sounds.get(0)).getSourceResId());
        // Code 4 reaches the camera asynchronously, so the test waits for it rather than asserting
        // at once.
        Media.waitFor(() -> camera.received().contains(4));
    }

    @Test
    public void withoutAFrameThereIsNoPhotoOrRecording() {
        camera.stop();
        launch();
        // The background picture stays on the screen.
        ImageView screen = activity.findViewById(R.id.mplay);
        // The background bitmap is recognised by its height of 180.
        assertEquals(180, ((BitmapDrawable) screen.getDrawable()).getBitmap().getHeight());
        activity.findViewById(R.id.iv_talkphoto).performClick();
        assertEquals(activity.getString(R.string.connectinformation), ShadowToast.getTextOfLatestToast());
        // Reset so that the record check cannot pass on the toast left by the photo tap.
        ShadowToast.reset();
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(activity.getString(R.string.connectinformation), ShadowToast.getTextOfLatestToast());
        // The empty suffix matches every file, so neither tap saved anything.
        assertEquals(0, saved("").length);
        // The camera stopped above is replaced, and the new one is kept in the field.
        camera = startAgain();
    }

    /**
     * Starts a new camera and wraps any failure in IllegalStateException, so callers need not
     * declare exceptions.
     */
    private static standin.Camera startAgain() {
        try {
            return standin.Camera.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void startedWhileTheCameraIsUnreachableTheAppConnectsOnceItComesUp() throws Exception {
        camera.stop();
        launch();
        // The camera comes up only after launch, so the app has to connect later by itself.
        camera = startAgain();
        watch();
        // Event 32 hides the light button, so seeing it hidden shows that the control link is up.
        camera.sendEvent(32, 0);
        Media.waitFor(() -> activity.findViewById(R.id.iv_light).getVisibility() == View.GONE);
        activity.findViewById(R.id.iv_media).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("", false));
    }

    @Test
    public void afterTheControlLinkDropsAndTheCameraComesBackFramesFlowAgain() throws Exception {
        launchAndWatch();
        camera.stop();
        camera = startAgain();
        watch();
        ImageView screen = activity.findViewById(R.id.mplay);
        // Keeps the bitmap object shown now. A different object appearing later shows that frames
        // arrive over the new connection.
        android.graphics.Bitmap shown = ((BitmapDrawable) screen.getDrawable()).getBitmap();
        Media.waitFor(() -> ((BitmapDrawable) screen.getDrawable()).getBitmap() != shown);
    }

    @Test
    public void recordingGrowsAnMp4AndStopsOnlyAfterThreeSeconds() throws Exception {
        launchAndWatch();
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_time).getVisibility());
        assertEquals(R.mipmap.wificamera_record_n, backgroundOf(R.id.iv_record));
        // Recording creates the mp4 at once; indexing [0] would throw if no such file existed.
        File video = saved(".mp4")[0];
        // The file must pass FRAME bytes and then keep growing, which shows frames are appended
        // while recording goes on.
        Media.waitFor(() -> video.length() > FRAME);
        long grown = video.length();
        Media.waitFor(() -> video.length() > grown);
        Media.waitFor(() -> camera.received().contains(5));

        // Two seconds in, a stop tap is ignored and the timer stays visible.
        idle(2000);
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_time).getVisibility());
        // One more second makes three, after which the stop tap ends the recording.
        idle(1000);
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_time).getVisibility());
        assertEquals(R.mipmap.wificamera_record_f, backgroundOf(R.id.iv_record));
        // The length is read at stop and must stay the same over 400 ms of real time, so nothing
        // writes to the file after stopping.
        long closed = video.length();
        Thread.sleep(400);
        assertEquals(closed, video.length());
        // Code 5 was awaited at start, and code 6 follows the stop.
        Media.waitFor(() -> camera.received().contains(6));
    }

    @Test
    public void recordingStopsWhenTheScreenIsLeftOrTheCameraWifiDrops() throws Exception {
        launchAndWatch();
        activity.findViewById(R.id.iv_record).performClick();
        // Pausing the activity ends the recording and hides the timer.
        controller.pause();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_time).getVisibility());
        controller.resume();

        // A new recording after resume produces the second mp4 counted at the end.
        activity.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_record_time).getVisibility());
        joinWifi("HomeNet");
        // The broadcast tells the app its network changed; idling the looper delivers it.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_record_time).getVisibility());
        assertEquals(R.mipmap.wificamera_connect_wifi_f, backgroundOf(R.id.iv_connect_wifi));
        // Two files, one per recording, since each recording makes its own mp4.
        assertEquals(2, saved(".mp4").length);
    }

    @Test
    public void turnOverAndMirrorAreSentAndKeptAndQuickMirrorTapsAreIgnored() throws Exception {
        launchAndWatch();
        // Each turn-over tap flips SP_SAVE_Fanzhuan in the preferences named after the app. The
        // two reads use opposite defaults, so each assert needs a written value.
        activity.findViewById(R.id.iv_fangzhuan).performClick();
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.app_name), 0)
                .getBoolean(AppData.SP_SAVE_Fanzhuan, false));
        activity.findViewById(R.id.iv_fangzhuan).performClick();
        assertFalse(activity.getSharedPreferences(activity.getString(R.string.app_name), 0)
                .getBoolean(AppData.SP_SAVE_Fanzhuan, true));

        // The second of two quick mirror taps is dropped. After 1.5 s the third tap counts, so two
        // mirror messages go out.
        activity.findViewById(R.id.iv_mv).performClick();
        activity.findViewById(R.id.iv_mv).performClick();
        idle(1500);
        activity.findViewById(R.id.iv_mv).performClick();
        Media.waitFor(() -> camera.received().containsAll(List.of(1, 0, 28, 27)));
        // Keeping only the four codes of interest preserves their order: 1 and 0 from the two
        // turn-over taps, then 28 and 27 from the two mirror taps that counted.
        List<Integer> sent = new ArrayList<>(camera.received());
        sent.retainAll(List.of(0, 1, 27, 28));
        assertEquals(List.of(1, 0, 28, 27), sent);
    }

    @Test
    public void theLightButtonSwitchesTheCamerasLightAndItsMessagesSetTheIcon() throws Exception {
        launchAndWatch();
        Media.waitFor(() -> backgroundOf(R.id.iv_light) == R.mipmap.lightclose);
        activity.findViewById(R.id.iv_light).performClick();
        // The icon changes during the click itself, while the camera's light follows
        // asynchronously.
        assertEquals(R.mipmap.lightopen, backgroundOf(R.id.iv_light));
        Media.waitFor(camera::lightOn);

        // Camera events drive the button: 30 sets the lightclose icon, 32 hides the button and 33
        // shows it again.
        camera.sendEvent(30, 0);
        Media.waitFor(() -> backgroundOf(R.id.iv_light) == R.mipmap.lightclose);
        camera.sendEvent(32, 0);
        Media.waitFor(() -> activity.findViewById(R.id.iv_light).getVisibility() == View.GONE);
        camera.sendEvent(33, 0);
        Media.waitFor(() -> activity.findViewById(R.id.iv_light).getVisibility() == View.VISIBLE);
    }

    @Test
    public void reversingBringsTheAppForwardAndReleasingSendsItHome() throws Exception {
        launchAndWatch();
        // Event 21 makes the application start MainActivity.
        camera.sendEvent(21, 0);
        Media.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName());
        });
        // Event 22 starts a home-category intent, and code 11 reaches the camera.
        camera.sendEvent(22, 0);
        Media.waitFor(() -> {
            Intent home = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return home != null && home.hasCategory(Intent.CATEGORY_HOME);
        });
        Media.waitFor(() -> camera.received().contains(11));
    }

    @Test
    public void mediaAndSettingsOpenButAreRefusedWhileRecording() throws Exception {
        launchAndWatch();
        activity.findViewById(R.id.iv_media).performClick();
        assertEquals(PhotoVideoChooseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Empties the started-activity queue so the final null check sees only what the refused
        // taps might start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what onCreate started (the permission request)
        }
        // While recording, both the media and settings taps show the stoprecord toast and start
        // nothing.
        activity.findViewById(R.id.iv_record).performClick();
        activity.findViewById(R.id.iv_media).performClick();
        assertEquals(activity.getString(R.string.stoprecord), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals(activity.getString(R.string.stoprecord), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyAGrantedPermissionIsAcknowledged() {
        launch();
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE"};
        // A denied result and an empty results array both leave no toast. Only a granted first
        // result shows the success text.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, asked, new int[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReversingSettingIsSavedAndTheOverlayFollowsIt() throws Exception {
        launch();
        // The reversing overlay shows by default.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_camera_daoche).getVisibility());
        // The main screen is paused while the settings screen is built and used on its own.
        controller.pause();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        android.widget.Switch reversing = setting.findViewById(R.id.switch1);
        // The switch starts checked. Clicking it turns reversing off, and the back row finishes
        // the screen.
        assertTrue(reversing.isChecked());
        reversing.performClick();
        setting.findViewById(R.id.ll_back).performClick();
        assertTrue(setting.isFinishing());
        // On resume, the main screen follows the saved setting and hides the overlay.
        controller.resume();
        assertEquals(View.GONE, activity.findViewById(R.id.wifi_camera_daoche).getVisibility());
        assertNotNull(activity);
    }
}
