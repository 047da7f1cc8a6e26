/*
 * Receives live audio, video and photo data from a device through a native player and passes each
 * item to an OnRTStreamListener according to its type. createSocket builds the native player from
 * a verification code, a factor, an IP and a port, and stores its handle. startListening,
 * setQueueMax, clearCache and destroy then act on that handle. Incoming items reach
 * onRTStreamReceive, which sorts them by type. Whether the front and rear streams are open is read
 * from CommandHub, not from this player.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

/**
 * 视频播放器，只负责视频播放
 */

public class AVPlayer implements ICommon {
    /**
     * Channel numbers that arrive with each item and are passed on to onVideo, so listeners can
     * tell front and rear cameras apart.
     */
    public static final int RTS_CHANNEL_FRONT = 1; //前置
    public static final int RTS_CHANNEL_REAR = 2; //后置

    /**
     * Data type codes checked by onRTStreamReceive; TYPE_RT_VIDEO and TYPE_RESOLUTION_DEFAULT
     * share the value 2.
     */
    public static final int TYPE_RT_AUDIO = 1;
    public static final int TYPE_RT_VIDEO = 2;
    public static final int TYPE_RT_PHOTO = 3;

    /**
     * Resolution codes that also arrive as data types; values 4 to 7 are all routed to onVideo.
     */
    public static final int TYPE_RESOLUTION_DEFAULT = 0x00000002;
    public static final int TYPE_RESOLUTION_VGA = 0x00000004;
    public static final int TYPE_RESOLUTION_720P = 0x00000005;
    public static final int TYPE_REAR_RESOLUTION_VGA = 0x00000006;
    public static final int TYPE_REAR_RESOLUTION_720P = 0x00000007;

    static {
        try {
            System.loadLibrary("av_stream");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实时视频回调
     */
    private OnRTStreamListener listener;

    /**
     * 播放器操作句柄
     */
    private long handle = -1;

    private static final String tag = AVPlayer.class.getSimpleName();

    public AVPlayer() {
        // Resolves only the IDs the native side needs to call back into this object; the native
        // player itself is created later, in createSocket.
        if (initNativeID()) {
            Dbug.d(tag, "Initialize native FieldID and MethodID success.");
        } else {
            Dbug.w(tag, "Initialize native FieldID and MethodID fail. Native callback will be not working.");
        }
    }

    /**
     * 创建网络连接
     *
     * @param veri       车机当前可用验证码
     * @param factor     车机验证因子
     * @param ip         车机ip
     * @param port       车机视频服务端口
     * @return true 连接成功，false 连接失败
     */
    public boolean createSocket(int veri, int factor, String ip, int port) {
        try {
            // A failed connection throws AVPlayerException, which is logged and turned into false.
            // The handle then keeps its earlier value, which is -1 for a new player.
            handle = DVPlayerNew(veri, factor, ip, port);
            return true;
        } catch (AVPlayerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置缓存队列的最大缓存长度
     *
     * @param channel 队列通道
     * @param seq     队列序号
     * @param size    缓存队列的最大缓存长度
     * @return true 设置成功，false 设置失败
     */
    public boolean setQueueMax(int channel, int seq, int size) {
        // Passes the current handle straight through, so the setting applies to the player made by
        // the last successful createSocket.
        return setQueueMaxElemsNumber(handle, channel, seq, size);
    }

    /**
     * 开始监听实时视频流
     */
    public void startListening() throws AVPlayerException {
        DVPlayerStartProcess(handle);
    }

    /**
     * 销毁实例对象
     */
    public void destroy() throws AVPlayerException {
        // The native destroy runs first, so if it throws, the listener is kept.
        DVPlayerDestroy(handle);
        listener = null;
    }

    /**
     * 清空缓存
     */
    public void clearCache() throws AVPlayerException {
        DVPlayerClearCache(handle);
    }

    /**
     * 设置视频回调
     *
     * @param l An instance of OnRTStreamListener
     */
    public void setOnRTStreamListener(OnRTStreamListener l) {
        Dbug.i(tag, "setOnRTStreamListener=" + l);
        listener = l;
    }

    protected void onRTStreamReceive(int channel, int seq, int type, byte[] rts_data) {
        // Type 1 goes to onAudio and type 3 to onPhoto. Type 2 and the resolution codes 4 to 7 go
        // to onVideo together with the type and channel, so type 5 on channel 2 becomes
        // onVideo(data, 5, 2). Any other type, 0 included, is only logged. Without a listener,
        // every item is dropped.
        switch (type) {
            case TYPE_RT_AUDIO:
                if (listener != null)
                    listener.onAudio(rts_data);
                break;
            case TYPE_RT_PHOTO:
                if (listener != null)
                    listener.onPhoto(rts_data);
                break;
            case TYPE_RT_VIDEO:
            case TYPE_RESOLUTION_VGA:
            case TYPE_RESOLUTION_720P:
            case TYPE_REAR_RESOLUTION_VGA:
            case TYPE_REAR_RESOLUTION_720P:
                if (listener != null)
                    listener.onVideo(rts_data, type, channel);
                break;
            default:
                Dbug.e(tag, "Unknown resolution type=" + type);
                break;
        }
    }

    /**
     * 获取前镜通道是否已连接
     */
    public boolean isFrontStreamPlaying() {
        // Reads state held by the CommandHub singleton rather than by this player's handle.
        return CommandHub.getInstance().isFrontStreamOpen();
    }

    /**
     * 获取后镜通道是否已连接
     */
    public boolean isRearStreamPlaying() {
        return CommandHub.getInstance().isRearStreamOpen();
    }

    ///////////////////////////////////////Native Methods///////////////////////////////////////////////
    private native boolean initNativeID();

    private native long DVPlayerNew(int veri, int factor, String ip, int port) throws AVPlayerException;

    private native boolean setQueueMaxElemsNumber(long handle, int channel, int seq, int size);

    private native void DVPlayerStartProcess(long handle) throws AVPlayerException;

    private native void DVPlayerDestroy(long handle) throws AVPlayerException;

    private native void DVPlayerClearCache(long handle) throws AVPlayerException;

    ////////////////////////////////////End Of Methods///////////////////////////////////////////////////
}
