package com.branoro.im.sdk.impl;

import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.SidType;

/**
 * Session ids. A one-to-one chat is "a|b" with the two uids in sorted order, so both sides build the same sid; a
 * group chat is its team id. A peer of another app (domain) carries that app key after "@".
 */
public class SidManagerImpl implements SidManager {
    private static final String DELIMITER = MIMClient.getSidDelimiter();
    private static final String CROSS_DOMAIN_DELIMITER = "@";

    @Override
    public String createUniqueSid(String sid, String domain, String a) {
        if (TextUtils.isEmpty(domain) || TextUtils.equals(domain, MIMClient.getAppKey()) || sid.contains(CROSS_DOMAIN_DELIMITER)) {
            return sid;
        }
        return sid + CROSS_DOMAIN_DELIMITER + domain;
    }

    @Override
    public SidType getType(String sid) {
        return sid != null && sid.contains(DELIMITER) ? SidType.CONTACT : SidType.GROUPCHAT;
    }

    @Override
    public String getNickName(String sid) {
        return getOriginalSid(sid);
    }

    @Override
    public String getToId(String sid, String from) {
        String[] ids = getOriginalSid(sid).split("\\" + DELIMITER);
        if (ids.length != 2) {
            return sid;
        }
        return TextUtils.equals(ids[0], from) ? ids[1] : ids[0];
    }

    @Override
    public String getChatSid(String from, String to) {
        return from.compareTo(to) <= 0 ? from + DELIMITER + to : to + DELIMITER + from;
    }

    @Override
    public String getOriginalSid(String sid) {
        int at = sid.indexOf(CROSS_DOMAIN_DELIMITER);
        return at < 0 ? sid : sid.substring(0, at);
    }

    @Override
    public String getCrossDomainAppkey(String sid) {
        int at = sid.indexOf(CROSS_DOMAIN_DELIMITER);
        return at < 0 ? MIMClient.getAppKey() : sid.substring(at + 1);
    }

    @Override
    public String getCrossDomainDelimiter() {
        return CROSS_DOMAIN_DELIMITER;
    }
}
