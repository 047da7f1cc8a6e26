/*
 * Lists videos with the same layout and flow as the photo list, with the adapter built with false
 * and the title set to the video string. The select state is shown by swapping the icon's
 * background instead of its alpha. The static adapter is the handle PreviewFtpVideoActivity uses
 * after deleting a local file, to remove the entry or clear its bitmap and time. The Listener
 * posts download progress onto this screen's handler.
 */
package com.zennetor.hn_photovideo_ftp.show_ftp_photo_video;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.BaseActivity;

public class ShowFtpVideoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ListView lv_photo;
    private LinearLayout ll_select;
    private LinearLayout ll_delete;
    private ImageView iv_select;
    private TextView tv_title;

    /**
     * Reassigned in each onCreate. The video preview reads it without a null check.
     */
    public static FtpPhotoVideoAdapter ftpPhotoVideoAdapter;
    private Handler handler = new Handler();

    private LinearLayout ll_down;
    private TextView tv_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the photo list layout; only the title text set below tells the two screens apart.
        setContentView(R.layout.activity_show_ftp_photo);

        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);
        tv_title = findViewById(R.id.tv_title);
        ll_down = findViewById(R.id.ll_down);
        tv_down = findViewById(R.id.tv_down);

        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_down.setOnClickListener(this);
        tv_title.setText(getString(R.string.video_tf_mode));


        // From here on, a video preview opened later edits this screen's list.
        ftpPhotoVideoAdapter = new FtpPhotoVideoAdapter(this, handler, false);
        lv_photo.setAdapter(ftpPhotoVideoAdapter);
        ftpPhotoVideoAdapter.setListener(listener);
    }
    FtpPhotoVideoAdapter.Listener listener = new FtpPhotoVideoAdapter.Listener() {
        @Override
        public void create_succssed() {

        }

        @Override
        public void onSelected(int positon, int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Type 0 carries a download percentage: 0 hides the bar, and 70 shows
                    // "downloading 70%".
                    if (type == 0) {
                        if (positon == 0) {
                            ll_down.setVisibility(View.GONE);
                        } else {
                            ll_down.setVisibility(View.VISIBLE);
                        }
                        tv_down.setText("downloading " + positon + "%");
                        Log.d("ShowFtpVideoActivity", "onSelected: " + positon);
                    }
                }
            });
        }
    };
    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_select) {
            // As on the photo screen, leaving selection mode clears earlier choices.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.isChoicing = false;
                iv_select.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_f);
                ftpPhotoVideoAdapter.clearChoose();
                ftpPhotoVideoAdapter.notifyDataSetChanged();
            } else {
                ftpPhotoVideoAdapter.isChoicing = true;
                iv_select.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_n);
            }
        } else if (v == ll_delete) {
            // Batch delete runs only in selection mode; otherwise the tap is ignored.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.deleteSelectData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this screen's adapter's FTP connection; the static field may already point at
        // a newer screen's, and still refers to this adapter afterwards otherwise.
        ((FtpPhotoVideoAdapter) lv_photo.getAdapter()).ftpClose();
    }
}
