/*
 * Toggles one row's flagged state: the row is closed if open, then the fragment is asked to set
 * FLAGGED to the opposite of the value captured when the listener was built.
 */
package com.melletix.k9.fragment;

import android.view.View;

import com.melletix.k9.mail.Flag;

class MessageListFragment$MessageListAdapter$2 implements View.OnClickListener {
    final MessageListFragment.MessageListAdapter adapter;
    /**
     * Snapshot of the row's flag state when the listener was made; the new value is its negation,
     * e.g. true here sets FLAGGED to false.
     */
    final boolean val$flagged;
    final int val$position;

    MessageListFragment$MessageListAdapter$2(MessageListFragment.MessageListAdapter adapter, int position, boolean flagged) {
        this.adapter = adapter;
        this.val$position = position;
        this.val$flagged = flagged;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.isOpen(this.val$position)) {
            this.adapter.closeItem(this.val$position);
        }
        this.adapter.this$0.setFlag(this.val$position, Flag.FLAGGED, !this.val$flagged);
    }
}
