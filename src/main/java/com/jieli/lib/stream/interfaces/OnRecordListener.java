/*
 * Callbacks for a recording starting, failing with a code and message, and completing.
 */
package com.jieli.lib.stream.interfaces;

public interface OnRecordListener {
    void onStart(String pathName);

    void onError(int code, String message);

    void onCompletion(String pathName, boolean ok, boolean isCapture);
}
