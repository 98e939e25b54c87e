/*
 * Declares the operations for building, classifying and converting session identifiers (sids),
 * plus fixed identifier strings, one of which IMSessionManager uses as the sid of its placeholder
 * session.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.type.SidType;

public interface SidManager {

    String WAIT_TO_AID = "waitToDo";
    String C_SID_GROUP_AID = "group_aid";
    String C_SID_SN_AID = "sn_aid";

    String createUniqueSid(String sid, String domain, String a);

    SidType getType(String sid);

    String getNickName(String sid);

    String getToId(String sid, String from);

    String getChatSid(String from, String to);

    String getOriginalSid(String sid);

    String getCrossDomainAppkey(String sid);
    String getCrossDomainDelimiter();
}
