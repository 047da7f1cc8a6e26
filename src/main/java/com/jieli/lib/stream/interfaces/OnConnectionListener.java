/*
 * Callbacks for a connection being made, lost, or ending in error.
 */
package com.jieli.lib.stream.interfaces;

public interface OnConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError();
}
