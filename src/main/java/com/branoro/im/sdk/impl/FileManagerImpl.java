/*
 * Hands file uploads and downloads for IM messages to the network layer, then sends transfer
 * results back out as events for each waiting message. Each request first passes the registered
 * FileInterceptor chain. Its message is then queued in FileTaskHelper, keyed by file path for
 * uploads or by task id for downloads. Under a static lock, only the first caller for a key sends
 * a FileBean.Cmd request; later callers just join that key's queue. The static handler methods
 * take a key and post error, progress or done events to every message queued under it, and the
 * error and done handlers also empty that queue. Pause and resume change the transfer state stored
 * through FileDAO.
 */
package com.branoro.im.sdk.impl;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.R;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.exception.FileBisException;
import com.branoro.im.sdk.interceptor.FileInterceptor;
import com.branoro.im.sdk.interceptor.ImInterceptor;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.network.file.FileTaskHelper;
import com.branoro.im.sdk.utils.ProfileUtil;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class FileManagerImpl implements FileManager {

    //可能在不同位置触发下载缩略图事件，加同步保证只有一个下载
    private static final Object downThumSyn = new Object();

    //可能在不同位置触发下载文件事件，加同步保证只有一个下载
    private static final Object downFileSyn = new Object();

    //upload syn
    private static final Object uploadFileSyn = new Object();

    //event
    private EventManager eventManager = MIMClient.getManager(EventManager.class);

    @Override
    public void sendFileReq(String toID, String filePath, IMFile.FileType transMode, IMMessage tag) throws FileNotFoundException, SQLException {
        // The suffix check is case-sensitive and needs no dot: "a.jpg" gives needThum 1, but
        // "a.JPG" and "a.jpeg" give 0.
        boolean isImg = filePath.endsWith("png") || filePath.endsWith("jpg");//发送图片，需要缩略图
        sendFileReq(toID, filePath, transMode, isImg ? 1 : 0, tag);
    }

    /**
     * 文件上传处理
     *
     * @param filePath 文件 绝对路径
     */
    @Override
    public void sendFileReq(String toID, final String filePath, IMFile.FileType transMode, int needThum, IMMessage tag) throws FileNotFoundException, SQLException {
        // The existence check runs before the interceptors, so a missing file is thrown to the
        // caller and no error event is posted.
        if (!FileUtil.isExist(filePath)) throw new FileNotFoundException();
        // A veto returns without queuing anything; if an interceptor threw, interceptorFileTran
        // has already posted the error event.
        if (interceptorFileTran(tag, null, false)) return;
        synchronized (uploadFileSyn) {
            // Contains is read before add, so a second send of the same path only joins the queue
            // and shares the first request's upload events. For example, if two messages send
            // "/a.png", one request is sent and both messages are queued.
            boolean isProcessing = FileTaskHelper.containsUpload(filePath);
            FileTaskHelper.addUploadQueue(filePath, tag);
            MLog.i("FileBean 上传---" + filePath + ",isProcessing:" + isProcessing);
            if (!isProcessing) FileBean.Cmd.sendFileReq(toID, filePath, transMode, needThum);
        }
    }

    /**
     * 下载缩略图
     *
     * @param tag 消息实体
     */
    @Override
    public void downloadThum(IMMessage tag, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder()
                    .buildLocalError(R.string.file_err_task_id_null, tag, taskId));
            return;
        }
        // If the original is already reported as downloaded, the thumbnail is skipped and no event
        // is posted.
        if (FileBean.downloadCheck(taskId)) {
            MLog.e("FileBean 已下载原图---" + taskId);
            return;
        }
        // The related id is read from the database; when it is empty, the second check is skipped.
        String rel_taskId = FileDAO.getRelTaskId(taskId);
        if (!TextUtils.isEmpty(rel_taskId) && FileBean.downloadCheck(rel_taskId)) {
            MLog.e("FileBean 已下载缩略图---" + taskId + ",缩略图id" + rel_taskId);
            return;
        }
        // Here the interceptors run after the done-checks, while downloadFile runs them before its
        // done-check.
        if (interceptorFileTran(tag, taskId, true)) return;
        // The sequence number is taken outside the lock, so it is used up even when no request
        // goes out because one is already in flight.
        final int sq = ProfileUtil.incrementAndGet7f();
        synchronized (downThumSyn) {
            boolean isProcessing = FileTaskHelper.containsThum(taskId);
            FileTaskHelper.addThumQueue(taskId, tag);
            MLog.i("FileBean 下载缩略图---" + taskId + ",缩略图id:" + rel_taskId + ",isProcessing:" + isProcessing);
            if (!isProcessing) {
                FileBean.Cmd.receiveFileReq(sq, taskId, true);
            }
        }
    }

    /**
     * 下载原文件
     *
     * @param tag 消息实体
     */
    @Override
    public void downloadFile(IMMessage tag, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder()
                    .buildLocalError(R.string.file_err_task_id_null, tag, taskId));
            return;
        }
        if (interceptorFileTran(tag, taskId, true)) return;
        if (FileBean.downloadCheck(taskId)) {
            MLog.e("FileBean 已下载文件---" + taskId);
            return;
        }
        final int sq = ProfileUtil.incrementAndGet7f();
        synchronized (downFileSyn) {
            // Same check-then-add as for thumbnails, but on a separate queue and lock, so a
            // thumbnail and an original for one id can be in flight together.
            boolean isProcessing = FileTaskHelper.containsFile(taskId);
            FileTaskHelper.addDownFileQueue(taskId, tag);
            MLog.i("FileBean 下载原文件---" + taskId + ",isProcessing:" + isProcessing);
            if (!isProcessing) {
                FileBean.Cmd.receiveFileReq(sq, taskId, false);
            }
        }
    }

    /**
     * 从数据库查询文件状态信息，出错时返回null
     */
    @Override
    public FileStateInfo fetchFileInfoByTaskId(String taskId) {
        // Any exception yields null, so a caller cannot tell a database error from a task that has
        // no stored row.
        try {
            return FileDAO.getFileStateByTaskId(taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * pause
     */
    @Override
    public void pause(String taskId, IMMessage tag) {
        MLog.e("FileBean 准备暂停下载---" + taskId + "---文件");
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder()
                    .buildLocalError(R.string.file_err_task_id_null, tag, taskId));
            return;
        }
        // The lookup uses taskId as given, but the error and pause events carry the id returned by
        // getOrgTaskId.
        String orgTaskId = FileBean.getOrgTaskId(taskId);
        try {
            FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
            if (info == null) {
                MLog.e("FileBean 文件信息不在数据库");
                eventManager.postFileEvent(new FileErrorEvent.Builder()
                        .buildLocalError(R.string.file_err_not_in_db, tag, orgTaskId));
                return;
            }
            // Only TRANSING or PREPARATION can be paused; a task already in PAUSE, for example,
            // gets the not-in-transfer error.
            if (info.getTransState() != FileStateInfo.TRANS_STATE.TRANSING
                    && info.getTransState() != FileStateInfo.TRANS_STATE.PREPARATION) {
                MLog.e("FileBean 文件不在传输队列中");
                eventManager.postFileEvent(new FileErrorEvent.Builder()
                        .buildLocalError(R.string.file_err_not_in_transing, tag, orgTaskId));
                return;
            }
            // Pausing only changes the stored state and posts the event; no FileBean call is made
            // here. The event goes out before the update, so if update throws, listeners have
            // already seen the pause and then receive an SQL error.
            info.setTransState(FileStateInfo.TRANS_STATE.PAUSE);
            eventManager.postFileEvent(new FilePauseEvent(orgTaskId, info, tag));
            FileDAO.update(info);
        } catch (SQLException e) {
            MLog.e("FileBean 数据库出错!!!!!!!" + e.getMessage());
            eventManager.postFileEvent(new FileErrorEvent.Builder()
                    .buildLocalError(R.string.file_err_sql_exception, tag, orgTaskId));
            e.printStackTrace();
        }
    }

    /**
     * resume
     */
    @Override
    public void resume(String taskId, IMMessage tag) {
        // Unlike pause, errors thrown below go through handlerError, which notifies and removes
        // every message queued under taskId, not just tag.
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("FileBean taskId is null");
            eventManager.postFileEvent(new FileErrorEvent.Builder()
                    .buildLocalError(R.string.file_err_task_id_null, tag, taskId));
            return;
        }
        try {
            String orgTaskId = FileBean.getOrgTaskId(taskId);
            MLog.e("FileBean 准备续传---" + taskId + "---");
            FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
            if (info == null) {
                MLog.e("FileBean 文件信息不在数据库");
                eventManager.postFileEvent(new FileErrorEvent.Builder()
                        .buildLocalError(R.string.file_err_not_in_db, tag, orgTaskId));
                return;
            }
            if (info.getTransState() != FileStateInfo.TRANS_STATE.PAUSE) {
                MLog.e("FileBean 文件不在传输队列中");
                eventManager.postFileEvent(new FileErrorEvent.Builder()
                        .buildLocalError(R.string.file_err_not_in_transing, tag, orgTaskId));
                return;
            }
            // TRANSING is stored before the request is sent again.
            info.setTransState(FileStateInfo.TRANS_STATE.TRANSING);
            FileDAO.update(info);
            //上传或者下载---分开
            if (info.getTransType() == FileStateInfo.TRANS_TYPE.UPLOAD) {
                MLog.e("FileBean 续传(上传)---" + taskId + "---");
                // The upload path reuses sendFileReq, so the interceptors, the file-existence
                // check and the path queue apply again; if FileTaskHelper still holds the path,
                // only the message is queued.
                sendFileReq(info.getToUserId(), info.getFilePath(), info.getFileType(), info.getNeedThum(), tag);
            } else {
                final int sq = ProfileUtil.incrementAndGet7f();
                // A paused download has no request out, though its messages stay queued under the
                // id (and a thumbnail download may run for it), so the request is always sent.
                synchronized (downFileSyn) {
                    FileTaskHelper.addDownFileQueue(taskId, tag);
                    MLog.e("FileBean 续传(下载)---" + taskId + "---");
                    FileBean.Cmd.receiveFileReq(sq, info.getTaskId(), false);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            handlerError(taskId, e);
        }
    }

    /**
     * 清理文件缓存
     */
    @Override
    public void clearFileCache() {
        // Only the table and the default receive folder are cleared; the in-memory FileTaskHelper
        // queues are left as they are.
        if (MIMClient.isDebug()) MLog.e("FileBean 文件缓存已清理");
        FileDAO.clearTable();
        FileUtil.deleteFile(MIMSdkOption.defRecFileDir);
    }

    /**
     * Returns true when a transfer must not start. Only FileInterceptor entries are asked, the
     * loop stops at the first true, and a null list means false. Any exception also returns true
     * and posts a local error: a FileBisException posts its own string id, and any other exception
     * posts the download error string, on uploads as well.
     */
    public boolean interceptorFileTran(IMMessage msg, String taskId, boolean download){
        boolean result = false;
        try {
            List<ImInterceptor> interceptors = MIMClient.getInstance().getInterceptors();
            if (interceptors == null) return result;
            for (ImInterceptor interceptor : interceptors) {
                if (interceptor instanceof FileInterceptor) result = ((FileInterceptor) interceptor).intercept(msg, download);
                if (result) break;
            }
        }catch (FileBisException e){
            e.printStackTrace();
            eventManager.postFileEvent(new FileErrorEvent.Builder().buildLocalError(e.errStringResId, msg, taskId));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            eventManager.postFileEvent(new FileErrorEvent.Builder()
                    .buildLocalError(R.string.file_err_downfile, msg, taskId));
            result = true;
        }
        return result;
    }

    /**
     * 错误处理
     */
    public static void handlerError(String taskId, int errCode) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("taskId can't be null");
            return;
        }
        // Popping empties the queue, so the next download for this id finds no entry in progress
        // and sends a new request.
        Set<IMMessage> messages = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : messages) {
            FileEvent fileEvent = new FileErrorEvent.Builder().taskId(taskId)
                    .buildAutoError(errCode, message);
            EventBus.getDefault().post(fileEvent);
        }
    }

    /**
     * 错误处理
     */
    public static void handlerError(String taskId, Exception e) {
        if (TextUtils.isEmpty(taskId)) {
            MLog.e("taskId can't be null");
            return;
        }
        if (e == null) {
            MLog.e("Exception can't be null");
            return;
        }
        // The default string stays for any other exception type; for example, an IOException that
        // is not FileNotFoundException reports file_err_downfile, while a FileNotFoundException
        // reports the not-in-db string.
        int errDesResId = R.string.file_err_downfile;
        MLog.e("FileBean ERROR---" + taskId + "---" + e.getMessage());
        if (e instanceof SQLException) {
            MLog.e(e);
            errDesResId = R.string.file_err_sql_exception;
        } else if (e instanceof FileNotFoundException) {
            MLog.e(e);
            errDesResId = R.string.file_err_not_in_db;
        } else {
            MLog.e(e);
        }
        Set<IMMessage> messages = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : messages) {
            EventBus.getDefault().post(new FileErrorEvent.Builder()
                    .buildLocalError(errDesResId, message, taskId));
        }
    }

    /**
     * 错误处理，上传底层错误
     */
    public static void handlerUploadError(String filePath, int errCode) {
        if (TextUtils.isEmpty(filePath)) {
            MLog.e("filePath can't be null");
            return;
        }
        // Upload errors are keyed by file path, matching the queue filled in sendFileReq. This
        // overload builds a remote error from the code, while the taskId overload builds an auto
        // error.
        Set<IMMessage> messages = FileTaskHelper.popUploadMessagesByFilepath(filePath);
        for (IMMessage message : messages) {
            EventBus.getDefault().post(new FileErrorEvent.Builder()
                    .buildRemoteError(errCode, message));
        }
    }

    /**
     * 错误处理，上传错误
     */
    public static void handlerUploadError(String filePath, Exception e) {
        if (TextUtils.isEmpty(filePath)) {
            MLog.e("filePath can't be null");
            return;
        }
        if (e == null) {
            MLog.e("Exception can't be null");
            return;
        }
        // The same mapping as handlerError, but the fallback is the upload string and no task id
        // is attached to the event.
        int errDesResId = R.string.file_err_upload;
        MLog.e("FileBean ERROR---" + filePath + "---" + e.getMessage());
        if (e instanceof SQLException) {
            MLog.e(e);
            errDesResId = R.string.file_err_sql_exception;
        } else if (e instanceof FileNotFoundException) {
            MLog.e(e);
            errDesResId = R.string.file_err_not_in_db;
        } else {
            MLog.e(e);
        }

        Set<IMMessage> messages = FileTaskHelper.popUploadMessagesByFilepath(filePath);
        for (IMMessage message : messages) {
            EventBus.getDefault().post(new FileErrorEvent.Builder()
                    .buildLocalError(errDesResId, message));
        }
    }

    /**
     * started event
     */
    public static void handlerPrepare(String taskId, FileStateInfo fileStateInfo) {
        // get rather than pop: prepare and progress events leave the queue in place, so later
        // events for the same task reach the same messages.
        Set<IMMessage> messages = FileTaskHelper.getAllMessagesByTaskId(taskId);
        for (IMMessage message : messages) {
            FileTransFileInfoEvent fileEvent = new FileTransFileInfoEvent(
                    taskId, fileStateInfo, message);
            EventBus.getDefault().post(fileEvent);
        }
    }

    /**
     * process event
     */
    public static void handlerProcess(String taskId, FileStateInfo fileStateInfo) {
        Set<IMMessage> messages = FileTaskHelper.getAllMessagesByTaskId(taskId);
        for (IMMessage message : messages) {
            FileTransProcessEvent fileEvent = new FileTransProcessEvent(
                    taskId, fileStateInfo, message);
            EventBus.getDefault().post(fileEvent);
        }
    }

    /**
     * done event
     */
    public static void handlerDone(String taskId, FileStateInfo fileStateInfo) {
        // Popping on completion ends the task's queue; a later request for the same key starts a
        // new transfer.
        Set<IMMessage> messages = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : messages) {
            FileTransDoneEvent fileEvent = new FileTransDoneEvent(
                    taskId, fileStateInfo, message);
            EventBus.getDefault().post(fileEvent);
        }
    }

    /**
     * done event
     */
    public static void handlerDone(String taskId, FileStateInfo fileStateInfo, IMFile.IMFileState newState) {
        Set<IMMessage> messages = FileTaskHelper.popAllMessagesByTaskId(taskId);
        for (IMMessage message : messages) {
            FileTransDoneEvent fileEvent = new FileTransDoneEvent(
                    taskId, fileStateInfo, message);
            // Same as the other overload, but every event carries the given file state.
            fileEvent.setImFileState(newState);
            EventBus.getDefault().post(fileEvent);
        }
    }
}
