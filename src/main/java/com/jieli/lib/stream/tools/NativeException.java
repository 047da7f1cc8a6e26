package com.jieli.lib.stream.tools;

/**
 * 底层库报告的错误
 */
public class NativeException extends Exception {

    public NativeException(String message) {
        super(message);
    }
}
