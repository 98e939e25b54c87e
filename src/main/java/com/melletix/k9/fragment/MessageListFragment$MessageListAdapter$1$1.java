package com.melletix.k9.fragment;

import android.content.DialogInterface;

import com.melletix.k9.mailstore.LocalMessage;

/**
 * Positive-button handler of the delete confirmation dialog.
 */
class MessageListFragment$MessageListAdapter$1$1 implements DialogInterface.OnClickListener {
    final MessageListFragment$MessageListAdapter$1 this$1;

    MessageListFragment$MessageListAdapter$1$1(MessageListFragment$MessageListAdapter$1 listener) {
        this.this$1 = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The message is looked up by position only when the user confirms, not when the dialog
        // was opened.
        LocalMessage message = this.this$1.adapter.this$0.getMessageAtPosition(this.this$1.val$position);
        MessageListFragment.access$3100(this.this$1.adapter.this$0, message);
        // Closes the swiped row only if it is still open at that position.
        if (this.this$1.adapter.isOpen(this.this$1.val$position)) {
            this.this$1.adapter.closeItem(this.this$1.val$position);
        }
    }
}
