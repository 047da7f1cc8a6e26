/*
 * Keeps a single TCP link to the device on port 3333 and sends each command as its fields joined
 * by "|" with a newline at the end. The first send, and the first send after the link drops,
 * connects and starts a daemon reader thread. For each answer line, that thread splits out the
 * command number and parameters, updates the playback mode and the front and rear stream flags,
 * stores the video list in ParseHelper and the total time in VideoManager, and then posts a
 * StateInfo to the default EventBus. Sends and closes share the instance lock.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.util.Dbug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 命令通道：每条命令一行，字段以 "|" 分隔；车机的应答以 StateInfo 发到 EventBus
 */
public class CommandHub {

    private static final String TAG = CommandHub.class.getSimpleName();
    private static final int PORT = 3333;
    private static CommandHub instance;

    private Socket socket;
    private OutputStream out;
    /** 回放模式：0 未知，1 为 0042/0043/0046/0058，2 为 0065/0066/0069/0072 */
    private volatile int playbackMode = 0;
    /**
     * The reader thread sets these from answers 0030 and 0032 and clears them on successful 0031
     * and 0033 answers; they are volatile so callers on other threads see the change.
     */
    private volatile boolean frontStreamOpen = false;
    private volatile boolean rearStreamOpen = false;

    public static synchronized CommandHub getInstance() {
        if (instance == null) {
            instance = new CommandHub();
        }
        return instance;
    }

    /**
     * 发送命令 id|cmd|p1|p2...，第一次使用时连接车机
     */
    public synchronized boolean sendCommand(String... fields) {
        // In a request the command number is field 1, after the id, so a request can switch
        // playbackMode before its answer comes back.
        if (fields.length >= 2) {
            trackMode(fields[1]);
        }
        try {
            // socket is null until the first connect and again after close(), so the next send
            // reconnects.
            if (socket == null || socket.isClosed()) {
                connect();
            }
            // Example: sendCommand("7", "0040") writes the UTF-8 bytes of "7|0040\n".
            out.write((String.join("|", fields) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Dbug.e(TAG, "sendCommand " + Arrays.toString(fields) + " failed: " + e);
            // A connect or write failure drops the link, so the next call reconnects; the caller
            // only gets false.
            close();
            return false;
        }
    }

    private void connect() throws IOException {
        // socket and out are set before the reader starts, while the caller still holds the lock
        // taken in sendCommand.
        final Socket link = new Socket(System.getProperty("camera.host", "192.168.1.1"), PORT);
        socket = link;
        out = link.getOutputStream();
        final BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        onAnswer(line);
                    }
                } catch (IOException e) {
                    Dbug.w(TAG, "command link closed: " + e);
                }
                // 车机断开后，下一条命令重新连接
                synchronized (CommandHub.this) {
                    // Only the current link is closed, so an old reader ending late cannot close a
                    // newer connection.
                    if (socket == link) {
                        close();
                    }
                }
            }
        }, "CommandHub");
        // As a daemon thread, a reader blocked in readLine does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void onAnswer(String line) {
        // A limit of -1 keeps trailing empty fields: "0030|0|" gives cmd "0030" and param ["0",
        // ""].
        String[] fields = line.split("\\|", -1);
        String cmd = fields[0];
        String[] param = Arrays.copyOfRange(fields, 1, fields.length);
        trackMode(cmd);
        // A first parameter of "0" counts as success; an answer with no parameters counts as not
        // done.
        boolean done = param.length > 0 && "0".equals(param[0]);
        switch (cmd) {
            case "0030":
                frontStreamOpen = done;
                break;
            case "0031":
                // A successful close answer clears the flag; a failed one leaves it unchanged.
                frontStreamOpen = frontStreamOpen && !done;
                break;
            case "0032":
                rearStreamOpen = done;
                break;
            case "0033":
                rearStreamOpen = rearStreamOpen && !done;
                break;
            case "0040":
                ParseHelper.getInstance().setVideoList(param);
                break;
            case "0043":
            case "0066":
                if (param.length >= 4) {
                    // The fourth parameter is parsed as a long and becomes VideoManager's total
                    // time.
                    VideoManager.getInstance().setTotalTime(Long.parseLong(param[3]));
                }
                break;
        }
        // The post comes after the state updates, so subscribers already see the new flags, list
        // and time.
        EventBus.getDefault().post(new StateInfo(cmd, param));
    }

    private void trackMode(String cmd) {
        // Any other command number leaves the mode unchanged.
        switch (cmd) {
            case "0042":
            case "0043":
            case "0046":
            case "0058":
                playbackMode = 1;
                break;
            case "0065":
            case "0066":
            case "0069":
            case "0072":
                playbackMode = 2;
                break;
        }
    }

    /**
     * This uses the same lock as sendCommand; out keeps the closed stream until the next connect
     * replaces it.
     */
    private synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Dbug.w(TAG, "close: " + e);
        }
        socket = null;
    }

    /**
     * 当前回放模式
     */
    public int getPlaybackMode() {
        return playbackMode;
    }

    public boolean isFrontStreamOpen() {
        return frontStreamOpen;
    }

    public boolean isRearStreamOpen() {
        return rearStreamOpen;
    }
}
