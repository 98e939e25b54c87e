package com.drarezo.weex;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarezo.weex.demo.AbsWeexActivity;
import com.taobao.weex.WXSDKInstance;

/**
 * Shows the Weex page whose URL is the intent's data under the extra "title", with the extra
 * "param" as the page's options (MideaCommon.openWeexPage, WeexPlugin, WeexDemoActivity's scanned
 * codes). A page that cannot be rendered shows why.
 */
public class WXPageActivity extends AbsWeexActivity {
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        getCustomActionBar().setTitle(TextUtils.isEmpty(title) ? "" : title);
        container = new FrameLayout(this);
        setContentView(container);
        setContainer(container);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        TextView tip = new TextView(this);
        tip.setText(msg);
        container.removeAllViews();
        container.addView(tip);
    }
}
