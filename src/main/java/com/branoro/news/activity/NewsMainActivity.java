package com.branoro.news.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.yonghui.zsyh.R;

/**
 * The news screen, opened by class name from ModuleUIHelper.openNews.
 */
public class NewsMainActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_news);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_news);
    }
}
