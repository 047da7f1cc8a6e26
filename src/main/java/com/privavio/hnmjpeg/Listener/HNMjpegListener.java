/*
 * Callbacks from HnDevice and HNTCP: a photo bitmap, decoded YUV, the first decoded frame, the
 * control link coming up, each video frame, and each control message code.
 */
package com.privavio.hnmjpeg.Listener;

import android.graphics.Bitmap;

/**
 * 摄像头事件回调
 */
public interface HNMjpegListener {

    void takePhotoSuccssed(Bitmap bitmap);

    void decodeYuvSusscced(byte[] buffer, int w, int h);

    /** 第一帧视频解码成功 */
    void videoDecodeSuccssed();

    /** 控制连接已建立 */
    void createHNTCPSusscced(int flag);

    /** 收到一帧视频 */
    void revDataHNSocketUDP(byte[] buffer, int len);

    /** 收到摄像头的控制消息 */
    void revDataHNSocketTCP(int flag);
}
