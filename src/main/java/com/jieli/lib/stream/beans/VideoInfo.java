/*
 * Describes one recorded video or capture as a serializable bean: file name and path, creation
 * date, duration, lock and capture flags, type, frame rate, a time offset, start and end times,
 * and two lists of capture times. Text fields start as empty strings and numbers and flags start
 * at zero or false. Start and end times stay null until set. The two capture-time lists are
 * created once and never replaced, so their getters never return null. toString renders the file
 * fields and scalar fields as quoted key/value lines.
 */
package com.jieli.lib.stream.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoInfo implements Serializable {
    private String fileName = "";//视频文件名
    private String filePath = "";//视频文件路径
    private String createDate = "";
    private int duration = 0;
    private boolean isLocked = false;
    private int type = 0;
    private int rate;
    private boolean isCapture = false;
    private int timeOffset = 0;
    private Calendar startTime;
    private Calendar endTime;

    private List<Calendar> leftCaptureTime = new ArrayList<Calendar>();
    private List<Calendar> rightCaptureTime = new ArrayList<Calendar>();

     public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean getIsLocked() {
        return this.isLocked;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Readable only from this package or subclasses, while setRate is public; toString prints this
     * value as the frame rate.
     */
    protected int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int offset) {
        this.timeOffset = offset;
    }

    public void setIsCapture(boolean isCapture) {
        this.isCapture = isCapture;
    }

    public boolean getIsCapture() {
        return this.isCapture;
    }

    /**
     * Appends rather than replaces: each call adds one time to the list and a null argument is
     * ignored, so passing the same Calendar twice stores it twice.
     */
    public void setLeftCaptureTime(Calendar timeItem) {
        if (timeItem != null) {
            this.leftCaptureTime.add(timeItem);
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it show up in this object.
     */
    public List<Calendar> getLeftCaptureTime() {
        return this.leftCaptureTime;
    }

    /**
     * Follows the same append-only rule as the left list: non-null times are added in call order,
     * duplicates included.
     */
    public void setRightCaptureTime(Calendar timeItem) {
        if (timeItem != null) {
            this.rightCaptureTime.add(timeItem);
        }
    }

    public List<Calendar> getRightCaptureTime() {
        return this.rightCaptureTime;
    }


    @Override
    public String toString() {
        // Each entry follows the pattern "key" : value, then a comma and a newline. Text fields
        // are quoted and skipped when null or empty, while numbers and flags are always written.
        // With fileName "a.avi" and every other field at its default, the output starts "\"name\"
        // : \"a.avi\",\n" and ends with "\"is capture\" : false", which has no comma. Start and
        // end times, the offset and the capture lists are not included.
        String data = "";
        String format = "\"%s\" : %s,\n";

        if (!TextUtils.isEmpty(fileName)) {
            data += String.format(format, "name", "\"" + fileName + "\"");
        }

        if (!TextUtils.isEmpty(filePath)) {
            data += String.format(format, "path", "\"" + filePath + "\"");
        }

        if (!TextUtils.isEmpty(createDate)) {
            data += String.format(format, "create date", "\"" + createDate + "\"");
        }

        data += String.format(format, "duration", duration);
        data += String.format(format, "isLocked", isLocked);
        data += String.format(format, "type", type);
        data += String.format(format, "frame rate", rate);
        data += "\"is capture\" : " + isCapture;

        return data;
    }
}
