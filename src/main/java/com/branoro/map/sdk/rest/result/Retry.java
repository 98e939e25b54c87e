package com.branoro.map.sdk.rest.result;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Repeats a request that failed on the network (IOException) up to 3 times, 1 s apart. Other
 * errors pass through at once.
 */
public class Retry<T> implements ObservableTransformer<T, T> {
    private static final int MAX_RETRY = 3;

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.retryWhen(errors -> errors.zipWith(Observable.range(1, MAX_RETRY + 1), (e, n) -> {
            if (!(e instanceof IOException) || n > MAX_RETRY) {
                throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
            }
            return n;
        }).flatMap(n -> Observable.timer(1, TimeUnit.SECONDS)));
    }
}
