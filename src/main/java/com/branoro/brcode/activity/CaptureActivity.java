package com.branoro.brcode.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.yonghui.zsyh.R;

/**
 * The scan screen (from the "+" menu): the viewfinder fragment under the title. The routing of
 * scan results (MideaScanCallback) comes with a later issue.
 */
public class CaptureActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_capture);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.screen_content, new CaptureFragment()).commit();
        }
    }
}
