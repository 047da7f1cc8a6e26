/*
 * Part of the camera stand-in: the command port (3333, one "id|cmd|params" line per command,
 * answered "cmd|results") and the playback port (7062) that sends the card's AVI videos as
 * playback records, and their thumbnails. A connection to 7062 first says what it is for:
 * 'P' playback or 'T' thumbnails.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Playback {

    private final File card;
    private final TcpServer commands;
    private final TcpServer stream;
    private volatile OutputStream playConnection;
    private volatile OutputStream thumbConnection;
    private volatile String[] pendingThumbnail;
    private volatile Thread playing;

    Playback(String host, File card) throws IOException {
        this.card = card;
        commands = new TcpServer(host, 3333, this::commands);
        stream = new TcpServer(host, 7062, this::connection);
    }

    void stop() {
        commands.stop();
        stream.stop();
    }

    private void connection(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        if (socket.getInputStream().read() == 'T') {
            synchronized (this) {
                thumbConnection = out;
                if (pendingThumbnail != null) {
                    sendThumbnail(pendingThumbnail);
                    pendingThumbnail = null;
                }
            }
        } else {
            playConnection = out;
        }
        while (socket.getInputStream().read() != -1) {
            // the app sends nothing on this port; wait for it to close
        }
    }

    private void commands(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintStream out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
        String line;
        while ((line = in.readLine()) != null) {
            String[] fields = line.split("\\|", -1);
            if (fields.length < 2) {
                continue;
            }
            String cmd = fields[1];
            String[] p = Arrays.copyOfRange(fields, 2, fields.length);
            List<Runnable> then = new ArrayList<>();
            out.print(answer(cmd, p, then) + "\n");
            out.flush();
            then.forEach(Runnable::run);
        }
    }

    /** The answer line; what the command starts is added to {@code then}, to run once answered. */
    private String answer(String cmd, String[] p, List<Runnable> then) throws IOException {
        switch (cmd) {
            case "0040":
                return "0040|" + String.join("|", videos());
            case "0042":
            case "0065":
                if (p.length < 5 || !file(p[0]).isFile()) {
                    return cmd + "|1";
                }
                synchronized (this) {
                    if (thumbConnection != null) {
                        sendThumbnail(p);
                    } else {
                        pendingThumbnail = p;
                    }
                }
                return cmd + "|0";
            case "0043":
            case "0066":
                if (p.length < 4 || !file(p[0]).isFile()) {
                    return cmd + "|1|" + (p.length > 0 ? p[0] : "");
                }
                Avi avi = Avi.read(file(p[0]));
                then.add(() -> play(p[0], avi, Integer.parseInt(p[1])));
                return cmd + "|0|" + p[0] + "|" + p[1] + "|" + avi.seconds() + "|" + p[3];
            case "0046":
            case "0069":
                stopPlaying();
                return cmd + "|0";
            default:
                return cmd + "|0";
        }
    }

    private File file(String path) {
        return new File(card, path);
    }

    private List<String> videos() {
        List<String> paths = Camera.cardFiles(card);
        paths.removeIf(path -> !path.toLowerCase().endsWith(".avi"));
        return paths;
    }

    /** The frame at the asked offset (seconds), as a thumbnail record with that offset; callers hold this lock. */
    private void sendThumbnail(String[] p) throws IOException {
        Avi avi = Avi.read(file(p[0]));
        int offset = Integer.parseInt(p[1]);
        List<byte[]> frames = avi.frames();
        int index = Math.min(offset * avi.rate(), frames.size() - 1);
        Frames.writePlayback(thumbConnection, 6, offset, offset, frames.get(index));
    }

    private synchronized void play(String path, Avi avi, int offset) {
        stopPlaying();
        Thread thread = new Thread(() -> {
            try {
                // the app connects its playback port and reads the answer before the stream comes
                for (int i = 0; i < 20 && playConnection == null; i++) {
                    Thread.sleep(100);
                }
                Thread.sleep(100);
                OutputStream out = playConnection;
                if (out == null) {
                    return;
                }
                Frames.writePlayback(out, 4, 0, 0, path.substring(path.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8));
                int frame = 0;
                int audio = 0;
                for (Avi.Chunk chunk : avi.chunks) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (chunk.id.endsWith("wb")) {
                        Frames.writePlayback(out, 2, audio++, frame / avi.rate(), chunk.data);
                        continue;
                    }
                    long second = frame / avi.rate();
                    if (second >= offset) {
                        if (frame % avi.rate() == 0) {
                            Frames.writePlayback(out, 3, frame, second, new byte[0]);
                        }
                        Frames.writePlayback(out, 1, frame, second, chunk.data);
                    }
                    frame++;
                }
                Frames.writePlayback(out, 5, frame, frame / avi.rate(), new byte[0]);
            } catch (IOException | InterruptedException e) {
                // the app closed the playback connection, or asked to stop
            }
        }, "camera-playback");
        thread.setDaemon(true);
        playing = thread;
        thread.start();
    }

    private synchronized void stopPlaying() {
        if (playing != null) {
            playing.interrupt();
            playing = null;
        }
    }
}
