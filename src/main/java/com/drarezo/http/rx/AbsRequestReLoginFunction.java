package com.drarezo.http.rx;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * A retryWhen handler: each request error may lead to a new login (answering Result&lt;T&gt;), after which the request
 * is tried again, at most maxRetryCount times.
 */
public abstract class AbsRequestReLoginFunction<T>
        implements Function<Observable<? extends Throwable>, ObservableSource<Result<T>>> {
    protected int maxRetryCount = 1;

    public AbsRequestReLoginFunction() {
    }

    public AbsRequestReLoginFunction(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}
