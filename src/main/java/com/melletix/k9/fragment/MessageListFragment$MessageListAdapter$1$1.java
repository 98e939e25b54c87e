/*
 * Positive-button handler of the per-row delete dialog: it passes a message to the fragment
 * through access$3100, then closes the row if the adapter still reports it open.
 */
package com.melletix.k9.fragment;

import android.content.DialogInterface;

import com.melletix.k9.mailstore.LocalMessage;

class MessageListFragment$MessageListAdapter$1$1 implements DialogInterface.OnClickListener {
    final MessageListFragment$MessageListAdapter$1 this$1;
    /**
     * Fixed for the life of this handler; a list that changes while the dialog is showing does not
     * change which message is passed.
     */
    private final LocalMessage message;

    MessageListFragment$MessageListAdapter$1$1(MessageListFragment$MessageListAdapter$1 listener) {
        this.this$1 = listener;
        this.message = listener.adapter.this$0.getMessageAtPosition(listener.val$position);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The message was looked up by position when the dialog was opened, not when the user
        // confirms.
        MessageListFragment.access$3100(this.this$1.adapter.this$0, this.message);
        // The row is closed only after the message has been handed on, and only when isOpen
        // reports it open for the saved position.
        if (this.this$1.adapter.isOpen(this.this$1.val$position)) {
            this.this$1.adapter.closeItem(this.this$1.val$position);
        }
    }
}
