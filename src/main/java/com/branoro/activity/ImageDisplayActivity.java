/*
 * Shows one image, loaded by Glide from a url extra, under a title taken from a name extra. start
 * packs both extras and onCreate reads them back.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.branoro.glide.GlideApp;
import com.yonghui.zsyh.R;

/** Shows one picture (its url) under its name. */
public class ImageDisplayActivity extends McBaseActivity {
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_URL = "url";

    public static void start(Context context, String name, String url) {
        context.startActivity(new Intent(context, ImageDisplayActivity.class).putExtra(EXTRA_NAME, name).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // A missing name gives an empty title rather than passing null.
        getCustomActionBar().setTitle(name == null ? "" : name);
        ImageView image = findViewById(R.id.image);
        // Glide loads the image asynchronously and binds it to this activity's lifecycle.
        GlideApp.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(image);
    }
}
