package com.zennetor.hn_photovideo_ftp.show_photo_video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.BaseActivity;
import com.zennetor.hn_photovideo_ftp.base.PhotoVideoChooseActivity;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.File;

/**
 * 展示mp4，有视频和照相转化图片
 */
public class ShowVideoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back,ll_select,ll_delete,ll_share;
    private ListView lv_photo;
    private Handler handler = new Handler();
    /**
     * Static so PreviewVideoActivity can remove a deleted file's entry and refresh this list. It
     * is replaced on each onCreate.
     */
    public static PhotoVideoAdapter photoVideoAdapter;
    private ImageView  iv_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);

        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);
        ll_share = findViewById(R.id.ll_share);

        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_share.setOnClickListener(this);

        // The third argument false selects video mode, unlike the photo screen.
        photoVideoAdapter = new PhotoVideoAdapter(this, handler,false);
        lv_photo.setAdapter(photoVideoAdapter);
        //设置空的VmPolicy，允许分享file://形式的Uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onClick(View view) {
        if(view == ll_back){
            finish();
        }else if(view == ll_select){
            // Leaving choice mode refreshes the rows; entering it only sets the flag and icon.
            if(photoVideoAdapter.isChoicing){
                photoVideoAdapter.isChoicing = false;
                iv_select.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_f);

                photoVideoAdapter.notifyDataSetChanged();
            }else{
                photoVideoAdapter.isChoicing = true;
                iv_select.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_n);
            }
        }else if(view == ll_delete){
            if(photoVideoAdapter.isChoicing) {
                photoVideoAdapter.deleteSelectData();
            }
        }else if(view == ll_share){
            // Scans in list order. A chosen entry whose file is gone is skipped, and the scan
            // moves on to the next one.
            for (int i = 0; i < photoVideoAdapter.photoVideoDataList.size(); i++) {
                if(photoVideoAdapter.photoVideoDataList.get(i).isChoose){
                    String filePath = AppData.Path_Photo_Video_Save+"/"+photoVideoAdapter.photoVideoDataList.get(i).name;
                    File file = new File(filePath);
                    if(file.exists()) {
                        Uri imageUri = Uri.fromFile(file);
                        Log.e("share", "uri:" + imageUri);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        if(PhotoVideoChooseActivity.isphoto){
                            shareIntent.setType("image/*");  //此处可发送多种文件
                        }else{
                            shareIntent.setType("video/*");  //此处可发送多种文件
                        }
                        startActivity(Intent.createChooser(shareIntent, "分享到"));
                        // Stops after the first successful share, so only one file is sent even
                        // when several are chosen.
                        break;
                    }
                }
            }

        }
    }
}
