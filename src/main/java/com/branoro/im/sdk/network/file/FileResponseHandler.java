/*
 * Decodes each frame from the file server and acts on it: bytes 0–1 give a sequence number, byte 2
 * the command type, and the rest is a protobuf body. Upload chunk requests and download chunks go
 * to a single background thread, so they run one at a time in arrival order. All other commands
 * run on the caller's thread. The private overload parses the body per command and updates the
 * FileDAO record first. It then re-reads that record and reports prepare, progress, done or error
 * through FileManagerImpl, mostly under the id returned by FileBean.getOrgTaskId.
 */
package com.branoro.im.sdk.network.file;

import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.impl.FileManagerImpl;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.network.IMCallBackMap;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.utils.ByteUtil;
import com.branoro.im.sdk.utils.PBFormat;
import com.branoro.im.sdk.utils.ProfileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @desc ：服务端消息处理流程
 */
public class FileResponseHandler {
    /**
     * One worker thread keeps chunk handling in order, which matters because download chunks are
     * appended to the file and each upload chunk advances the stored progress.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A frame shorter than three bytes throws at data[2]. The catch below logs it, and no command
     * is handled.
     */
    public void handlerMsg(final byte[] data) {
        // Starts at -1 so the catch can log a value even when decoding fails before the sequence
        // number is read.
        int sq = -1;
        final int finalSq;
        final FileCmdType cmd;
        final byte[] dataPB;
        try {
            byte[] sq_b = Arrays.copyOfRange(data, 0, 2);
            sq = ByteUtil.byteArrayToInt(sq_b);
            cmd = FileCmdType.valueOf(data[2]);
            dataPB = Arrays.copyOfRange(data, 3, data.length);
            // The Runnable can only capture effectively final locals, and sq is assigned twice, so
            // a final copy is taken.
            finalSq = sq;
            switch (cmd) {
                case IMFilePullDataReq://上传数据传送
                case IMFilePullDataRsp://文件下载
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            handlerMsg(finalSq, cmd, dataPB);
                        }
                    });
                    break;
                default:
                    // Every other command type is handled at once on the calling thread.
                    handlerMsg(sq, cmd, dataPB);
                    break;
            }
        } catch (Exception e) {
            FileLog.e("handlerMsg: data : #" + data + ",sq:" + sq, e);
            e.printStackTrace();
        }
    }

    /**
     * 使用pb处理返回的命令
     *
     * @param sq
     * @param cmd
     * @param dataPB
     */
    private void handlerMsg(int sq, FileCmdType cmd, byte[] dataPB) {
        // Declared outside the try so the final catch can report against the task. It stays null
        // until the command's task id is read, so a body that fails to parse is only logged.
        String taskId = null;
        if (MIMClient.isDebug())
            FileLog.d("handlerMsg curThread" + Thread.currentThread().getName());
        try {
            MessageLite result;
            switch (cmd) {
                case IMFilePullDataReq://上传文件数据传送
                {
                    result = IMFile.IMFilePullDataReq.parseFrom(dataPB);
                    IMFile.IMFilePullDataReq pullDataReq = (IMFile.IMFilePullDataReq) result;
                    FileLog.d("fileTran Rec Handler 3.2.5 :", PBFormat.format(pullDataReq));
                    taskId = pullDataReq.getTaskId();
                    FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
                    // An upload request for a task with no local record is reported under the
                    // server's task id and then dropped.
                    if (info == null) {
                        FileLog.e("Handler 3.2.5 上传请求:本地找不到该 taskId 记录", taskId);
                        FileManagerImpl.handlerError(taskId, R.string.file_err_not_in_db);
                        return;
                    }

                    //判断是否暂停
                    if (info.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                        // A paused upload ignores the server's request: nothing is sent and the
                        // stored progress is left as it was.
                        return;
                    }
                    String filePath = info.getFilePath();
                    if (MIMClient.isDebug())
                        FileLog.d("Handler 3.2.5 上传请求:"
                                + "offset:" + pullDataReq.getOffset()
                                + ",dataSize:" + pullDataReq.getDataSize()
                                + ",uploaded :" + info.getProcess(), taskId);
                    // Sends the requested offset and size read from filePath, then stores the new
                    // upload state. The record is re-read after that update, so the reported
                    // progress already counts this chunk.
                    FileBean.Cmd.filePullDataRsp(pullDataReq, filePath);
                    FileDAO.updateUploadFileState(pullDataReq);
                    FileManagerImpl.handlerProcess(taskId, FileDAO.getFileStateByTaskId(info.getTaskId()));
                }
                break;
                case IMFilePullDataRsp://文件下载
                {
                    //文件输出流
                    FileOutputStream fileOutput = null;
                    try {
                        result = IMFile.IMFilePullDataRsp.parseFrom(dataPB);
                        IMFile.IMFilePullDataRsp pullDataRsp = (IMFile.IMFilePullDataRsp) result;
                        FileLog.d("fileTran Rec Handler 3.2.6 :", PBFormat.format(pullDataRsp));
                        taskId = pullDataRsp.getTaskId();
                        // Listeners are notified under the id from getOrgTaskId, while the DAO
                        // calls use the task id exactly as received.
                        String orgTaskId = FileBean.getOrgTaskId(taskId);

                        //判断是否异常
                        if (pullDataRsp.getResultCode() != 0) {
                            FileLog.e("Handler 3.2.6 下载文件数据: 服务返回错误码 " + pullDataRsp.getResultCode() + "  , sq:" + sq, orgTaskId);
                            // A non-zero result code marks the record as failed and ends the
                            // download without writing anything.
                            FileDAO.updateFileError(taskId, pullDataRsp.getResultCode());
                            FileManagerImpl.handlerError(orgTaskId, pullDataRsp.getResultCode());
                            return;
                        }

                        // If no record exists, info is null and the next line throws; the outer
                        // catch, not the IOException handler, then reports it.
                        FileStateInfo info = FileDAO.getFileStateByTaskId(pullDataRsp.getTaskId());

                        //判断是否暂停
                        if (info.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                            return;
                        }

                        // Opened in append mode, so each chunk lands at the current end of the
                        // file; this relies on chunks being handled in order by the executor.
                        fileOutput = new FileOutputStream(info.getFilePath(), true);
                        pullDataRsp.getFileData().writeTo(fileOutput);
                        fileOutput.flush();
                        FileDAO.updateRecFileState(pullDataRsp);
                        // Return convention as used here: 1 means the file is complete, 0 means
                        // more data is pending, and any other value is a string resource id
                        // describing the error.
                        int s = FileBean.downloadFile(taskId, info.getFileType());
                        // Re-read after updateRecFileState so the reported progress includes the
                        // chunk just written.
                        info = FileDAO.getFileStateByTaskId(taskId);
                        if (s == 1) {
                            FileManagerImpl.handlerDone(orgTaskId, info);
                            return;
                        }

                        if (s != 0) {
                            FileLog.e("Handler 3.2.6 下载文件数据:" + MIMClient.getContext().getString(s) + " :download :" + info.getProcess(), taskId);
                            FileManagerImpl.handlerError(orgTaskId, s);
                            return;
                        }
                        if (MIMClient.isDebug())
                            FileLog.d("Handler 3.2.6 下载文件数据 ,download : " + info.getProcess(), orgTaskId);
                        FileManagerImpl.handlerProcess(orgTaskId, info);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write failure reports R.string.file_err_io_exception under the
                        // original id, then marks the record failed.
                        FileLog.e("Handler 3.2.6 下载文件数据:写入数据出错", taskId);
                        String oldTaskId = FileBean.getOrgTaskId(taskId);
                        FileManagerImpl.handlerError(oldTaskId, R.string.file_err_io_exception);
                        FileDAO.updateFileError(taskId);
                    } finally {
                        // Runs on every exit once the stream is open, including the early returns;
                        // a failed close is only printed.
                        try {
                            if (fileOutput != null) {
                                fileOutput.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
                break;
                case IMSendFileRsp://上传请求响应
                {
                    result = IMFile.IMSendFileRsp.parseFrom(dataPB);
                    IMFile.IMSendFileRsp fileRsp = (IMFile.IMSendFileRsp) result;
                    FileLog.d("fileTran Rec Handler 3.2.2 :", PBFormat.format(fileRsp));
                    taskId = fileRsp.getTaskId();
                    // The upload has no task id yet, so its pending record is found by the
                    // sequence number of the request that created it.
                    FileStateInfo uploadFileInfo = FileDAO.getUploadFileStateBySq(sq);
                    if (uploadFileInfo == null) {
                        FileLog.e("FileBean uploadFileInfo 为空!");
                        return;
                    }
                    //判断是否异常
                    if (fileRsp.getResultCode() != 0) {
                        FileLog.e("Handler 3.2.2 上传请求响应--- 后台错误码 " + fileRsp.getResultCode() + "  , sq:" + sq, taskId);
                        // Without a usable task id, upload errors are reported by file path
                        // instead.
                        FileManagerImpl.handlerUploadError(uploadFileInfo.getFilePath(), fileRsp.getResultCode());
                        return;
                    }

                    if (TextUtils.isEmpty(taskId)) {
                        FileManagerImpl.handlerUploadError(uploadFileInfo.getFilePath(), new RuntimeException("上传文件信息获取 TaskId 失败 唉"));
                        return;
                    }

                    // Messages waiting on this file path are moved under the new task id before
                    // the record is updated and listeners are told the upload is prepared.
                    Set<IMMessage> messages = FileTaskHelper.popUploadMessagesByFilepath(uploadFileInfo.getFilePath());
                    FileTaskHelper.addUploadFileQueue(taskId, messages);
                    FileDAO.updateUploadFileState(sq, fileRsp, uploadFileInfo);
                    FileStateInfo stateInfo = FileDAO.getFileStateByTaskId(taskId);
                    FileManagerImpl.handlerPrepare(taskId, stateInfo);
                    if (MIMClient.isDebug())
                        FileLog.d("Handler 3.2.2 上传请求响应 filePath:" + stateInfo.getFilePath(), taskId);
                }
                break;
                case IMReceiveFileRsp://文件信息获取
                {
                    result = IMFile.IMReceiveFileRsp.parseFrom(dataPB);
                    IMFile.IMReceiveFileRsp receiveFileRsp = (IMFile.IMReceiveFileRsp) result;
                    FileLog.d("fileTran Rec Handler 3.2.4 :", PBFormat.format(receiveFileRsp));
                    IMCallBack<Boolean> callBack = null;
                    try {
                        // If a callback was registered for this sequence number, the response only
                        // answers that query: it receives true only for result code 0, and no
                        // download starts. If the callback itself throws, handling also stops.
                        // Only a failure inside pop, which leaves callBack null, falls through to
                        // the normal path.
                        callBack = IMCallBackMap.pop(sq);
                        if (callBack != null) {
                            callBack.callback(receiveFileRsp != null && receiveFileRsp.getResultCode() == 0);
                            return;
                        }
                    } catch (Exception e) {
                        FileLog.e("Handler 3.2.4 callback exception, sq:" + sq, e);
                        if (callBack != null) {
                            return;
                        }
                    }
                    taskId = receiveFileRsp.getTaskId();
                    String orgTaskId = FileBean.getOrgTaskId(taskId);
                    if (receiveFileRsp.getResultCode() != 0) {
                        FileLog.e("Handler 3.2.4 获取文件信息--- 服务返回错误码 " + receiveFileRsp.getResultCode() + "  , sq:" + sq, taskId);
                        // When the two ids differ, the failure is not reported. Instead the same
                        // task id is requested again with a fresh sequence number and the flag set
                        // to false.
                        if (!TextUtils.equals(orgTaskId, taskId)) {//当前缩略图下载失败
                            FileLog.e("Handler 3.2.4 获取文件信息--- 下载缩略图失败-- 正在下载原图");
                            int newsq = ProfileUtil.incrementAndGet7f();
                            //重新下载原图
                            FileBean.Cmd.receiveFileReq(newsq, taskId, false);
                        } else {
                            FileDAO.updateFileError(taskId, receiveFileRsp.getResultCode());
                            FileManagerImpl.handlerError(orgTaskId, receiveFileRsp.getResultCode());
                        }
                        return;
                    }
                    // Stores the file info with MIMSdkOption.defRecFileDir as its target
                    // directory; the last argument is true when the two ids differ.
                    FileDAO.updateRecFileState(receiveFileRsp, MIMSdkOption.defRecFileDir, !orgTaskId.equals(taskId));

                    // When the server names a related task, info for that task is requested now,
                    // and no download starts in this branch.
                    if (!TextUtils.isEmpty(receiveFileRsp.getRelateTaskId())) {
                        int gsq = ProfileUtil.incrementAndGet7f();
                        FileBean.Cmd.receiveFileReq(gsq, receiveFileRsp.getRelateTaskId(), false);
                    } else {//正常流程
                        // Same 1 / 0 / resource-id convention as the chunk path, here called with
                        // the response's transMode.
                        int s = FileBean.downloadFile(receiveFileRsp.getTaskId(), receiveFileRsp.getTransMode());
                        if (s == 1) {
                            FileStateInfo tttt = FileDAO.getFileStateByTaskId(taskId);
                            FileLog.i("Handler 3.2.4 获取文件信息:download :" + tttt.getProcess(), taskId);
                            FileManagerImpl.handlerDone(orgTaskId, tttt);
                            return;
                        }

                        if (s != 0) {
                            FileStateInfo tttt = FileDAO.getFileStateByTaskId(taskId);
                            FileLog.e("Handler 3.2.4 获取文件信息:" + MIMClient.getContext().getString(s) + "download :" + tttt.getProcess(), taskId);
                            FileManagerImpl.handlerError(orgTaskId, s);
                            return;
                        }
                        FileStateInfo tttt = FileDAO.getFileStateByTaskId(receiveFileRsp.getTaskId());
                        FileLog.i("Handler 3.2.4 获取文件信息:download :" + tttt.getProcess(), taskId);
                        FileManagerImpl.handlerProcess(orgTaskId, tttt);
                    }
                }
                break;
                // Upload completion: the record is updated first, so the state passed to
                // handlerDone, together with the raw message, already reflects it.
                case IMFileState://文件状态改变 上传完成
                    result = IMFile.IMFileState.parseFrom(dataPB);
                    IMFile.IMFileState req = (IMFile.IMFileState) result;
                    FileLog.d("fileTran Rec Handler 3.2.7 :", PBFormat.format(req));
                    FileDAO.updateUploadFileState(req);
                    taskId = req.getTaskId();
                    String oTaskId = FileBean.getOrgTaskId(taskId);
                    FileStateInfo info = FileDAO.getFileStateByTaskId(req.getTaskId());
                    FileManagerImpl.handlerDone(oTaskId, info, req);
                    break;
            }
        } catch (Exception e) {
            // An exception is reported to listeners only when a task id was already read; either
            // way it is logged.
            if (!TextUtils.isEmpty(taskId)) {
                String oldTaskId = FileBean.getOrgTaskId(taskId);
                FileManagerImpl.handlerError(oldTaskId, e);
            }
            FileLog.e("rec catch a exception! ", e);
        }
    }

}
