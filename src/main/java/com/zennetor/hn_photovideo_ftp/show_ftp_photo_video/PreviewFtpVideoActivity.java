/*
 * Plays one local video and offers play/pause, seeking, delete and share. onCreate passes the
 * local path to PlayUtils.initIJK for the IjkSurfaceview, then posts updataTime. While playback
 * runs, updataTime reschedules itself every second, copying duration and position into the seek
 * bar and time labels and setting the play icon. The seek bar listener stores the dragged time and
 * seeks only when the touch ends. Delete removes the file and then drops or blanks the entry in
 * ShowFtpVideoActivity's static adapter. onDestroy releases the player and cancels the timer.
 */
package com.zennetor.hn_photovideo_ftp.show_ftp_photo_video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.BaseActivity;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.DateUtil;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;
import com.zennetor.hn_photovideo_ftp.videoplay.IjkSurfaceview;
import com.zennetor.hn_photovideo_ftp.videoplay.PlayUtils;

import java.io.File;

public class PreviewFtpVideoActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "PreviewVideoActivity";
    private LinearLayout ll_back;
    private LinearLayout ll_video_type_setting;
    private LinearLayout ll_delete;
    private LinearLayout ll_share;

    private TextView tv_photo_title;

    private TextView tv_last_time;
    private TextView tv_pre_time;
    private SeekBar seekbar;
    private IjkSurfaceview ijkSurfaceview;
    private PlayUtils playUtils;

    /**
     * True while playback is taken to be running. updataTime and the play button set it, and the
     * play button reads it to choose between pause and start.
     */
    private boolean isVideo;
    private ImageView iv_bofang;

    /**
     * Created while the activity is constructed on the main thread, so updataTime runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler();
    private String pathName;
    private String durationMP4;
    Runnable updataTime = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: "+ijkSurfaceview.getDuration() +" "+ijkSurfaceview.getCurrentPosition());
            // Polling continues only while the player reports playing and the position has not
            // passed the duration. Otherwise the runnable stops rescheduling itself, so playback
            // needs a new post, as the play button does, before the bar moves again.
            if (ijkSurfaceview.getDuration() >= ijkSurfaceview.getCurrentPosition() && ijkSurfaceview.isPlaying()) {
                isVideo = true;
                // The player reports milliseconds and the bar works in whole seconds: a 95,400 ms
                // clip gives max 95, and a position of 61,900 ms gives progress 61.
                seekbar.setMax(ijkSurfaceview.getDuration() / 1000);
                seekbar.setProgress(ijkSurfaceview.getCurrentPosition() / 1000);
                tv_last_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getDuration() / 1000));
                tv_pre_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getCurrentPosition() / 1000));
                handler.postDelayed(updataTime, 1000);
                iv_bofang.setBackgroundResource(R.mipmap.zanting);
            } else {
                isVideo = false;
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                // Any state that is not playing (paused, ended or not yet started) lands here, and
                // the bar is shown as full.
                seekbar.setProgress(seekbar.getMax());
            }
        }
    };

    int playChangeTime = 0;//拖动进度条后要跳转到的播放时间（毫秒）
    /**
     * Records whether the latest progress change came from a drag, so onStopTrackingTouch seeks
     * only after user input.
     */
    boolean isUser = false;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            isUser = fromUser;
            // Example: dragging to progress 42 stores 42000, which is later passed to seekTo.
            if (fromUser) {//改变进度条
                playChangeTime = progress * 1000; // 变成毫秒

                Log.d(TAG, "onProgressChanged: " + playChangeTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isUser) {
                // The seek waits until the finger lifts, so the player gets one seekTo per drag
                // rather than one per progress step.
                ijkSurfaceview.seekTo(playChangeTime);
                isUser = false;
                Log.d(TAG, "onStopTrackingTouch: " + playChangeTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_ftp_video);

        ll_back = findViewById(R.id.ll_back);
        ll_video_type_setting = findViewById(R.id.ll_video_type_setting);
        ll_delete = findViewById(R.id.ll_delete);
        tv_last_time = findViewById(R.id.tv_last_time);
        tv_pre_time = findViewById(R.id.tv_pre_time);
        seekbar = findViewById(R.id.seekbar);
        iv_bofang = findViewById(R.id.iv_bofang);
        ll_share = findViewById(R.id.ll_share);

        tv_photo_title = findViewById(R.id.tv_photo_title);

        ll_back.setOnClickListener(this);
        ll_video_type_setting.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        iv_bofang.setOnClickListener(this);
        ll_share.setOnClickListener(this);

        seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        pathName = getIntent().getStringExtra("pathName");

        ijkSurfaceview = findViewById(R.id.ep_view_local);
        playUtils = new PlayUtils(this);
        // The local copy is the save directory plus the text after pathName's last "/", as on the
        // photo preview.
        playUtils.initIJK(ijkSurfaceview, AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1));
        durationMP4 = getMP4time();
        // The first poll runs after 100 ms; later polls come every second while playing.
        handler.postDelayed(updataTime, 100);
        // The title shows only the file name, without the directory prefix.
        tv_photo_title.setText(pathName.substring(pathName.lastIndexOf("/") + 1));
    }
    /**
     * Reads the player's duration in seconds and formats it with DateUtil. When the clip is
     * shorter than 3600 seconds, the first three characters of the formatted text are dropped.
     */
    private String getMP4time() {
        long totalTime = ijkSurfaceview.getDuration() / 1000;
        String value = DateUtil.convertSecToTimeString(totalTime);
        if (totalTime < 3600) {
            value = value.substring(3);
        }
        Log.d(TAG, "getMP4time: " + value);
        return value;
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // 首先从文件中删除
                            boolean result = UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1));
                            // 然后从数据中删除
                            for (int i = 0; i < ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.size(); i++) {
                                // Unlike the photo preview, the entry is changed only when the
                                // local delete succeeded, and the loop stops at the first match.
                                if (ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                                    if (result){
                                        // The entry is removed when the adapter has no server file
                                        // array, or when the name's only "/" is at index 0.
                                        // Example: "/a.mp4" has lastIndexOf 0 and is removed.
                                        // "/DCIM/a.mp4" has lastIndexOf 5, so with a non-empty
                                        // ftpFilesServer it stays listed with its bitmap and time
                                        // cleared.
                                        if (ShowFtpVideoActivity.ftpPhotoVideoAdapter.ftpFilesServer == null || ShowFtpVideoActivity.ftpPhotoVideoAdapter.ftpFilesServer.length == 0 || ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).name.lastIndexOf("/") == 0) {
                                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.remove(i);
                                            Log.d(TAG, "onClick: ll_delete notifyDataSetChanged remove 2=" + i);
                                        } else {
                                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).bitmap = null;
                                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).time = "";
                                            Log.d(TAG, "onClick: ll_delete notifyDataSetChanged 2=" + i);
                                        }
                                        break;
                                    }
                                }
                            }
                            // The list refreshes and the screen closes even if nothing matched or
                            // the delete failed.
                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.notifyDataSetChanged();
                            Log.d(TAG, "onClick: ll_delete notifyDataSetChanged 3");
                            finish();
                        }
                    });
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });
            builder.show();
        } else if (v == iv_bofang) {
            // isVideo decides the action: once updataTime has marked playback as stopped, a tap
            // starts it again.
            if (isVideo) {
                ijkSurfaceview.pause();
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                // Removing the pending poll keeps the next run from seeing a paused player and
                // forcing the bar to full.
                handler.removeCallbacks(updataTime);
                isVideo = false;
            } else {
                ijkSurfaceview.start();
                // The poll is re-posted because updataTime stops rescheduling itself whenever
                // playback is not running.
                handler.post(updataTime);
                iv_bofang.setBackgroundResource(R.mipmap.zanting);
                isVideo = true;
            }
        } else if (v == ll_share) {
            String videoPath = AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1);
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                // From Android 7 a file:// Uri may not leave the app; the app's FileProvider shares it.
                Uri videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this,
                        "com.privavio.hmsp.wificamera" + ".fileProvider", videoFile) : Uri.fromFile(videoFile);
                Log.e("share", "uri:" + videoUri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                // As on the photo preview, the MIME type comes from the shared isphoto flag.
                if (PhotoVideoChooseActivity.isphoto) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("video/*");
                }
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The player is released and the poll removed, so no queued updataTime touches the player
        // after the screen is destroyed.
        ijkSurfaceview.release();
        handler.removeCallbacks(updataTime);
        super.onDestroy();
    }
}
