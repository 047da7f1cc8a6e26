/*
 * Checked exception with a message; HnDevice catches it from AVPlayer's startListening and destroy
 * calls.
 */
package com.jieli.lib.stream.tools;

/**
 * 底层库报告的错误
 */
public class AVPlayerException extends Exception {

    public AVPlayerException(String message) {
        super(message);
    }
}
