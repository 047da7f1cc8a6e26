/*
 * Callbacks for download progress, given as a float, and for completion.
 */
package com.jieli.lib.stream.interfaces;

public interface OnDownloadListener {
    void onProgress(float progress);

    void onCompletion();
}
