/*
 * Owns the camera's control connection. open connects with a one-second timeout, receive blocks
 * reading fixed 4-byte messages and reports each valid one, and send queues writes on a
 * single-thread executor. Messages look like [code, value, 0xC0, 'A'], and both directions update
 * state: incoming messages set the light and TF card flags, outgoing ones set the flip and
 * vertical mirror flags. close works only once and is final; open and send check closed under the
 * lock, so no socket is kept or written after close.
 */
package com.privavio.hnmjpeg.device;

import android.util.Log;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
    /**
     * Written by send on the caller's thread and read from any thread, so it is volatile.
     */
    private volatile boolean verticalMirror = false;
    /**
     * Set by the receive loop from code 40 and read by HnDevice.getTFCardStatus.
     */
    volatile boolean tfCard = false;

    volatile boolean closed = false;
    private Socket socket;
    private OutputStream out;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * 连接摄像头，连不上或已关闭时为 null
     */
    Socket open(String host) {
        try {
            Socket link = new Socket();
            // The connect gives up after 1000 ms; HnDevice's loop retries.
            link.connect(new InetSocketAddress(host, PORT), 1000);
            // close holds this same lock, so a socket that connects while close runs is closed
            // here instead of being left open after release.
            synchronized (this) {
                if (closed) {
                    link.close();
                    return null;
                }
                socket = link;
                out = link.getOutputStream();
            }
            return link;
        } catch (IOException e) {
            Log.w(TAG, "connect " + host + ": " + e);
            return null;
        }
    }

    /** 接收消息，直到连接断开 */
    void receive(Socket link, HNMjpegListener listener) {
        byte[] msg = new byte[4];
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            while (true) {
                in.readFully(msg);
                // A block whose last two bytes are not 0xC0 and 'A' is skipped.
                if (msg[2] != (byte) 0xC0 || msg[3] != 'A') {
                    continue;
                }
                // The mask makes the bytes unsigned, 0 to 255, so 0xC8 reads as 200, not -56.
                int code = msg[0] & 0xFF;
                int value = msg[1] & 0xFF;
                // Codes 32 and 33 report the light (33 means there is a light); code 40 carries
                // the TF card state in value (1 means inserted).
                if (code == 32 || code == 33) {
                    isHaveLight = code == 33;
                } else if (code == 40) {
                    tfCard = value == 1;
                }
                // Each valid message is passed on by code only, including light and card messages;
                // value is not passed.
                listener.revDataHNSocketTCP(code);
            }
        } catch (IOException e) {
            // End of stream or a closed socket ends the loop, and returning lets HnDevice close
            // the live stream and reconnect.
            Log.i(TAG, "control link closed: " + e);
        }
    }

    /**
     * 发送消息，空消息不发送；记下发出的翻转和上下镜像状态
     */
    public synchronized void send(final byte[] msg) {
        // Empty messages, and any send after close, are dropped without notice.
        if (msg.length == 0 || closed) {
            return;
        }
        // Only well-formed 4-byte messages change the flags: 1 sets isRev and 0 clears it, 28 sets
        // vertical mirror and 27 clears it. The flags record what was sent, not what the camera
        // confirmed.
        if (msg.length == 4 && msg[3] == 'A') {
            if (msg[0] == 0 || msg[0] == 1) {
                isRev = msg[0] == 1;
            } else if (msg[0] == 27 || msg[0] == 28) {
                verticalMirror = msg[0] == 28;
            }
        }
        // out is read under the lock; before a connect it is null and the queued write does
        // nothing.
        final OutputStream link = out;
        // Writes run in submit order on the one sender thread, which keeps network I/O off the
        // caller's thread.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (link != null) {
                        link.write(msg);
                        link.flush();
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

    /** 关闭连接，之后不再连接和发送 */
    synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        final Socket link = socket;
        // The close is queued behind any pending writes so they run first.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (link != null) {
                        link.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "close: " + e);
                }
            }
        });
        // shutdown lets queued tasks finish but takes no new ones; send checks closed first, so
        // nothing is submitted after this.
        sender.shutdown();
    }
}
