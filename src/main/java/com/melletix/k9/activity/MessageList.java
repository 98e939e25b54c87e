package com.melletix.k9.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.bean.ToastBean;
import com.drarezo.mail.search.LocalSearch;
import com.yonghui.zsyh.R;

import java.util.ArrayList;

/**
 * The message list of a search. Its screen is the mail home (com.drarezo.mail.activity.NewMessageList,
 * the newer twin of this list), started by name with the search's account and folders; while the
 * app has no such screen it says so, as MailUtil does.
 */
public class MessageList {
    public static final String MAIL_HOME = "com.drarezo.mail.activity.NewMessageList";
    public static final String EXTRA_ACCOUNT_UUIDS = "account_uuids";
    public static final String EXTRA_FOLDERS = "folders";
    public static final String EXTRA_NO_THREADING = "no_threading";

    public static void actionDisplaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), MAIL_HOME));
        intent.putExtra(EXTRA_ACCOUNT_UUIDS, search.getAccountUuids());
        intent.putStringArrayListExtra(EXTRA_FOLDERS, new ArrayList<>(search.getFolderNames()));
        intent.putExtra(EXTRA_NO_THREADING, noThreading);
        if (!TextUtils.isEmpty(search.getName())) {
            intent.putExtra(Intent.EXTRA_TITLE, search.getName());
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }
}
