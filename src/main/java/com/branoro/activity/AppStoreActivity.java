package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * The app store: every usable module, to add to the favourites grid. Started by the apps tab.
 */
public class AppStoreActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, AppStoreActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_app_store);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_app_store);
    }
}
