/*
 * Base Activity with a helper that shows text as a short Toast.
 */
package com.privavio.hmsp.wificamera.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
