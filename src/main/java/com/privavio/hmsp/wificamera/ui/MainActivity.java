/*
 * Runs the live camera screen. onCreate starts an HnDevice that renders into mplay and reports
 * back through HNListener, and it tries to join a network whose SSID begins with one of
 * HnDevice.MjpegWifiNamePre when hnDevice.isMjpeg returns anything but 1. Button taps in onClick
 * are gated by isMjpeg, which checks the current SSID against those prefixes, and most taps become
 * hnTcpSend codes or raw hnTCP messages. Recording state lives in isRecoding, recordTimeCount and
 * runnableRecordTime on the main-thread handler; a second tap, onPause or a lost camera network
 * each tear it down. onResume registers mReceiver and onPause unregisters it, so the two calls
 * must stay paired.
 */
package com.privavio.hmsp.wificamera.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jieli.lib.stream.tools.AVPlayer;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.privavio.hmsp.wificamera.R;
import com.privavio.hmsp.wificamera.data.AppData;
import com.privavio.hmsp.wificamera.utils.SharedPreferencesUtil;
import com.privavio.hmsp.wificamera.utils.WifiUtils;
import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.device.HnDevice;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.hnmjpeg.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_mv, iv_light, iv_record, iv_talkphoto, iv_media, iv_photo, iv_connect_wifi, iv_fangzhuan,
            iv_setting;
    private ImageView wifi_camera_daoche; // 倒车UI
    /**
     * True while a local recording runs; it blocks the media and settings screens, selects the
     * stop path in Recoding, and is checked by onPause and mReceiver.
     */
    private boolean isRecoding = false;
    /**
     * Created during activity construction on the main thread, so every runnable posted to it runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Ticks counted by runnableRecordTime since recording began; Recoding refuses to stop until it
     * reaches 3.
     */
    private int recordTimeCount = 0;
    private boolean isRec = false;
    /**
     * Local view of the lamp state; taps flip it, it is forced on once the TCP link is created,
     * and codes 30 and 31 from the device overwrite it.
     */
    private boolean isLightOpen = false;
    /**
     * Cleared for 1500 ms by changeRollingOver, so that repeated mirror taps are ignored in that
     * window.
     */
    private boolean isCanRollingOver = true;


    private TextView tv_record_time;
    private HsnImgVideoView mplay;
    private HnDevice hnDevice;
    private HNListener hnListener;
    /**
     * Static so that SettingActivity can read and set it; each onResume reloads it from
     * preferences and uses it to show or hide wifi_camera_daoche.
     */
    public static boolean isDaoChe = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        iv_mv = findViewById(R.id.iv_mv);
        iv_light = findViewById(R.id.iv_light);

        tv_record_time = findViewById(R.id.tv_record_time);
        iv_record = findViewById(R.id.iv_record);
        iv_talkphoto = findViewById(R.id.iv_talkphoto);
        iv_media = findViewById(R.id.iv_media);
        iv_connect_wifi = findViewById(R.id.iv_connect_wifi);
        iv_fangzhuan = findViewById(R.id.iv_fangzhuan);
        iv_setting = findViewById(R.id.iv_setting);
        wifi_camera_daoche = findViewById(R.id.wifi_camera_daoche);

        iv_mv.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_talkphoto.setOnClickListener(this);
        iv_media.setOnClickListener(this);
        iv_connect_wifi.setOnClickListener(this);
        iv_fangzhuan.setOnClickListener(this);
        iv_setting.setOnClickListener(this);

        iv_photo = findViewById(R.id.iv_photo);
        mplay = findViewById(R.id.mplay);
        hnListener = new HNListener();
        hnDevice = new HnDevice(this);
        // The buffer count comes from the launching intent and is 0 when the extra is absent.
        int bufferNum = getIntent().getIntExtra("bufferNum", 0);
        // The rear channel and buffer count are set before start binds the device to mplay and the
        // listener; onRequestPermissionsResult repeats start once storage access is granted.
        hnDevice.startJLVideo(AVPlayer.RTS_CHANNEL_REAR);
        hnDevice.setBufferNum(bufferNum);
        hnDevice.start(mplay, hnListener);
        // Path_Photo_Video_Save was set by MyApplication.onCreate, which runs before any activity
        // is created.
        hnDevice.setSaveMediaPath(AppData.Path_Photo_Video_Save);
        hnDevice.setSurfaceBg(getResources(), R.mipmap.aibg);
        hnDevice.isTalkPhotoPush(false);
        iv_light.setOnClickListener(this);

        // Depends on the same path being set, since new File(null) throws a NullPointerException.
        createPath();
        verifyStoragePermissions(this);

        // Called before this class makes any static getData or putData call, the first of which is
        // in onResume.
        SharedPreferencesUtil.getInstance(this, getString(R.string.app_name));

        int wifiType = hnDevice.isMjpeg(MainActivity.this);
        // The device scan runs only here, in onCreate, so later network changes do not trigger new
        // connection attempts.
        if (wifiType != 1) {// 不匹配 mjpeg 搜索 能连接上的mjpeg
            WifiUtils wifiUtils = new WifiUtils(MainActivity.this);
            wifiUtils.startScan();
            List<ScanResult> list = wifiUtils.getWifiList();
            for (int i = 0; i < list.size(); i++) {
                String ssid = list.get(i).SSID;
                for (int j = 0; j < HnDevice.MjpegWifiNamePre.length; j++) {
                    // SSIDs no longer than the prefix are skipped, as are null SSIDs, so a network
                    // named exactly as a prefix is never added here.
                    if (ssid != null && (ssid.length() > HnDevice.MjpegWifiNamePre[j].length())) {
                        String ssidPre = ssid.substring(0, HnDevice.MjpegWifiNamePre[j].length());
                        Log.d("ccc", " WifiUtils ssidPre: " + ssidPre);
                        if (ssidPre.equals(HnDevice.MjpegWifiNamePre[j])) {
                            // The result is only logged; there is one call per matching prefix, so
                            // an SSID that matches two prefixes is added twice.
                            boolean isc = wifiUtils.addNetWork(ssid, "", 3);
                            Log.d("ccc", " WifiUtils connectNet:" + isc+ " ssid=" + ssid);
                        }
                    }
                }
            }
        }

    }

    /**
     * Creates an empty file in the save folder, named by the current millisecond time, if none
     * exists; an IOException is only printed and the createNewFile result is not used.
     */
    private void test(){
        SimpleDateFormat sdf = new SimpleDateFormat("");
        String tt = "" + System.currentTimeMillis();
        String mPhotoFileName = AppData.Path_Photo_Video_Save + "/" + tt + "";
        // 判断文件夹是否存在
        File dirFile = new File(mPhotoFileName);
        if (!dirFile.exists()) {
            // 创建
            try {
                boolean is = dirFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Recording and photos require the camera's Wi-Fi; otherwise a toast is shown and nothing
        // is sent.
        if (v == iv_record) {
            if (!isMjpeg(MainActivity.this)) {
                showToast(getResources().getString(R.string.connectinformation));
                return;
            }
           Recoding();
        } else if (v == iv_talkphoto) {
            if (!isMjpeg(MainActivity.this)) {
                showToast(getResources().getString(R.string.connectinformation));
                return;
            }
            // talkPhoto reports whether the capture started; code 4 is sent, and the shutter sound
            // played, only in that case.
            boolean is = hnDevice.talkPhoto(true);
            // 拍照通知
            if (is) {
                hnDevice.hnTcpSend(4);
                showToast(getResources().getString(R.string.takephoto));
                UIUtils.shootSound(MainActivity.this, R.raw.btn_turn);
            } else {
                showToast(getResources().getString(R.string.connectinformation));
            }
        } else if (v == iv_media) {
            // Blocked while recording, because opening another activity pauses this one and
            // onPause would stop the recording.
            if (isRecoding) {
                Toast.makeText(MainActivity.this, getString(R.string.stoprecord), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MainActivity.this, PhotoVideoChooseActivity.class);
                intent.putExtra("", hnDevice.getTFCardStatus()); // false  关闭 不能操作。ture 可以
                startActivity(intent);
            }

        } else if (v == iv_connect_wifi) {
            // Opens the system network picker only when not already on a camera network; otherwise
            // the tap does nothing.
            if (!isMjpeg(MainActivity.this)) {
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
            }
        } else if (v == iv_fangzhuan) {
            // Sends 0 when hnTCP.isRev is set and 1 otherwise, then stores under SP_SAVE_Fanzhuan
            // whatever isRev holds after the send.
            if (hnDevice.hnTCP != null) {
                if (hnDevice.hnTCP.isRev) {
                    hnDevice.hnTcpSend(0);
                    SharedPreferencesUtil.putData(AppData.SP_SAVE_Fanzhuan, hnDevice.hnTCP.isRev);
                } else {
                    hnDevice.hnTcpSend(1);
                    SharedPreferencesUtil.putData(AppData.SP_SAVE_Fanzhuan, hnDevice.hnTCP.isRev);
                }
            }
        } else if (v == iv_mv) {
            // isVerticalMirrorFlag chooses between codes 27 and 28, and changeRollingOver then
            // locks this button for 1.5 s.
            if (isCanRollingOver) {
                if (hnDevice.hnTCP.isVerticalMirrorFlag()) {// 是否上下翻转
                    hnDevice.hnTcpSend(27);
                } else {
                    hnDevice.hnTcpSend(28);
                }
                changeRollingOver();
            }
        } else if (v == iv_setting) {
            if (isRecoding) {
                Toast.makeText(MainActivity.this, getString(R.string.stoprecord), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        } else if (v == iv_light) {
            // The icon and message follow the new local state at once, without waiting for the
            // device to confirm; a later code 30 or 31 replaces it.
            isLightOpen = !isLightOpen;
            int lightIcon = R.mipmap.lightclose;
            if (isLightOpen) {
                lightIcon = R.mipmap.lightopen;
            }
            // Only the second byte varies: 1 when the lamp is turned on, 0 when it is turned off.
            byte[] msg = {(byte) 0x24, isLightOpen ? (byte) 0x01 : (byte) 0x00, (byte) 0xC0, 'B'};
            hnDevice.hnTCP.send(msg);
            iv_light.setBackgroundResource(lightIcon);
        }

    }

    /**
     * Debounce: the flag is cleared now and set back by the main handler 1500 ms later, so of taps
     * at 0 ms and 900 ms only the first sends a code, while a tap at 1600 ms sends another.
     */
    private void changeRollingOver() {
        isCanRollingOver = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanRollingOver = true;
            }
        }, 1500);
    }


    @Override
    protected void onResume() {
        // The device resumes before super.onResume, just as it pauses before super.onPause.
        if (hnDevice != null) {
            hnDevice.Resume();
        }
        super.onResume();
        // When nothing has been stored, the default true applies and the image is shown until it
        // is switched off in SettingActivity.
        isDaoChe = (boolean) SharedPreferencesUtil.getData("", true);
        if (isDaoChe) {
            wifi_camera_daoche.setVisibility(View.VISIBLE);
        } else {
            wifi_camera_daoche.setVisibility(View.GONE);
        }
        hnDevice.hnTcpSend(10); // 获取 是否有倒车功能
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Must stay balanced with the unregister in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(mReceiver, myIntentFilter);
        // Sets the initial icon from the current SSID; mReceiver refreshes it on later network
        // changes.
        if (isMjpeg(MainActivity.this)) {
            iv_connect_wifi.setBackgroundResource(R.mipmap.wificamera_connect_wifi_n);
        } else {
            iv_connect_wifi.setBackgroundResource(R.mipmap.wificamera_connect_wifi_f);
        }
    }

    @Override
    protected void onPause() {
        if (hnDevice != null) {
            hnDevice.Pause();
        }
        super.onPause();
        unregisterReceiver(mReceiver);
        // Stops a running recording without the 3-tick minimum that Recoding enforces and without
        // sending code 6.
        if (isRecoding) {
            hnDevice.startStopRecording(false);
            iv_record.setBackgroundResource(R.mipmap.wificamera_record_f);
            tv_record_time.setVisibility(View.GONE);
            handler.removeCallbacks(runnableRecordTime);
            isRecoding = false;
        }
    }

    @Override
    protected void onDestroy() {
        byte[] msg = {};
        hnDevice.hnTCP.send(msg);
        if (hnDevice != null) {
            hnDevice.release();
        }
        super.onDestroy();
    }

    /**
     * true sends the app to the home screen, but only if it is in the foreground; false relaunches
     * MainActivity as a new task from the application context and moves this task to the front
     * together with home.
     */
    private void wifi_app(boolean isff) {
        if (isff) {
            if (isAppOnForeground()) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), MainActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }



    private void Recoding(){
        // 录像计时
        if (!isRecoding) {
            // If startStopRecording(true) fails, the recording state is left untouched and only a
            // toast is shown.
            boolean is = hnDevice.startStopRecording(true);
            if (!is) {
                showToast(getResources().getString(R.string.connectinformation));
                return;
            }
            isRecoding = true;
            iv_record.setBackgroundResource(R.mipmap.wificamera_record_n);
            recordTimeCount = 0;
            // Posted without delay, so 0 is shown at once and recordTimeCount reads 1 after the
            // first tick.
            handler.post(runnableRecordTime);
            tv_record_time.setVisibility(View.VISIBLE);
            hnDevice.hnTcpSend(5);
        } else {
            // The counter is 1 after the immediate tick, 2 a second later and 3 after two seconds,
            // so stop taps are silently ignored for about the first two seconds.
            if (recordTimeCount >= 3) {// 最小录像3秒
                hnDevice.startStopRecording(false);
                iv_record.setBackgroundResource(R.mipmap.wificamera_record_f);
                tv_record_time.setVisibility(View.GONE);
                handler.removeCallbacks(runnableRecordTime);
                isRecoding = false;
                hnDevice.hnTcpSend(6);
            }
        }
    }


    /**
     * Splits seconds into parts: 3725 gives h = 1, h2 = 125, m = 2, s = 5; exactly 3600 is not
     * greater than 3600, so it takes the else branch with m = 60, s = 0.
     */
    private String formatTime(int time){
        String timeStr = "";
        if (time > 3600){// 大于一小时 s
            int h = time / 3600;
            int h2 = time % 3600;
            int m = h2 / 60;
            int s = h2 % 60;
            timeStr = String.format("",h,m,s);
        }else{// 一小时以内
            int m = time / 60;
            int s = time % 60;
            timeStr = String.format("",m,s);
        }
        return timeStr;
    }

    /**
     * Shows the current count, increments it and reposts itself every 1000 ms until
     * removeCallbacks in Recoding, onPause or mReceiver cancels it.
     */
    Runnable runnableRecordTime = new Runnable() {
        @Override
        public void run() {
            String s = formatTime(recordTimeCount);
            tv_record_time.setText(s);
            recordTimeCount += 1;
            handler.postDelayed(this, 1000);// 1 s 刷新一次
        }
    };


    /**
     * Device callbacks; the empty methods leave photo, YUV and UDP data unhandled.
     */
    private class HNListener implements HNMjpegListener {
        @Override
        public void takePhotoSuccssed(Bitmap bitmap) {

        }

        @Override
        public void decodeYuvSusscced(byte[] buffer, int w, int h) {

        }

        @Override
        public void videoDecodeSuccssed() {
            Log.d("TAG", "videoDecodeSuccssed: ");
        }

        @Override
        public void createHNTCPSusscced(int flag) {
            hnDevice.hnTcpSend(8); // 获取电量
            hnDevice.hnTcpSend(10); // 获取 是否有倒车功能
            // Assumes the lamp is on once the link is up and sets the icon to match, before any
            // light code arrives.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLightOpen = true;
                    iv_light.setBackgroundResource(R.mipmap.lightopen);
                    byte[] msg = {};
                    hnDevice.hnTCP.send(msg);
                }
            });
        }

        @Override
        public void revDataHNSocketUDP(final byte[] buffer, final int len) {

        }

        @Override
        public void revDataHNSocketTCP(final int no) {
            // Runs on the main-thread handler, so state reads and view changes happen on the UI
            // thread, and the nested runOnUiThread calls run immediately.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Codes 21 and 22 are ignored while recording; the light codes below are
                    // handled either way.
                    if (!isRecoding) {
                        if (no == 21) {
                            Log.d("ccc", "daoche: 11111");
                            hnDevice.hnTcpSend(10);
                            hnDevice.setSurfaceBg(getResources(), R.mipmap.aibg);
                            wifi_app(false); // 设置app 到前台
                            // Schedules a second wifi_app(false) one second later, which runs only
                            // if the app is in the foreground by then.
                            handler.postDelayed(runnablewifi_app, 1000);
                        } else if (no == 22) {
                            // Cancels any retry still pending from code 21 before sending the app
                            // home.
                            handler.removeCallbacks(runnablewifi_app);
                            Log.d("ccc", "daoche: 22222");
                            wifi_app(true);
                            hnDevice.setSurfaceBg(getResources(), R.mipmap.aibg);
                            hnDevice.hnTcpSend(11);
                        }
                    }
                    // 灯光状态  30 关 31 开
                    if (no == 30 || no == 31) {
                        // 30 clears the flag and 31 sets it.
                        if (no - 30 == 0) {
                            isLightOpen = false;
                        } else {
                            isLightOpen = true;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isLightOpen) {
                                    iv_light.setBackgroundResource(R.mipmap.lightopen);
                                } else {
                                    iv_light.setBackgroundResource(R.mipmap.lightclose);
                                }
                            }
                        });
                    }
                    // 下发照明单片机信息  32 不带灯光 33 带灯光
                    if (no == 32 || no == 33) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Visibility follows hnTCP.isHaveLight rather than which of 32 or
                                // 33 arrived.
                                if (hnDevice.hnTCP.isHaveLight) {// 带灯 true  不带 false
                                    iv_light.setVisibility(View.VISIBLE);
                                } else {
                                    iv_light.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });

        }

        Runnable runnablewifi_app = new Runnable() {
            @Override
            public void run() {
                if (isAppOnForeground()) {
                    wifi_app(false); // 设置app 到前台
                }
            }
        };
    }

    /**
     * Besides refreshing the icon, it ends local recording when the current network is not a
     * camera network, using the same steps as onPause.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isMjpeg(MainActivity.this)) {
                                iv_connect_wifi.setBackgroundResource(R.mipmap.wificamera_connect_wifi_n);
                            } else {
                                iv_connect_wifi.setBackgroundResource(R.mipmap.wificamera_connect_wifi_f);
                                // 断连wifi 关闭本地录像
                                if (isRecoding) {
                                    hnDevice.startStopRecording(false);
                                    iv_record.setBackgroundResource(R.mipmap.wificamera_record_f);
                                    tv_record_time.setVisibility(View.GONE);
                                    handler.removeCallbacks(runnableRecordTime);
                                    isRecoding = false;
                                }
                            }

                        }
                    });

                    break;
            }

        }
    };

    /**
     * Looks for a process named after this package with IMPORTANCE_FOREGROUND; a null process list
     * counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes two passes over HnDevice.MjpegWifiNamePre. In the first, the SSID must be strictly
     * longer than a prefix and start with it; in the second, it must start with the prefix minus
     * its last character. For a 6-character prefix, a 6-character SSID fails the first pass but
     * passes the second if its first 5 characters match, and so does a longer SSID that differs
     * only in the sixth. A null SSID returns false.
     */
    private boolean isMjpeg(Context context) {
        String ssid = UIUtils.getConnectWifiSsid3(context);
        Log.d("ccc", "" + ssid);
        for (int i = 0; i < HnDevice.MjpegWifiNamePre.length; i++) {
            if (ssid != null && (ssid.length() > HnDevice.MjpegWifiNamePre[i].length())) {
                String ssidPre = ssid.substring(0, HnDevice.MjpegWifiNamePre[i].length());
                Log.d("ccc", "" + ssidPre);
                if (ssidPre.equals(HnDevice.MjpegWifiNamePre[i])) {
                    return true;
                }
            }
        }
        // 再按去掉最后一个字符的前缀匹配
        for (int i = 0; i < HnDevice.MjpegWifiNamePre.length; i++) {
            if (ssid != null && (ssid.length() > HnDevice.MjpegWifiNamePre[i].length() - 1)) {
                String ssidPre = ssid.substring(0, HnDevice.MjpegWifiNamePre[i].length() - 1);
                Log.d("ccc", "" + ssidPre);
                if (ssidPre.equals(HnDevice.MjpegWifiNamePre[i].substring(0, HnDevice.MjpegWifiNamePre[i].length() - 1))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Request code that onRequestPermissionsResult checks to recognize this request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together in one dialog; in this order grantResults[0] holds the read-storage
     * result, which is the only one onRequestPermissionsResult checks.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 动态 申请 存储读写 权限 和 位置
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Returns false after requesting when any of the four permissions is missing, and true
        // when all are granted or a check throws.
        try {
            //检测是否有写的权限
            int permissionRead = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission_location = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int permission_location2 = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionRead != PackageManager.PERMISSION_GRANTED ||
                    permission != PackageManager.PERMISSION_GRANTED ||
                    permission_location != PackageManager.PERMISSION_GRANTED ||
                    permission_location2 != PackageManager.PERMISSION_GRANTED
            ) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On M and later, once read storage is granted, the device is restarted with the same
        // view, listener and save path; the Wi-Fi icon is refreshed in either case.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();

                    hnDevice.start(mplay, hnListener);
                    hnDevice.setSaveMediaPath(AppData.Path_Photo_Video_Save);

                }
            }
            if (isMjpeg(MainActivity.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_connect_wifi.setBackgroundResource(R.mipmap.wificamera_connect_wifi_n);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_connect_wifi.setBackgroundResource(R.mipmap.wificamera_connect_wifi_f);
                    }
                });
            }

        }

    }


    /**
     * mkdirs also creates missing parent folders; its result is not checked.
     */
    private void createPath() {
        File file = new File(AppData.Path_Photo_Video_Save);
        if (!file.exists()) {//  不存在 创建文件夹
            file.mkdirs();
        }
    }


}
