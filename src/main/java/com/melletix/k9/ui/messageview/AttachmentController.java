package com.melletix.k9.ui.messageview;

import com.drarezo.mail.activity.MailBaseActivity;
import com.drarezo.mail.controller.NewAttachmentController;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.LocalPart;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One attachment of a mail shown in a mail screen, for the attachment screen (ChatFileActivity): downloads it with
 * the mail reader's NewAttachmentController, tells the listener how the download ended, and opens it.
 */
public class AttachmentController {
    private final MailBaseActivity activity;
    private AttachmentViewInfo attachment;
    private DownloadListener downloadListener;

    public AttachmentController(MailBaseActivity activity, AttachmentViewInfo attachment) {
        this.activity = activity;
        this.attachment = attachment;
    }

    public AttachmentViewInfo getAttachment() {
        return attachment;
    }

    public boolean needsDownloading() {
        return !attachment.isContentAvailable();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /** Downloads the attachment, tells the listener, and opens it once it is stored. */
    public void downloadAndViewAttachment() {
        NewAttachmentController.getInstance(activity).downloadAttachment(Collections.singletonList(attachment))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    if (!loaded) {
                        if (downloadListener != null) downloadListener.onDownloadFailed();
                        return;
                    }
                    // the stored part's file now exists: a new info says so
                    attachment = new AttachmentViewInfo((LocalPart) attachment.part);
                    if (downloadListener != null) downloadListener.onDownloadFinished();
                    viewAttachment();
                }, error -> {
                    if (downloadListener != null) downloadListener.onDownloadFailed();
                });
    }

    public void viewAttachment() {
        NewAttachmentController.getInstance(activity).viewAttachment(activity, attachment);
    }

    public interface DownloadListener {
        void onDownloadFinished();

        void onDownloadFailed();
    }
}
