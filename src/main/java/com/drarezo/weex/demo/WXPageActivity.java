package com.drarezo.weex.demo;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Shows the Weex page whose URL is the intent's data (started by WeexDemoActivity with a scanned
 * code).
 */
public class WXPageActivity extends AbsWeexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        setContainer(container);
    }
}
