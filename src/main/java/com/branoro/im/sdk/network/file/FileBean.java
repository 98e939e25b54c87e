/*
 * Drives the client side of file transfer. It builds protobuf requests for upload, download info,
 * chunk pull and chunk reply, frames each under a sequence number from ProfileUtil, and hands the
 * bytes to MIMClient's send or receive file client. Most requests run on a shared cached thread
 * pool, so callers return before anything is sent. Download progress lives in FileDAO:
 * downloadCheck normalises the stored state, and downloadFile reads offset plus dataSize to pick
 * the next chunk of at most 50000 bytes. A SharedPreferences string records messages whose remote
 * file was found missing, and the availability checks consult it before asking the server.
 */
package com.branoro.im.sdk.network.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMFile.IMFilePullDataReq;
import com.branoro.im.sdk.model.IMFile.IMFilePullDataRsp;
import com.branoro.im.sdk.model.IMFile.IMReceiveFileReq;
import com.branoro.im.sdk.model.IMFile.IMSendFileReq;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.network.IMCallBackMap;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.PullFileDataResultCode;
import com.branoro.im.sdk.utils.McFileMD5;
import com.branoro.im.sdk.utils.MsgUtil;
import com.branoro.im.sdk.utils.PBFormat;
import com.branoro.im.sdk.utils.ProfileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileBean {

    /**
     * Shared by the request senders; a cached pool starts threads on demand, so requests queued by
     * different callers may go out in any order relative to each other.
     */
    private static final Executor threads = Executors
            .newCachedThreadPool();

    /**
     * Static senders for the file commands; each frames its protobuf with
     * MsgUtil.assembleFileRequestBytes under a sequence number and the matching FileCmdType.
     */
    public static class Cmd {

        /**
         * Queues an upload request. On a pool thread it hashes and sizes the file, stores the
         * request in FileDAO under a fresh sq, then sends IMSendFileReq over the send client. From
         * the builder onward, any exception in building, saving or sending goes to
         * FileManagerImpl.handlerUploadError with the path.
         */
        public static void sendFileReq(final String toID, final String filePath, final IMFile.FileType transMode, final int needThum) {
            threads.execute(new Runnable() {
                @Override
                public void run() {
                    int sq = ProfileUtil.incrementAndGet7f();
                    long start = System.currentTimeMillis();
                    // Hashing runs here on the pool thread rather than the caller's, and its
                    // elapsed time is logged.
                    String md5 = McFileMD5.md5(new File(filePath));
                    MLog.i("md5 cost : " + (System.currentTimeMillis() - start) + "ms");
                    String uid = MIMClient.getUsername();
                    String filename = FileUtil.getFileNameWithExt(filePath);
                    long filesize = FileUtil.getFileSize(filePath);
                    if (MIMClient.isDebug()) {
                        FileLog.d("sendFileReq sq:" + sq + "," + filePath);
                    }
                    try {
                        IMSendFileReq.Builder builder = IMSendFileReq.newBuilder();
                        builder.setAppKey(MIMClient.getAppKey());
                        builder.setFileMd5(md5);
                        builder.setToUserId(toID);
                        builder.setFileName(filename);
                        builder.setFileSize(filesize);
                        builder.setTransMode(transMode);
                        builder.setFromUserId(uid);
                        builder.setFromUserToken("");
                        builder.setFileAction(needThum);

                        IMSendFileReq pb = builder.build();
                        // The upload state is stored under sq before any bytes go out; if saving
                        // throws, nothing is sent and the error handler runs instead.
                        FileDAO.saveUploadFileState(sq, filePath, pb);
                        if (MIMClient.isDebug()) {
                            FileLog.i("fileTran send 3.2.1 上传文件信息 :" + new Gson().toJson(pb));
                        }
                        byte[] data = MsgUtil.assembleFileRequestBytes(sq, FileCmdType.IMSendFileReq, pb);
                        MIMClient.getInstance().getFileClient().sendRequest(data);
                    } catch (Exception e1) {
                        FileLog.e("3.2.1 上传文件信息", e1);
                        FileManagerImpl.handlerUploadError(filePath, e1);
                    }
                }
            });
        }

        /**
         * 3.2.3 获取下载文件信息
         *
         * @param needThum 是否需要下载缩略图
         */
        public static void receiveFileReq(int sq, String taskId, boolean needThum) {
            // Public entry point. It uses the current user as receiver, or the literal "null" when
            // no user is set, always asks for offline transfer mode, maps needThum to 1 or 0 and
            // registers no callback.
            String username = MIMClient.getUsername();
            if (TextUtils.isEmpty(username)) {
                username = "null";
            }
            receiveFileReq(sq, username, taskId, IMFile.FileType.FILE_TYPE_OFFLINE, needThum ? 1 : 0, null);
        }

        /**
         * 3.2.3 获取下载文件信息
         *
         * @param needThum 是否需要下载缩略图
         */
        private static void receiveFileReq(final int sq, final String recUid, final String taskId, final IMFile.FileType transMode, final int needThum, final IMCallBack imCallBack) {
            // The whole request is built and sent on the pool. A null taskId or one starting with
            // "%" is dropped without any callback or error.
            threads.execute(new Runnable() {
                @Override
                public void run() {
                    if (taskId == null || taskId.startsWith("%")) {
                        return;
                    }
                    FileSocketClientRec client = MIMClient.getInstance().getFileClientRec();
                    // With no receive client, the request is dropped and no callback is registered.
                    if (client == null) {
                        return;
                    }
                    // Registered only after a client is known to exist and before sending, so no
                    // callback is left in the map for a request that never goes out.
                    if (imCallBack != null) {
                        IMCallBackMap.put(sq, imCallBack);
                    }
                    IMReceiveFileReq.Builder builder = IMReceiveFileReq.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setRecUserId(recUid);
                    builder.setTransMode(transMode);
                    builder.setFileAction(needThum);
                    IMReceiveFileReq pb = builder.build();
                    if (MIMClient.isDebug()) {
                        FileLog.i("fileTran send 3.2.3 获取文件信息(下载) :" + PBFormat.format(pb));
                    }
                    byte[] data = MsgUtil.assembleFileRequestBytes(sq, FileCmdType.IMReceiveFileReq, pb);
                    if (client != null) {
                        client.sendRequest(data);
                    }
                }
            });
        }

        /**
         * 3.2.5 文件数据拉取请求(下载请求)
         *
         * @param taskId     文件传输ID
         * @param uid        用户ID
         * @param transMode  文件传输模式
         * @param offset     文件偏移位置
         * @param dataSize   拉取数据大小
         */
        private static void filePullDataReq(final String taskId, final String uid, final IMFile.FileType transMode, final long offset, final int dataSize) {
            // Asks the receive client for dataSize bytes starting at offset. Each call takes its
            // own sq and registers no callback; with no receive client the request is silently
            // dropped after the sq has been consumed.
            threads.execute(new Runnable() {
                @Override
                public void run() {
                    int sq = ProfileUtil.incrementAndGet7f();
                    IMFilePullDataReq.Builder builder = IMFilePullDataReq.newBuilder();
                    builder.setTaskId(taskId);
                    builder.setUserId(uid);
                    builder.setTransMode(transMode);
                    builder.setOffset(offset);
                    builder.setDataSize(dataSize);
                    IMFilePullDataReq pb = builder.build();
                    if (MIMClient.isDebug()) {
                        FileLog.i("fileTran send 3.2.5 下载请求 :" + ",offset:" + offset + ",dataSize:" + dataSize, taskId);
                    }
                    byte[] data = MsgUtil.assembleFileRequestBytes(sq, FileCmdType.IMFilePullDataReq, pb);
                    FileSocketClientRec client = MIMClient.getInstance().getFileClientRec();
                    if (client != null) {
                        client.sendRequest(data);
                    }
                }
            });
        }

        /** Tells the server that the chunk cannot be read (resultCode PullFileDataResultCode.ERR_*). */
        private static void filePullDataRspError(IMFilePullDataReq req, int sq, int resultCode) {
            // The reply carries only offset, user, task and the error code, with no file data, and
            // is sent over the send client under the sq of the failed read.
            IMFilePullDataRsp pb = IMFilePullDataRsp.newBuilder().setOffset(req.getOffset()).setUserId(req.getUserId())
                    .setTaskId(req.getTaskId()).setResultCode(resultCode).build();
            MIMClient.getInstance().getFileClient().sendRequest(MsgUtil.assembleFileRequestBytes(sq, FileCmdType.IMFilePullDataRsp, pb));
        }

        /**
         * 3.2.6.文件数据请求的响应
         */
        public static void filePullDataRsp(IMFilePullDataReq req, String fileName) {
            // Serves a chunk the server asked for, on the caller's thread. It reads up to
            // req.getDataSize() bytes of fileName from req.getOffset() and sends them back with
            // SUCCESS; a missing file is answered with ERR_FILE_NOT_FOUND and a read failure with
            // ERR_FILE_IO.
            final int resultCode = PullFileDataResultCode.SUCCESS;
            int sq = ProfileUtil.incrementAndGet7f();
            FileInputStream fis = null;
            try {
                File file = new File(fileName);
                fis = new FileInputStream(file);
                fis.skip(req.getOffset());
                // The chunk is clamped to what lies past the offset, and negative offsets or sizes
                // count as 0. Example: a 120000-byte file with offset 100000 and dataSize 50000
                // gives remaining 20000 and size 20000; an offset at or past the end gives an
                // empty chunk.
                long remaining = Math.max(0L, file.length() - Math.max(0L, req.getOffset()));
                int size = (int) Math.min(Math.max(0, req.getDataSize()), remaining);
                byte[] temp = new byte[size];
                fis.read(temp);
                ByteString blockData = ByteString.copyFrom(temp);
                IMFilePullDataRsp.Builder builder = IMFilePullDataRsp.newBuilder();
                builder.setFileData(blockData);
                builder.setOffset(req.getOffset());
                builder.setUserId(req.getUserId());
                builder.setTaskId(req.getTaskId());
                builder.setResultCode(resultCode);
                IMFilePullDataRsp pb = builder.build();
                byte[] data = MsgUtil.assembleFileRequestBytes(sq, FileCmdType.IMFilePullDataRsp, pb);
                MIMClient.getInstance().getFileClient().sendRequest(data);
                if (MIMClient.isDebug()) {
                    FileLog.i("3.2.6.文件数据请求的响应 offset:" + pb.getOffset(), pb.getTaskId());
                }
            } catch (FileNotFoundException e) {
                int resultCode_ = PullFileDataResultCode.ERR_FILE_NOT_FOUND;
                FileLog.e("3.2.6.文件数据请求的响应 FileNotFoundException offset:" + req.getOffset(), req.getTaskId(), e);
                filePullDataRspError(req, sq, resultCode_);
            } catch (IOException e) {
                int resultCode_ = PullFileDataResultCode.ERR_FILE_IO;
                FileLog.e("3.2.6.文件数据请求的响应 IOException offset:" + req.getOffset(), req.getTaskId(), e);
                filePullDataRspError(req, sq, resultCode_);
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Requests the next chunk of a download tracked in FileDAO. It returns 1 when all bytes are in
     * and marks the state CLIENT_FILE_DONE, 0 when a pull was queued, or a string resource id for
     * an error. A low-space result still sends the pull; only the return value reports it.
     */
    public static int downloadFile(String taskId, IMFile.FileType transMode) {
        // Largest number of bytes asked for in one pull.
        final int blockSize = 50000;
        String dir = MIMSdkOption.defRecFileDir;
        File dirFile = new File(dir);
        // The default receive directory is created first because its free space is measured below.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            FileStateInfo fileState = FileDAO.getFileStateByTaskId(taskId);
            int r = 0;
            String filePath = fileState.getFilePath();
            File file = new File(filePath);
            // A missing target file is created empty, along with its parent directories; if
            // creation fails, the method returns the IO error resource and sends no pull.
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    FileLog.e("下载文件 创建文件失败", taskId, e);
                    return com.branoro.im.sdk.R.string.file_err_io_exception;
                }
            }
            long fileSize = fileState.getFileSize();
            long availableSize = FileUtil.getAvailableSize(dir);
            // Free space is compared with the whole file size, not just the bytes still to come.
            if (availableSize < fileSize) {
                r = com.branoro.im.sdk.R.string.file_err_not_enough_space;
            }
            // The next offset is the end of the last recorded chunk. Example: offset 100000,
            // dataSize 50000 and fileSize 180000 give offset 150000 and lastLength 30000, so a
            // 30000-byte pull; with fileSize 150000, lastLength is 0 and the task is marked done.
            long offset = fileState.getOffset() + fileState.getDataSize();
            long lastLength = fileState.getFileSize() - offset;
            int dataSize = 0;
            if (lastLength > blockSize) {
                dataSize = blockSize;
            } else {
                dataSize = (int) lastLength;
            }
            if (lastLength <= 0) {
                // 已获取完所有的块的下载请求,停止下载
                FileDAO.updateReceiveFileState(taskId, IMFile.ClientFileState.CLIENT_FILE_DONE);
                return 1;
            }
            Cmd.filePullDataReq(taskId, MIMClient.getUsername(), transMode, offset, dataSize);
            return r;
        } catch (SQLException e) {
            FileLog.e("下载文件 数据库操作失败", taskId, e);
            return com.branoro.im.sdk.R.string.file_err_sql_exception;
        }
    }

    /**
     * Looks the task id up in FileDAO; on a database error it falls back to the taskId it was
     * given.
     */
    public static String getOrgTaskId(String taskId) {
        try {
            return FileDAO.getOrgTaskId(taskId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskId;
    }

    /**
     * 开始下载文件前的校验
     */
    public static boolean downloadCheck(String taskId) {
        // Returns true only when a finished download is already on disk with the stored size,
        // after posting FileTransDoneEvent for it. Otherwise it repairs the stored state so a pull
        // can start and returns false. A DONE record whose file is gone or has a different size is
        // reset to offset 0, dataSize 0 and PREPARATION, as is an ERROR record, which also has its
        // file deleted. PAUSE becomes TRANSING. TRANSING, a missing record or a database error
        // also give false.
        EventManager eventCtrl = MIMClient.getManager(EventManager.class);
        String orgTaskid = getOrgTaskId(taskId);
        try {
            FileStateInfo fileStateInfo = FileDAO.getFileStateByTaskId(taskId);
            if (fileStateInfo == null) {
                return false;
            }
            // The branches run in sequence without else, so a DONE record reset to PREPARATION
            // here matches none of the later branches.
            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.DONE) {
                boolean exist = new File(fileStateInfo.getFilePath()).exists();
                long filesize = FileUtil.getFileSize(fileStateInfo.getFilePath());
                if (exist && filesize == fileStateInfo.getFileSize()) {  //文件存在且文件大小一致
                    FileLog.i("#文件检查 本地已存在对应文件", taskId);
                    eventCtrl.postFileEvent(new FileTransDoneEvent(orgTaskid, fileStateInfo, null));
                    return true;
                } else {
                    FileLog.e("#文件检查 文件已被删除 正在重新下载", taskId);
                    fileStateInfo.setDataSize(0);
                    fileStateInfo.setOffset(0);
                    fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
                    FileDAO.update(fileStateInfo);
                }
            }
            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
                FileLog.e("#文件检查 文件正在下载中", taskId);
                return false;
            }
            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                FileLog.e("#文件检查 文件暂停下载", taskId);
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
                FileDAO.update(fileStateInfo);
            }
            if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.ERROR) {
                FileLog.e("#文件检查 文件出错,正在重新下载", taskId);
                fileStateInfo.setOffset(0);
                fileStateInfo.setDataSize(0);
                fileStateInfo.setTransState(FileStateInfo.TRANS_STATE.PREPARATION);
                FileDAO.update(fileStateInfo);
                FileUtil.deleteFile(fileStateInfo.getFilePath());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Emits, on the IO scheduler, whether this message's file is already in the not-exist cache,
     * without contacting the server.
     */
    public static Observable<Boolean> checkFileRemoteDelByCache(final IMMessage message) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) throws Exception {
                observableEmitter.onNext(isFileNotExistCacheP(message));
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Used for shared files. It throws when the task id is null or starts with "%", answers false
     * straight from the cache, and otherwise lets GroupChatManager.checkFileExist answer through
     * the callback.
     */
    private static void checkGroupFileCanDownP(IMMessage message, IMCallBack imCallBack) throws Exception {
        String taskId = message.serialTaskId();
        if (taskId == null || taskId.startsWith("%")) {
            throw new RuntimeException("task is null!");
        }
        String teamId = message.getSId();
        if (isFileNotExistCacheP(message)) {
            imCallBack.callback(false);
            return;
        }
        MIMClient.getManager(GroupChatManager.class).checkFileExist(teamId, taskId, imCallBack);
    }

    /**
     * Used for direct files. After the same task-id and cache checks it requires a receive client,
     * then sends the offline receive-file request with needThum 0 and the callback registered
     * under a fresh sq; the Observable emits only when that callback runs.
     */
    private static void checkFileCanDownP(IMMessage message, final IMCallBack<Boolean> imCallBack) throws Exception {
        String taskId = message.serialTaskId();
        if (taskId == null || taskId.startsWith("%")) {
            throw new RuntimeException("task is null!");
        }
        if (isFileNotExistCacheP(message)) {
            imCallBack.callback(false);
            return;
        }
        // Checked here so the Observable fails with an error; without a client the pool task would
        // return early and the callback would never run.
        if (MIMClient.getInstance().getFileClientRec() == null) {
            throw new RuntimeException("file client is null!");
        }
        int sq = ProfileUtil.incrementAndGet7f();
        Cmd.receiveFileReq(sq, MIMClient.getUsername(), taskId, IMFile.FileType.FILE_TYPE_OFFLINE, 0, imCallBack);
    }

    /**
     * Takes the group path when the element file has a positive sharefileId, and the direct path
     * otherwise. It emits one Boolean and completes once the chosen callback runs, unless the
     * subscriber has already been disposed; exceptions thrown in subscribe become onError. A false
     * result is written to the not-exist cache in map, so later checks answer false locally.
     */
    public static Observable<Boolean> checkFileCanDown(final IMMessage message) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                if (message.getElementFile() != null && message.getElementFile().sharefileId > 0) {
                    checkGroupFileCanDownP(message, new IMCallBack<Boolean>() {
                        @Override
                        public void callback(Boolean flag) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(flag);
                                emitter.onComplete();
                            }
                        }
                    });
                } else {
                    checkFileCanDownP(message, new IMCallBack<Boolean>() {
                        @Override
                        public void callback(Boolean flag) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(flag);
                                emitter.onComplete();
                            }
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    updateFileNotExistP(message);
                }
                return aBoolean;
            }
        });
    }


    /**
     * Appends "mid-taskId" to a single preference string with no separator between entries;
     * lookups use substring contains, so an entry already present is not appended again.
     */
    private static void updateFileNotExistP(IMMessage message) {
        SharedPreferences sp = MIMClient.getContext().getSharedPreferences("fileNotExistCache", Context.MODE_PRIVATE);
        String list = sp.getString("list", "");
        if (list.contains(message.getMid() + "-" + message.serialTaskId())) {   //如果原来的已经存在mid说明之前远端文件已经删除
            return;
        }
        list += message.getMid() + "-" + message.serialTaskId();
        sp.edit().putString("list", list).apply();
    }

    /**
     * True when "mid-taskId" occurs anywhere in the stored string, which is a substring test
     * rather than an exact entry match.
     */
    private static boolean isFileNotExistCacheP(IMMessage message) {
        SharedPreferences sp = MIMClient.getContext().getSharedPreferences("fileNotExistCache", Context.MODE_PRIVATE);
        String list = sp.getString("list", "");
        return list.contains(message.getMid() + "-" + message.serialTaskId());
    }

}
