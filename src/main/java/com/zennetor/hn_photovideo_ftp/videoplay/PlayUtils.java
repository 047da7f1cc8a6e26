/*
 * Points the given view at a file path, gives it focus and starts playback. The constructor
 * ignores its context.
 */
package com.zennetor.hn_photovideo_ftp.videoplay;

import android.content.Context;

/**
 * 播放器初始化
 */
public class PlayUtils {

    public PlayUtils(Context context) {
    }

    /**
     * 载入文件并开始播放
     */
    public void initIJK(IjkSurfaceview view, String path) {
        view.setVideoPath(path);
        view.requestFocus();
        view.start();
    }
}
