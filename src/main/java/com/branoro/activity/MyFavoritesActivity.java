package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * The user's saved favourites, reached from the me tab.
 */
public class MyFavoritesActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, MyFavoritesActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_my_favorites);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_my_favorites);
    }
}
