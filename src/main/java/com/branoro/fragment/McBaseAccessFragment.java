package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A fragment whose entries depend on the user's access flags: refreshAccess shows or hides them
 * and runs once the view exists.
 */
public abstract class McBaseAccessFragment extends McBaseFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshAccess();
    }

    public abstract void refreshAccess();
}
