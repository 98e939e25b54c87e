/*
 * Passes the index of the dialog entry the user picked, unchanged, to the owning fragment's
 * markSelectedItems; the dialog itself is ignored.
 */
package com.melletix.k9.fragment;

import android.content.DialogInterface;

class MessageListFragment$4 implements DialogInterface.OnClickListener {
    final MessageListFragment this$0;

    MessageListFragment$4(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.markSelectedItems(which);
    }
}
