/*
 * Tells the owning fragment, through lastItemVisible, each time the pull-to-refresh list reports
 * that its last item has scrolled into view.
 */
package com.melletix.k9.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MessageListFragment$11 implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener {
    final MessageListFragment this$0;

    MessageListFragment$11(MessageListFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onLastItemVisible() {
        this.this$0.lastItemVisible();
    }
}
