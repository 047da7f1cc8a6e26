/*
 * Wraps a native AVI muxer: the Java object holds an opaque handle from nativeNew and passes it to
 * every native call. The public methods expose the muxer's steps: configuring video and audio,
 * setting a target path and duration, starting, adding buffers tagged with the TYPE_AVI constants,
 * stopping and releasing. The start and end of each recorded file are reported through
 * onRecordStart and onRecordEnd, which forward to an optional OnRecordListener. The recording flag
 * reflects only the Java-side start and stop calls.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

/**
 * Description: AVI stream converter.
 */
public class AVIStreamer implements ICommon {

    /**
     * Type tags passed to addData to say what the byte buffer holds; the picture tag is protected,
     * while the audio and video tags are public.
     */
    public static final int TYPE_AVI_AUDIO = 1;
    protected static final int TYPE_AVI_PIC = 0;
    public static final int TYPE_AVI_VIDEO = 2;

    // Error Status
    public static class RecordError {
        public static final int ERROR_UNKNOWN = -1;
        public static final int ERROR_NO_PCM = -2;
        public static final int ERROR_NO_JPEG = -3;
        public static final int ERROR_OUT_OF_STORAGE_SPACE = -4;
    }

    static {
        // Loads the native muxer library once, when the class is initialized; every native method
        // below depends on it.
        try {
            System.loadLibrary("avimuxer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnRecordListener listener;
    /**
     * Native muxer instance. It is set only when nativeInitId succeeds and nativeNew does not
     * throw; otherwise it keeps its default of 0.
     */
    private long handle;
    /**
     * Java-side record of the recording state: set from the result of nativeStartRecording and
     * cleared by stopRecording.
     */
    private boolean recording = false;
    private final String tag = getClass().getSimpleName();

    /**
     * Constructor
     */
    public AVIStreamer() {
        // Field and method IDs must be resolved before the native side can call back into this
        // object, so the handle is created only after that lookup succeeds.
        if (nativeInitId()) {
            Dbug.d(tag, "Initialize native FieldID and MethodID success.");
            try {
                handle = nativeNew();
            } catch (NativeException e) {
                e.printStackTrace();
            }
        }else {
            Dbug.e(tag, "Initialize native FieldID and MethodID fail. Native callback will be not working.");
        }
    }

    /**
     * Release
     *
     * @return true-successful, false-failure
     */
    public boolean release() {
        // Once the listener is dropped, onRecordStart and onRecordEnd notify nobody, even if the
        // native release reports more events.
        listener = null;
        return nativeRelease(handle);
    }

    /**
     * Configure Video Setting
     *
     * @param width  Width
     * @param height Height
     * @param rate   Frame Rate
     * @return true-configure successful, false-configure failure
     */
    public boolean configureVideo(int width, int height, int rate) {
        return nativeConfigureVideo(handle, width, height, rate);
    }

    /**
     * Configure Audio Setting
     *
     * @param sampleRate    Sample Rate
     * @param channels      Channels
     * @param bitsPerSample Bits per Sample
     * @return true-configure successful, false-configure failure
     */
    public boolean configureAudio(int sampleRate, int channels, int bitsPerSample) {
        return nativeConfigureAudio(handle, sampleRate, channels, bitsPerSample);
    }

    /**
     * Set record duration
     *
     * @param duration Duration
     * @return true-setting successful, false-setting failure
     */
    public boolean setDuration(long duration) {
        // The native call takes both a duration and a file size; this method passes 0 for the size
        // argument.
        return nativeSetDurationAndSize(handle, duration, 0);
    }

    /**
     * Set file pathname
     *
     * @param pathName Stream converter's file pathname
     * @return true-setting successful, false-setting failure
     */
    public boolean setFilePath(String pathName) {
        return nativeSetFilePath(handle, pathName);
    }

    /**
     * Forwards one buffer to the muxer; type should be one of the TYPE_AVI constants, and length
     * is passed through unchanged with the array.
     */
    public boolean addData(int type, byte[] data, int length) {
        return nativeAddData(handle, type, data, length);
    }


    /**
     * Start record
     *
     * @return true-change to record successful, false-change to record failure.
     */
    public boolean startRecording() {
        // The flag takes the native result, so a failed start leaves isRecording returning false.
        recording = nativeStartRecording(handle);
        return recording;
    }

    /**
     * Stop record
     *
     * @return true-stop successful, false-stop failure
     */
    public boolean stopRecording() {
        // The flag is cleared before the native stop and stays false even if that stop reports
        // failure.
        recording = false;
        return nativeStopRecording(handle);
    }

    /**
     * Is recording
     *
     * @return true-recording, false-not be recording
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Set On-Record Listener
     * @param l An instance of OnRecordListener
     */
    public void setOnRecordListener(OnRecordListener l) {
        this.listener = l;
    }

    /**
     * Reports the start of a file with its path; does nothing when no listener is set.
     */
    protected void onRecordStart(String pathName) {
        if (listener != null)
            listener.onStart(pathName);
    }

    protected void onRecordEnd(String pathName, int err) {
        // A status of 0 or more counts as success, and 1 marks a capture. A negative status counts
        // as failure, and the four RecordError codes also raise onError first. For example, -3
        // gives onError(-3, "Not found JPEG") and then onCompletion(path, false, false). A status
        // of 1 gives onCompletion(path, true, true). An unlisted negative such as -9 gives only
        // onCompletion(path, false, false).
        Dbug.w(tag, "status=" + err + ", onRecordEnd = " + pathName);
        if (listener != null) {
            boolean ok = true, isCapture = false;
            if (err >= 0) {
                switch (err) {
                    case 1:
                        isCapture = true;
                        break;
                }
            } else {
                ok = false;
                switch (err) {
                    case RecordError.ERROR_UNKNOWN:
                        listener.onError(err, "Unknown error");
                        break;
                    case RecordError.ERROR_NO_PCM:
                        listener.onError(err, "Not found PCM");
                        break;
                    case RecordError.ERROR_NO_JPEG:
                        listener.onError(err, "Not found JPEG");
                        break;
                    case RecordError.ERROR_OUT_OF_STORAGE_SPACE:
                        listener.onError(err, "Out of storage space");
                        break;
                }
            }
            listener.onCompletion(pathName, ok, isCapture);
        }
    }

    ///////////////////////////////////// Native Methods /////////////////////////////////////////
    private native boolean nativeInitId();

    /**
     * Creates the native muxer and returns its handle, throwing NativeException on failure; the
     * constructor catches and logs that exception.
     */
    private native long nativeNew() throws NativeException;

    private native boolean nativeRelease(long handle);

    private native boolean nativeAddData(long handle, int type, byte[] data, int len);

    private native boolean nativeConfigureVideo(long handle, int width, int height, int rate);

    private native boolean nativeConfigureAudio(long handle, int sampleRate, int channels, int bitsPerSample);

    private native boolean nativeSetDurationAndSize(long handle, long duration, int fileSize);

    private native boolean nativeSetFilePath(long handle, String pathName);

    private native boolean nativeStartRecording(long handle);

    private native boolean nativeStopRecording(long handle);

    ///////////////////////////////////////////END//////////////////////////////////////////////
}
