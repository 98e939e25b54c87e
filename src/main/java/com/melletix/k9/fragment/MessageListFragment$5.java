/*
 * Passes the position of the dialog entry the user chose, unchanged, to the owning fragment's
 * moveTo; no lookup happens here.
 */
package com.melletix.k9.fragment;

import android.content.DialogInterface;

class MessageListFragment$5 implements DialogInterface.OnClickListener {
    final MessageListFragment this$0;

    MessageListFragment$5(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.moveTo(which);
    }
}
