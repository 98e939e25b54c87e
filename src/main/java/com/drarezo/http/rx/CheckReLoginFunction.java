/*
 * Shaped for flatMap: each Result whose code ErrorHandler.parseResult treats as an expired access
 * token becomes an error signal, and every other Result is re-emitted unchanged.
 */
package com.drarezo.http.rx;

import android.support.annotation.NonNull;

import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 检测是否需要重新登录
 */
final class CheckReLoginFunction<T extends Result> implements Function<T, ObservableSource<T>> {
    @Override
    public ObservableSource<T> apply(@NonNull T result) {
        // 检查 code 是否需要重新登录
        Exception exception = ErrorHandler.parseResult(result);
        if (exception != null) {
            return Observable.error(exception);
        }
        return Observable.just(result);
    }
}
