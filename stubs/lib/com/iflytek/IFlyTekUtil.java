/*
 * Stand-in for com.iflytek.IFlyTekUtil, the wrapper of the iFlytek speech service (a cloud service
 * no package registry serves). Written from its caller (web/impl/IPluginImpl.speakAction): there is
 * no speech engine here, so a dictation reports that it cannot start.
 */
package com.iflytek;

import android.content.Context;

public final class IFlyTekUtil {
    private static final IFlyTekUtil INSTANCE = new IFlyTekUtil();

    public static IFlyTekUtil getInstance() {
        return INSTANCE;
    }

    public void initIflyTek(Context context, String appId) {
    }

    /** Answers the listener's error: no speech engine. */
    public void startSpeak(Context context, String vadBos, String vadEos, IFlyTekListener listener) {
        listener.errorResult("speech recognition is not available");
    }

    public void stopSpeak() {
    }

    public void cancelSpeak() {
    }
}
