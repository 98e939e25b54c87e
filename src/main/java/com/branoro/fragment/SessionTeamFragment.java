package com.branoro.fragment;

import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat list, reloaded when the user's teams are loaded or change (group sessions show team
 * names).
 */
public class SessionTeamFragment extends SessionFragment {

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TeamLoadedEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        loadSessions();
    }
}
