/*
 * ImageView for camera pictures: showBitmap posts each bitmap to the view's queue, so frames from
 * background threads are set on the UI thread in the order they were posted.
 */
package com.privavio.hnmjpeg.opengl2.imgvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示摄像头画面：先是背景图，然后每一帧
 */
public class HsnImgVideoView extends ImageView {

    public HsnImgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 可在任意线程调用，在界面线程显示 */
    public void showBitmap(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }
}
