/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout, which no
 * package registry serves. Written from its callers (WaitDoMessageFragment, AppFragment).
 */
package com.scwang.smartrefresh.layout.api;

/** The layout handed to refresh and load-more listeners. */
public interface RefreshLayout {

    boolean isRefreshing();

    boolean isLoading();

    void finishRefresh();

    void finishLoadMore();
}
