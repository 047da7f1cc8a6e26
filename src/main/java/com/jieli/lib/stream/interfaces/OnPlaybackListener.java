/*
 * Callbacks for playback data: thumbnails with their positions, video and audio bytes flagged as
 * playback, and the name of the file played.
 */
package com.jieli.lib.stream.interfaces;

public interface OnPlaybackListener {
    void onThumbnail(byte[] thumbnail, long position, boolean timeStamp);

    void onVideo(byte[] data, boolean isPlayback);

    void onAudio(byte[] data, boolean isPlayback);

    void onPlayFile(String fileName);
}
