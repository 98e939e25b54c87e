package com.branoro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transaction shortcuts.
 */
public class FragmentUtil {

    /** Puts fragment into the container with id containerId, replacing what is there. */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
