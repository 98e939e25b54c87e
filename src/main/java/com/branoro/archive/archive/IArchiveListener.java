package com.branoro.archive.archive;

/**
 * Progress of one unarchive run; called on the main thread.
 */
public interface IArchiveListener {
    void onStartArchive();

    void onProgressArchive(int current, int total);

    void onEndArchive();
}
