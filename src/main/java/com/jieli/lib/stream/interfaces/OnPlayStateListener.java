/*
 * Callback for a change of play state, given as an int code.
 */
package com.jieli.lib.stream.interfaces;

public interface OnPlayStateListener {
    void onStateChanged(int state);
}
