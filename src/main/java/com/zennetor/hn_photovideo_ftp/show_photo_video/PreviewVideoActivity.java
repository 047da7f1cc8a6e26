/*
 * Plays one saved recording from the photo/video save folder in an IjkSurfaceview and lets the
 * user pause, seek, share or delete it. The file name comes from the "pathName" intent extra. A
 * Handler runnable polls the player once a second and copies duration and position onto the seek
 * bar and two time labels. It also keeps the isVideo flag in step with the play/pause icon. The
 * lifecycle methods start and stop that polling together with the player, and the seek bar
 * listener turns a finished drag into a seek. Deleting also edits the list in ShowVideoActivity's
 * static adapter, so that screen must already exist.
 */
package com.zennetor.hn_photovideo_ftp.show_photo_video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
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
import com.zennetor.hn_photovideo_ftp.view.MyVideoView;

import java.io.File;

/**
 * 预览mp4
 */
public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back,ll_video_type_setting,ll_delete,ll_share;
    private TextView tv_photo_title;
    private IjkSurfaceview ijkSurfaceview;
    private MediaController mediaController;
    private PlayUtils playUtils;
    private TextView tv_last_time;
    private TextView tv_pre_time;
    String TAG = "PreviewVideoActivity";

    private SeekBar seekbar;
    private ImageView iv_bofang;

    /**
     * pathName is a bare file name, always joined to AppData.Path_Photo_Video_Save with "/" before
     * use.
     */
    private String pathName,durationMP4;

    /**
     * Shared play state: set by the play/pause click and by updataTime, and read by the click to
     * decide whether to pause or start.
     */
    private boolean isVideo;

    private Handler handler = new Handler();

    /**
     * Polling task that refreshes the seek bar, the time labels and the icon, all in whole
     * seconds.
     */
    Runnable updataTime = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: "+ijkSurfaceview.getDuration()+" "+ijkSurfaceview.getCurrentPosition());
            // Runs only while the player is playing and the position has not passed the duration.
            // Example: duration 65000 ms and position 30500 ms give a bar max of 65, progress 30,
            // and labels for 65 s and 30 s.
            if(ijkSurfaceview.getDuration() >= ijkSurfaceview.getCurrentPosition() && ijkSurfaceview.isPlaying()) {
                isVideo = true;
                //设置进度条
                seekbar.setMax(ijkSurfaceview.getDuration()/1000);//设置最大进度
                //开始显示时间
                seekbar.setProgress(ijkSurfaceview.getCurrentPosition()/1000);
                tv_last_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getDuration()/1000));
                tv_pre_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getCurrentPosition()/1000));
                // Rescheduling happens only in this branch, so polling stops by itself once
                // playback ends or pauses.
                handler.postDelayed(updataTime, 1000);

                iv_bofang.setBackgroundResource(R.mipmap.zanting);
            }else{

                // When not playing, the task shows the play icon, fills the bar to its max and
                // does not post itself again.
                isVideo = false;
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                seekbar.setProgress(seekbar.getMax());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        ll_back = findViewById(R.id.ll_back);
        ll_video_type_setting = findViewById(R.id.ll_video_type_setting);
        ll_delete = findViewById(R.id.ll_delete);
        tv_photo_title = findViewById(R.id.tv_photo_title);

        tv_last_time = findViewById(R.id.tv_last_time);
        tv_pre_time = findViewById(R.id.tv_pre_time);
        seekbar = findViewById(R.id.seekbar);
        iv_bofang = findViewById(R.id.iv_bofang);
        ll_share = findViewById(R.id.ll_share);

        ll_share.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_video_type_setting.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        iv_bofang.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(seekBarChangeListener);

        pathName = getIntent().getStringExtra("pathName");
        // The name minus its last 7 characters is parsed as seconds and scaled to milliseconds for
        // the title date. Example: a prefix "1600000000" gives 1600000000000 ms. A non-numeric or
        // too-large prefix throws NumberFormatException here.
        long time = Integer.parseInt(pathName.substring(0,pathName.length()-7))*1000L;
        String video_name = DateUtil.getDateToString(time,DateUtil.pattern1);
        tv_photo_title.setText(video_name);

        ijkSurfaceview = findViewById(R.id.ep_view_local);
        playUtils = new PlayUtils(this);
        // The player is bound to the full path before anything reads its duration or position.
        playUtils.initIJK(ijkSurfaceview,AppData.Path_Photo_Video_Save+"/"+pathName);//初始化本地播放器


        durationMP4 = getMP4time();

    }

    /**
     * Formats the player's duration in seconds. For anything under 3600 s, it drops the first
     * three characters of the formatted string.
     */
    private String getMP4time() {
        long duration = ijkSurfaceview.getDuration()/1000;
        String time = DateUtil.convertSecToTimeString(duration);
        if(duration<(60*60)){
            time = time.substring(3);
        }

        Log.d(TAG, "getMP4time: "+time);
        return time;
    }

    @Override
    public void onClick(View view) {
        // The player is released before the activity closes.
        if(view == ll_back){
            ijkSurfaceview.release();
            finish();

        }else if(view == ll_delete){

            // Asks for confirmation. Only the positive button deletes; the negative button does
            // nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    UIUtils.deleteFile(AppData.Path_Photo_Video_Save+"/"+pathName);
                    // Removes entries with the same name from the list shown by ShowVideoActivity,
                    // then refreshes that adapter. This needs ShowVideoActivity.photoVideoAdapter
                    // to have been assigned.
                    for (int i = 0; i < ShowVideoActivity.photoVideoAdapter.photoVideoDataList.size(); i++) {
                        if(ShowVideoActivity.photoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)){
                            ShowVideoActivity.photoVideoAdapter.photoVideoDataList.remove(i);
                        }
                    }
                    ShowVideoActivity.photoVideoAdapter.notifyDataSetChanged();
                    ijkSurfaceview.release();
                    finish();

                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.show();
        }else if(view == iv_bofang){

            // If isVideo is set, pauses and stops polling. Otherwise starts the player and polls
            // at once, so the bar catches up without waiting a second.
            if(isVideo){
                ijkSurfaceview.pause();
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                //移除任务
                handler.removeCallbacks(updataTime);
                isVideo = false;
            }else{
                ijkSurfaceview.start();
                //更新任务
                handler.post(updataTime);
                iv_bofang.setBackgroundResource(R.mipmap.zanting);
                isVideo = true;
            }

        }else if(view == ll_share){
            String filePath = AppData.Path_Photo_Video_Save+"/"+pathName;
            File file = new File(filePath);
            if(file.exists()) {
                Uri imageUri = Uri.fromFile(file);
                Log.e("share", "uri:" + imageUri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The MIME type follows the static PhotoVideoChooseActivity.isphoto flag, not the
                // file itself.
                if(PhotoVideoChooseActivity.isphoto){
                    shareIntent.setType("image/*");  //此处可发送多种文件
                }else{
                    shareIntent.setType("video/*");  //此处可发送多种文件
                }
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the player and removing the task together keeps the runnable from polling a
        // stopped player in the background.
        ijkSurfaceview.pause();
        handler.removeCallbacks(updataTime);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Resumes playback, with the first poll one second later; until then the icon and bar keep
        // their previous state.
        ijkSurfaceview.start();

        handler.postDelayed(updataTime,1000);//1秒后呼叫updata
    }


    @Override
    protected void onDestroy() {
        // Callbacks are removed before release so a queued poll cannot query a released player.
        handler.removeCallbacks(updataTime);
        ijkSurfaceview.release();
        super.onDestroy();
    }

    /**
     * Plays the same file in a MyVideoView with a stock MediaController, linked in both
     * directions, and starts it at once.
     */
    public void initMediaController(MyVideoView videoView) {
        Log.d("BitmapUtils", "initIJK: ");

        mediaController=new MediaController(this);

        videoView.setVideoPath(AppData.Path_Photo_Video_Save+"/"+pathName);
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        videoView.requestFocus();
        videoView.start();

    }


    /**
     * Set by a user drag and cleared after the seek, so only drags lead to seekTo.
     */
    boolean isUser = false;

    /**
     * Drag target in milliseconds, derived from the bar's seconds.
     */
    int playChangeTime = 0;

    /**
     * 进度条注册监听
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         *拖动条进度改变的时候调用
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are recorded. Programmatic setProgress calls from the update task
            // must not trigger a seek, nor cancel a drag that is still held.
            isUser|=fromUser;
            if(fromUser){
                // Example: dragging to progress 42 stores 42000 ms.
                playChangeTime = progress*1000;
                Log.d(TAG, "onProgressChanged: "+playChangeTime);
            }
        }

        /**
         * 拖动条开始拖动的时候调用
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         *拖动条停止拖动的时候调用
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once, when the finger lifts, rather than on every progress step.
            if(isUser) {
                ijkSurfaceview.seekTo(playChangeTime);
                isUser = false;
                Log.d(TAG, "onStopTrackingTouch: "+playChangeTime);
            }
        }

    };
    /**
     * 广播接收者
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Receipt is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

}
