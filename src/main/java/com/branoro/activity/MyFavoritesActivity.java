/*
 * A screen for the user's favourites that shows the shared plain titled layout. start goes through
 * McBaseActivity.start, which adds a new-task flag for contexts that are not activities.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * The user's saved favourites, reached from the me tab.
 */
public class MyFavoritesActivity extends McBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, MyFavoritesActivity.class);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_my_favorites);
    }
}
