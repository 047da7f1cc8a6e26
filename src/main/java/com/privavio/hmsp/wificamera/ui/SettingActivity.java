/*
 * Settings screen with a back row and one switch bound to MainActivity.isDaoChe; each toggle
 * updates that static flag and stores it through SharedPreferencesUtil, and MainActivity.onResume
 * reads it back.
 */
package com.privavio.hmsp.wificamera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.privavio.hmsp.wificamera.R;
import com.privavio.hmsp.wificamera.utils.SharedPreferencesUtil;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch switch1;
    // 返回
    private LinearLayout ll_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ll_back = findViewById(R.id.ll_back);
        switch1 = findViewById(R.id.switch1);

        ll_back.setOnClickListener(this);
        switch1.setOnCheckedChangeListener(this);

        // The listener is attached first, so if this value differs from the layout's initial
        // state, onCheckedChanged fires and writes it to preferences again.
        switch1.setChecked(MainActivity.isDaoChe);

    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity.isDaoChe = isChecked;
        SharedPreferencesUtil.putData("", MainActivity.isDaoChe);
    }

}
