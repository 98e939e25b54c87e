package com.branoro.news.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.yonghui.zsyh.R;

/**
 * The news screen, opened by class name from ModuleUIHelper.openNews.
 */
public class NewsMainActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_news);
    }
}
