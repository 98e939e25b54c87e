package com.drarezo.api;

import android.support.v4.app.Fragment;

/**
 * The main screen's tab host, as MainActivity sees it.
 */
public interface HomePage {

    /** The fragment of the tab now shown. */
    Fragment getCurFragment();

    /** Returns true when the page consumed the back press. */
    boolean onBackPressed();
}
