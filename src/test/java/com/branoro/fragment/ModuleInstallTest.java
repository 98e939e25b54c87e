/*
 * Tests the H5 module path from the apps tab to files on disk, with module list and zip served by
 * the stub MAM server. The app downloads through FileDownloader's service, which Robolectric never
 * runs by itself, so runStartedServices is called inside each poll to create and start the queued
 * services. ModuleDao holds each module's record, and the tests treat state 3 together with
 * unpacked files as installed. Polling (await), row lookup (row) and the web host component
 * (MODULE_WEB) are shared with AppFragmentTest. setUp shares one external storage with earlier
 * tests and deletes the Notes module's files and downloads so each test starts without them.
 */
package com.branoro.fragment;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.branoro.activity.MainActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.MamServer;
import com.drarezo.module.ModuleDownloadTask;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.branoro.fragment.AppFragmentTest.MODULE_WEB;
import static com.branoro.fragment.AppFragmentTest.await;
import static com.branoro.fragment.AppFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, unzip and install of an H5 module (Notes, stubs/server/modules) from the MAM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleInstallTest {
    /**
     * Started in setUp and stopped in tearDown after AppStart.reset.
     */
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        // Registers the web host component so the intent that opens a module resolves in the
        // package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(MODULE_WEB);
        // URL's module paths were fixed below the external storage of the sandbox's first test: share that storage
        ShadowEnvironment.setExternalStorageDirectory(new File(URL.CACHE_PATH).getParentFile().getParentFile().toPath());
        // Module paths below external storage are used only while the storage reports itself
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the module's files and downloads of earlier tests (FileDownloader takes a finished download's file as it is)
        com.branoro.common.sdk.util.FileCopeTool.delAllFile(URL.getModulePath("com.branoro.notes"));
        // Deletes the whole folder that holds the zip, so no finished download from an earlier
        // test is reused.
        com.branoro.common.sdk.util.FileCopeTool.delAllFile(new File(URL.getModuleZipPath("com.branoro.notes", "1.0")).getParent());
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /** Runs the services the app has started (FileDownloader's), as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        // Drains the queue of started-service intents until it is empty; a service started while
        // the loop runs is picked up by the same loop.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The class is loaded by the intent's component name; the cast is unchecked because
            // the name alone gives no type.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Creates the service and delivers one start command with flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * A favourite H5 module that is not on the device: the tap asks (off Wi-Fi) to download it, the zip is
     * downloaded and unpacked, and the next tap opens the module in the web host; removing it deletes its files.
     */
    @Test
    public void tapDownloadsInstallsAndOpensModule() throws Exception {
        MainActivity main = (MainActivity) AppStart.loginAlice();
        main.findViewById(R.id.app_rbtn).performClick();
        // The tab's fragment is reached through the HomeFragment held in R.id.main.
        AppFragment apps = (AppFragment) ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main)).getCurFragment();
        // Notes appears once the widget list has been fetched from the server.
        await(() -> AppStart.texts(apps.getView()).contains("Notes"));

        row(apps.mRecyclerView, "Notes").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap, with the module missing, shows a dialog with the module's description;
        // its OK button starts the download.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).toString(),
                AppStart.texts(dialog.getWindow().getDecorView()).contains("Write and keep notes"));
        dialog.findViewById(R.id.ok_btn).performClick();
        File index = new File(URL.getModulePath("com.branoro.notes"), "index.html");
        // Each poll also runs queued services, because the download only moves on inside the
        // FileDownloader service.
        await(() -> {
            runStartedServices();
            ModuleInfo notes = ModuleDao.getInstance(main).queryForIdentifier("com.branoro.notes");
            return index.exists() && notes.getState() == 3;
        });
        // The stub server records the zip's path, built from the identifier and version 1.0.
        assertTrue(server.called("module/com.branoro.notes-1.0.zip"));

        // With the module installed, the same tap opens the web host with the identifier instead
        // of asking again.
        row(apps.mRecyclerView, "Notes").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MODULE_WEB, open.getComponent());
        assertEquals("com.branoro.notes", open.getStringExtra("identifier"));

        ModuleBean.getInstance(main).removeFavorite(ModuleDao.getInstance(main).queryForIdentifier("com.branoro.notes"));
        // Removing the favourite must delete the unpacked files and drop the row from the list.
        await(() -> !index.exists() && !AppStart.texts(apps.mRecyclerView).contains("Notes"));
    }

    /** ModuleDownloadTask downloads a module that is missing on the device and calls back once it is installed. */
    @Test
    public void downloadTaskCallsBackWhenInstalled() throws Exception {
        AppStart.loginAlice();
        // getWidgets fills ModuleDao from the server; the task can only find the module after its
        // record exists, hence the wait.
        ModuleBean.getInstance(RuntimeEnvironment.getApplication()).getWidgets();
        AtomicReference<ModuleInfo> installed = new AtomicReference<>();
        await(() -> ModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryForIdentifier("com.branoro.notes") != null);
        new ModuleDownloadTask(RuntimeEnvironment.getApplication(), "com.branoro.notes", new ModuleDownloadTask.Companion.Callback() {
            @Override
            public void onSuccess(ModuleInfo module) {
                installed.set(module);
            }

            @Override
            public void onFailed(String identifier) {
            }
        }).start();
        await(() -> {
            runStartedServices();
            return installed.get() != null;
        });
        // State 3 and isExits together show the callback came only after the files were unpacked.
        assertEquals(3, installed.get().getState());
        assertTrue(ModuleBean.getInstance(RuntimeEnvironment.getApplication()).isExits(installed.get()));
    }

    /** A task for a module the device does not know answers that it failed and lets go of its events. */
    @Test
    public void downloadTaskReportsAnUnknownModule() throws Exception {
        // No login happens here, so the identifier has no record in ModuleDao and the task reports
        // failure.
        AtomicReference<String> failed = new AtomicReference<>();
        ModuleDownloadTask task = new ModuleDownloadTask(RuntimeEnvironment.getApplication(), "com.branoro.none", new ModuleDownloadTask.Companion.Callback() {
            @Override
            public void onSuccess(ModuleInfo module) {
            }

            @Override
            public void onFailed(String identifier) {
                failed.set(identifier);
            }
        });
        task.start();
        await(() -> failed.get() != null);
        assertEquals("com.branoro.none", failed.get());
        // On failure the task has unregistered itself from the default EventBus.
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(task));
    }

    /**
     * An unpacked zip without index.html is no usable module: it counts as missing, and the store's button
     * offers to download it again.
     */
    @Test
    public void moduleWithoutIndexPageIsOfferedForDownload() throws Exception {
        AppStart.loginAlice();
        ModuleBean.getInstance(RuntimeEnvironment.getApplication()).getWidgets();
        ModuleDao dao = ModuleDao.getInstance(RuntimeEnvironment.getApplication());
        await(() -> dao.queryForIdentifier("com.branoro.notes") != null);
        ModuleInfo notes = dao.queryForIdentifier("com.branoro.notes");
        // The version is changed on the object passed to install, so the zip path points at the
        // file written below rather than at a served 1.0 zip.
        notes.setVersion("0.1");
        File zip = new File(URL.getModuleZipPath(notes.getIdentifier(), notes.getVersion()));
        zip.getParentFile().mkdirs();
        // The zip holds a single readme.html entry and no index.html.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("readme.html"));
            out.write("no index page".getBytes("UTF-8"));
            out.closeEntry();
        }
        com.branoro.map.sdk.core.ModuleCoreImpl core = new com.branoro.map.sdk.core.ModuleCoreImpl(RuntimeEnvironment.getApplication());
        // init runs before install on the core used directly here.
        core.init();
        core.install(notes);
        // Waits until unpacking wrote readme.html and the record reached state 3, so the missing
        // index page is the only gap from a good install.
        await(() -> new File(URL.getModulePath(notes.getIdentifier()), "readme.html").exists()
                && dao.queryForIdentifier(notes.getIdentifier()).getState() == 3);
        assertFalse(core.isExits(notes));
        com.branoro.commonui.widget.ProgressButton button = new com.branoro.commonui.widget.ProgressButton(RuntimeEnvironment.getApplication());
        com.branoro.bean.ModuleUIHelper.updateProgressButton(dao.queryForIdentifier(notes.getIdentifier()), button);
        // For such a record the progress button shows the download label.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.branoro.wrap.R.string.download), button.getText().toString());
    }
}
