/*
 * Callback that reports whether buffering is on or off, as one boolean.
 */
package com.jieli.lib.stream.interfaces;

public interface OnBufferingListener {
    void onBuffering(boolean isBuffering);
}
