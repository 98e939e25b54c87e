package com.branoro.im.sdk.interceptor;

import com.branoro.im.sdk.exception.FileBisException;
import com.branoro.im.sdk.model.IMMessage;

/**
 * An interceptor that may stop a file upload or download (download true) of a message: true
 * stops it quietly, a FileBisException stops it with an error event.
 */
public interface FileInterceptor extends ImInterceptor {
    boolean intercept(IMMessage message, boolean download) throws FileBisException;
}
