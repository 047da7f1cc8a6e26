/*
 * Stand-in for the native live-stream engine behind AVPlayer (libav_stream, not to be had): a
 * Robolectric shadow of its native methods. It reads the camera's live records
 * ([channel u8][type u8][seq u32][length u32][payload]) into a queue bounded per channel by
 * setQueueMax, and hands them to onRTStreamReceive from its own thread.
 */
package standin;

import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AVPlayer.class, isInAndroidSdk = false)
public class ShadowAVPlayer {

    @RealObject
    private AVPlayer player;
    private Socket socket;
    private final LinkedList<Object[]> queue = new LinkedList<>();
    private final Map<Integer, Integer> maxByChannel = new ConcurrentHashMap<>();
    private Thread dispatcher;
    private static long handles = 0;

    @Implementation
    protected boolean initNativeID() {
        return true;
    }

    @Implementation
    protected long DVPlayerNew(int veri, int factor, String ip, int port) throws AVPlayerException {
        try {
            socket = new Socket(ip, port);
        } catch (IOException e) {
            throw new AVPlayerException("connect " + ip + ":" + port + ": " + e.getMessage());
        }
        return ++handles;
    }

    @Implementation
    protected boolean setQueueMaxElemsNumber(long handle, int channel, int seq, int size) {
        maxByChannel.put(channel, size);
        return true;
    }

    @Implementation
    protected void DVPlayerStartProcess(long handle) throws AVPlayerException {
        if (socket == null) {
            throw new AVPlayerException("not connected");
        }
        Thread reader = new Thread(this::read, "AVPlayer-reader");
        reader.setDaemon(true);
        reader.start();
        dispatcher = new Thread(this::dispatch, "AVPlayer-dispatch");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int channel = in.readUnsignedByte();
                int type = in.readUnsignedByte();
                int seq = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                synchronized (queue) {
                    int max = maxByChannel.getOrDefault(channel, 0);
                    if (max > 0 && queue.stream().filter(f -> (int) f[0] == channel).count() >= max) {
                        for (Iterator<Object[]> it = queue.iterator(); it.hasNext(); ) {
                            if ((int) it.next()[0] == channel) {
                                it.remove();
                                break;
                            }
                        }
                    }
                    queue.add(new Object[]{channel, seq, type, payload});
                    queue.notifyAll();
                }
            }
        } catch (IOException e) {
            // the stream ended or was destroyed
        }
    }

    private void dispatch() {
        while (!Thread.currentThread().isInterrupted()) {
            Object[] frame;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                frame = queue.removeFirst();
            }
            Callbacks.call(player, "onRTStreamReceive", frame[0], frame[1], frame[2], frame[3]);
        }
    }

    @Implementation
    protected void DVPlayerDestroy(long handle) throws AVPlayerException {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new AVPlayerException(e.getMessage());
        }
        if (dispatcher != null) {
            dispatcher.interrupt();
        }
    }

    @Implementation
    protected void DVPlayerClearCache(long handle) throws AVPlayerException {
        synchronized (queue) {
            queue.clear();
        }
    }
}
