package com.drarezo.mail.mailstore;

import android.os.Handler;
import android.os.Looper;

import com.drarezo.mail.event.AttachmentProgressEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes a download to its file and tells its progress (bytes written so far, under the download's tag) to the
 * registered listeners, on the main thread, and as an AttachmentProgressEvent.
 */
public class ProgressFileOutputStream extends FileOutputStream {
    private static final List<ProgressListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final String mTag;
    private final long mTotal;
    private long mWritten;

    public interface ProgressListener {
        /** Returns true when the listener is done (it is then removed). */
        boolean onProgress(String tag, long current, long total, boolean complete);
    }

    public ProgressFileOutputStream(File file, String tag, long total) throws FileNotFoundException {
        super(file);
        mTag = tag;
        mTotal = total;
    }

    public static void addListener(ProgressListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(ProgressListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        mWritten += len;
        notifyProgress(false);
    }

    @Override
    public void write(int b) throws IOException {
        super.write(b);
        mWritten++;
        notifyProgress(false);
    }

    /** Tells the listeners that the download is complete (the file is closed) when all its bytes (if known) are in. */
    @Override
    public void close() throws IOException {
        super.close();
        notifyProgress(mTotal <= 0 || mWritten >= mTotal);
    }

    private void notifyProgress(final boolean complete) {
        final long current = mWritten;
        EventBus.getDefault().post(new AttachmentProgressEvent(mTag, current));
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : sListeners) {
                    if (listener.onProgress(mTag, current, mTotal, complete)) {
                        sListeners.remove(listener);
                    }
                }
            }
        });
    }
}
