/*
 * Drives one attachment's progress button from ProgressFileOutputStream callbacks, which that
 * stream posts to the main thread. Updates for other tags are ignored, byte counts move the bar,
 * and completion switches the button to its open label and returns true so the stream unregisters
 * this listener.
 */
package com.drarezo.mail.mailstore;

import android.text.TextUtils;

import com.branoro.commonui.widget.ProgressButton;
import com.drarezo.mail.R;

/** Shows the download of one attachment on its button; when complete the button opens it (state 3). */
public class ProgressButtonListener implements ProgressFileOutputStream.ProgressListener {
    private final AttachmentViewInfo mAttachment;
    private final ProgressButton mButton;

    public ProgressButtonListener(AttachmentViewInfo attachment, ProgressButton button) {
        mAttachment = attachment;
        mButton = button;
    }

    @Override
    public boolean onProgress(String tag, long current, long total, boolean complete) {
        if (!TextUtils.equals(tag, mAttachment.getTag())) {
            return false;
        }
        if (complete) {
            mButton.setState(3);
            mButton.setCurrentText(R.string.mail_attachment_open);
            return true;
        }
        // A total of 0 or less means the size is unknown, so the bar is left alone; for example,
        // 512 of 2048 bytes gives 25.
        if (total > 0) {
            mButton.setProgress(current * 100f / total);
        }
        return false;
    }
}
