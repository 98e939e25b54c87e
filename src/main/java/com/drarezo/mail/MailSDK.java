package com.drarezo.mail;

import android.content.Context;

import com.melletix.k9.mail.K9MailLib;
import com.melletix.k9.midea.WelcomeActivity;

/**
 * The mail module's entry: the app sets it up once (MailAspect on ConnectApplication.initMail),
 * reads the unread count of the default account's inbox and clears all mail data.
 */
public class MailSDK {
    public static boolean DEBUG = false;
    private static Config sConfig;

    public static void init(Context context, Config config) {
        sConfig = config;
        K9MailLib.setContext(context.getApplicationContext());
    }

    public static Config getConfig() {
        return sConfig;
    }

    /** Unread messages in the default account's inbox, as the local store holds them; 0 without an account. */
    public static int getUnreadCount(Context context) {
        Account account = Preferences.getPreferences(context).getDefaultAccount();
        if (account == null) {
            return 0;
        }
        return account.getLocalStore().getUnreadCount(account.getInboxFolderName());
    }

    /** Deletes every mail account with its local store and forgets the stored mail login. */
    public static void clearMail(Context context) {
        Preferences preferences = Preferences.getPreferences(context);
        for (Account account : preferences.getAccounts()) {
            preferences.deleteAccount(account);
        }
        context.getSharedPreferences(WelcomeActivity.MAIL_SETTING, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Whether sent mail leaves out the device's time zone (it keeps it). */
    public static boolean hideTimeZone() {
        return false;
    }
}
