/*
 * Shows saved photos or videos in a list, with a full-size viewer over it. The viewer is a
 * ViewPager for photos and a video view for videos, plus a second video view for side-by-side VR
 * playback. The data list, the chosen video index and the playing path sit in static fields of
 * PhotoVideoAdapter, and PhotoVideoChooseActivity.isphoto picks the photo or video branch in each
 * click. The static updataTime runnable drives the progress display by re-posting itself on the
 * static handler every 200 ms. Play/pause, initIJK and onDestroy start or stop that loop.
 */
package com.zennetor.hn_photovideo_ftp.photovideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.BaseActivity;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.DateUtil;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;
import com.zennetor.hn_photovideo_ftp.view.MyVideoView;

import java.io.File;

public class LookPhotoActivity extends BaseActivity {

    /**
     * One progress tick: while the current position is below the duration it marks playback as
     * running, updates the seek bar, both time labels and the pause icon, then schedules itself
     * again; otherwise it clears isPlay, shows the play icon and stops rescheduling.
     */
    static Runnable updataTime = new Runnable() {
        @Override
        public void run() {
            if (sfv_ijk.getDuration() > sfv_ijk.getCurrentPosition()) {
                isPlay = true;
                // Both values are cut to whole seconds before the float division, so progress
                // moves in one-second steps: position 65,400 ms of 130,900 ms gives 65 / 130 =
                // 0.5, so progress 50.
                float ratio = (float) (sfv_ijk.getCurrentPosition() / 1000) / (sfv_ijk.getDuration() / 1000);
                sb_video_play.setProgress((int) (ratio * 100));
                tv_time_last.setText(DateUtil.convertSecToTimeString(sfv_ijk.getDuration() / 1000));
                tv_time_start.setText(DateUtil.convertSecToTimeString(sfv_ijk.getCurrentPosition() / 1000));
                // Re-posting here keeps the loop alive; removing callbacks for updataTime on the
                // handler is the only way to stop it early.
                handler.postDelayed(updataTime, 200);
                media_play.setBackgroundResource(R.mipmap.media_pause);
            } else {
                isPlay = false;
                media_play.setBackgroundResource(R.mipmap.media_play_f);
            }
        }
    };
    /**
     * Screen size read in onCreate and copied into MyVideoView.WIDTH and HEIGHT.
     */
    private static int Swidth, Sheight;
    private static MediaController mediaController, mediaController2;
    private static TextView tv_time_start, tv_time_last;


    /**
     * Views are static so the static runnable and the static initIJK methods can reach them; each
     * onCreate overwrites them, so they always point at the most recently created instance.
     */
    public static ViewPager iv_bg_big;

    public static LinearLayout ll_share_photo, ll_video_utils;
    private static ImageView media_play;
    public static LinearLayout ll_pv_back_big, ll_pv_delete_big;
    public static FrameLayout fl_big;
    /**
     * sfv_ijk is the main player; sfv_ijk2 only gets a source in initIJK2, as the right-hand half
     * of VR mode.
     */
    public static MyVideoView sfv_ijk, sfv_ijk2;
    private static SeekBar sb_video_play;
    private ImageView ivSaveAlbum;
    private LinearLayout ll_pv_back, ll_pv_choose, ll_pv_delete;
    private ImageView iv_choose_pv, iv_photo_choose, iv_video_choose, media_play_up, media_play_next;
    private PhotoVideoAdapter photoVideoAdapter;
    private ListView lv_look_pv;
    public static ViewPagerAdapter viewPagerAdapter;
    /**
     * Index of the photo page shown; the click handler refreshes it from the pager before each
     * action.
     */
    private int iv_choose_num = 0;
    /**
     * One static handler runs the delayed pager setup and every updataTime tick.
     */
    private static Handler handler = new Handler();
    /**
     * Both flags are static so updataTime and the static playback methods can read and change
     * them; isPlay decides whether play/pause pauses or resumes.
     */
    private static boolean isVR = false;
    private static boolean isPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front, so playback is not cut off by the
        // screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_loook_photo);


        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Display size from the default display, passed to MyVideoView before the layout's video
        // views are used.
        Swidth = wm.getDefaultDisplay().getWidth();
        Sheight = wm.getDefaultDisplay().getHeight();
        MyVideoView.WIDTH = Swidth;
        MyVideoView.HEIGHT = Sheight;

        ivSaveAlbum = findViewById(R.id.ivSaveAlbum);

        ll_pv_back = findViewById(R.id.ll_pv_back);
        ll_pv_choose = findViewById(R.id.ll_pv_choose);
        iv_choose_pv = findViewById(R.id.iv_choose_pv);
        ll_pv_delete = findViewById(R.id.ll_pv_delete);

        lv_look_pv = findViewById(R.id.lv_look_pv);
        media_play = findViewById(R.id.media_play);

        ll_pv_back_big = findViewById(R.id.ll_pv_back_big);
        ll_pv_delete_big = findViewById(R.id.ll_pv_delete_big);
        ll_video_utils = findViewById(R.id.video_utils);
        fl_big = findViewById(R.id.fl_big);
        sfv_ijk = findViewById(R.id.sfv_ijk);
        sfv_ijk2 = findViewById(R.id.sfv_ijk_2);
        iv_bg_big = findViewById(R.id.vp_bg_big);
        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_last = findViewById(R.id.tv_time_last);
        sb_video_play = findViewById(R.id.sb_video_play);
        ll_share_photo = findViewById(R.id.ll_share_photo);
        iv_photo_choose = findViewById(R.id.iv_photo_choose);
        iv_video_choose = findViewById(R.id.iv_video_choose);
        media_play_up = findViewById(R.id.media_play_up);
        media_play_next = findViewById(R.id.media_play_next);

        // A single listener serves every button and tells them apart by view id or by identity.
        Click click = new Click();
        ivSaveAlbum.setOnClickListener(click);
        ll_pv_back.setOnClickListener(click);
        ll_pv_choose.setOnClickListener(click);
        ll_pv_delete.setOnClickListener(click);
        iv_bg_big.setOnClickListener(click);
        ll_pv_back_big.setOnClickListener(click);
        ll_pv_delete_big.setOnClickListener(click);
        fl_big.setOnClickListener(click);
        ll_share_photo.setOnClickListener(click);
        iv_photo_choose.setOnClickListener(click);
        iv_video_choose.setOnClickListener(click);
        media_play.setOnClickListener(click);
        media_play_next.setOnClickListener(click);
        media_play_up.setOnClickListener(click);
        sb_video_play.setOnSeekBarChangeListener(new SeebarChange());

        mediaController = new MediaController(this);
        mediaController2 = new MediaController(this);
        boolean isPhoto = PhotoVideoChooseActivity.isphoto;

        // The list adapter is rebuilt whenever the photo or video tab is picked.
        photoVideoAdapter = new PhotoVideoAdapter(this, new Handler());
        lv_look_pv.setAdapter(photoVideoAdapter);


        // Pager setup waits 200 ms instead of running straight away; until it runs
        // viewPagerAdapter may be null, which the video-tab branch checks for.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPagerAdapter = new ViewPagerAdapter(LookPhotoActivity.this);
                iv_bg_big.setAdapter(viewPagerAdapter);
                iv_bg_big.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Records the page the user swipes to; the click handler also re-reads it
                        // from getCurrentItem.
                        iv_choose_num = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }
        }, 200);


    }

    /**
     * Toggles between full-screen and split VR layout. Each branch copies the current layout
     * params, so fields it does not set keep their values.
     */
    void isVR() {
        if (isVR) {
            isVR = false;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sfv_ijk.getLayoutParams());
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;
            sfv_ijk.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sfv_ijk2.getLayoutParams());
            layoutParams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.topMargin = 0;
            layoutParams2.leftMargin = 0;
            sfv_ijk2.setLayoutParams(layoutParams2);
        } else {
            isVR = true;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sfv_ijk.getLayoutParams());
            // Split sizes come from the view's current size: a 1920x1080 view becomes 960x720 with
            // topMargin 180 (one sixth of the height), centring it vertically; the second view
            // also gets leftMargin 960.
            layoutParams.width = sfv_ijk.getWidth() / 2;
            layoutParams.height = sfv_ijk.getHeight() / 3 * 2;
            layoutParams.topMargin = sfv_ijk.getHeight() / 3 / 2;
            sfv_ijk.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(sfv_ijk2.getLayoutParams());
            layoutParams2.width = sfv_ijk2.getWidth() / 2;
            layoutParams2.height = sfv_ijk2.getHeight() / 3 * 2;
            layoutParams2.topMargin = sfv_ijk2.getHeight() / 3 / 2;
            layoutParams2.leftMargin = sfv_ijk2.getWidth() / 2;
            sfv_ijk2.setLayoutParams(layoutParams2);

            // Syncs the second view only when entering VR; leaving VR just restores both views to
            // MATCH_PARENT with zero margins.
            initIJK2();
        }
    }


    /**
     * Loads a video into the main view, starts it and schedules the first progress tick after 200
     * ms; prev/next call it after setting playing_video_path.
     */
    public static void initIJK(String video_p) {
        Log.d("BitmapUtils", "initIJK: ");
        sfv_ijk.setVideoPath(video_p);
        sfv_ijk.requestFocus();
        sfv_ijk.start();
        handler.postDelayed(updataTime, 200);
    }

    /**
     * Gives the second view the same file as the main one and starts both only if playback was
     * already running. Both are then seeked to the main view's position so the two halves show the
     * same frame.
     */
    public static void initIJK2() {
        Log.d("BitmapUtils", "initIJK: ");
        sfv_ijk2.setVideoPath(PhotoVideoAdapter.playing_video_path);
        sfv_ijk2.requestFocus();

        if (isPlay) {
            sfv_ijk2.start();
            sfv_ijk.start();
        }
        int timePosition = sfv_ijk.getCurrentPosition();
        sfv_ijk.seekTo(timePosition);
        sfv_ijk2.seekTo(timePosition);
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the static runnable from touching this screen's views after
        // it is destroyed.
        handler.removeCallbacks(updataTime);
        super.onDestroy();
    }

    /**
     * Last seek-bar value the user dragged to, treated as a percentage to match the ratio * 100
     * that updataTime writes.
     */
    private int mSeekto = 0;
    /**
     * Seek target in milliseconds, worked out when the thumb is released.
     */
    private static int mSeektoTime = 0;

    private class SeebarChange implements SeekBar.OnSeekBarChangeListener {
        private boolean fromUser = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.fromUser |= fromUser;
            if (fromUser) {
                // Only user moves are kept, so the 200 ms ticks that call setProgress do not
                // overwrite the target.
                mSeekto = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // fromUser tells whether the user moved the thumb since the last release; the timer's
            // setProgress while the thumb is held does not clear it.
            if (fromUser){
                // Duration is cut to a hundredth before scaling: 130,900 ms gives 1,309 ms per
                // step, so 50 seeks to 65,450 ms.
                mSeektoTime = (sfv_ijk.getDuration() / 100) * mSeekto;
                sfv_ijk.seekTo(mSeektoTime);
                Log.d("cccc", "onStopTrackingTouch: " + (sfv_ijk.getDuration() / 100) * mSeekto);
            }
            // Cleared on every release, so a tap with no drag does not seek to an old target.
            fromUser = false;

        }
    }

    /**
     * Handles every click on this screen; photo or video mode decides which file and which index
     * each action uses.
     */
    private class Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Delete, share and save act on the page shown: a new pager adapter fires no onPageSelected.
            iv_choose_num = iv_bg_big.getCurrentItem();
            if (id == R.id.ll_pv_back) {
                LookPhotoActivity.this.finish();
            } else if (id == R.id.ll_pv_choose) {
                // Leaving selection mode clears the choices and refreshes the list; entering it
                // only swaps the icon.
                if (PhotoVideoAdapter.isChoicing) {
                    PhotoVideoAdapter.isChoicing = false;
                    iv_choose_pv.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_f);
                    photoVideoAdapter.clearChoose();
                    photoVideoAdapter.notifyDataSetChanged();
                } else {
                    PhotoVideoAdapter.isChoicing = true;
                    iv_choose_pv.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_n);
                }
            } else if (id == R.id.ll_pv_delete) {
                // Bulk delete needs at least one chosen item; otherwise a toast asks the user to
                // choose.
                if (photoVideoAdapter.getChooseSum() > 0) {
                    photoVideoAdapter.showNormalDialog();
                } else {
                    Toast.makeText(LookPhotoActivity.this, getString(R.string.choose), Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.ll_pv_back_big) {
                fl_big.setVisibility(View.GONE);
                // VR layout is undone before hiding the viewer, so the next video opens full
                // screen.
                if (isVR) {
                    isVR();
                }
                if (PhotoVideoChooseActivity.isphoto) {
                    sfv_ijk.setVisibility(View.GONE);
                } else {
                    iv_bg_big.setVisibility(View.GONE);
                    mediaController.hide();
                }

            } else if (id == R.id.ll_pv_delete_big) {
                if (PhotoVideoChooseActivity.isphoto) {
                    // The file name is read from the list before the entry is removed, because
                    // both use the same index.
                    UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(iv_choose_num).name);
                    PhotoVideoAdapter.photoVideoDataList.remove(iv_choose_num);
                } else {
                    // Video mode deletes the playing file and removes the entry at chooseVideoNum,
                    // so the two are expected to match.
                    UIUtils.deleteFile(PhotoVideoAdapter.playing_video_path);
                    PhotoVideoAdapter.photoVideoDataList.remove(photoVideoAdapter.chooseVideoNum);
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    }
                }
                // After deleting, the list and a new pager adapter are rebuilt from the changed
                // data and the viewer is closed.
                photoVideoAdapter.updata();
                viewPagerAdapter = new ViewPagerAdapter(LookPhotoActivity.this);
                iv_bg_big.setAdapter(viewPagerAdapter);
                fl_big.setVisibility(View.GONE);

            } else if (id == R.id.ll_share_photo) {

                File file;
                if (PhotoVideoChooseActivity.isphoto) {
                    // Photo mode shares the page shown; video mode shares the entry at
                    // chooseVideoNum.
                    file = new File(AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(iv_choose_num).name);
                } else {
                    file = new File(AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(photoVideoAdapter.chooseVideoNum).name);
                }
                // If the file no longer exists, nothing is shared and no message is shown.
                if (file.exists()) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(LookPhotoActivity.this, "com.privavio.hmsp.wificamera" + ".fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    Log.e("share", "uri:" + uri);
                    // 构建一个分享行为的Intent
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    // 设置需要分享的资源的Uri路径
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    if (PhotoVideoChooseActivity.isphoto) {
                        intent.setType("image/*"); //设置分享资源类型为图片
                    } else {
                        intent.setType("video/*"); //设置分享资源类型为视频
                    }

                    startActivity(Intent.createChooser(intent, "分享到")); //丰富的分享功能，供选择
                }
            } else if (id == R.id.ivSaveAlbum) {
                String name;
                if (PhotoVideoChooseActivity.isphoto) {//图片时
                    name = PhotoVideoAdapter.photoVideoDataList.get(iv_choose_num).name;
                    // The extension is dropped and ".jpeg" added below, so "IMG_01.jpg" is read as
                    // IMG_01.jpeg; a name with no dot makes lastIndexOf return -1 and substring
                    // throw.
                    name = (name.substring(0, name.lastIndexOf(".")));
                    Bitmap bitmap = UIUtils.filetobitmap(AppData.Path_Photo_Video_Save + "/" + name + ".jpeg");
                    final String path = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/DCIM/" + getResources().getString(R.string.app_name) + "/";
                    // The bitmap is written into DCIM/<app name>/ and then scanned so gallery apps
                    // can list it.
                    UIUtils.bitmaptofile(bitmap, name, path);
                    final String path1 = path + name + ".jpeg";
                    File file = new File(path1);
                    UIUtils.scanIntoMediaStore(LookPhotoActivity.this, file);
                } else {//视频时
                    name = PhotoVideoAdapter.photoVideoDataList.get(photoVideoAdapter.chooseVideoNum).name;
                    String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + getResources().getString
                            (R.string.app_name) + "/" + name;
                    // Videos are copied byte for byte under their original name into the same DCIM
                    // folder, then scanned.
                    UIUtils.copyFile(AppData.Path_Photo_Video_Save + "/" + name, newPath, LookPhotoActivity.this);
                    File file = new File(newPath);
                    UIUtils.scanIntoMediaStore(LookPhotoActivity.this, file);
                }
                Toast.makeText(LookPhotoActivity.this, R.string.save_success, Toast
                        .LENGTH_SHORT).show();
            } else if (id == R.id.iv_photo_choose) {
                iv_photo_choose.setBackgroundResource(R.mipmap.photo_n);
                iv_video_choose.setBackgroundResource(R.mipmap.video_f);
                // Switching to photos sets the shared mode flag before rebuilding the adapters,
                // since they read it.
                PhotoVideoChooseActivity.isphoto = true;
                sfv_ijk.setVisibility(View.GONE);
                iv_bg_big.setVisibility(View.VISIBLE);
                photoVideoAdapter = new PhotoVideoAdapter(LookPhotoActivity.this, new Handler());
                lv_look_pv.setAdapter(photoVideoAdapter);
                viewPagerAdapter = new ViewPagerAdapter(LookPhotoActivity.this);
                iv_bg_big.setAdapter(viewPagerAdapter);

            } else if (id == R.id.iv_video_choose) {
                iv_photo_choose.setBackgroundResource(R.mipmap.photo_f);
                iv_video_choose.setBackgroundResource(R.mipmap.video_n);
                // Mode flag goes first here too, so the new list adapter sees video mode.
                PhotoVideoChooseActivity.isphoto = false;
                sfv_ijk.setVisibility(View.VISIBLE);
                iv_bg_big.setVisibility(View.GONE);
                photoVideoAdapter = new PhotoVideoAdapter(LookPhotoActivity.this, new Handler());
                lv_look_pv.setAdapter(photoVideoAdapter);
                // The video tab keeps the existing pager adapter and only updates it; before the
                // delayed setup in onCreate has run there is none yet, and that setup makes it.
                if (viewPagerAdapter != null)
                    viewPagerAdapter.updata(true);
            } else if (id == R.id.media_play) {

                // Pausing removes pending ticks before pausing, so updataTime does not switch the
                // icon back to pause; in VR mode the second view follows.
                if (isPlay) {
                    handler.removeCallbacks(updataTime);
                    isPlay = false;
                    sfv_ijk.pause();
                    media_play.setBackgroundResource(R.mipmap.media_play_f);
                    if (isVR) {
                        sfv_ijk2.pause();
                    }
                } else {
                    isPlay = true;
                    sfv_ijk.start();
                    media_play.setBackgroundResource(R.mipmap.media_pause);
                    // Resuming restarts the tick loop that the pause stopped.
                    handler.postDelayed(updataTime, 200);
                    if (isVR) {
                        sfv_ijk2.start();
                    }
                }
            } else if (v == media_play_up) {
                // Previous video, wrapping round: with 3 items, index 0 becomes -1 and then 2.
                if (PhotoVideoAdapter.photoVideoDataList.size() > 0) {
                    photoVideoAdapter.chooseVideoNum--;
                    photoVideoAdapter.chooseVideoNum = photoVideoAdapter.chooseVideoNum >= 0 ? photoVideoAdapter.chooseVideoNum :
                            PhotoVideoAdapter
                                    .photoVideoDataList.size() - 1;
                    // Also resets an index left at or past the end, for example after a delete, to
                    // 0.
                    photoVideoAdapter.chooseVideoNum = photoVideoAdapter.chooseVideoNum < PhotoVideoAdapter.photoVideoDataList.size() ?
                            photoVideoAdapter.chooseVideoNum : 0;
                    String video_name = PhotoVideoAdapter.photoVideoDataList.get(photoVideoAdapter.chooseVideoNum).name;
                    PhotoVideoAdapter.playing_video_path = AppData.Path_Photo_Video_Save + "/" + video_name;
                    initIJK(PhotoVideoAdapter.playing_video_path);
                }

            } else if (v == media_play_next) {
                // Next video, wrapping round: with 3 items, index 2 becomes 3 and then 0 through
                // the second check.
                if (PhotoVideoAdapter.photoVideoDataList.size() > 0) {
                    photoVideoAdapter.chooseVideoNum++;
                    photoVideoAdapter.chooseVideoNum = photoVideoAdapter.chooseVideoNum >= 0 ? photoVideoAdapter.chooseVideoNum :
                            PhotoVideoAdapter
                                    .photoVideoDataList.size() - 1;
                    photoVideoAdapter.chooseVideoNum = photoVideoAdapter.chooseVideoNum < PhotoVideoAdapter.photoVideoDataList.size() ?
                            photoVideoAdapter.chooseVideoNum : 0;
                    String video_name = PhotoVideoAdapter.photoVideoDataList.get(photoVideoAdapter.chooseVideoNum).name;
                    PhotoVideoAdapter.playing_video_path = AppData.Path_Photo_Video_Save + "/" + video_name;
                    // Playing a new video goes through initIJK, which also restarts the progress
                    // ticks.
                    initIJK(PhotoVideoAdapter.playing_video_path);
                }
            }
        }
    }
}
