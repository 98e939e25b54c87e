package com.drarezo.mail.helper;

import android.text.TextUtils;

/** HTML for the message screen's web view. */
public class HtmlConverter {
    /** A status text (e.g. "no text") as a page of its own. */
    public static String wrapStatusMessage(CharSequence status) {
        return "<div style=\"text-align:center; color: grey;\">" + TextUtils.htmlEncode(status.toString()) + "</div>";
    }
}
