/*
 * addAttachment turns a content URI into an Attachment, adds it to the presenter's list and hands
 * it to the view. createAttachmentList gives callers a snapshot of that list. Name and size come
 * from a content resolver query. They fall back to the URI's last path segment and 0 when the
 * provider returns no cursor or no row. Every add both shows the attachment's row and dismisses
 * the waiting dialog through the view.
 */
package com.drarezo.mail.activity.compose;

import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.drarezo.mail.activity.misc.Attachment;
import com.drarezo.mail.mailstore.IAttachment;
import com.melletix.k9.mail.internet.MimeUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a mail being composed: an added URI becomes an Attachment (its name, type and size read from
 * its content provider) that the view shows; once none is waiting to be read the view hears it.
 */
public class AttachmentPresenter {
    private final Context mContext;
    private final AttachmentMvpView mAttachmentMvpView;
    /**
     * Kept in the order added; adding the same URI twice keeps two separate entries.
     */
    private final List<Attachment> mAttachments = new ArrayList<>();

    public enum WaitingAction {
        NONE,
        SEND,
        SAVE
    }

    public interface AttachmentMvpView {
        void showWaitingForAttachmentDialog(WaitingAction waitingAction);

        void dismissWaitingForAttachmentDialog();

        void showPickAttachmentDialog(int requestCode);

        void addAttachmentView(IAttachment attachment);

        void removeAttachmentView(IAttachment attachment);

        void updateAttachmentView(Attachment attachment);

        void performSendAfterChecks();

        void performSaveAfterChecks();

        void showMissingAttachmentsPartialMessageWarning();
    }

    public AttachmentPresenter(Context context, AttachmentMvpView attachmentMvpView, LoaderManager loaderManager) {
        mContext = context;
        mAttachmentMvpView = attachmentMvpView;
    }

    public void addAttachment(Uri uri) {
        String name = uri.getLastPathSegment();
        // Stays 0 unless the provider's row gives a size; Attachment keeps whatever value it gets.
        long size = 0;
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null, null, null);
        if (cursor != null) {
            try {
                // Columns are read by index in the order of the projection above: 0 is
                // DISPLAY_NAME and 1 is SIZE.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    size = cursor.getLong(1);
                }
            } finally {
                // Closed in finally so the cursor is released even when reading a column throws.
                cursor.close();
            }
        }
        String contentType = mContext.getContentResolver().getType(uri);
        Attachment attachment = new Attachment(uri, name,
                MimeUtility.isDefaultMimeType(contentType) ? MimeUtility.getMimeTypeByExtension(name) : contentType, size);
        mAttachments.add(attachment);
        mAttachmentMvpView.addAttachmentView(attachment);
        // Dismissed on every add, whether or not a waiting dialog is showing.
        mAttachmentMvpView.dismissWaitingForAttachmentDialog();
    }

    public List<Attachment> createAttachmentList() {
        // Returns a copy, so callers can't change the presenter's own list through it.
        return new ArrayList<>(mAttachments);
    }
}
