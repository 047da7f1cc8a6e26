/*
 * Stand-in for the native playback engine behind StreamPlayer (libavplayer_tcp, not to be had):
 * a Robolectric shadow of its native methods. It reads the camera's playback records
 * ([kind u8][seq u32][timestamp u64][length u32][payload]) and calls StreamPlayer's callbacks
 * from its own threads: 1 video, 2 audio, 3 timestamp, 4 file name, 5 end of stream,
 * 6 thumbnail. Each connection first says what it is for ('P' playback, 'T' thumbnails).
 * Pausing holds the reading until play; with the buffer open, a playback
 * connection reports buffering until its first record.
 */
package standin;

import com.jieli.lib.stream.tools.StreamPlayer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = StreamPlayer.class, isInAndroidSdk = false)
public class ShadowStreamPlayer {

    @RealObject
    private StreamPlayer player;
    private volatile Socket play;
    private volatile Socket thumbnails;
    private volatile boolean paused = false;
    private volatile boolean buffer = false;
    private final Object pause = new Object();

    @Implementation
    protected boolean playerNew() {
        return true;
    }

    @Implementation
    protected boolean playerDestroy() {
        playerDisconnect();
        thumbnailClientRequestClose();
        return true;
    }

    @Implementation
    protected boolean playerConnect(int playMode, String serverIP, int serverPort) {
        try {
            play = new Socket(serverIP, serverPort);
            play.getOutputStream().write('P');
        } catch (IOException e) {
            Callbacks.call(player, "onStateChanged", 5);
            return false;
        }
        paused = false;
        Socket socket = play;
        start("StreamPlayer-play", () -> {
            Callbacks.call(player, "onStateChanged", 2);
            read(socket, buffer);
        });
        return true;
    }

    @Implementation
    protected boolean playerDisconnect() {
        Socket socket = play;
        if (socket == null) {
            return false;
        }
        play = null;
        close(socket);
        playerSetPlay();
        Callbacks.call(player, "onStateChanged", 0);
        return true;
    }

    @Implementation
    protected boolean playerIsPlaying() {
        return play != null && !paused;
    }

    @Implementation
    protected boolean playerIsPaused() {
        return play != null && paused;
    }

    @Implementation
    protected void playerSetPlay() {
        synchronized (pause) {
            paused = false;
            pause.notifyAll();
        }
        if (play != null) {
            Callbacks.call(player, "onStateChanged", 4);
        }
    }

    @Implementation
    protected void playerSetPause() {
        paused = true;
        Callbacks.call(player, "onStateChanged", 3);
    }

    @Implementation
    protected boolean thumbnailClientRequestConnect(String serverIP, int serverPort) {
        if (thumbnails != null) {
            return true;
        }
        try {
            thumbnails = new Socket(serverIP, serverPort);
            thumbnails.getOutputStream().write('T');
        } catch (IOException e) {
            return false;
        }
        Socket socket = thumbnails;
        start("StreamPlayer-thumbnails", () -> read(socket, false));
        return true;
    }

    @Implementation
    protected void thumbnailClientRequestClose() {
        Socket socket = thumbnails;
        thumbnails = null;
        if (socket != null) {
            close(socket);
        }
    }

    @Implementation
    protected boolean playerIsOpenBuffer() {
        return buffer;
    }

    @Implementation
    protected void playerToggleBuffer(int toggle) {
        buffer = toggle == 1;
    }

    private void read(Socket socket, boolean buffering) {
        if (buffering) {
            Callbacks.call(player, "onBufferChanged", true, 0f);
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int kind = in.readUnsignedByte();
                int seq = in.readInt();
                long timestamp = in.readLong();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                synchronized (pause) {
                    while (paused && !socket.isClosed()) {
                        pause.wait();
                    }
                }
                if (buffering) {
                    buffering = false;
                    Callbacks.call(player, "onBufferChanged", false, 1f);
                }
                switch (kind) {
                    case 1:
                        Callbacks.call(player, "onVideoReceive", kind, payload, seq, timestamp);
                        break;
                    case 2:
                        Callbacks.call(player, "onAudioReceive", payload, seq, timestamp);
                        break;
                    case 3:
                        Callbacks.call(player, "onTimeStampReceive", timestamp);
                        break;
                    case 4:
                        Callbacks.call(player, "onPlayFile", new String(payload, StandardCharsets.UTF_8));
                        break;
                    case 5:
                        Callbacks.call(player, "onStreamEnd");
                        break;
                    case 6:
                        Callbacks.call(player, "onThumbnailReceive", payload, (long) seq, timestamp > 0);
                        break;
                }
            }
        } catch (EOFException | InterruptedException e) {
            // the camera closed the stream
        } catch (IOException e) {
            // disconnected
        }
    }

    private static void start(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
