/*
 * A concrete MessageBuilder with no additions. newInstance supplies the library's context, which
 * UriBody uses to open attachment URIs.
 */
package com.drarezo.mail.message;

import android.content.Context;

import com.melletix.k9.mail.K9MailLib;

/** The MessageBuilder of plain (not encrypted) mail. */
public class SimpleMessageBuilder extends MessageBuilder {
    public static SimpleMessageBuilder newInstance() {
        return new SimpleMessageBuilder(K9MailLib.getContext());
    }

    SimpleMessageBuilder(Context context) {
        super(context);
    }
}
