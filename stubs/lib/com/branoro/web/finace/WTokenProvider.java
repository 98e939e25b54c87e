/*
 * Stand-in for the finance sign-in service, which is outside this tree and not rebuilt (MideaFinancePlugin's userLogin
 * asks it for the user's finance token, WToken, with a WTokenStartEvent and waits for a WTokenEvent). Each
 * WTokenStartEvent is answered with a WTokenEvent carrying the current login's access token (MapSDK's).
 */
package com.branoro.web.finace;

import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.map.sdk.MapSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WTokenProvider {

    @Subscribe
    public void onEvent(WTokenStartEvent event) {
        EventBus.getDefault().post(new WTokenEvent(MapSDK.getAccessToken()));
    }
}
