/*
 * Forwards clicks on the view this listener is attached to into the owning fragment's clickMark
 * method.
 */
package com.melletix.k9.fragment;

import android.view.View;

class MessageListFragment$1 implements View.OnClickListener {
    final MessageListFragment this$0;

    MessageListFragment$1(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(View view) {
        this.this$0.clickMark();
    }
}
