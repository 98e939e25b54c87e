/*
 * Turns a pull on the list into a remote search: the pull-to-refresh indicator is dismissed at
 * once, then the owning fragment's onRemoteSearchRequested runs.
 */
package com.melletix.k9.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MessageListFragment$9 implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView> {
    final MessageListFragment this$0;

    MessageListFragment$9(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Completing first means the indicator does not stay up while the search runs, since this
        // listener does not finish it later.
        this.this$0.mPullToRefreshView.onRefreshComplete();
        this.this$0.onRemoteSearchRequested();
    }
}
