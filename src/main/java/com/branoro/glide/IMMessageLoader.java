/*
 * Supplies Glide with a chat image's bytes: buildLoadData keys the cache by message id and task id
 * and hands Glide a Fetcher. The Fetcher asks FileManager for the file's state; when there is none
 * or it is not ok, it registers a Waiter on EventBus, starts the thumbnail download and blocks
 * until the Waiter sees the transfer end or fail, or WAIT_SECONDS pass. The file found is opened
 * and passed to Glide, which later calls cleanup to close it.
 */
package com.branoro.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Glide's loader of a chat image message (GlideApp.load(IMMessage)): the image's file when this device has it,
 * else its thumbnail fetched through the file connection (FileManager.downloadThum).
 */
public class IMMessageLoader implements ModelLoader<IMMessage, InputStream> {
    /**
     * Longest wait for a thumbnail download; after it the load fails.
     */
    private static final long WAIT_SECONDS = 60;

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull IMMessage message, int width, int height, @NonNull Options options) {
        // Example: message id m1 with task t9 gives the key m1/t9, so a new task for the same
        // message is cached separately.
        return new LoadData<>(new ObjectKey(message.getMid() + "/" + message.serialTaskId()), new Fetcher(message));
    }

    @Override
    public boolean handles(@NonNull IMMessage message) {
        return message.serialTaskId() != null;
    }

    public static class Factory implements ModelLoaderFactory<IMMessage, InputStream> {
        /**
         * The context is unused; each build returns a new loader with no state.
         */
        public Factory(Context context) {
        }

        @NonNull
        @Override
        public ModelLoader<IMMessage, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new IMMessageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /** Told of the file events of one download (its tag is the message). */
    public static class Waiter {
        private final IMMessage tag;
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the thread delivering the event writes it and the fetch thread reads it
         * after await.
         */
        private volatile FileStateInfo info;

        Waiter(IMMessage tag) {
            this.tag = tag;
        }

        @Subscribe
        public void onEvent(FileEvent event) {
            // Matched by identity: only events carrying the very object passed to downloadThum
            // count, and progress events are ignored.
            if (event.getMessage() == tag && (event instanceof FileTransDoneEvent || event instanceof FileErrorEvent)) {
                info = event instanceof FileTransDoneEvent ? event.getFileStateInfo() : null;
                done.countDown();
            }
        }
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final IMMessage message;
        private InputStream stream;

        Fetcher(IMMessage message) {
            this.message = message;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                String taskId = message.serialTaskId();
                FileStateInfo info = MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(taskId);
                if (info == null || !info.isOk()) {
                    Waiter waiter = new Waiter(message);
                    // Registered before the download starts so an end event that arrives quickly
                    // is not missed.
                    EventBus.getDefault().register(waiter);
                    try {
                        MIMClient.getManager(FileManager.class).downloadThum(waiter.tag, taskId);
                        // On timeout info stays null, so the load fails exactly as on a download
                        // error.
                        waiter.done.await(WAIT_SECONDS, TimeUnit.SECONDS);
                    } finally {
                        // In finally, so the waiter never stays subscribed, even when downloadThum
                        // throws.
                        EventBus.getDefault().unregister(waiter);
                    }
                    info = waiter.info;
                }
                if (info == null) {
                    throw new IOException("no image for task " + taskId);
                }
                stream = new FileInputStream(new File(info.getFilePath()));
                callback.onDataReady(stream);
            } catch (Exception e) {
                // Every failure, a timeout included, reaches Glide through onLoadFailed.
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Glide calls cleanup once the data is used; this closes the file opened in loadData.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
