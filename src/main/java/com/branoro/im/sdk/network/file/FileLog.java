/*
 * Wraps MLog with a fixed prefix for file-transfer logging, optionally followed by a task id or
 * the short class name of a FileSocketClient in parentheses; a null task id or client leaves just
 * the prefix. The static block registers the class with MLog.addLogStackClass when the class is
 * first loaded. The exception overloads log the message with the exception's message appended,
 * then log the exception itself as a second entry.
 */
package com.branoro.im.sdk.network.file;

import com.branoro.common.sdk.log.MLog;

/**
 * 文件传输相关日志
 */
public class FileLog {

    static {
        MLog.addLogStackClass(FileLog.class);
    }

    private static final String TAG = "FileBean  ";

    public static void i(String msg) {
        MLog.i(getLogTag() + msg);
    }

    public static void d(String msg) {
        MLog.d(getLogTag() + msg);
    }

    public static void w(String msg) {
        MLog.w(getLogTag() + msg);
    }

    public static void e(String msg) {
        MLog.e(getLogTag() + msg);
    }

    public static void i(String msg,String taskId) {
        MLog.i(getLogTagByTaskId(taskId) + msg);
    }

    public static void d(String msg,String taskId) {
        MLog.d(getLogTagByTaskId(taskId) + msg);
    }

    public static void w(String msg,String taskId) {
        MLog.w(getLogTagByTaskId(taskId) + msg);
    }

    public static void e(String msg,String taskId) {
        MLog.e(getLogTagByTaskId(taskId) + msg);
    }
    public static void i(String msg, FileSocketClient fileSocketClient) {
        MLog.i(getLogTag(fileSocketClient) + msg);
    }

    public static void d(String msg, FileSocketClient fileSocketClient) {
        MLog.d(getLogTag(fileSocketClient) + msg);
    }

    public static void w(String msg, FileSocketClient fileSocketClient) {
        MLog.w(getLogTag(fileSocketClient) + msg);
    }

    public static void e(String msg, FileSocketClient fileSocketClient) {
        MLog.e(getLogTag(fileSocketClient) + msg);
    }

    private static String getLogTag() {
        return TAG;
    }

    private static String getLogTag(FileSocketClient fileSocketClient) {
        if (fileSocketClient != null) {
            String name = fileSocketClient.getClass().getName();
            // Keeps the text after the last dot of the runtime class name, so a subclass logs its
            // own name; a name with no dot is kept whole.
            return getLogTag() + " (" + name.substring(name.lastIndexOf(".") + 1, name.length()) + ")  ";
        }
        return getLogTag();
    }

    private static String getLogTagByTaskId(String taskId) {
        if (taskId != null) {
            return getLogTag() + " (" + taskId + ")  ";
        }
        return getLogTag();
    }

    public static void e(String msg, Exception e) {
        MLog.e(getLogTag() + msg + "  " + e.getMessage());
        MLog.e(e);
    }
    public static void e(String msg,String taskId, Exception e) {
        MLog.e(getLogTagByTaskId(taskId) + msg + "  " + e.getMessage());
        MLog.e(e);
    }
}
