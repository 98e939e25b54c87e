package com.branoro.activity;

import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.yonghui.zsyh.R;

/**
 * Detail page of one module of the app store. The module is passed by identifier and read back
 * from the local module table.
 */
public class ModuleDetailActivity extends McBaseActivity {
    private static final String EXTRA_IDENTIFIER = "identifier";

    public static void start(Context context, ModuleInfo module) {
        Intent intent = new Intent(context, ModuleDetailActivity.class);
        intent.putExtra(EXTRA_IDENTIFIER, module.getIdentifier());
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_module_detail);
        showModule();
    }

    /** The title is the module's name as the local module table has it. */
    private void showModule() {
        String title = getString(R.string.screen_module_detail);
        try {
            ModuleInfo module = ModuleDao.getInstance(this).queryForIdentifier(getIntent().getStringExtra(EXTRA_IDENTIFIER));
            if (module != null && !TextUtils.isEmpty(module.getName())) {
                title = module.getName();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        ((TextView) findViewById(R.id.screen_title)).setText(title);
    }

    /** The module changed (installed, updated, removed): the page is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        showModule();
    }

    /** The module's download failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        showModule();
    }

    /** Download progress: the page shows no progress bar. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
    }

    /** The download stopped. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        showModule();
    }
}
