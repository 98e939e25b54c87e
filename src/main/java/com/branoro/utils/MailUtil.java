package com.branoro.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.drarezo.mail.Config;
import com.drarezo.mail.MailSDK;
import com.melletix.k9.midea.WelcomeActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.yonghui.zsyh.R;

import io.reactivex.functions.Consumer;

/**
 * Entry points into the mail screens.
 */
public class MailUtil {
    private static final String MAIL_ENTRY_ACTIVITY = "com.melletix.k9.midea.WelcomeActivity";

    /**
     * Opens the mail app's first screen with the user's mail login and the mail server's
     * configuration (MailSDK's Config); it asks for the account when none is set up.
     */
    public static void openMail(final Context context) {
        final Config config = MailSDK.getConfig();
        config.config().subscribe(new Consumer<String>() {
            @Override
            public void accept(String mailConfig) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context.getPackageName(), MAIL_ENTRY_ACTIVITY));
                    intent.putExtra(WelcomeActivity.USERNAME, config.getUsername());
                    intent.putExtra(WelcomeActivity.PASSWORD, config.getPassword());
                    intent.putExtra(WelcomeActivity.MAIL_CONFIG, mailConfig);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastBean.getInstance().showToast(R.string.module_not_exist);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                config.reportException(throwable);
            }
        });
    }

    /** Writes a mail to the address: the app's mail composer answers mailto:. */
    public static void sendMail(Context context, String name, String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.setPackage(context.getPackageName());
            intent.putExtra(Intent.EXTRA_TITLE, name);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /** Join point: MailAspect fills textView with the unread mail count. */
    public static void showMailUnreadCount(RxAppCompatActivity activity, TextView textView) {
    }
}
