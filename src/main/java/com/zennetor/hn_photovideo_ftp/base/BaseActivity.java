package com.zennetor.hn_photovideo_ftp.base;

import android.app.Activity;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {
}
