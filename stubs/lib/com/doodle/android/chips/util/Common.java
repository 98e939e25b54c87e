/*
 * Stand-in for com.doodle.android.chips.util.Common (no package registry serves it), written from
 * its callers: the e-mail address check of the recipient fields and the contact picker.
 */
package com.doodle.android.chips.util;

import android.text.TextUtils;
import android.util.Patterns;

public class Common {
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
