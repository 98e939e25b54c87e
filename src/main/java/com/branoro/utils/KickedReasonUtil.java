/*
 * Turns a kick-reason code into localized text for the two known codes and passes any other reason
 * through unchanged.
 */
package com.branoro.utils;

import com.branoro.commonui.CommonApplication;
import com.branoro.wrap.R;

public class KickedReasonUtil {
    public static final String code_same_account_login = "same account login";
    public static final String code_account_exception = "account exception";

    /**
     * A string switch calls hashCode on its argument, so a null reason throws
     * NullPointerException. Unknown codes, including an empty string, are returned as given.
     */
    public static String getReason(String resaon) {
        switch (resaon) {
            case code_account_exception:
                return CommonApplication.getAppContext().getString(R.string.mc_hit_account_exception);
            case code_same_account_login:
                return CommonApplication.getAppContext().getString(R.string.mc_hit_same_account_login);
            default:
                return resaon;
        }
    }
}
