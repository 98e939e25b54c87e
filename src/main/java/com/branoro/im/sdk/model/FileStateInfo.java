/*
 * Maps one transfer record to an ORMLite table. Linking fields tie a thumbnail task to its
 * original, the file and progress fields track the transfer, and two enums hold its state and
 * direction. Every column except the generated id has a plain getter and setter. isOk() is the
 * only method that looks beyond the row, checking the file system.
 */
package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The local state of one file transfer (table "FileState", one row per taskId; an upload's row
 * is keyed by its request sq until the server names the task).
 */
@DatabaseTable(tableName = "FileState")
public class FileStateInfo {
    /**
     * By default ORMLite stores enum columns by constant name, so a renamed or removed constant
     * would no longer match rows that hold the old name.
     */
    public enum TRANS_STATE {PREPARATION, TRANSING, PAUSE, DONE, ERROR}

    public enum TRANS_TYPE {UPLOAD, DOWNLOAD}

    /**
     * The database assigns this on insert, and it has no setter. It stays the row key even when
     * taskId is rewritten.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Indexed for lookups by task but not declared unique, so the schema alone does not stop two
     * rows sharing a taskId.
     */
    @DatabaseField(index = true)
    private String taskId;
    /** The task this one belongs to (a thumbnail's original); empty for an original. */
    @DatabaseField
    private String orgTaskId;
    /** The thumbnail's task of an original, if any. */
    @DatabaseField
    private String relTaskId;
    @DatabaseField
    private int sq;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private long fileSize;
    /**
     * A long, like fileSize, so positions past the int range fit; dataSize is only an int.
     */
    @DatabaseField
    private long offset;
    @DatabaseField
    private int dataSize;
    /** Percent done, 0..100. */
    @DatabaseField
    private int process;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private int needThum;
    @DatabaseField
    private IMFile.FileType fileType;
    @DatabaseField
    private TRANS_STATE transState;
    @DatabaseField
    private TRANS_TYPE transType;
    @DatabaseField
    private int errCode;

    public long getId() { return id; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getOrgTaskId() { return orgTaskId; }
    public void setOrgTaskId(String orgTaskId) { this.orgTaskId = orgTaskId; }
    public String getRelTaskId() { return relTaskId; }
    public void setRelTaskId(String relTaskId) { this.relTaskId = relTaskId; }
    public int getSq() { return sq; }
    public void setSq(int sq) { this.sq = sq; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getOffset() { return offset; }
    public void setOffset(long offset) { this.offset = offset; }
    public int getDataSize() { return dataSize; }
    public void setDataSize(int dataSize) { this.dataSize = dataSize; }
    public int getProcess() { return process; }
    public void setProcess(int process) { this.process = process; }
    public String getToUserId() { return toUserId; }
    public void setToUserId(String toUserId) { this.toUserId = toUserId; }
    public int getNeedThum() { return needThum; }
    public void setNeedThum(int needThum) { this.needThum = needThum; }
    public IMFile.FileType getFileType() { return fileType; }
    public void setFileType(IMFile.FileType fileType) { this.fileType = fileType; }
    public TRANS_STATE getTransState() { return transState; }
    public void setTransState(TRANS_STATE transState) { this.transState = transState; }
    public TRANS_TYPE getTransType() { return transType; }
    public void setTransType(TRANS_TYPE transType) { this.transType = transType; }
    public int getErrCode() { return errCode; }
    public void setErrCode(int errCode) { this.errCode = errCode; }

    /** The transfer is done and its file is on this device. */
    public boolean isOk() {
        // The checks run in order and stop at the first false. A DONE row with a null filePath
        // returns false without touching the file system. A DONE row whose file was deleted also
        // returns false, because exists() is checked on every call.
        return transState == TRANS_STATE.DONE && filePath != null && new java.io.File(filePath).exists();
    }
}
