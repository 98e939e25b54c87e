package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * The app store: every usable module, to add to the favourites grid. Started by the apps tab.
 */
public class AppStoreActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, AppStoreActivity.class);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_app_store);
    }
}
