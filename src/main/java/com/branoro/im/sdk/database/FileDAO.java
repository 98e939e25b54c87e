/*
 * Tracks each file transfer, upload or download, as a FileStateInfo row through ORMLite, recording
 * its state, progress percentage and file path. An upload row is saved under its sequence number
 * sq with no taskId. The server's reply is found through getUploadFileStateBySq and gives the row
 * a taskId, and all later lookups go by that taskId, picking the newest row when several match. A
 * download row is made or filled when the server describes the file. Chunk updates set the
 * progress, and a done or error state ends the transfer. An original and its thumbnail task point
 * at each other through relTaskId and orgTaskId.
 */
package com.branoro.im.sdk.database;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * The file transfer states (FileStateInfo) in the IM database.
 */
public class FileDAO {

    /**
     * DaoManager caches a DAO per connection source and class, so calling this each time does not
     * build a new DAO on every query.
     */
    private static Dao<FileStateInfo, Long> dao() throws SQLException {
        return DaoManager.createDao(IMSQLiteOpenHelper.getHelper().getConnectionSource(), FileStateInfo.class);
    }

    /** The newest row of the task, or null. */
    public static FileStateInfo getFileStateByTaskId(String taskId) throws SQLException {
        // A null taskId returns null without touching the database.
        if (taskId == null) {
            return null;
        }
        // Descending id order puts the most recently inserted row first when several rows share a
        // taskId. SelectArg binds the value as a parameter.
        List<FileStateInfo> rows = dao().queryBuilder().orderBy("id", false)
                .where().eq("taskId", new SelectArg(taskId)).query();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The newest upload row sent under sq that the server has not named yet, or null. */
    public static FileStateInfo getUploadFileStateBySq(int sq) throws SQLException {
        // isNull("taskId") keeps only uploads the server has not answered yet. Because sq values
        // can repeat, the newest matching row wins.
        List<FileStateInfo> rows = dao().queryBuilder().orderBy("id", false).where()
                .eq("sq", sq).and().eq("transType", FileStateInfo.TRANS_TYPE.UPLOAD).and().isNull("taskId").query();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The new row starts in PREPARATION with no taskId. sq is the only way to find it until the
     * server's reply arrives.
     */
    public static void saveUploadFileState(int sq, String filePath, IMFile.IMSendFileReq req) throws SQLException {
        FileStateInfo info = new FileStateInfo();
        info.setSq(sq);
        info.setFilePath(filePath);
        info.setFileName(req.getFileName());
        info.setFileSize(req.getFileSize());
        info.setToUserId(req.getToUserId());
        info.setNeedThum(req.getFileAction());
        info.setFileType(req.getTransMode());
        info.setTransType(FileStateInfo.TRANS_TYPE.UPLOAD);
        info.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
        dao().create(info);
    }

    /** The server named the upload's task. */
    public static void updateUploadFileState(int sq, IMFile.IMSendFileRsp rsp, FileStateInfo info) throws SQLException {
        // Once the taskId is set, every later upload update finds this row by that id, and the
        // state moves to TRANSING.
        info.setTaskId(rsp.getTaskId());
        info.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
        dao().update(info);
    }

    /** The server pulled a chunk of the upload. */
    public static void updateUploadFileState(IMFile.IMFilePullDataReq req) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(req.getTaskId());
        if (info == null) {
            return;
        }
        // Only the progress columns: the server's done state may be written meanwhile.
        long sent = Math.min(info.getFileSize(), req.getOffset() + req.getDataSize());
        // Unlike dao().update, which rewrites the whole row, this writes only offset, dataSize and
        // process, for the row with this id.
        UpdateBuilder<FileStateInfo, Long> update = dao().updateBuilder();
        update.updateColumnValue("offset", req.getOffset()).updateColumnValue("dataSize", (int) req.getDataSize())
                .updateColumnValue("process", percent(sent, info.getFileSize())).where().idEq(info.getId());
        update.update();
    }

    /** The server holds the whole upload. */
    public static void updateUploadFileState(IMFile.IMFileState state) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(state.getTaskId());
        if (info == null) {
            return;
        }
        // Any state other than CLIENT_FILE_DONE leaves the fields as read, and the row is
        // rewritten unchanged.
        if (state.getState() == IMFile.ClientFileState.CLIENT_FILE_DONE) {
            info.setTransState(FileStateInfo.TRANS_STATE.DONE);
            info.setProcess(100);
        }
        dao().update(info);
    }

    /**
     * The server described a download: its row (made when missing) gets the name, size and the
     * path in dir; a related (thumbnail) task gets a row pointing back at this one.
     */
    public static void updateRecFileState(IMFile.IMReceiveFileRsp rsp, String dir, boolean isThum) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(rsp.getTaskId());
        if (info == null) {
            info = new FileStateInfo();
            info.setTaskId(rsp.getTaskId());
        }
        info.setFileName(rsp.getFileName());
        info.setFileSize(rsp.getFileSize());
        info.setFileType(rsp.getTransMode());
        info.setTransType(FileStateInfo.TRANS_TYPE.DOWNLOAD);
        // Example: dir "/d", taskId "t1", file name "x/b.jpg" gives "/d/t1_b.jpg", or
        // "/d/thum_t1_b.jpg" for a thumbnail. getName drops any folders in the server's name.
        info.setFilePath(new File(dir, (isThum ? "thum_" : "") + rsp.getTaskId() + "_" + new File(rsp.getFileName()).getName()).getPath());
        boolean related = !TextUtils.isEmpty(rsp.getRelateTaskId());
        // A file with a related task waits in PREPARATION; a file without one starts at TRANSING.
        info.setTransState(related ? FileStateInfo.TRANS_STATE.PREPARATION : FileStateInfo.TRANS_STATE.TRANSING);
        if (related) {
            info.setRelTaskId(rsp.getRelateTaskId());
            FileStateInfo thum = getFileStateByTaskId(rsp.getRelateTaskId());
            if (thum == null) {
                thum = new FileStateInfo();
                thum.setTaskId(rsp.getRelateTaskId());
                thum.setTransType(FileStateInfo.TRANS_TYPE.DOWNLOAD);
                thum.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
            }
            // The related row points back at this task, which is how getOrgTaskId maps a thumbnail
            // task to its original.
            thum.setOrgTaskId(rsp.getTaskId());
            dao().createOrUpdate(thum);
        }
        // createOrUpdate inserts a row that has no id yet and updates a row that has one, so a
        // download described twice keeps a single row.
        dao().createOrUpdate(info);
    }

    /** A downloaded chunk is on disk. */
    public static void updateRecFileState(IMFile.IMFilePullDataRsp rsp) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(rsp.getTaskId());
        if (info == null) {
            return;
        }
        info.setOffset(rsp.getOffset());
        info.setDataSize(rsp.getFileData().size());
        // Example: offset 500 plus 250 received bytes of a 1000-byte file gives 75. Here the whole
        // row is written back, and percent caps the result at 100.
        info.setProcess(percent(rsp.getOffset() + rsp.getFileData().size(), info.getFileSize()));
        dao().update(info);
    }

    public static void updateReceiveFileState(String taskId, IMFile.ClientFileState state) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(taskId);
        // Only CLIENT_FILE_DONE changes the row; other states, or an unknown task, write nothing.
        if (info != null && state == IMFile.ClientFileState.CLIENT_FILE_DONE) {
            info.setTransState(FileStateInfo.TRANS_STATE.DONE);
            info.setProcess(100);
            dao().update(info);
        }
    }

    public static void updateFileError(String taskId) throws SQLException {
        // Records the error with code 0.
        updateFileError(taskId, 0);
    }

    public static void updateFileError(String taskId, int errCode) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(taskId);
        if (info != null) {
            info.setTransState(FileStateInfo.TRANS_STATE.ERROR);
            info.setErrCode(errCode);
            dao().update(info);
        }
    }

    /** The original's task of a thumbnail task; the task itself otherwise. */
    public static String getOrgTaskId(String taskId) throws SQLException {
        FileStateInfo info = getFileStateByTaskId(taskId);
        // An unknown task, or one with an empty orgTaskId, maps to itself.
        return info == null || TextUtils.isEmpty(info.getOrgTaskId()) ? taskId : info.getOrgTaskId();
    }

    /** The thumbnail's task of an original, or null. */
    public static String getRelTaskId(String taskId) {
        // Unlike the other lookups, this one logs SQL failures and returns null instead of
        // throwing.
        try {
            FileStateInfo info = getFileStateByTaskId(taskId);
            return info == null ? null : info.getRelTaskId();
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    public static void update(FileStateInfo info) throws SQLException {
        dao().update(info);
    }

    /** Forgets every transfer. */
    public static void clearTable() {
        try {
            // Deletes all rows but keeps the table.
            TableUtils.clearTable(IMSQLiteOpenHelper.getHelper().getConnectionSource(), FileStateInfo.class);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    private static int percent(long done, long size) {
        // A size of zero or less counts as complete, which also avoids dividing by zero. The
        // product is a long, so large files don't overflow: 333 of 1000 bytes gives 33.
        return size <= 0 ? 100 : (int) Math.min(100, done * 100 / size);
    }
}
