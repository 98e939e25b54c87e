/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout of the Android-PullToRefresh
 * library, which no package registry serves. Written from its callers (ContactGroupFragment, the mail list).
 */
package com.handmark.pulltorefresh.library;

/** Texts of the strip that appears while the list is pulled. */
public interface ILoadingLayout {

    /** Shown while the pull is not yet far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown once the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Shown while the refresh runs. */
    void setRefreshingLabel(CharSequence refreshingLabel);
}
