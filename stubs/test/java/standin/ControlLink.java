/*
 * Part of the camera stand-in: the control link (port 7060). Messages are 4 bytes,
 * [code, value, 0xC0, tag]. On connecting the camera sends its TF card (40), that a light is
 * fitted (33) and the light's state (31 / 30); it switches the light on {0x24, v, 0xC0, 'B'},
 * answers a battery question (8) with the percent, and keeps the codes the app sends.
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ControlLink {

    final List<Integer> received = new CopyOnWriteArrayList<>();
    volatile boolean lightOn = false;
    private final File card;
    private final List<OutputStream> apps = new CopyOnWriteArrayList<>();
    private final TcpServer server;

    ControlLink(String host, File card) throws IOException {
        this.card = card;
        server = new TcpServer(host, 7060, this::serve);
    }

    private void serve(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        apps.add(out);
        try {
            send(out, 40, card.isDirectory() ? 1 : 0);
            send(out, 33, 0);
            send(out, lightOn ? 31 : 30, 0);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] msg = new byte[4];
            while (true) {
                in.readFully(msg);
                if (msg[2] != (byte) 0xC0) {
                    continue;
                }
                if (msg[3] == 'B' && msg[0] == 0x24) {
                    lightOn = msg[1] == 1;
                    send(out, lightOn ? 31 : 30, 0);
                } else if (msg[3] == 'A') {
                    received.add(msg[0] & 0xFF);
                    if (msg[0] == 8) {
                        send(out, 8, 100);
                    }
                }
            }
        } finally {
            apps.remove(out);
        }
    }

    void event(int code, int value) throws IOException {
        for (OutputStream out : apps) {
            send(out, code, value);
        }
    }

    private static void send(OutputStream out, int code, int value) throws IOException {
        synchronized (out) {
            out.write(new byte[]{(byte) code, (byte) value, (byte) 0xC0, 'A'});
            out.flush();
        }
    }

    void stop() {
        server.stop();
    }
}
