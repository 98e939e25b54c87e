package com.drarezo.mail.mailstore;

import android.net.Uri;

/** An attachment as the screens show and open it. */
public interface IAttachment {
    boolean isContentAvailable();

    String getFileName();

    Uri getUri();

    String getContentType();
}
