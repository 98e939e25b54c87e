package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Step for online file sends (file tips). The file transfer stack (FileManagerImpl, FileBean) is
 * not built yet, so there is no sending state to match: every message passes.
 */
public class OnLineFileSenderFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        return false;
    }
}
