/*
 * Shows a chooser screen with a back button and four tiles: local photos, local videos, and two
 * FTP-backed photo and video tiles. The screen only makes the FTP tiles visible when the launching
 * intent sets the boolean extra "isTF". Each tile click writes the public static isphoto flag and
 * then starts the matching activity, so that flag holds the last choice after this screen is gone.
 * The screen stays on while shown and re-enters full-screen immersive mode on every resume.
 */
package com.zennetor.hn_photovideo_ftp.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.photovideo.LookPhotoActivity;
import com.zennetor.hn_photovideo_ftp.show_ftp_photo_video.ShowFtpPhotoActivity;
import com.zennetor.hn_photovideo_ftp.show_ftp_photo_video.ShowFtpVideoActivity;

import java.util.Locale;

public class PhotoVideoChooseActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back_photo_video;
    private RelativeLayout iv_photo_choose;
    private RelativeLayout iv_video_choose;
    private RelativeLayout iv_photo_tf_choose;
    private RelativeLayout iv_video_tf_choose;
    private TextView tv_photo_mode;
    private TextView tv_video_mode;
    /**
     * Written in onClick just before each activity start; being static, it keeps the last choice
     * after this instance finishes.
     */
    public static boolean isphoto; // true 为照片，false为视频

    private  boolean isTF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from dimming or sleeping while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_photo_video_choose);

        ll_back_photo_video=findViewById(R.id.ll_back_photo_video);
        iv_photo_choose=findViewById(R.id.iv_photo_choose);
        iv_video_choose=findViewById(R.id.iv_video_choose);
        iv_photo_tf_choose=findViewById(R.id.iv_photo_tf_choose);
        iv_video_tf_choose=findViewById(R.id.iv_video_tf_choose);
        tv_photo_mode=findViewById(R.id.tv_photo_mode);
        tv_video_mode=findViewById(R.id.tv_video_mode);

        ll_back_photo_video.setOnClickListener(this);
        iv_photo_choose.setOnClickListener(this);
        iv_video_choose.setOnClickListener(this);
        iv_photo_tf_choose.setOnClickListener(this);
        iv_video_tf_choose.setOnClickListener(this);

        // Read once per creation, false when the extra is absent; only the true case changes
        // visibility, otherwise the two FTP tiles keep what the layout gives them.
        isTF = getIntent().getBooleanExtra("isTF", false);
        if(isTF){
            iv_photo_tf_choose.setVisibility(View.VISIBLE);
            iv_video_tf_choose.setVisibility(View.VISIBLE);
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the stored views; a click from any other view falls
        // through and does nothing.
        if (v == ll_back_photo_video) {
            finish();
        } else if (v == iv_photo_choose) {
            isphoto =true;
            startActivity(new Intent(this, LookPhotoActivity.class));
        } else if (v == iv_video_choose) {
            isphoto =false;
            startActivity(new Intent(this, LookPhotoActivity.class));
        }else if (v == iv_photo_tf_choose) {
            isphoto =true;
            startActivity(new Intent(this, ShowFtpPhotoActivity.class));
        } else if (v == iv_video_tf_choose) {
            isphoto =false;
            startActivity(new Intent(this, ShowFtpVideoActivity.class));
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Runs only on API levels above HONEYCOMB; on HONEYCOMB and below neither branch applies and
     * the bars stay visible.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // With IMMERSIVE_STICKY a swipe shows the bars briefly and they hide again on their
            // own, and the LAYOUT_* flags lay content out as if the bars were absent so it does
            // not jump.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY//黏性
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume because the system bars come back when the activity returns from
        // the background or from a started activity.
        hideBottomUIMenu();
    }

    /**
     * Changes the shared resource configuration in place: strings and layouts resolved after the
     * call use the new locale, while views already inflated keep their text.
     */
    private void setLanguage(Locale locale) {
        // Change locale settings in the app.
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }
}
