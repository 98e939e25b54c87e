/*
 * On any broadcast it is registered for, tells the fragment's adapter that its data changed so the
 * list redraws; the intent's contents are ignored.
 */
package com.melletix.k9.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageListFragment$8 extends BroadcastReceiver {
    final MessageListFragment this$0;

    MessageListFragment$8(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.this$0.mAdapter.notifyDataSetChanged();
    }
}
