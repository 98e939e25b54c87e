package com.branoro.fragment;

/**
 * A page of ContactChooserActivity; the activity holds the selection.
 */
public abstract class McBaseChooserFragment extends McBaseFragment {

    /** The selection became empty. */
    public void onEmptySelection() {
    }
}
