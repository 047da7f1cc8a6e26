/*
 * A VideoView whose only addition is release(), which stops playback through stopPlayback.
 */
package com.zennetor.hn_photovideo_ftp.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 本地视频播放控件，使用系统播放器
 */
public class IjkSurfaceview extends VideoView {

    public IjkSurfaceview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        stopPlayback();
    }
}
