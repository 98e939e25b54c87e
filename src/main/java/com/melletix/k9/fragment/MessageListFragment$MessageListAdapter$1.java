/*
 * Opens a confirmation dialog when a row's delete control is clicked; cancel only dismisses it,
 * while the positive button gets a handler built from this listener.
 */
package com.melletix.k9.fragment;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.melletix.k9.R;

class MessageListFragment$MessageListAdapter$1 implements View.OnClickListener {
    final MessageListFragment.MessageListAdapter adapter;
    /**
     * Row position captured when the listener was created; the confirm handler reads it both to
     * look up the message and to close the row.
     */
    final int val$position;

    MessageListFragment$MessageListAdapter$1(MessageListFragment.MessageListAdapter adapter, int position) {
        this.adapter = adapter;
        this.val$position = position;
    }

    @Override
    public void onClick(View view) {
        // The dialog uses the fragment's mActivity as its context; the confirm handler is built
        // here, so its message lookup happens as the dialog opens.
        new AlertDialog.Builder(this.adapter.this$0.mActivity).setTitle(R.string.mail_delete_title)
                .setMessage(R.string.mail_delete_message).setNegativeButton(R.string.mail_action_cancel, null)
                .setPositiveButton(R.string.mail_action_sure, new MessageListFragment$MessageListAdapter$1$1(this)).show();
    }
}
