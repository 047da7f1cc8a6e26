/*
 * Static helpers that play a sound resource once and read the SSID of the connected WiFi network.
 */
package com.privavio.hnmjpeg.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 声音与 WiFi 工具
 */
public class UIUtils {

    /** 播放快门声 */
    public static void shootSound(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        // MediaPlayer.create returns null when it cannot create a player, and then no sound plays.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each player releases itself when it finishes, so callers keep no reference.
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * @return 当前连接的 WiFi 名称（去掉引号），没有连接时为 null
     */
    public static String getConnectWifiSsid3(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        // Android reports SSIDs inside double quotes; every quote is removed, so the quoted
        // WIFICAM_01 becomes WIFICAM_01.
        return info.getSSID().replace("\"", "");
    }
}
