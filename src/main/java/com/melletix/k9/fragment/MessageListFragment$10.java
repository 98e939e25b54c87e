/*
 * Bridges the pull-to-refresh library to mail checking: when the user pulls the list down, the
 * owning fragment's checkMail runs, with nothing passed from the pulled view.
 */
package com.melletix.k9.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MessageListFragment$10 implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView> {
    final MessageListFragment this$0;

    MessageListFragment$10(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        this.this$0.checkMail();
    }
}
