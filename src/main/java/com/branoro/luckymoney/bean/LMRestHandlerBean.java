package com.branoro.luckymoney.bean;

import android.content.Context;

import com.branoro.luckymoney.R;

/**
 * The texts of the red-packet server's state codes.
 */
public class LMRestHandlerBean {
    private static LMRestHandlerBean instance;

    private final Context context;

    private LMRestHandlerBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LMRestHandlerBean getInstance(Context context) {
        if (instance == null) {
            instance = new LMRestHandlerBean(context);
        }
        return instance;
    }

    /** The text of a grab's answer code: 10 all taken, 13 taken already, 16 not for this user, 40001 busy. */
    public String getStatusMsg(int code) {
        switch (code) {
            case 10:
                return context.getString(R.string.lm_status_all_taken);
            case 13:
                return context.getString(R.string.lm_status_taken_already);
            case 16:
                return context.getString(R.string.lm_status_not_for_you);
            case 40001:
                return context.getString(R.string.lm_status_busy);
            default:
                return context.getString(R.string.lm_grab_fail);
        }
    }
}
