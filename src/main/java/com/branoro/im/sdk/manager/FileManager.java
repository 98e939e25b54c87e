/*
 * Declares the client's file-transfer calls: uploading a local path to a recipient, fetching a
 * thumbnail or a whole file, reading a task's stored state, pausing or resuming a task, and
 * clearing the file cache.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;

import java.io.FileNotFoundException;
import java.sql.SQLException;

/**
 * File transfer with the file server; outcomes are FileEvents on the default EventBus.
 */
public interface FileManager {
    void sendFileReq(String toID, String filePath, IMFile.FileType transMode, IMMessage tag) throws FileNotFoundException, SQLException;

    void sendFileReq(String toID, String filePath, IMFile.FileType transMode, int needThum, IMMessage tag) throws FileNotFoundException, SQLException;

    void downloadThum(IMMessage tag, String taskId);

    void downloadFile(IMMessage tag, String taskId);

    /**
     * Reads the locally stored transfer record for taskId, the same key that pause and resume
     * take.
     */
    FileStateInfo fetchFileInfoByTaskId(String taskId);

    void pause(String taskId, IMMessage tag);

    void resume(String taskId, IMMessage tag);

    void clearFileCache();
}
