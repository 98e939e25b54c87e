/*
 * Tracks which messages are waiting on each file transfer, in four concurrent maps from a key to
 * an ordered, synchronized set of messages. An upload first waits under its file path. Once the
 * server gives a taskId, the messages are re-added under that task. Lookups by taskId cover the
 * task uploads and both download maps, but never the path map. onConnectFail reports an error for
 * every pending transfer of the connection that failed.
 */
package com.branoro.im.sdk.network.file;

import com.branoro.im.sdk.R;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.model.IMMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages waiting on each running transfer: uploads by file path until the server names the
 * task, then by taskId; thumbnail and file downloads by taskId.
 */
public class FileTaskHelper {
    /**
     * Keyed by local file path; this map is not included in queues(), so no taskId lookup ever
     * reaches it.
     */
    private static final Map<String, Set<IMMessage>> uploadsByPath = new ConcurrentHashMap<>();
    private static final Map<String, Set<IMMessage>> uploadsByTask = new ConcurrentHashMap<>();
    private static final Map<String, Set<IMMessage>> thums = new ConcurrentHashMap<>();
    private static final Map<String, Set<IMMessage>> files = new ConcurrentHashMap<>();

    public static boolean containsUpload(String filePath) {
        return uploadsByPath.containsKey(filePath);
    }

    public static boolean containsThum(String taskId) {
        return thums.containsKey(taskId);
    }

    public static boolean containsFile(String taskId) {
        return files.containsKey(taskId);
    }

    public static void addUploadQueue(String filePath, IMMessage message) {
        add(uploadsByPath, filePath, message);
    }

    public static void addThumQueue(String taskId, IMMessage message) {
        add(thums, taskId, message);
    }

    public static void addDownFileQueue(String taskId, IMMessage message) {
        add(files, taskId, message);
    }

    /**
     * Only adds messages under the taskId; it does not remove any path entry.
     */
    public static void addUploadFileQueue(String taskId, Set<IMMessage> messages) {
        for (IMMessage message : messages) {
            add(uploadsByTask, taskId, message);
        }
    }

    public static Set<IMMessage> popUploadMessagesByFilepath(String filePath) {
        Set<IMMessage> set;
        // add holds the same map lock while creating a set and adding to it, so a message added at
        // the same time goes either into the set returned here or into a new one, never into a set
        // already handed out.
        synchronized (uploadsByPath) {
            set = uploadsByPath.remove(filePath);
        }
        // Returns an empty set rather than null, so callers can loop over the result without
        // checking.
        return set == null ? new LinkedHashSet<IMMessage>() : set;
    }

    /** Takes the messages of every transfer of the task. */
    public static Set<IMMessage> popAllMessagesByTaskId(String taskId) {
        Set<IMMessage> all = new LinkedHashSet<>();
        // A taskId found in several maps, for example both a thumbnail and a file download, gives
        // one merged set in which a message that appears twice counts once.
        for (Map<String, Set<IMMessage>> map : queues()) {
            Set<IMMessage> set;
            synchronized (map) {
                set = map.remove(taskId);
            }
            if (set != null) {
                all.addAll(set);
            }
        }
        return all;
    }

    public static Set<IMMessage> getAllMessagesByTaskId(String taskId) {
        Set<IMMessage> all = new LinkedHashSet<>();
        for (Map<String, Set<IMMessage>> map : queues()) {
            Set<IMMessage> set = map.get(taskId);
            if (set != null) {
                // Copying a synchronizedSet iterates over it, which needs the set's own lock.
                synchronized (set) {
                    all.addAll(set);
                }
            }
        }
        return all;
    }

    /**
     * A connection could not be made: the transfers it carries fail (uploads on the upload
     * connection, downloads on the receive connection).
     */
    public static void onConnectFail(FileSocketClient client) {
        // FileSocketClientRec is checked first because it extends FileSocketClient; any other
        // client counts as the upload connection.
        if (client instanceof FileSocketClientRec) {
            // Works on a copy of the keys, so changes to the maps during the loop do not affect
            // which tasks are reported.
            List<String> taskIds = new ArrayList<>(thums.keySet());
            taskIds.addAll(files.keySet());
            for (String taskId : taskIds) {
                FileManagerImpl.handlerError(taskId, R.string.file_err_downfile);
            }
        } else {
            for (String path : new ArrayList<>(uploadsByPath.keySet())) {
                FileManagerImpl.handlerUploadError(path, new IOException("file server not reachable"));
            }
            for (String taskId : new ArrayList<>(uploadsByTask.keySet())) {
                FileManagerImpl.handlerError(taskId, R.string.file_err_upload);
            }
        }
    }

    /**
     * Builds a new list on each call; the order (uploads, thumbnails, files) sets the order of
     * messages in the merged results.
     */
    private static List<Map<String, Set<IMMessage>>> queues() {
        List<Map<String, Set<IMMessage>>> list = new ArrayList<>();
        list.add(uploadsByTask);
        list.add(thums);
        list.add(files);
        return list;
    }

    private static void add(Map<String, Set<IMMessage>> map, String key, IMMessage message) {
        Set<IMMessage> set;
        synchronized (map) {
            set = map.get(key);
            if (set == null) {
                // A synchronized set lets later adds run safely alongside getAllMessagesByTaskId's
                // locked copy.
                set = Collections.synchronizedSet(new LinkedHashSet<IMMessage>());
                map.put(key, set);
            }
            set.add(message);
        }
    }
}
