package com.branoro.commonui.widget;

import android.view.View;

/**
 * Implemented by an adapter whose header rows stay pinned at the top of a list laid out by
 * StickyHeadersGridLayoutManager while their section scrolls.
 */
public interface StickyHeaders {

    boolean isStickyHeader(int position);

    /** Optional: lets the adapter style a header while it is pinned. */
    interface ViewSetup {
        void setupStickyHeaderView(View stickyHeader);

        void teardownStickyHeaderView(View stickyHeader);
    }
}
