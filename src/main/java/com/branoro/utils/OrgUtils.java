package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.branoro.model.OrganizationUser;

import java.util.Locale;

/**
 * Organization display helpers.
 */
public class OrgUtils {

    /**
     * The Chinese name under a Chinese locale, else the English name; each falls back to the other
     * when empty.
     */
    public static String getShowName(Context context, String cn, String en) {
        Locale locale = context.getResources().getConfiguration().locale;
        boolean chinese = locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
        if (chinese) {
            return TextUtils.isEmpty(cn) ? en : cn;
        }
        return TextUtils.isEmpty(en) ? cn : en;
    }

    /** The field of a user shown under its name. */
    public enum DisplayField {
        PositionName
    }

    /** Shows the user's field in the view (position name). */
    public static void setShowSubtitle(TextView view, OrganizationUser user, DisplayField field) {
        view.setText(user.getPositionname());
    }
}
