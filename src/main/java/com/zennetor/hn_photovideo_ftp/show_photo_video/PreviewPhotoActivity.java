/*
 * Shows one saved photo, named by the "pathName" extra that PhotoVideoAdapter passes, under a
 * title formatted from the number at the start of the name. The delete button asks for
 * confirmation, then deletes the file, drops the matching entry from ShowPhotoActivity's shared
 * adapter and closes the screen. The share button sends the file through a system chooser.
 */
package com.zennetor.hn_photovideo_ftp.show_photo_video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.BaseActivity;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;
import com.zennetor.hn_photovideo_ftp.utils.DateUtil;
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;

import java.io.File;

public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "PreviewFtpPhotoActivity";
    private LinearLayout ll_back;
    private LinearLayout ll_video_type_setting;
    private LinearLayout ll_delete;
    private TextView tv_photo_title;
    private ImageView camera_back;
    private LinearLayout ll_share;
    private int video_type_flag = 0;
    /**
     * Holds the file name only; paths are built by joining it to AppData.Path_Photo_Video_Save.
     */
    private String pathName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        ll_back = findViewById(R.id.ll_back);
        ll_video_type_setting = findViewById(R.id.ll_video_type_setting);
        ll_delete = findViewById(R.id.ll_delete);
        tv_photo_title = findViewById(R.id.tv_photo_title);
        camera_back = findViewById(R.id.camera_back);
        ll_share = findViewById(R.id.ll_share);
        ll_back.setOnClickListener(this);
        ll_video_type_setting.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        pathName = getIntent().getStringExtra("pathName");
        Log.d(TAG, "onCreate: " + pathName);
        // The name without its last 8 characters is read as seconds and multiplied by 1000L to
        // give milliseconds; the long multiply keeps large second counts from overflowing int. A
        // prefix of 60 gives 60000 ms. A missing extra or a non-numeric prefix throws here, before
        // the image is shown.
        String date = DateUtil.getDateToString(Integer.parseInt(pathName.substring(0,pathName.length()-8))*1000L,DateUtil.pattern1);
        tv_photo_title.setText(date);
        ImageView img = findViewById(R.id.ep_view_local);
        // The image is read from disk again rather than taken from the adapter's cached thumbnail.
        img.setImageBitmap(UIUtils.filetobitmap(AppData.Path_Photo_Video_Save + "/" + pathName));

    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PreviewPhotoActivity.this);
            builder.setTitle(getString(R.string.delete));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + pathName);
                    // ShowPhotoActivity.photoVideoAdapter is read without a null check, so that
                    // adapter must exist while this screen is open. Removing the entry by name and
                    // notifying keeps the list screen in step without a rescan.
                    for (int i = 0; i < ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.size(); i++) {
                        if (ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                            ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.remove(i);
                        }
                    }
                    ShowPhotoActivity.photoVideoAdapter.notifyDataSetChanged();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else if (v == ll_share) {
            String filePaht = AppData.Path_Photo_Video_Save + "/" +pathName;
            File photo = new File(filePaht);
            // A missing file makes the share tap do nothing. The FileProvider authority must match
            // a provider declared in the app manifest, or getUriForFile throws.
            if (photo.exists()) {
                // From Android 7 a file:// Uri may not leave the app; the app's FileProvider shares it.
                Uri uirl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this,
                        "com.privavio.hmsp.wificamera" + ".fileProvider", photo) : Uri.fromFile(photo);
                Log.e("share", "uri:" + uirl);
                // The file Uri goes in EXTRA_STREAM. The MIME type comes from the static
                // PhotoVideoChooseActivity.isphoto flag, not from the file's own suffix.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uirl);
                if(PhotoVideoChooseActivity.isphoto)
                share.setType("image/*");
                else
                    share.setType("video/*");
                startActivity(Intent.createChooser(share, "分享到"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
