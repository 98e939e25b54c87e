package com.branoro.map.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Retry;
import com.drarezo.http.result.Result;
import com.j256.ormlite.dao.Dao;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.schedulers.Schedulers;

/**
 * The user's modules (app store): syncs them from the MAM server into ModuleTable, keeps the
 * favourites, downloads and installs them. An H5 module (modType 0) is a zip unpacked to
 * files/modules/&lt;identifier&gt; and counts as installed when its index.html is there; other
 * types need no files. Changes are posted as RefreshModuleProgressEvent / MdEvent.
 */
public class ModuleBean extends BaseBean {
    private static ModuleBean instance;
    private final Context context;
    private final ModuleDao moduleDao;
    /**
     * Downloads and installs running now.
     */
    private final AtomicInteger runningTasks = new AtomicInteger();

    private ModuleBean(Context context) {
        this.context = context;
        this.moduleDao = ModuleDao.getInstance(context);
    }

    public static synchronized ModuleBean getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleBean(context.getApplicationContext());
        }
        return instance;
    }

    private File moduleDir(ModuleInfo module) {
        return new File(context.getFilesDir(), "modules/" + module.getIdentifier());
    }

    public boolean isExits(ModuleInfo module) {
        return module.getModType() != 0 || new File(moduleDir(module), "index.html").exists();
    }

    public boolean hasLongTimeTask() {
        return runningTasks.get() > 0;
    }

    /**
     * Loads the user's modules from the server; modules the server no longer sends stay in the
     * table as deprecated. Posts MdEvent.RefreshModuleEvent when done (also on failure).
     */
    public void getWidgets() {
        if (hasLongTimeTask()) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            return;
        }
        MapSDK.provideMapRestClient(context).getWidgets()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<GetWidgets>>())
                .doOnTerminate(() -> EventBus.getDefault().post(new MdEvent.RefreshModuleEvent()))
                .subscribe(new MapObserver<Result<GetWidgets>>() {
                    @Override
                    public void onSuccess(Result<GetWidgets> result) throws Exception {
                        Dao<CategoryInfo, String> categoryDao = MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getCategoryDao();
                        moduleDao.deprecateAll();
                        List<CategoryInfo> categories = result.getData() == null ? null : result.getData().getCategories();
                        if (categories == null) {
                            return;
                        }
                        for (CategoryInfo category : categories) {
                            categoryDao.createOrUpdate(category);
                            if (category.getModules() == null) {
                                continue;
                            }
                            for (ModuleInfo module : category.getModules()) {
                                module.setCategoryName(category.getName());
                                moduleDao.insertOrUpdate(module);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    /**
     * Downloads (H5) and installs the module's current version.
     */
    public void update(final ModuleInfo module) {
        if (module.getModType() != 0) {
            installed(module);
            return;
        }
        if (TextUtils.isEmpty(module.getBundle())) {
            return;
        }
        FileDownloader.setup(context);
        final File zip = new File(context.getCacheDir(), module.getIdentifier() + "_" + module.getVersion() + ".zip");
        runningTasks.incrementAndGet();
        setState(module, 6);
        FileDownloader.getImpl().create(URL.getDownloadUrl(module.getBundle())).setPath(zip.getPath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        moduleDao.setState(module.getIdentifier(), 5);
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(module.getIdentifier(), 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        int percent = totalBytes > 0 ? (int) (100L * soFarBytes / totalBytes) : 0;
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(module.getIdentifier(), percent));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Schedulers.io().scheduleDirect(() -> install(module, zip));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        runningTasks.decrementAndGet();
                        setState(module, 0);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        MLog.e(e);
                        runningTasks.decrementAndGet();
                        setState(module, 0);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    private void install(ModuleInfo module, File zip) {
        setState(module, 2);
        File dir = moduleDir(module);
        try {
            deleteAll(dir);
            unzip(zip, dir);
            zip.delete();
            installed(module);
        } catch (IOException e) {
            MLog.e(e);
            deleteAll(dir);
            moduleDao.setState(module.getIdentifier(), 1);
            EventBus.getDefault().post(new RefreshModuleFailEvent(module));
        } finally {
            runningTasks.decrementAndGet();
        }
    }

    private void installed(ModuleInfo module) {
        moduleDao.convertVersion(module);
        setState(module, 3);
    }

    private void setState(ModuleInfo module, int state) {
        moduleDao.setState(module.getIdentifier(), state);
        EventBus.getDefault().post(new RefreshModuleProgressEvent(state, module.getIdentifier()));
    }

    private static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Puts the states left by an interrupted run right: installed modules get 3, unfinished
     * unzips 1, unfinished downloads 0.
     */
    public void fixState() {
        try {
            for (ModuleInfo info : moduleDao.getDao().queryForAll()) {
                if (isExits(info)) {
                    moduleDao.setState(info.getIdentifier(), 3);
                } else if (info.getState() == 2) {
                    moduleDao.setState(info.getIdentifier(), 1);
                } else if (info.getState() == 5 || info.getState() == 6) {
                    moduleDao.setState(info.getIdentifier(), 0);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void removeFavorite(ModuleInfo module) {
        MapSDK.provideMapRestClient(context).removeFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        moduleDao.removeFavorite(module);
                        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                        EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(null, true));
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    public void removeFavorite(final List<ModuleInfo> modules) {
        String[] ids = new String[modules.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = modules.get(i).getIdentifier();
        }
        MapSDK.provideMapRestClient(context).removeFavorite(ids)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        for (ModuleInfo module : modules) {
                            moduleDao.removeFavorite(module);
                        }
                        EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, true));
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, e));
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return true;
                    }
                });
    }

    /**
     * Saves the order of the favourites (identifiers in display order), then reloads the list.
     */
    public void updateSort(String[] ids) {
        MapSDK.provideMapRestClient(context).sort(ids)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        getWidgets();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    /**
     * Logs out on the server and forgets the tokens when it answers; the listener may be null.
     */
    public void logout(final LogoutListener listener) {
        MapSDK.provideMapRestClient(context).logout()
                .subscribeOn(Schedulers.io())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        MapSDK.clearAuth();
                        if (listener != null) {
                            listener.afterLogout(result);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        if (listener != null) {
                            listener.onFailed(e);
                        }
                    }
                });
    }
}
