package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Step for the download state of file messages. The file transfer stack (FileManagerImpl, FileDAO)
 * is not built yet, so there is no download state to apply: every message passes.
 */
public class DownloadedMsgFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        return false;
    }
}
