/*
 * Runs once per process before any activity starts, and points both this app's AppData and the
 * photo-video library's AppData at media folders under the app-specific external files directory.
 */
package com.privavio.hmsp.wificamera.data;

import android.app.Application;

/**
 * 应用创建时加载
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 设置照片视频保存路径
        String file = "";
        file = getExternalFilesDir(null).getPath() + "";
        AppData.Path_Photo_Video_Save = file + "/PhotoVideo";

        com.zennetor.hn_photovideo_ftp.data.AppData.Path_Photo_Video_Save = file + "/PhotoVideo";
        com.zennetor.hn_photovideo_ftp.data.AppData.Path_FTP_Photo_Video_Save = file + "/FtpPhotoVideo";

    }

}
