/*
 * Process-wide static values: the external storage root, the media save path that
 * MyApplication.onCreate fills in, and preference key names.
 */
package com.privavio.hmsp.wificamera.data;

import android.os.Environment;

public class AppData {

    public static String DIR_SD = Environment.getExternalStorageDirectory() + "";
    public static String Path_Photo_Video_Save; // 照片视频保存路径
    public static final String SP_SAVE_NAME = "SP_SAVE_NAME";
    public static final String SP_SAVE_Fanzhuan = "SP_SAVE_Fanzhuan";
    public static final String SP_SAVE_DINGGAO = "SP_SAVE_DINGGAO";


}
