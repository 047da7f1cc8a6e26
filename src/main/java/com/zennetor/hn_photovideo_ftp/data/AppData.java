/*
 * Holds two process-wide save-path strings, null until assigned.
 */
package com.zennetor.hn_photovideo_ftp.data;

public class AppData {
    public static String Path_Photo_Video_Save;
    public static String Path_FTP_Photo_Video_Save;
}
