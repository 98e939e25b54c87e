/*
 * Merges each batch's tids into the list saved through SettingManager: it reads and parses the
 * stored array, adds the new tids and writes the whole list back. The method is synchronized so
 * that two concurrent adds on this instance cannot overwrite each other's tids.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.TidInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the received tids, without repeats, as a JSON array in the SDK's local values ("tids").
 */
public class TidManagerImpl implements TidManager {
    private static final String KEY = "tids";

    @Override
    public synchronized void add(TidInfo tidInfo) {
        if (tidInfo == null || tidInfo.getTids() == null || tidInfo.getTids().isEmpty()) {
            return;
        }
        SettingManager settings = MIMClient.getManager(SettingManager.class);
        // Keeps first-seen order and drops repeats: stored [t1, t2] plus new [t2, t3] saves [t1,
        // t2, t3].
        Set<String> tids = new LinkedHashSet<>();
        String stored = settings.getLocal(KEY);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    tids.add(array.optString(i));
                }
            } catch (JSONException ignored) {
                // an unreadable list is replaced
            }
        }
        tids.addAll(tidInfo.getTids());
        settings.saveLocal(KEY, new JSONArray(tids).toString());
    }
}
