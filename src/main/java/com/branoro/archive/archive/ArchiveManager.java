/*
 * Unpacks a ZIP file on a background thread into a target folder and reports start, per-entry
 * progress and end to a listener on the main thread. doUnArchive posts onStartArchive, and then
 * the worker runs unzip and posts onEndArchive even when unzipping throws. Each callback goes
 * through post, which checks the activity captured when the run began. The one shared instance
 * holds that activity, so setActivity has to come before doUnArchive.
 */
package com.branoro.archive.archive;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.branoro.archive.bean.FileInfo;
import com.branoro.common.sdk.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks archives in the background. Only ZIP is read (java.util.zip); other formats (RAR, 7z)
 * have no decoder in this build and end with an empty folder. Passwords are not supported.
 */
public class ArchiveManager {
    private static final ArchiveManager instance = new ArchiveManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;

    public static ArchiveManager getInstance() {
        return instance;
    }

    /** The screen the run belongs to; callbacks are dropped once it is finishing. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void doUnArchive(final FileInfo fileInfo, String password, final IArchiveListener listener) {
        // Taken once per run, so a later setActivity for another screen leaves this run tied to
        // the screen that started it.
        final Activity owner = activity;
        post(owner, new Runnable() {
            @Override
            public void run() {
                listener.onStartArchive();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(fileInfo.getArchivePath());
                // mkdirs also creates missing parents; an existing folder is kept, and same-named
                // files in it are overwritten.
                target.mkdirs();
                try {
                    unzip(new File(fileInfo.getFilePath()), target, owner, listener);
                } catch (IOException e) {
                    MLog.e(e);
                }
                post(owner, new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndArchive();
                    }
                });
            }
        }, "ArchiveThread").start();
    }

    private void unzip(File file, File target, Activity owner, final IArchiveListener listener) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            final int total = entries.size();
            // The trailing separator stops a sibling such as "/data/out2" from passing a check
            // against "/data/out".
            String root = target.getCanonicalPath() + File.separator;
            for (int i = 0; i < total; i++) {
                ZipEntry entry = entries.get(i);
                File out = new File(target, entry.getName());
                // Entries that would land outside the target folder ("../x") are skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // A file entry may come without an entry for its folder, so its parents are
                    // made here.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // read returns -1 at the end of the entry, which ends the loop.
                        while ((n = in.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
                // Counts entries handled so far, e.g. the 3rd of 10 reports (3, 10); skipped
                // entries post nothing, so the listener can see gaps.
                final int current = i + 1;
                post(owner, new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgressArchive(current, total);
                    }
                });
            }
        }
    }

    private void post(final Activity owner, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no activity set (null), callbacks always run.
                if (owner == null || !owner.isFinishing()) {
                    runnable.run();
                }
            }
        });
    }
}
