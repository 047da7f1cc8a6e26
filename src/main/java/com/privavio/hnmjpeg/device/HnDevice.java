/*
 * Runs one WiFi camera session. start replaces any earlier session: it makes a fresh HNTCP and AAC
 * decoder, then runs a thread that keeps reconnecting the control link. For each connection, that
 * thread opens a live AVPlayer stream on port 7061, blocks in receive until the link drops, then
 * closes the stream. Each live frame is decoded to a bitmap, kept as the latest frame for photos
 * and recording size, fed to any active VideoRecorder, and shown unless paused. Audio goes to the
 * decoder. release stops recording, closes the control link, ends the thread and closes the
 * stream, and openLive and closeLive coordinate with it under the instance lock.
 */
package com.privavio.hnmjpeg.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.hnmjpeg.utils.UIUtils;
import com.privavio.hnmjpeg.voice.AACDecoderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * WiFi 摄像头：控制连接、实时画面、声音、拍照和录像
 */
public class HnDevice {

    private static final String TAG = "HnDevice";
    private static final int LIVE_PORT = 7061;

    /** 摄像头 WiFi 名称前缀 */
    public static final String[] MjpegWifiNamePre = {"WIFICAM_", "CARCAM_"};

    /** 控制连接 */
    public HNTCP hnTCP = new HNTCP();

    /**
     * The stream callback reads this on every frame, so startJLVideo takes effect at once.
     */
    private int channel = AVPlayer.RTS_CHANNEL_REAR;
    /**
     * Passed to setQueueMax when a stream opens, so a change applies from the next connection.
     */
    private int bufferNum = 0;
    private String saveMediaPath;
    private boolean talkPhotoPush = false;
    private volatile boolean paused = false;
    private volatile boolean firstFrame = true;
    /**
     * The latest encoded frame and its bitmap, written by the stream callback and read by
     * talkPhoto and startStopRecording.
     */
    private volatile byte[] lastFrame;
    private volatile Bitmap lastBitmap;
    private HsnImgVideoView view;
    private HNMjpegListener listener;
    private AVPlayer avPlayer;
    private Thread link;
    private AACDecoderUtil audio;
    private boolean audioReady = false;
    private VideoRecorder recorder;

    public HnDevice(Activity activity) {
    }

    /** 选择 JL 实时流的通道 */
    public void startJLVideo(int channel) {
        this.channel = channel;
    }

    /** 实时流缓存的帧数，0 为不限 */
    public void setBufferNum(int bufferNum) {
        this.bufferNum = bufferNum;
    }

    public void setSaveMediaPath(String path) {
        saveMediaPath = path;
    }

    /** 拍照后是否通过 takePhotoSuccssed 送出图片 */
    public void isTalkPhotoPush(boolean push) {
        talkPhotoPush = push;
    }

    /**
     * 连接摄像头：控制连接和实时画面。直到 release，控制连接断开时约每秒重试一次；
     * 连上后打开实时画面，断开后关闭
     */
    public void start(HsnImgVideoView view, final HNMjpegListener listener) {
        // The earlier session is ended first so its reconnect thread and stream do not run next to
        // the new ones.
        release();
        this.view = view;
        this.listener = listener;
        firstFrame = true;
        final String host = System.getProperty("camera.host", "192.168.1.1");
        // Each session gets a new HNTCP, and the thread captures this one, so a later start cannot
        // bring back a closed session.
        final HNTCP tcp = new HNTCP();
        hnTCP = tcp;
        audio = new AACDecoderUtil();
        // If prepare fails, audio packets are ignored.
        audioReady = audio.prepare();
        link = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until release closes this session's tcp.
                while (!tcp.closed) {
                    Socket socket = tcp.open(host);
                    if (socket == null) {
                        try {
                            // Waits about a second between failed connects; release's interrupt
                            // ends the thread here.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    // Reported with flag 0 on every successful connect or reconnect.
                    listener.createHNTCPSusscced(0);
                    AVPlayer player = openLive(host, tcp);
                    // Blocks until the control link drops, so the live stream lasts exactly as
                    // long as the control link.
                    tcp.receive(socket, listener);
                    closeLive(player);
                }
            }
        }, TAG);
        link.start();
    }

    /** 打开实时画面；已 release 时随即关闭 */
    private AVPlayer openLive(String host, HNTCP tcp) {
        AVPlayer player = new AVPlayer();
        player.setOnRTStreamListener(new OnRTStreamListener() {
            @Override
            public void onVideo(byte[] data, int type, int ch) {
                // channel is read on each frame, so frames from other channels are dropped from
                // the moment it changes.
                if (ch == channel) {
                    onFrame(data);
                }
            }

            @Override
            public void onAudio(byte[] data) {
                if (audioReady && !paused) {
                    audio.decode(data, 0, data.length);
                }
            }

            @Override
            public void onPhoto(byte[] data) {
            }
        });
        // Listening starts only if the socket is created; even if that fails, the player is kept
        // until the control link drops.
        if (player.createSocket(0, 0, host, LIVE_PORT)) {
            player.setQueueMax(channel, 0, bufferNum);
            try {
                player.startListening();
            } catch (AVPlayerException e) {
                Log.w(TAG, "live stream: " + e);
            }
        }
        // If release ran in the meantime (tcp closed), avPlayer is not set and the player is
        // destroyed here, because release could no longer reach it.
        synchronized (this) {
            if (!tcp.closed) {
                avPlayer = player;
                return player;
            }
        }
        destroy(player);
        return null;
    }

    /** 关闭实时画面，release 已关闭时不再关闭 */
    private void closeLive(AVPlayer player) {
        synchronized (this) {
            // null means openLive already destroyed it; a different avPlayer means release already
            // took this one, so it is not destroyed twice.
            if (player == null || player != avPlayer) {
                return;
            }
            avPlayer = null;
        }
        destroy(player);
    }

    private static void destroy(AVPlayer player) {
        try {
            player.destroy();
        } catch (AVPlayerException e) {
            Log.w(TAG, "release: " + e);
        }
    }

    private void onFrame(byte[] data) {
        // Frames that BitmapFactory cannot decode return null and are dropped without updating
        // lastFrame or notifying anyone.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        // These are stored even while paused, so photos and the recording size use the newest
        // frame.
        lastFrame = data;
        lastBitmap = bitmap;
        // This is the same lock as startStopRecording, so the recorder cannot be stopped in the
        // middle of addFrame.
        synchronized (this) {
            if (recorder != null) {
                recorder.addFrame(bitmap);
            }
        }
        // Paused frames are not shown and do not count as the first frame, but revDataHNSocketUDP
        // still gets every decoded frame.
        if (!paused) {
            view.showBitmap(bitmap);
            if (firstFrame) {
                firstFrame = false;
                listener.videoDecodeSuccssed();
            }
        }
        listener.revDataHNSocketUDP(data, data.length);
    }

    /** 没有画面时显示的背景图 */
    public void setSurfaceBg(Resources resources, int id) {
        if (view != null) {
            view.showBitmap(BitmapFactory.decodeResource(resources, id));
        }
    }

    /**
     * @return 1 已连接摄像头的 WiFi，0 没有
     */
    public int isMjpeg(Context context) {
        String ssid = UIUtils.getConnectWifiSsid3(context);
        for (String pre : MjpegWifiNamePre) {
            // The SSID must be longer than the prefix, so "WIFICAM_" alone gives 0 and
            // "WIFICAM_01" gives 1.
            if (ssid != null && ssid.length() > pre.length() && ssid.startsWith(pre)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 拍照：最近一帧保存为 毫秒.jpeg
     *
     * @return 还没有画面时为 false
     */
    public boolean talkPhoto(boolean save) {
        byte[] frame = lastFrame;
        if (frame == null) {
            return false;
        }
        if (save) {
            // Writes the frame's original encoded bytes, not a re-encoded bitmap; the file name is
            // the current time in milliseconds.
            try (FileOutputStream out = new FileOutputStream(new File(saveMediaPath, System.currentTimeMillis() + ".jpeg"))) {
                out.write(frame);
            } catch (IOException e) {
                Log.e(TAG, "talkPhoto: " + e);
                return false;
            }
        }
        // The push happens even when save is false.
        if (talkPhotoPush) {
            listener.takePhotoSuccssed(lastBitmap);
        }
        return true;
    }

    /** 发送 {n, 0, 0xC0, 'A'} */
    public void hnTcpSend(int n) {
        // Goes to the current session's HNTCP; for example n = 1 sends [1, 0, 0xC0, 'A'] and sets
        // isRev.
        hnTCP.send(new byte[]{(byte) n, 0, (byte) 0xC0, 'A'});
    }

    /** TF 卡是否插入 */
    public boolean getTFCardStatus() {
        // This is the flag the receive loop sets from code 40; it is false before any report and
        // after each new start.
        return hnTCP.tfCard;
    }

    public void Resume() {
        paused = false;
    }

    public void Pause() {
        paused = true;
    }

    /**
     * 开始或停止录像：画面写入 毫秒.mp4
     *
     * @return 开始时还没有画面为 false
     */
    public synchronized boolean startStopRecording(boolean start) {
        // Stopping always returns true, even when nothing is recording.
        if (!start) {
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            return true;
        }
        Bitmap frame = lastBitmap;
        // A frame is needed for the size; starting again while already recording returns false.
        if (frame == null || recorder != null) {
            return false;
        }
        try {
            // The latest bitmap sets the video size; VideoRecorder rounds odd sizes down to even.
            recorder = new VideoRecorder(new File(saveMediaPath, System.currentTimeMillis() + ".mp4"), frame.getWidth(), frame.getHeight());
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startStopRecording: " + e);
            return false;
        }
    }

    public void release() {
        // Recording stops before the link closes so the mp4 is finished.
        startStopRecording(false);
        // Marking closed first lets the reconnect loop and a running openLive see it before the
        // stream is closed below.
        hnTCP.close();
        if (link != null) {
            link.interrupt();
            link = null;
        }
        closeLive(avPlayer);
        if (audio != null) {
            audio.stop();
            audio = null;
        }
    }
}
