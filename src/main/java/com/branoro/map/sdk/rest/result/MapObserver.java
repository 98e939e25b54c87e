/*
 * Observer base bound to the SDK context that reports only database-locked errors. For those it
 * sends a dump from the current user's database helper in place of the original exception.
 */
package com.branoro.map.sdk.rest.result;

import android.content.Context;

import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.common.sdk.IReport;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.tencent.wcdb.database.SQLiteDatabaseLockedException;

public abstract class MapObserver<T extends Result> extends McObserver<T> {
    public MapObserver(){
        super(MapSDK.getContext());
    }

    @Override
    public boolean needToReport(Throwable e) {
        if (e instanceof SQLiteDatabaseLockedException) {
            return true;
        }
        return false;
    }

    @Override
    public void report(Context context, Throwable e) {
        // Nothing is reported unless the context implements IReport. If the dump itself fails, the
        // dump's exception is reported instead, and the helper is closed after reporting.
        if (context instanceof IReport) {
            if (e instanceof SQLiteDatabaseLockedException) {
                MSSqliteOpenHelper helper = MSSqliteOpenHelper.getHelperWithUid(MapSDK.getContext(), MapSDK.getUid());
                Throwable throwable;
                try {
                    throwable = new Throwable(helper.dump());
                } catch (Exception e1) {
                    throwable = e1;
                }
                ((IReport) context).reportException(throwable);
                helper.close();
            } else {
                ((IReport) context).reportException(e);
            }
        }
    }
}
