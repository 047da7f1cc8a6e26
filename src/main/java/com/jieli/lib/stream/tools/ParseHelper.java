/*
 * Process-wide holder of the device's video list. CommandHub replaces the whole list when an 0040
 * answer arrives, and callers look paths up in it.
 */
package com.jieli.lib.stream.tools;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 保存车机的视频列表（命令 0040 的应答）
 */
public class ParseHelper {

    private static ParseHelper instance;
    private volatile List<String> videoList = Collections.emptyList();

    public static synchronized ParseHelper getInstance() {
        if (instance == null) {
            instance = new ParseHelper();
        }
        return instance;
    }

    void setVideoList(String[] paths) {
        // Arrays.asList wraps the array; the volatile field lets other threads see the new list.
        videoList = Arrays.asList(paths);
    }

    /**
     * @return 文件在列表中的位置，从 1 开始；不在列表中为 0
     */
    public int getSelectVideoIndexInTxt(String path) {
        // Example: in [a, b], b gives 1 + 1 = 2 and an absent path gives -1 + 1 = 0.
        return videoList.indexOf(path) + 1;
    }
}
