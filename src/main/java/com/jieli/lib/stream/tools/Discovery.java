package com.jieli.lib.stream.tools;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jieli.lib.stream.util.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.util.Random;

/**
 * <h2>设备发现</h2>
 * */
@SuppressWarnings("unused")
public class Discovery {
    /**
     * TAG
     * */
    private static final String TAG = Discovery.class.getSimpleName();
    /**
     * 端口号
     * */
    private volatile int port = 3333;
    /**
     * 广播ip
     * */
    private volatile String broadcastIp = "224.0.0.1";

    /**
     * Null until openSocket succeeds and again after release. discover, sendPacket and the
     * receiver all use this one socket.
     */
    private MulticastSocket multicastSocket = null;
    /**
     * At most one receiver exists at a time; discover creates it only when none is set, and the
     * teardown clears it.
     */
    private ReceiverThread receiver = null;

    /**
     * Resolved from broadcastIp only inside openSocket, so a new broadcastIp takes effect only
     * when the socket is opened again.
     */
    private InetAddress groupAddress;

    /**
     * Copied into the ReceiverThread when it starts, so a listener set afterwards reaches
     * sendPacket's failures but not the running receiver's callbacks.
     */
    private OnDiscoverListener listener;
    private ServerSocket serverSocket;

    private HandlerThread handlerThread;
    /**
     * Used only to run the release teardown on handlerThread, away from the caller.
     */
    private Handler handler;

    public Discovery() {
        this("224.0.0.1", 3333);
    }

    public Discovery(int port) {
        this("224.0.0.1", port);
    }

    public Discovery(String broadcastIp, int port) {
        this.broadcastIp = broadcastIp;
        this.port = port;
        // The thread is started here, so each instance keeps a live looper until the teardown
        // quits it.
        handlerThread = new HandlerThread("HandlerThread_" + new Random().nextInt(Integer.MAX_VALUE));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @SuppressWarnings("NewApi")
            @Override
            public boolean handleMessage(Message msg) {
                // 1000 is the only message handled, and only release sends it.
                switch (msg.what){
                    case 1000:
                        // The socket is closed under the lock that sendPacket holds, so a send in
                        // progress never sees it cleared.
                        synchronized (Discovery.this) {
                            if (multicastSocket != null){
                                multicastSocket.close();
                                multicastSocket = null;
                            }
                        }
                        if (serverSocket != null){
                            try {
                                serverSocket.close();
                                serverSocket = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // stopReceiving only clears a flag. The receiver, blocked in receive, ends
                        // because closing the socket above makes receive throw, which also reports
                        // onFailure to the receiver's listener.
                        if (receiver != null) {
                            receiver.stopReceiving();
                            receiver = null;
                        }
                        // Drops anything still queued, such as a repeated 1000, before the looper
                        // is told to quit.
                        handler.removeCallbacksAndMessages(null);
                        if (handlerThread != null){
                            // quitSafely exists only from API 18 and lets messages already due
                            // finish; older devices fall back to quit.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                handlerThread.quitSafely();
                            } else {
                                handlerThread.quit();
                            }
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too; for a plain
                // Handler that does nothing.
                return false;
            }
        });
    }

    /**
     * 设置端口号
     * */
    @SuppressWarnings("unused")
    public void setPort(int port){
        // The socket stays bound to the old port until reopened, but sendPacket uses this value as
        // the destination port on its next send.
        this.port = port;
    }

    /**
     * 设置广播ip
     * */
    @SuppressWarnings("unused")
    public void setBroadcastIp(String ip) {
        this.broadcastIp = ip;
    }

    /**
     * 设置发现的监听器
     * */
    @SuppressWarnings("unused")
    public void setOnDiscoverListener(OnDiscoverListener listener) {
        // Set this before discover, since the receiver takes its own copy when started.
        this.listener = listener;
    }

    /**
     * <h3>初始化socket</h3>
     * */
    private void openSocket() {
        try {
            // TTL 4 lets the datagrams cross at most four routers. An IOException is only printed:
            // if the constructor fails the field stays null, and if a later step fails the socket
            // is kept.
            multicastSocket = new MulticastSocket(port);
            multicastSocket.setReuseAddress(true);
            multicastSocket.setTimeToLive(4);
            groupAddress = InetAddress.getByName(broadcastIp);
            multicastSocket.joinGroup(groupAddress);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <h3>开始发现设备</h3>
     * */
    public synchronized void discover() {
        // Opens lazily on the first call; a failed open leaves it null and no receiver is started.
        if (multicastSocket == null) {
            Dbug.e(TAG, "mSocket is null...");
            openSocket();
        }
        // A second discover reuses the running receiver and only sends the search again.
        if (multicastSocket != null && receiver == null) {
            receiver = new ReceiverThread(multicastSocket);
            receiver.setListener(listener);
            receiver.start();
        }
        // Three sends 50 ms apart block the caller for about 150 ms while holding the lock, so a
        // teardown closing the socket waits until they finish.
        for(int i=0; i<3; i++) {
            sendPacket("MSSDP_SEARCH  MSG".getBytes());
            SystemClock.sleep(50);
        }
    }

    /**
     * <h3>发送数据</h3>
     * @param data 需要发送的数据
     * */
    private synchronized void sendPacket(byte[] data) {
        try {
            // Reported as a failure without sending; discover itself always passes a non-empty
            // payload.
            if (data == null || data.length == 0) {
                Dbug.e(TAG, "data is null.");
                if (listener != null) {
                    listener.onFailure("data is null");
                }
                return;
            }
            Dbug.i(TAG, "start to send MSSDP...");
            // groupAddress is set only by openSocket; if opening failed it is null until the reopen
            // below sets it.
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, groupAddress, port);
            // With no socket, opening is retried once; if it still fails nothing is sent and no
            // failure is reported.
            if (multicastSocket != null) {
                multicastSocket.send(sendPacket);
            } else {
                openSocket();
                // The packet was built before openSocket resolved the group, so its address is set
                // again here.
                sendPacket.setAddress(groupAddress);
                if (multicastSocket != null) {
                    multicastSocket.send(sendPacket);
                }
            }
        } catch (IOException e) {
            // A failed send reaches the listener with the exception message; the socket is left
            // open.
            if (listener != null) {
                listener.onFailure(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * <h3>释放连接等资源</h3>
     * */
    public void release() {
        // The teardown is posted rather than run here so it happens on the handler thread; the
        // earlier removal keeps a pending 1000 from being queued twice.
        if (handler != null) {
            handler.removeMessages(1000);
            handler.sendEmptyMessage(1000);
        }
    }

    /**
     * 接收线程
     * */
    private static class ReceiverThread extends Thread {
        /**
         * Set to true by run and cleared by stopReceiving from the handler thread or by the loop
         * itself.
         */
        private boolean running = false;
        private MulticastSocket socket = null;
        private OnDiscoverListener listener;

        ReceiverThread(MulticastSocket socket) {
            this.socket = socket;
        }

        public void setListener(OnDiscoverListener listener) {
            this.listener = listener;
        }

        private void stopReceiving() {
            running = false;
        }

        @Override
        public void run() {
            // Thread was built without a Runnable, so super.run does nothing.
            super.run();
            running = true;
            Dbug.i(TAG, "ReceiverThread Running...");
            while (running){
                if (socket == null) {
                    Dbug.w(TAG, "Receiver thread: socket is null");
                    running = false;
                    break;
                }
                // A fresh 2048-byte buffer each time keeps bytes from a longer earlier packet out
                // of this one; longer datagrams are cut to 2048.
                byte[] buf = new byte[2048];
                DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(receivePacket);
                } catch (IOException e) {
                    e.printStackTrace();
                    running = false;
                    if (listener != null) {
                        listener.onFailure(e.getMessage());
                    }
                    break;
                }
                if (socket == null) {
                    running = false;
                    break;
                }

                if (receivePacket.getLength() > 0) {
                    // getData returns the whole buffer, not just the received length. trim strips
                    // the trailing zero bytes along with whitespace. The default charset is used.
                    String rcvBroadcastData = new String(receivePacket.getData()).trim();
                    Dbug.e(TAG, "rcv Broadcast data="+rcvBroadcastData);
                    String prefix = "MSSDP_NOTIFY";
                    if (!TextUtils.isEmpty(rcvBroadcastData) && rcvBroadcastData.startsWith(prefix)) {
                        if (receivePacket.getAddress() != null) {
                            String remoteIP = receivePacket.getAddress().getHostAddress();
                            // Limit 2 keeps everything after the first space, so "MSSDP_NOTIFY a
                            // b" gives "a b"; a bare "MSSDP_NOTIFY" gives no second part and is
                            // ignored.
                            String[] data = rcvBroadcastData.split(" ", 2);
                            String devString = data.length > 1 ? data[1] : null;
                            if (!TextUtils.isEmpty(devString)) {
                                Dbug.w(TAG, "discover: remoteIP=" + remoteIP + " \n" + "deviceContent : " + devString);
                                if (listener != null) {
                                    // Runs on the receiver thread, not the main thread.
                                    listener.onSuccess(remoteIP, devString);
                                }
                            }
                        } else {
                            Dbug.e(TAG, "mRcvDatagramPacket.getAddress() is null!");
                        }
                    }
                }
            }
            Dbug.i(TAG, "ReceiverThread stop...");
        }
    }

    /**
     * Failures come from the receiver thread or from the thread that called discover; successes
     * come from the receiver thread.
     */
    public interface OnDiscoverListener {
        void onSuccess(String ip, String data);
        void onFailure(String error);
    }
}
