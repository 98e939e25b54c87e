package com.branoro.rest.result;

import android.content.Context;

import com.branoro.common.sdk.IReport;
import com.drarezo.http.rx.McObserver;

/**
 * Observer for organisation (contacts) requests. Errors that a subclass marks for reporting go to
 * the context when it is an IReport.
 */
public abstract class OrgObserver<T> extends McObserver<T> {

    public OrgObserver(Context context) {
        super(context);
    }

    @Override
    public void report(Context context, Throwable e) {
        if (context instanceof IReport) {
            ((IReport) context).reportException(e);
        }
    }
}
