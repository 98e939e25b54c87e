/*
 * Rows come straight from MessageViewInfo.attachments, held by reference, so changes to that list
 * must be followed by a notify call. Binding picks the button's state from whether the part's
 * local file exists. A tap on the row or on the button goes to one OnItemClickListener along with
 * the holder. The adapter never sets state 1 itself; whoever handles the tap does, through the
 * holder's progressButton. Failures reported to notifyAttachmentDownloadProgress are kept in a tag
 * set until the row is rebound.
 */
package com.drarezo.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.widget.ProgressButton;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.IAttachment;
import com.drarezo.mail.mailstore.MessageViewInfo;

import java.util.List;

/**
 * The attachment rows of the message screen: name, size and a button that downloads (state 0), shows the download
 * (1) and opens the attachment once it is here (3).
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    private final List<AttachmentViewInfo> mAttachments;
    /**
     * Tags of rows whose download failed; a tag is removed when its row next rebinds with the
     * button in state 1.
     */
    private final java.util.Set<String> mFailed = new java.util.HashSet<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AttachmentAdapter adapter, ViewHolder holder, IAttachment attachment);
    }

    public AttachmentAdapter(MessageViewInfo messageViewInfo) {
        mAttachments = messageViewInfo.attachments;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AttachmentViewInfo attachment = mAttachments.get(position);
        holder.name.setText(attachment.displayName);
        holder.size.setText(Formatter.formatShortFileSize(holder.itemView.getContext(), attachment.size));
        // The state is recomputed unless the button is in state 1 for the same attachment with no
        // failure pending. This keeps a running download on screen while resetting a recycled
        // holder or a failed download. Because of short-circuiting, the failure mark is only taken
        // out of mFailed when the button was in state 1.
        if (holder.progressButton.getState() != 1 || mFailed.remove(attachment.getTag())
                || !TextUtils.equals(holder.mBoundTag, attachment.getTag())) {
            // State 3 (open) needs a LocalPart whose file exists on disk; any other part,
            // including a non-local one, gets state 0 (download).
            boolean here = attachment.part instanceof com.drarezo.mail.mailstore.LocalPart
                    && ((com.drarezo.mail.mailstore.LocalPart) attachment.part).getFile().exists();
            holder.progressButton.setState(here ? 3 : 0);
            holder.progressButton.setCurrentText(here ? R.string.mail_attachment_open : R.string.mail_attachment_download);
        }
        // Remembered so the next bind can tell whether this holder now shows a different
        // attachment.
        holder.mBoundTag = attachment.getTag();
        // One listener serves both the whole row and the button, so either tap reports the same
        // holder and attachment.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AttachmentAdapter.this, holder, attachment);
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.progressButton.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return mAttachments.size();
    }

    /** A download's progress (bytes so far) under its tag; a failed one (Integer.MIN_VALUE) lets the row download again. */
    public void notifyAttachmentDownloadProgress(String tag, long current) {
        for (int i = 0; i < mAttachments.size(); i++) {
            // Only the failure value Integer.MIN_VALUE is acted on; other progress values leave
            // rows untouched. Every row with a matching tag is marked and rebound.
            if (TextUtils.equals(tag, mAttachments.get(i).getTag()) && current == Integer.MIN_VALUE) {
                mFailed.add(tag);
                notifyItemChanged(i);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView size;
        public final ProgressButton progressButton;
        /**
         * Tag of the attachment last bound to this holder; null before the first bind.
         */
        private String mBoundTag;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.attachment_name);
            size = (TextView) itemView.findViewById(R.id.attachment_size);
            progressButton = (ProgressButton) itemView.findViewById(R.id.attachment_button);
        }
    }
}
