package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.yonghui.zsyh.R;

import java.io.File;

/**
 * Settings, reached from the me tab; its "about" row opens SettingAboutActivity. The rows "clear
 * messages" and "clear cache" delete the chat messages and the cache files; MailAspect clears the
 * mail data after each.
 */
public class SettingActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getCustomActionBar().setTitle(R.string.screen_setting);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_setting);
        findViewById(R.id.setting_about).setOnClickListener(v -> startActivity(new Intent(this, SettingAboutActivity.class)));
        findViewById(R.id.setting_clear_message).setOnClickListener(v -> handleClearMessageP());
        findViewById(R.id.setting_clear_cache).setOnClickListener(v -> handleClearCacheP());
    }

    /** Deletes all chat messages kept on the device. */
    void handleClearMessageP() {
        try {
            DaoFactory.getMessageDao().deleteBuilder().delete();
            ToastBean.getInstance().showToast(R.string.setting_cleared);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /** Deletes the app's cache files. */
    void handleClearCacheP() {
        delete(getCacheDir());
        ToastBean.getInstance().showToast(R.string.setting_cleared);
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
            file.delete();
        }
    }
}
