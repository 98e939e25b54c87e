package com.drarezo.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarezo.mail.mailstore.LocalStore;
import com.melletix.k9.mail.store.RemoteStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mail accounts, kept in the SharedPreferences "k9_accounts" (uuids, default account, and
 * each account's settings under "<uuid>.").
 */
public class Preferences {
    private static final String PREFS = "k9_accounts";
    private static final String ACCOUNT_UUIDS = "accountUuids";
    private static final String DEFAULT_ACCOUNT = "defaultAccountUuid";
    private static Preferences sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private Preferences(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Preferences(app);
        }
        return sInstance;
    }

    public synchronized List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (String uuid : uuids()) {
            Account account = new Account(mContext, uuid);
            account.load(mPrefs);
            accounts.add(account);
        }
        return accounts;
    }

    public synchronized Account getAccount(String uuid) {
        if (!uuids().contains(uuid)) {
            return null;
        }
        Account account = new Account(mContext, uuid);
        account.load(mPrefs);
        return account;
    }

    /** The default account, else the first one; null when there is none. */
    public synchronized Account getDefaultAccount() {
        Account account = getAccount(mPrefs.getString(DEFAULT_ACCOUNT, ""));
        if (account == null) {
            List<Account> accounts = getAccounts();
            account = accounts.isEmpty() ? null : accounts.get(0);
        }
        return account;
    }

    /** A new account, not stored before saveAccount. */
    public Account newAccount() {
        return new Account(mContext);
    }

    /** Stores the account (adding it to the list the first time) and makes it the default. */
    public synchronized void saveAccount(Account account) {
        List<String> uuids = uuids();
        if (!uuids.contains(account.getUuid())) {
            uuids.add(account.getUuid());
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        account.save(editor);
        editor.putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids)).putString(DEFAULT_ACCOUNT, account.getUuid()).commit();
    }

    /** Forgets the account with its cached remote store (kept by server address) and deletes its local store. */
    public synchronized void deleteAccount(Account account) {
        List<String> uuids = uuids();
        uuids.remove(account.getUuid());
        SharedPreferences.Editor editor = mPrefs.edit();
        account.delete(editor);
        editor.putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        if (account.getUuid().equals(mPrefs.getString(DEFAULT_ACCOUNT, null))) {
            editor.remove(DEFAULT_ACCOUNT);
        }
        editor.commit();
        RemoteStore.removeInstance(account);
        LocalStore.delete(account, mContext);
    }

    private List<String> uuids() {
        String value = mPrefs.getString(ACCOUNT_UUIDS, "");
        return TextUtils.isEmpty(value) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
