/*
 * Stand-in for com.iflytek.IFlyTekListener of the speech SDK wrapper, which no package registry
 * serves. Written from its caller (web/impl/IPluginImpl.speakAction).
 */
package com.iflytek;

/** Hears a dictation: partial results, an error, the end. */
public interface IFlyTekListener {
    void getIFlyTekResult(String str);

    void errorResult(String error);

    void complete();
}
