/*
 * Callbacks for live video bytes (with type and channel), audio bytes and photo bytes.
 */
package com.jieli.lib.stream.interfaces;

public interface OnRTStreamListener {
    void onVideo(byte[] data, int type, int channel);

    void onAudio(byte[] data);

    void onPhoto(byte[] data);
}
