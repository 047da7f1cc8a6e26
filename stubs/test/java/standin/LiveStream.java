/*
 * Part of the camera stand-in: the live stream (port 7061). Each connection gets about ten JPEG
 * frames a second on the rear channel (2), with an ADTS audio frame after every fifth picture.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class LiveStream {

    static final int CHANNEL = 2;
    private final TcpServer server;

    LiveStream(String host) throws IOException {
        server = new TcpServer(host, 7061, LiveStream::send);
    }

    private static void send(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        for (int seq = 0; !socket.isClosed(); seq++) {
            Frames.writeLive(out, CHANNEL, 2, seq, Frames.jpeg(seq));
            if (seq % 5 == 4) {
                Frames.writeLive(out, CHANNEL, 1, seq, Frames.adts());
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void stop() {
        server.stop();
    }
}
