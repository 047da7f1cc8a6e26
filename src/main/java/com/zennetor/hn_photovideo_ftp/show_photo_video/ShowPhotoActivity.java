/*
 * Shows the saved photos in a list through a PhotoVideoAdapter created in photo mode. The select
 * button switches the adapter's choice mode on and off, and delete acts only while choice mode is
 * on. The adapter is kept in a static field, so other screens can reach the instance from the
 * latest onCreate.
 */
package com.zennetor.hn_photovideo_ftp.show_photo_video;

import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennetor.hn_photovideo_ftp.R;
import com.zennetor.hn_photovideo_ftp.base.BaseActivity;

/**
 * 展示照片列表
 */
public class ShowPhotoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back,ll_select,ll_delete,ll_share;
    private ListView lv_photo;
    private Handler handler = new Handler();
    /**
     * Reassigned on every onCreate, so it always points at the most recently created list.
     */
    public static PhotoVideoAdapter photoVideoAdapter;
    private ImageView iv_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);

        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);

        // The third argument true selects photo mode for the adapter.
        photoVideoAdapter = new PhotoVideoAdapter(this, handler, true);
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
            // Leaving choice mode refreshes the rows. Entering it only flips the flag and icon.
            if(photoVideoAdapter.isChoicing){
                photoVideoAdapter.isChoicing = false;
                iv_select.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_f);

                photoVideoAdapter.notifyDataSetChanged();
            }else{
                photoVideoAdapter.isChoicing = true;
                iv_select.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_n);
            }
        }else if(view == ll_delete){
            // Delete is ignored outside choice mode.
            if(photoVideoAdapter.isChoicing) {
                photoVideoAdapter.deleteSelectData();
            }
        }
    }

}
