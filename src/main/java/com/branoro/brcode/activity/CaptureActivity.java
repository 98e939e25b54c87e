package com.branoro.brcode.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.brcode.decode.ZBarDecoder;
import com.branoro.brcode.result.MideaScanCallback;
import com.yonghui.zsyh.R;

/**
 * The scan screen: the viewfinder fragment under the title; its codes go to MideaScanCallback. Opened from the "+"
 * menu (FromType.APP: the code is acted on) or, by the action "&lt;package&gt;.CaptureActivity" with the extra
 * from = "1", by a web or Weex page (FromType.H5: the code goes back as the result SCAN_RESULT).
 */
public class CaptureActivity extends McBaseActivity {

    public enum FromType {
        APP, H5
    }

    static {
        ZBarDecoder.init();
    }

    public FromType mFromType = FromType.APP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("1".equals(getIntent().getStringExtra("from"))) {
            mFromType = FromType.H5;
        }
        showPlainScreen(R.string.screen_capture);
        CaptureFragment fragment;
        if (savedInstanceState == null) {
            fragment = new CaptureFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.screen_content, fragment).commitNow();
        } else {
            fragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.screen_content);
        }
        fragment.setAnalyzeCallback(new MideaScanCallback(this));
    }
}
