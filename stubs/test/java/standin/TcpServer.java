/*
 * Part of the camera stand-in: a TCP port of the camera, each connection served on its own thread.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class TcpServer {

    interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private final ServerSocket server;
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    private final Thread accept;

    TcpServer(String host, int port, Connection connection) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
        accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    Thread serve = new Thread(() -> {
                        try {
                            connection.serve(socket);
                        } catch (IOException e) {
                            // the app closed the connection
                        } finally {
                            close(socket);
                        }
                    }, "camera:" + port);
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "camera-accept:" + port);
        accept.setDaemon(true);
        accept.start();
    }

    private void close(Socket socket) {
        open.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        try {
            // Once the accept thread has ended, the port is free and no link is added: a link
            // accepted while stopping is closed below with the others.
            accept.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket socket : open) {
            close(socket);
        }
    }
}
