/*
 * Activity that builds a full-screen FrameLayout in code and shows a WeexFragment in it, created
 * from the pageName and bundleUrl extras of the launching intent. IntentBuilder writes those same
 * extras and optional flags, then starts the activity.
 */
package com.drarezo.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.utils.FragmentUtil;
import com.branoro.wrap.R;

public class WeexActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建布局
        FrameLayout frameLayout = new FrameLayout(this);
        // This id is the container that replaceFragment fills below, so both must use R.id.index.
        frameLayout.setId(R.id.index);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);

        // 处理Intent，打开Fragment
        Intent intent = getIntent();
        if (intent != null) {
            String pageName = intent.getStringExtra("pageName");
            String bundleUrl = intent.getStringExtra("bundleUrl");
            // Missing extras reach WeexFragment.newInstance as null.
            FragmentUtil.replaceFragment(getSupportFragmentManager(), WeexFragment.newInstance(pageName, bundleUrl), R.id.index);
        }
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, WeexActivity.class);
        }


        /**
         * 页面的名称
         */
        public IntentBuilder pageName(String val) {
            // This key must match the one read in onCreate; the same holds for bundleUrl.
            intent.putExtra("pageName", val);
            return this;
        }

        /**
         * 加载的页面url
         */
        public IntentBuilder bundleUrl(String val) {
            intent.putExtra("bundleUrl", val);
            return this;
        }

        public IntentBuilder flags(int flags) {
            // setFlags replaces any flags set earlier instead of adding to them.
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            // Android requires FLAG_ACTIVITY_NEW_TASK when context is not an Activity; pass it
            // through flags().
            context.startActivity(intent);
        }
    }
}
