package com.branoro.filedownloader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The module downloads of the app store, run by liulishuo's FileDownloader (set up by the
 * caller). Keeps the tasks started here, so it can tell whether one is still running, and the
 * tasks paused after a time-out, which are started again with the next download.
 */
public class MideaFileDownloader {
    private static MideaFileDownloader instance;
    private final List<BaseDownloadTask> tasks = new ArrayList<>();
    private final List<BaseDownloadTask> paused = new ArrayList<>();

    public static synchronized MideaFileDownloader getInstance() {
        if (instance == null) {
            instance = new MideaFileDownloader();
        }
        return instance;
    }

    public synchronized void enqueue(BaseDownloadTask task) {
        for (BaseDownloadTask again : paused) {
            if (!again.isRunning()) {
                again.reuse();
                start(again);
            }
        }
        paused.clear();
        start(task);
    }

    private void start(BaseDownloadTask task) {
        task.start();
        tasks.add(task);
    }

    public synchronized void addPauseTask(BaseDownloadTask task) {
        paused.add(task);
    }

    /** A download of url to the file path, reported to the listener; the caller starts it. */
    public BaseDownloadTask newTask(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
    }

    /** A download of this class is pending or loading. */
    public synchronized boolean hasTask() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (!tasks.get(i).isRunning()) {
                tasks.remove(i);
            }
        }
        return !tasks.isEmpty();
    }

    synchronized void done(BaseDownloadTask task) {
        tasks.remove(task);
    }

    /** Stops the downloads and forgets them. */
    public synchronized void destroy() {
        for (BaseDownloadTask task : tasks) {
            task.pause();
        }
        tasks.clear();
        paused.clear();
        FileDownloader.getImpl().unBindServiceIfIdle();
    }
}
