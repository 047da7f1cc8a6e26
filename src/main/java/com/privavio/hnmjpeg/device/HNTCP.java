package com.privavio.hnmjpeg.device;

import android.util.Log;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 摄像头控制连接（TCP 7060）。每条消息 4 字节：[code, value, 0xC0, tag]
 */
public class HNTCP {

    private static final String TAG = "HNTCP";
    private static final int PORT = 7060;

    /** 画面是否翻转（最后发出的 1 / 0） */
    public boolean isRev = false;
    /** 摄像头是否带灯 */
    public boolean isHaveLight = false;
    private volatile boolean verticalMirror = false;
    volatile boolean tfCard = false;

    private Socket socket;
    private OutputStream out;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * 在后台连接摄像头，连接后通知 createHNTCPSusscced 并开始接收消息
     */
    void connect(final String host, final HNMjpegListener listener) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(host, PORT);
                    out = socket.getOutputStream();
                } catch (IOException e) {
                    Log.w(TAG, "connect " + host + ": " + e);
                    return;
                }
                listener.createHNTCPSusscced(0);
                final Socket link = socket;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        receive(link, listener);
                    }
                }, TAG).start();
            }
        });
    }

    private void receive(Socket link, HNMjpegListener listener) {
        byte[] msg = new byte[4];
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            while (true) {
                in.readFully(msg);
                if (msg[2] != (byte) 0xC0 || msg[3] != 'A') {
                    continue;
                }
                int code = msg[0] & 0xFF;
                int value = msg[1] & 0xFF;
                if (code == 32 || code == 33) {
                    isHaveLight = code == 33;
                } else if (code == 40) {
                    tfCard = value == 1;
                }
                listener.revDataHNSocketTCP(code);
            }
        } catch (IOException e) {
            Log.i(TAG, "control link closed: " + e);
        }
    }

    /**
     * 发送消息，空消息不发送；记下发出的翻转和上下镜像状态
     */
    public void send(final byte[] msg) {
        if (msg.length == 0) {
            return;
        }
        if (msg.length == 4 && msg[3] == 'A') {
            if (msg[0] == 0 || msg[0] == 1) {
                isRev = msg[0] == 1;
            } else if (msg[0] == 27 || msg[0] == 28) {
                verticalMirror = msg[0] == 28;
            }
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (out != null) {
                        out.write(msg);
                        out.flush();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "send: " + e);
                }
            }
        });
    }

    /** 是否上下镜像 */
    public boolean isVerticalMirrorFlag() {
        return verticalMirror;
    }

    void close() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "close: " + e);
                }
                socket = null;
                out = null;
            }
        });
    }
}
