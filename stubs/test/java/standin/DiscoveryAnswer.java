/*
 * Part of the camera stand-in: answers the app's "MSSDP_SEARCH" datagrams on UDP port 3333 with
 * "MSSDP_NOTIFY <text>". The camera and the app share this machine and its port, so the camera
 * listens on its own address and, to answer, steps off the port while the reply goes out.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

class DiscoveryAnswer {

    static final String TEXT = "WIFI_CAMERA";
    private final InetSocketAddress address;
    private volatile DatagramSocket socket;
    private volatile boolean running = true;

    DiscoveryAnswer(String host) throws IOException {
        address = new InetSocketAddress(InetAddress.getByName(host), 3333);
        socket = bind();
        Thread thread = new Thread(this::run, "camera-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    private DatagramSocket bind() throws SocketException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(address);
        return s;
    }

    private void run() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                if (text.startsWith("MSSDP_SEARCH")) {
                    socket.close();
                    byte[] reply = ("MSSDP_NOTIFY " + TEXT).getBytes(StandardCharsets.UTF_8);
                    try (DatagramSocket out = new DatagramSocket()) {
                        out.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                    socket = bind();
                }
            } catch (IOException e) {
                if (running) {
                    try {
                        socket = bind();
                    } catch (SocketException again) {
                        return;
                    }
                }
            }
        }
    }

    void stop() {
        running = false;
        socket.close();
    }
}
