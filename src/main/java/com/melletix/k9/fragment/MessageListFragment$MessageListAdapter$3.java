/*
 * Toggles one row's read state: the row is closed if open, then the fragment is asked to set SEEN
 * to the opposite of the value captured when the listener was built.
 */
package com.melletix.k9.fragment;

import android.view.View;

import com.melletix.k9.mail.Flag;

class MessageListFragment$MessageListAdapter$3 implements View.OnClickListener {
    final MessageListFragment.MessageListAdapter adapter;
    /**
     * Snapshot of the row's read state when the listener was made; the new value is its negation,
     * e.g. false here sets SEEN to true.
     */
    final boolean val$read;
    final int val$position;

    MessageListFragment$MessageListAdapter$3(MessageListFragment.MessageListAdapter adapter, int position, boolean read) {
        this.adapter = adapter;
        this.val$position = position;
        this.val$read = read;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.isOpen(this.val$position)) {
            this.adapter.closeItem(this.val$position);
        }
        this.adapter.this$0.setFlag(this.val$position, Flag.SEEN, !this.val$read);
    }
}
