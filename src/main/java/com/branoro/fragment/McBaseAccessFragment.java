package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branoro.events.AccessChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment whose entries depend on the user's access flags: refreshAccess shows or hides them
 * and runs once the view exists, and again on each AccessChangeEvent.
 */
public abstract class McBaseAccessFragment extends McBaseFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshAccess();
    }

    public abstract void refreshAccess();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccessChangeEvent event) {
        if (getView() != null) {
            refreshAccess();
        }
    }
}
