/*
 * Lists photos through an FtpPhotoVideoAdapter built with true and controls its selection mode and
 * batch delete. The adapter is stored in a static field that PreviewFtpPhotoActivity edits after a
 * single delete. The adapter reports progress through the Listener, whose onSelected posts to this
 * screen's main-thread handler to show or hide the download bar. onDestroy calls ftpClose on the
 * adapter that belongs to this list view.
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

public class ShowFtpPhotoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ListView lv_photo;
    private LinearLayout ll_select;
    private LinearLayout ll_delete;
    private ImageView iv_select;

    /**
     * Static, like the video screen's, so PreviewFtpPhotoActivity can update the list after a
     * delete; it points at the most recently created screen.
     */
    public static FtpPhotoVideoAdapter ftpPhotoVideoAdapter;
    private Handler handler = new Handler();

    private LinearLayout ll_down;
    private TextView tv_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ftp_photo);

        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);

        ll_down = findViewById(R.id.ll_down);
        tv_down = findViewById(R.id.tv_down);

        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_down.setOnClickListener(this);


        // Replacing the static field here means any photo preview opened later edits this screen's
        // list.
        ftpPhotoVideoAdapter = new FtpPhotoVideoAdapter(this, handler, true);
        lv_photo.setAdapter(ftpPhotoVideoAdapter);
        ftpPhotoVideoAdapter.setListener(listener);
    }
    /**
     * Only type 0 is handled, and positon is treated as a percentage: 0 hides the download bar,
     * and 35 shows it with "downloading 35%". Other types are ignored.
     */
    FtpPhotoVideoAdapter.Listener listener = new FtpPhotoVideoAdapter.Listener() {
        @Override
        public void create_succssed() {

        }

        @Override
        public void onSelected(int positon, int type) {
            // The view changes are posted to the handler so they run on the UI thread whichever
            // thread calls the listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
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
            // Leaving selection mode clears chosen items and redraws the list. Entering it only
            // sets the flag and dims the select icon to half opacity.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.isChoicing = false;
                iv_select.setAlpha(1.0f);
                ftpPhotoVideoAdapter.clearChoose();
                ftpPhotoVideoAdapter.notifyDataSetChanged();
            } else {
                ftpPhotoVideoAdapter.isChoicing = true;
                iv_select.setAlpha(0.5f);
            }
        } else if (v == ll_delete) {
            // Delete does nothing outside selection mode.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.deleteSelectData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes this screen's adapter's FTP connection when the screen goes away; the static
        // field may already point at a newer screen's.
        ((FtpPhotoVideoAdapter) lv_photo.getAdapter()).ftpClose();
    }
}
