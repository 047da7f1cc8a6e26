/*
 * Wraps a native TCP audio/video player loaded from the avplayer_tcp library. If the constructor
 * fails to create it, every public call becomes a no-op returning false. Command replies arrive as
 * StateInfo events through EventBus. They reset the playback position and set the downloading and
 * commandPending flags. The protected frame and timestamp callbacks read those flags. With
 * downloading true, video frames are paced against audio sequence numbers and end of stream
 * reports COMPLETION. With downloading false, each timestamp counts toward download progress
 * against VideoManager's total time. Play-state and connection listeners are posted to the main
 * thread through the shared static handler; frame, buffer and download listeners are called on
 * whatever thread invokes the callback.
 */
package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.interfaces.OnBufferingListener;
import com.jieli.lib.stream.interfaces.OnConnectionListener;
import com.jieli.lib.stream.interfaces.OnDownloadListener;
import com.jieli.lib.stream.interfaces.OnPlayStateListener;
import com.jieli.lib.stream.interfaces.OnPlaybackListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 播放器
 * */
@SuppressWarnings("unused")
public class StreamPlayer implements ICommon {
    /**
     * TAG
     * */
    private static String TAG = StreamPlayer.class.getSimpleName();
    /**
     * 当前播放状态
     * */
    private static int currentState = -1;
    /** 播放器是否创建成功 */
    private boolean playerCreated = false;
    /** 播放监听者 */
    private OnPlayStateListener playStateListener;
    /**
     * 视频文件下载进度统计
     * */
    private volatile float receivedFrames = 0; // 每传入一次时间戳值就累加
    /**
     * 是否是下载下来的文件进行播放
     * */
    private volatile boolean downloading = false;
    /**
     * 是否已经通知文件下载完成
     * */
    private volatile boolean isNotifyComplete = false; // 只通知一次下载进度完成
    /**
     * 音视频时间戳差值
     * */
    private long audioVideoSeq = 0;
    /**
     * 上次返回的音频序号
     * */
    private volatile long lastAudioSequence = 0;
    /**
     * 音视频时间戳同步比例
     * */
    private final long TIME_TEN_SECOND = 45;
    /**
     * 播放器简易Handler
     * */
    private static PlayerHandler handler;
    /**
     * 播放监听者（视频缩略图）
     * */
    private OnPlaybackListener playbackListener;
    /**
     * 下载进度监听者
     * */
    private OnDownloadListener downloadListener;
    /**
     * 播放器缓冲监听
     * */
    private OnBufferingListener bufferingListener;
    /**
     * 播放器连接监听
     * */
    private OnConnectionListener connectionListener;
    /**
     * 标识Command是否正常发出
     * */
    private volatile boolean commandPending = false;

    /**
     * 当前播放位置
     * */
    private final AtomicLong currentPosition = new AtomicLong();

    /**
     * Registers for EventBus only when the native player was created. If playerNew throws or
     * returns false, playerCreated stays false and the instance never receives StateInfo events.
     */
    public StreamPlayer() {
        try {
            playerCreated = playerNew();
            if (playerCreated) {
                EventBus.getDefault().register(this);
                Dbug.i(TAG, "Create AVPlayerTCP success.");
            } else {
                Dbug.e(TAG, "Create AVPlayerTCP fail.");
            }
        } catch (AVPlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Math.round gives hundredths as an int, then divides back: 0.456 becomes 45.6, rounds to 46
     * and returns 0.46.
     */
    private static float roundToTwoDecimals(float number) {
        return (float) Math.round(number * 100) / 100;
    }

    /**
     * Command numbers are first mapped to a local status so that pairs of commands share one
     * branch. A command not listed keeps -1 and changes nothing.
     */
    @Subscribe
    public void onEvent(StateInfo stateInfo) {
        if (null == stateInfo || stateInfo.getParam().length <= 0) {
            Dbug.i(TAG, "stateInfo error.");
            return;
        }
        String param1 = stateInfo.getParam()[0];
        String cmdResult = stateInfo.getCmdNumber();
        Dbug.d(TAG, "cmdResult==" + cmdResult + ", param1=" + param1);
        int statusId = -1;
        switch (cmdResult) {
            case "0043":
                statusId = 2;
                break;
            case "0046":
                statusId = 0;
                break;
            case "0058":
                statusId = 4;
                break;
            case "0066":
                statusId = 3;
                break;
            case "0069":
                statusId = 1;
                break;
            case "0072":
                statusId = 5;
                break;
        }
        switch (statusId) {
            case 0: // 0046
            case 1: // 0069
                onPlayerStateChanged(PlayState.STOP);  //停止视频播放
                break;
            case 2: // 0043
            case 3: // 0066
                // A start reply resets the position and the last audio sequence, so the pacing in
                // onVideoReceive starts from zero.
                currentPosition.set(0);
                lastAudioSequence = 0;
                downloading = true;
                // A fifth parameter of "0" reports START and leaves downloading true. "1" clears
                // downloading and resets the progress counters used by onTimeStampReceive.
                // Anything else, or fewer than five parameters, leaves downloading true with no
                // state change.
                if (stateInfo.getParam().length >= 5 && "0".equals(stateInfo.getParam()[4])) {
                    onPlayerStateChanged(PlayState.START);
                } else if (stateInfo.getParam().length >= 5 && "1".equals(stateInfo.getParam()[4])) {
                    downloading = false;
                    isNotifyComplete = false;
                    receivedFrames = 0;
                }
                break;
            case 4: // 0058
            case 5: // 0072
                // "0" in the second parameter clears commandPending; any other value sets it,
                // which lets onTimeStampReceive move the position.
                if (stateInfo.getParam().length >= 2) {
                    if ("0".equals(stateInfo.getParam()[1])) {
                        commandPending = false;
                    } else {
                        commandPending = true;
                    }
                }
                break;
        }
    }

    /**
     * 播放器状态变化的回调
     * @param stateCode 最新的播放器状态
     * */
    protected synchronized void onPlayerStateChanged(int stateCode) {
        // currentState is static, so all players share it; the listener is given the code passed
        // here, so each post reports its own state.
        currentState = stateCode;
        // currentState is already stored, but a code not listed returns here, so no listener is
        // told.
        switch (stateCode) {
            case PlayState.START:
                Dbug.i(TAG, "START= ");
                break;
            case PlayState.STOP:
                Dbug.i(TAG, "STOP==");
                break;
            case PlayState.PLAY:
                Dbug.i(TAG, "PLAY==");
                break;
            case PlayState.PAUSE:
                Dbug.i(TAG, "PAUSE==");
                break;
            case PlayState.COMPLETION:
                Dbug.i(TAG, "COMPLETION==");
                break;
            default:
                return;
        }
        if (null != playStateListener) {
            // The shared static handler runs callbacks on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because release may clear the listener between posting and
                    // running.
                    if (null != playStateListener) {
                        //noinspection ConstantConditions
                        playStateListener.onStateChanged(stateCode);
                    }
                }
            });

        } else {
            Dbug.i(TAG, "mOnPlayStateListener=" + playStateListener + ", mCurrentState=" + currentState);
        }
    }

    /**
     * <h4>连接播放器</h4>
     * @param videoOrPhoto 0：视频，1：照片
     * @param ip IP地址
     * @param port 端口号
     * @return 是否连接成功
     * */
    public boolean connect(int videoOrPhoto, String ip, int port) {
        // Returns false without a native call when the player was never created; otherwise returns
        // the native result.
        if (!playerCreated) {
            return false;
        }
        return playerConnect(videoOrPhoto, ip, port);
    }

    /**
     * <h4>断开播放器</h4>
     * @return 是否断开成功
     * */
    public boolean disconnect() {
        if (!playerCreated) {
            return false;
        }
        return playerDisconnect();
    }

    public void play() {
        if (!playerCreated) {
            return;
        }
        playerSetPlay();
    }

    public void pause() {
        if (!playerCreated) {
            return;
        }
        playerSetPause();
    }

    public boolean isPlaying() {
        if (!playerCreated) {
            return false;
        }
        return playerIsPlaying();
    }

    public boolean isPaused() {
        if (!playerCreated) {
            return false;
        }
        return playerIsPaused();
    }

    /**
     * When the player exists, the result is playerDestroy's, or false if it throws. playerCreated
     * is not reset. The other branch always returns false and also drops posts still queued on the
     * static handler.
     */
    public boolean release() {
        if (playerCreated) {
            // The thumbnail client is closed and the listeners cleared before the native player is
            // destroyed.
            EventBus.getDefault().unregister(this);
            closeThumbnailClient();
            playbackListener = null;
            playStateListener = null;
            connectionListener = null;
            bufferingListener = null;
            try {
                return playerDestroy();
            } catch (AVPlayerException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            closeThumbnailClient();
            playbackListener = null;
            playStateListener = null;
            connectionListener = null;
            bufferingListener = null;
            // handler is static and shared by every StreamPlayer in the process, so it is kept.
            handler.removeCallbacksAndMessages(null);
            return playerCreated;
        }
    }

    /**
     * <h4>设置播放状态监听者</h4>
     * @param playStateListener 状态监听者
     * */
    public void setOnPlayStateListener(OnPlayStateListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    /**
     * <h4>设置播放视频的监听者</h4>
     * @param playbackListener 视频播放监听者
     * */
    public void setOnPlaybackListener(OnPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * <h4>设置视频的缩略图，用于显示在列表上</h4>
     * @param videoInfo 视频资料
     * */
    public void tryToGetVideoThumbnail(String ip, int port,
                                       VideoInfo videoInfo, int width, int height) {
        // A null videoInfo throws; an index of zero or below only logs, and no command is sent.
        if (null == videoInfo) {
            throw new NullPointerException("videoInfo is null");
        }
        int index = ParseHelper.getInstance().getSelectVideoIndexInTxt(videoInfo.getFilePath());
        if (index > 0) {
            int yuvHeight;
            // Height is sent only when width is above 1, so 320x240 sends "320","240" and width 0
            // sends "0","0".
            if (width > 1) {
                yuvHeight = height;
            }else{
                yuvHeight = 0;
            }
            // Mode 1 sends command 0042 and mode 2 sends 0065, each followed by a thumbnail
            // connection to ip:port; any other mode sends nothing. The connect result is ignored.
            if (CommandHub.getInstance().getPlaybackMode() == 1) {
                CommandHub.getInstance().sendCommand("1", "0042", videoInfo.getFilePath(),
                        videoInfo.getTimeOffset() + "", width + "", yuvHeight + "", index + "");
                thumbnailClientRequestConnect(ip, port);
            } else if (CommandHub.getInstance().getPlaybackMode() == 2) {
                CommandHub.getInstance().sendCommand("1", "0065", videoInfo.getFilePath(),
                        videoInfo.getTimeOffset() + "", width + "", yuvHeight + "", index + "");
                thumbnailClientRequestConnect(ip, port);
            } else {
                Dbug.e(TAG, "playback mode not ready");
            }
        } else {
            Dbug.e(TAG, "Error index=" + index);
        }
    }

    /**
     * <h4>是否打开native层缓冲处理</h4>
     * @param isOpen 是否打开
     * */
    public void openBuffer(boolean isOpen) {
        // Queries the native state each time and toggles only on a change, with 1 to open and 0 to
        // close.
        Dbug.i(TAG, "playerIsOpenBuffer=" + playerIsOpenBuffer() + ", isOpen=" + isOpen);
        if (isOpen) {
            if (!playerIsOpenBuffer()) {
                playerToggleBuffer(1);
            }
        } else if (playerIsOpenBuffer()) {
            playerToggleBuffer(0);
        }
    }

    protected boolean createThumbnailClient(String ip, int port) {
        if (!playerCreated) {
            return false;
        }
        return thumbnailClientRequestConnect(ip, port);
    }

    @SuppressWarnings("unused")
    protected void closeThumbnailClient() {
        if (!playerCreated) {
            return;
        }
        thumbnailClientRequestClose();
    }

    /**
     * 接收的视频缩略图数据
     * @param thumbnailInfo 缩略图数据
     * @param sequence 序号
     * @param timeStamp 当前时间戳
     * */
    protected void onThumbnailReceive(byte[] thumbnailInfo, long sequence, boolean timeStamp) {
        if (null != playbackListener) {
            // The sequence is passed on multiplied by 1000.
            playbackListener.onThumbnail(thumbnailInfo, sequence * 1000, timeStamp);
        }
    }

    /**
     * 接收的视频数据
     * @param type 类型
     * @param videoInfo 视频数据
     * @param sequence 序号
     * @param timeStamp 当前时间戳
     * */
    protected void onVideoReceive(int type, byte[] videoInfo, int sequence, long timeStamp) {
        Dbug.i(TAG, "onVideoReceive data=" + videoInfo.length
                + ", sequence=" + sequence + ", timeStamp=" + timeStamp + ", type=" + type);
        // Pacing happens only while downloading is true, and every sleep blocks the thread
        // delivering the frame.
        if (downloading) {
            // Type 0x06 sleeps a full second and moves the position to timeStamp times 1000.
            if (type == 0x06) {
                SystemClock.sleep(1000);
                currentPosition.set(timeStamp * 1000);
            } else {
                // 按音视频序号差值控制视频帧节奏
                audioVideoSeq = lastAudioSequence - sequence;
                if (audioVideoSeq >= 0) {
                    if (audioVideoSeq <= 15) {
                        SystemClock.sleep(49);
                    }
                } else if (audioVideoSeq <= -1 && audioVideoSeq >= -10) {
                    SystemClock.sleep(49);
                } else if (audioVideoSeq <= -11 && audioVideoSeq >= -15) {
                    SystemClock.sleep(48);
                }
            }
        }
        if (null != playbackListener) {
            // The listener gets the downloading flag so it can tell the two modes apart.
            playbackListener.onVideo(videoInfo, downloading);
        }
    }

    /**
     * 接收的音频数据
     * @param audioInfo 音频数据
     * @param sequence 序号
     * @param timeStamp 当前时间戳
     * */
    protected void onAudioReceive(byte[] audioInfo, int sequence, long timeStamp) {
        // Every audio frame moves the position and records its sequence for the video pacing
        // above.
        currentPosition.set(timeStamp * 1000);
        lastAudioSequence = sequence;
        if (null != playbackListener) {
            playbackListener.onAudio(audioInfo, downloading);
        }
    }

    /**
     * <h4>设置文件下载进度监听者</h4>
     * @param downloadListener 监听者
     * */
    public void setOnDownloadListener(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * 接收的时间戳
     * @param timeStamp 时间值
     * */
    protected void onTimeStampReceive(long timeStamp) {
        // While downloading is true, timestamps move the position only when the last 0058/0072
        // reply set commandPending.
        if (commandPending && downloading) {
            currentPosition.set(timeStamp * 1000);
        }
        if (!downloading) {
            // Each timestamp counts as one frame. With a total of 200, the 50th gives 0.25. The
            // 200th reports 1.0, and the 202nd gives 1.01, which fires completion once instead of
            // progress. A total of zero or below only logs.
            receivedFrames++;
            long total = VideoManager.getInstance().getTotalTime();
            if (total > 0) {
                float progress = roundToTwoDecimals(receivedFrames / total);
                if (Float.compare(progress, 1f) <= 0 && null != downloadListener) {
                    downloadListener.onProgress(progress);
                }
                // Completion fires once: here when rounded progress passes 1, or else at
                // onStreamEnd.
                if (Float.compare(progress, 1f) == 1 && !isNotifyComplete) {
                    isNotifyComplete = true;
                    if (null != downloadListener) {
                        downloadListener.onCompletion();
                    }
                }
            } else {
                Dbug.e(TAG, "total error=" + total);
            }
        }
    }

    /**
     * Forwards the file name unchanged on the calling thread.
     */
    protected void onPlayFile(String onPlayFile) {
        Dbug.w(TAG, "onPlayFile fileName=" + onPlayFile);
        if (null != playbackListener) {
            playbackListener.onPlayFile(onPlayFile);
        }
    }

    protected void onStreamEnd() {
        Dbug.w(TAG, "onStreamEnd isDownload=" + downloading);
        // With downloading true, the end of stream is reported as COMPLETION. Otherwise download
        // completion is sent unless onTimeStampReceive already sent it.
        if (downloading) {
            onPlayerStateChanged(PlayState.COMPLETION);
        } else if (!isNotifyComplete) {
            isNotifyComplete = true;
            if (null != downloadListener) {
                downloadListener.onCompletion();
            }
        }
    }

    /**
     * The value is a received timestamp times 1000, reset to 0 by start replies and by stop
     * status.
     */
    public long getCurrentPosition() {
        return currentPosition.get();
    }

    /**
     * <h3>播放器连接状态改变的回调</h3>
     * @param status 状态码
     * */
    protected void onStateChanged(int status) {
        // Status 0 is stop, 2 is prepared, and 5 is error; 3 and 4 only log, and other values are
        // ignored.
        switch (status){
            case 0:
                Dbug.i(TAG, "status PLAYER_STATUS_STOP sendCommand=");
                // On stop, the stop command matching the active mode is sent back; with no mode
                // set, none is sent, and listeners are still told.
                CommandHub commandHub = CommandHub.getInstance();
                int playbackMode = commandHub.getPlaybackMode();
                switch (playbackMode) {
                    case 1:
                        commandHub.sendCommand("1", "0046", "1");
                        break;
                    case 2:
                        commandHub.sendCommand("1", "0069", "1");
                        break;
                    default:
                        Dbug.e(TAG, "playback is not ready.");
                        break;
                }
                // Reset before listeners are told, so getCurrentPosition reads 0 after a stop.
                currentPosition.set(0);
                if (null != connectionListener) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != connectionListener) {
                                connectionListener.onDisconnected();
                            }
                        }
                    });
                }
                break;
            case 2:
                Dbug.i(TAG, "status PLAYER_STATUS_PREPARED");
                if (null != connectionListener) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != connectionListener) {
                                connectionListener.onConnected();
                            }
                        }
                    });
                }
                break;
            case 3:
                Dbug.i(TAG, "status PLAYER_STATUS_PAUSE");
                break;
            case 4:
                Dbug.i(TAG, "status PLAYER_STATUS_PLAYING");
                break;
            case 5:
                if (null != connectionListener) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != connectionListener) {
                                connectionListener.onError();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * <h4>播放器获取缓冲数据的回调</h4>
     * @param isBuffer 是否在缓冲
     * @param vb 缓冲的百分比
     * */
    protected void onBufferChanged(boolean isBuffer, @SuppressWarnings("unused") float vb) {
        // The percentage is ignored, and the listener is called directly on the calling thread
        // rather than posted.
        if (null != bufferingListener) {
            bufferingListener.onBuffering(isBuffer);
        }
    }

    /**
     * <h4>设置播放器的缓冲监听者</h4>
     * @param bufferingListener 监听者
     * */
    public void setOnBufferListener(OnBufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    /**
     * <h4>设置播放器的连接监听者</h4>
     * @param connectionListener 监听者
     * */
    public void setOnConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Reads the mode kept by CommandHub; this class never stores its own copy.
     */
    public int getPlaybackMode() {
        return CommandHub.getInstance().getPlaybackMode();
    }

    /**
     * Only creation and destruction declare AVPlayerException; the others report through their
     * return values.
     */
    private native boolean playerNew() throws AVPlayerException;
    private native boolean playerDestroy() throws AVPlayerException;
    private native boolean playerConnect(int playMode, String serverIP, int serverPort);
    private native boolean playerDisconnect();
    private native boolean playerIsPlaying();
    private native boolean playerIsPaused();
    private native void playerSetPlay();
    private native void playerSetPause();
    private native boolean thumbnailClientRequestConnect(String serverIP, int serverPort);
    private native void thumbnailClientRequestClose();
    private native boolean playerIsOpenBuffer();
    private native void playerToggleBuffer(int toggle);

    static {
        // The native library must be loaded before any native method runs; the handler is created
        // here once for the class, on the main looper whichever thread loads the class.
        System.loadLibrary("avplayer_tcp");
        handler = new PlayerHandler(Looper.getMainLooper());
    }

    /**
     * The only codes onPlayerStateChanged forwards to the listener; onEvent and onStreamEnd pass
     * START, STOP and COMPLETION.
     */
    public static class PlayState {
        public static final int START = 0;
        public static final int STOP = 1;
        public static final int PLAY = 2;
        public static final int PAUSE = 3;
        public static final int COMPLETION = 4;
    }

    /**
     * Has no handleMessage of its own and is used only for posting Runnables onto the main looper.
     */
    private static class PlayerHandler extends Handler {
        PlayerHandler(Looper looper) {
            super(looper);
        }
    }
}
