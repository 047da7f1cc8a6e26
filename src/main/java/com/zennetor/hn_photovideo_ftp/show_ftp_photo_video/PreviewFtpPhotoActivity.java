/*
 * Shows one local photo full screen, with delete and share actions. onCreate reads the pathName
 * extra and decodes the matching file in AppData.Path_FTP_Photo_Video_Save into the image view;
 * delete and share rebuild that same path. Delete asks for confirmation, removes the file, then
 * edits ShowFtpPhotoActivity's static adapter and refreshes it. That adapter is read without a
 * null check, so the list screen must already have set it.
 */
package com.zennetor.hn_photovideo_ftp.show_ftp_photo_video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.zennetor.hn_photovideo_ftp.utils.UIUtils;

import java.io.File;

/**
 * Full-screen preview of one photo from the FTP save directory, with delete and share actions;
 * pathName may carry the card's directory prefix, and only the part after the last "/" names the
 * local file.
 */
public class PreviewFtpPhotoActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "PreviewFtpPhotoActivity";
    private LinearLayout ll_back;
    private LinearLayout ll_video_type_setting;
    private LinearLayout ll_delete;
    private ImageView camera_back;
    private TextView tv_photo_title;
    private LinearLayout ll_share;

    private int video_type_flag = 0;
    /**
     * Set once in onCreate from the intent; if the extra is missing it stays null and the
     * substring calls that use it throw.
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
        ll_delete.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        // The local copy is named by the part after the last "/"; the full pathName is compared
        // against list entry names on delete.
        pathName = getIntent().getStringExtra("pathName");
        Log.d(TAG, "onCreate: " + pathName);
        ImageView imageView = findViewById(R.id.ep_view_local);
        // Example: pathName "/DCIM/IMG_0001.JPG" gives lastIndexOf 5 and the file name
        // "IMG_0001.JPG"; a name with no "/" gives -1 + 1 = 0, so the whole string is used.
        Bitmap bitmap = UIUtils.filetobitmap(AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1));
        imageView.setImageBitmap(bitmap);
    }
    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_delete) {
            // Nothing is deleted until the positive button is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // 首先从文件中删除
                            UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1));
                            // 然后从数据中删除
                            for (int i = 0; i < ShowFtpPhotoActivity.ftpPhotoVideoAdapter.photoVideoDataList.size(); i++) {
                                // This edits the static adapter of ShowFtpPhotoActivity, which
                                // opened this screen.
                                if (ShowFtpPhotoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                                    // The match uses the full pathName, so it must equal the
                                    // entry's name exactly, prefix included, not just the local
                                    // file name.
                                    ShowFtpPhotoActivity.ftpPhotoVideoAdapter.photoVideoDataList.remove(i);
                                }
                            }
                            // The list is refreshed even when no entry matched.
                            ShowFtpPhotoActivity.ftpPhotoVideoAdapter.notifyDataSetChanged();
                            // The screen closes whether or not UIUtils.deleteFile succeeded,
                            // because its result is not checked here.
                            finish();
                        }
                    });
            // The negative listener is empty, so "no" only dismisses the dialog.
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    });
            builder.show();
        } else if (v == ll_share) {
            // Same local path as in onCreate. When the file is not on disk, nothing is shared and
            // no message is shown.
            String imagePath = AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1);
            Log.e("share", "imagePath:" + imagePath);
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // From Android 7 a file:// Uri may not leave the app; the app's FileProvider shares it.
                Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this,
                        "com.privavio.hmsp.wificamera" + ".fileProvider", imageFile) : Uri.fromFile(imageFile);
                Log.e("share", "uri:" + imageUri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The MIME type follows the shared PhotoVideoChooseActivity.isphoto flag, not the
                // file itself.
                if (PhotoVideoChooseActivity.isphoto) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("video/*");
                }
                // The chooser title is a fixed literal rather than a string resource, so it does
                // not follow the device language.
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
