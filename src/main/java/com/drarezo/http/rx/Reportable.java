package com.drarezo.http.rx;

import android.content.Context;

/**
 * Decides whether a request error goes to the remote log, and sends it there.
 */
public interface Reportable {
    boolean needToReport(Throwable e);

    void report(Context context, Throwable e);
}
