package com.branoro.filedownloader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * Listener of a download run by MideaFileDownloader: a completed task leaves its list (call
 * super.completed); warnings (the same task started twice), and unless overridden progress and
 * pauses, are ignored.
 */
public abstract class MideaFileDownloadListener extends FileDownloadListener {

    @Override
    protected void completed(BaseDownloadTask task) {
        MideaFileDownloader.getInstance().done(task);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }
}
