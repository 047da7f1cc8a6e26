/*
 * Process-wide holder of the current playback file's total time in seconds. It is 0 until
 * CommandHub sets it from an answer.
 */
package com.jieli.lib.stream.tools;

/**
 * 当前回放文件的信息
 */
public class VideoManager {

    private static VideoManager instance;
    private volatile long totalTime = 0;

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    void setTotalTime(long seconds) {
        totalTime = seconds;
    }

    /**
     * @return 回放文件的总时长（秒），来自命令 0043/0066 的应答
     */
    public long getTotalTime() {
        return totalTime;
    }
}
