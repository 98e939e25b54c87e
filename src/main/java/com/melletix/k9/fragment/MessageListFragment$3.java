/*
 * Forwards clicks on the view this listener is attached to into the owning fragment's clickDelete
 * method.
 */
package com.melletix.k9.fragment;

import android.view.View;

class MessageListFragment$3 implements View.OnClickListener {
    final MessageListFragment this$0;

    MessageListFragment$3(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(View view) {
        this.this$0.clickDelete();
    }
}
