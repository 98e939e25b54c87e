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
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.yonghui.zsyh.R;

/**
 * Detail page of one module of the app store: icon, name, version, size, release note and the
 * store's button (add to the favourites, open, update) with the download progress. The module is
 * passed by identifier and read back from the local module table.
 */
public class ModuleDetailActivity extends McBaseActivity {
    private static final String EXTRA_IDENTIFIER = "identifier";
    private ModuleInfo module;
    private ProgressButton button;

    public static void start(Context context, ModuleInfo module) {
        Intent intent = new Intent(context, ModuleDetailActivity.class);
        intent.putExtra(EXTRA_IDENTIFIER, module.getIdentifier());
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_detail);
        getCustomActionBar().setTitle(R.string.screen_module_detail);
        button = findViewById(R.id.button);
        button.setOnClickListener(v -> clickButton());
        showModule();
    }

    /** The page shows the module as the local module table has it. */
    private void showModule() {
        try {
            module = ModuleDao.getInstance(this).queryForIdentifier(getIntent().getStringExtra(EXTRA_IDENTIFIER));
        } catch (Exception e) {
            MLog.e(e);
        }
        TextView title = findViewById(R.id.screen_title);
        if (module == null || TextUtils.isEmpty(module.getName())) {
            title.setText(R.string.screen_module_detail);
            return;
        }
        title.setText(module.getName());
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.app_new_version_format, module.getVersion()));
        ((TextView) findViewById(R.id.app_size)).setText(getString(R.string.app_size_format, FileUtil.convertFileSize(module.getSize() * 1024)));
        ((TextView) findViewById(R.id.content)).setText(module.getReleaseNote());
        GlideApp.with(this).load(URL.getDownloadUrl(module.getIcon())).placeholder(com.branoro.wrap.R.drawable.appicon)
                .into((ImageView) findViewById(R.id.icon));
        showButton();
    }

    /** Add, Open, Update or Download, or the download's progress. */
    private void showButton() {
        ModuleUIHelper.updateProgressButton(module, button);
    }

    /** Adds a module that is no favourite yet; opens, downloads or updates one that is (as a tap in the apps tab). */
    private void clickButton() {
        if (module == null) {
            return;
        }
        if (!module.isFavorite()) {
            ModuleBean.getInstance(this).addFavorite(module);
        } else {
            ModuleUIHelper.handleModuleClick(this, module);
        }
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

    /** Download progress of this module: the button shows it; once installed the page is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (module == null || !TextUtils.equals(module.getIdentifier(), event.getModuleId())) {
            return;
        }
        if (event.getState() == 3 || event.getState() == 0) {
            showModule();
            return;
        }
        module.setState(event.getState());
        module.setTag(event.getProgress());
        showButton();
    }

    /** The download stopped. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        showModule();
    }
}
