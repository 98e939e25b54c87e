package com.branoro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.branoro.common.sdk.log.MLog;

/**
 * The app's system sync account (account type = package name).
 */
public class SyncUtil {

    /** Removes the app's sync accounts, so contacts are no longer synced after logout. */
    public static void removeSyncAccount(Context context) {
        try {
            AccountManager manager = AccountManager.get(context);
            for (Account account : manager.getAccountsByType(context.getPackageName())) {
                manager.removeAccountExplicitly(account);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
