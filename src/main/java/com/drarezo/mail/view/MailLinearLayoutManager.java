/*
 * Adds nothing to LinearLayoutManager; its one constructor gives the default vertical,
 * non-reversed layout.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** The message list's vertical layout. */
public class MailLinearLayoutManager extends LinearLayoutManager {
    public MailLinearLayoutManager(Context context) {
        super(context);
    }
}
