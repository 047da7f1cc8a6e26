/*
 * VideoView whose measured size ignores the video: getDefaultSize uses the static WIDTH and HEIGHT
 * only for UNSPECIFIED specs and the parent's spec size otherwise.
 */
package com.zennetor.hn_photovideo_ftp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public static int WIDTH;
    public static int HEIGHT;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    // 重载MyVideoView类的onMeasure方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int _width = getDefaultSize(WIDTH, widthMeasureSpec);
        int _height = getDefaultSize(HEIGHT, heightMeasureSpec);
        setMeasuredDimension(_width, _height);
    }
}
